// Stand-in for the server's Block: a position in the stand-in world, reading and writing its type.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public BlockData getBlockData() { return getType().createBlockData(); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { world.setType(x, y, z, data.getMaterial()); }
    @Override public Block getRelative(BlockFace f) { return new StandinBlock(world, x + f.getModX(), y + f.getModY(), z + f.getModZ()); }
    @Override public boolean isPassable() { return !getType().isSolid(); }
    @Override public boolean isLiquid() { Material m = getType(); return m == Material.WATER || m == Material.LAVA; }

    // The block's outline: empty for air and fluids, inset chests, else a full cube.
    @Override public BoundingBox getBoundingBox() {
        Material m = getType();
        if (!m.isBlock() || m == Material.AIR || m == Material.CAVE_AIR || m == Material.VOID_AIR || isLiquid())
            return new BoundingBox(x, y, z, x, y, z);
        if (m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.ENDER_CHEST)
            return new BoundingBox(x + 0.0625, y, z + 0.0625, x + 0.9375, y + 0.875, z + 0.9375);
        return new BoundingBox(x, y, z, x + 1, y + 1, z + 1);
    }

    // A block that needs a pickaxe tier drops only when mined with such a pickaxe; any other block with any tool.
    @Override public boolean isPreferredTool(ItemStack tool) {
        String n = tool.getType().name();
        int need = getType().pickaxeTier();
        return need < 0 || n.endsWith("_PICKAXE") && Actions.tier(n) >= need;
    }

    // Containers (chests, trapped chests, barrels, shulker boxes) are inventory holders.
    @Override public BlockState getState() {
        Material m = getType();
        String n = m.name();
        InventoryType type = n.endsWith("SHULKER_BOX") ? InventoryType.SHULKER_BOX : n.endsWith("CHEST") && m != Material.ENDER_CHEST ? InventoryType.CHEST
                : m == Material.BARREL ? InventoryType.BARREL : null;
        return type == null ? new BlockState() { } : new ContainerState(this, type);
    }

    private record ContainerState(StandinBlock block, InventoryType kind) implements BlockState, InventoryHolder {
        @Override public Inventory getInventory() { return block.world.container(block, () -> new StandinInventory(kind)); }
    }
}
