// Stand-in for Bukkit's BlockPlaceEvent: a player places a block against another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Block placedAgainst;
    private final Player player;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Bukkit's constructor also takes the replaced state, the item, a build flag and the hand.
     */
    public BlockPlaceEvent(Block placed, Block placedAgainst, Player player) {
        super(placed); this.placedAgainst = placedAgainst; this.player = player;
    }
    public Block getBlockAgainst() { return placedAgainst; }
    public Player getPlayer() { return player; }
}
