// Stand-in for Bukkit's PlayerRespawnEvent: a dead player respawns at a location.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private final Location respawnLocation;
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation) { super(respawnPlayer); this.respawnLocation = respawnLocation; }
    public Location getRespawnLocation() { return respawnLocation; }
}
