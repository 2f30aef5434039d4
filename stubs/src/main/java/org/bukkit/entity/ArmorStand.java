// Stand-in for Bukkit's ArmorStand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity { }
