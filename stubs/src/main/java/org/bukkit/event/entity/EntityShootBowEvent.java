// Stand-in for Bukkit's EntityShootBowEvent: a bow is released with a force from 0 to 1.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityShootBowEvent extends EntityEvent {
    private final float force;
    public EntityShootBowEvent(LivingEntity shooter, float force) { super(shooter); this.force = force; }
    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public float getForce() { return force; }
}
