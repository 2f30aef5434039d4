// Stand-in for Bukkit's EntityPlaceEvent: a player places an entity item (an end crystal) on a block.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class EntityPlaceEvent extends EntityEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityPlaceEvent(Entity entity, Player player) {
        super(entity); this.player = player;
    }
    public Player getPlayer() { return player; }
}
