// Stand-in for Bukkit's EntityToggleGlideEvent: an entity starts or stops elytra gliding.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityToggleGlideEvent extends EntityEvent {
    private final boolean isGliding;
    public EntityToggleGlideEvent(LivingEntity who, boolean isGliding) { super(who); this.isGliding = isGliding; }
    public boolean isGliding() { return isGliding; }
}
