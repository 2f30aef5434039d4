// Stand-in for Bukkit's PlayerTeleportEvent: the server moves a player.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Location to;
    /**
     * No from location, cause or setTo here, unlike Bukkit's.
     */
    public PlayerTeleportEvent(Player player, Location to) { super(player); this.to = to; }
    public Location getTo() { return to; }
}
