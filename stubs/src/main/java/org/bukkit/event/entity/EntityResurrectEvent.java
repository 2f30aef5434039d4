// Stand-in for Bukkit's EntityResurrectEvent: a totem may save a dying entity.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityResurrectEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityResurrectEvent(LivingEntity what) { super(what); }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
}
