// Stand-in for Bukkit's PlayerItemHeldEvent: a player changes the selected hotbar slot.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent {
    public PlayerItemHeldEvent(Player player) { super(player); }
}
