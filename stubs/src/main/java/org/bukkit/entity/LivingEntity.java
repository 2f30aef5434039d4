// Stand-in for Bukkit's LivingEntity: an entity with eyes, potion effects, attributes, gliding and riptiding.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.Attribute;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
    PotionEffect getPotionEffect(PotionEffectType type);
    AttributeInstance getAttribute(Attribute attribute);
    boolean isGliding();
    boolean isRiptiding();
}
