// Stand-in for Bukkit's Block: one position in a world and the block there.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public interface Block {
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Material getType();
    BlockData getBlockData();
    void setBlockData(BlockData data, boolean applyPhysics);
    Block getRelative(BlockFace face);
    boolean isPassable();
    boolean isLiquid();
    BoundingBox getBoundingBox();
    BlockState getState();
    boolean isPreferredTool(ItemStack tool);
}
