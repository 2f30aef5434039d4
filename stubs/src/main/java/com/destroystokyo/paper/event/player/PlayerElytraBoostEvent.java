// Stand-in for Paper's PlayerElytraBoostEvent: a gliding player boosts with a firework rocket.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerElytraBoostEvent extends PlayerEvent {
    public PlayerElytraBoostEvent(Player player) { super(player); }
}
