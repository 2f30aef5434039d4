// Stand-in for Bukkit's EntityType: players and the types `summon` can make.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, ARMOR_STAND, END_CRYSTAL, OAK_BOAT, HAPPY_GHAST
}
