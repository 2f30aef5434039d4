// Stand-in for Bukkit's PlayerSwapHandItemsEvent: a player swaps main and off hand items.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
    public PlayerSwapHandItemsEvent(Player player) { super(player); }
}
