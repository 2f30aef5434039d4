// Stand-in for Bukkit's EntityShootBowEvent: a bow is released with a force from 0 to 1.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private final float force;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityShootBowEvent(LivingEntity shooter, float force) { super(shooter); this.force = force; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public float getForce() { return force; }
}
