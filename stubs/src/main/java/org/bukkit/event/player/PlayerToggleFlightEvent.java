// Stand-in for Bukkit's PlayerToggleFlightEvent: a player starts or stops flying.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {
    private final boolean isFlying;
    public PlayerToggleFlightEvent(Player player, boolean isFlying) { super(player); this.isFlying = isFlying; }
    public boolean isFlying() { return isFlying; }
}
