// Stand-in for Bukkit's EntityToggleGlideEvent: an entity starts or stops elytra gliding.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private final boolean isGliding;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityToggleGlideEvent(LivingEntity who, boolean isGliding) { super(who); this.isGliding = isGliding; }
    public boolean isGliding() { return isGliding; }
}
