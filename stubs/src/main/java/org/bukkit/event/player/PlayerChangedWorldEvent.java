// Stand-in for Bukkit's PlayerChangedWorldEvent (the stand-in has one world, so nothing fires it).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player) { super(player); }
}
