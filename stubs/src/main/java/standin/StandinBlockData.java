// Stand-in for a block state's data (Bukkit's BlockData): only the material matters in this world.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public record StandinBlockData(Material material) implements BlockData {
    @Override public Material getMaterial() { return material; }
    @Override public BlockData clone() { return this; }
}
