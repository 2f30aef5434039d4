// Stand-in for Bukkit's Attribute: the attributes the plugin reads.
package org.bukkit.attribute;

public enum Attribute { MOVEMENT_SPEED, ENTITY_INTERACTION_RANGE, BLOCK_INTERACTION_RANGE }
