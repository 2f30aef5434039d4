// Stand-in for Bukkit's EntityPlaceEvent: a player places an entity item (an end crystal) on a block.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class EntityPlaceEvent extends EntityEvent {
    private final Player player;
    public EntityPlaceEvent(Entity entity, Player player) {
        super(entity); this.player = player;
    }
    public Player getPlayer() { return player; }
}
