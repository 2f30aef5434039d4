// Stand-in for Bukkit's World: block access, height range, players and block ray traces.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    /**
     * Bukkit's Environment also has CUSTOM, which this stub lacks.
     */
    enum Environment { NORMAL, NETHER, THE_END }

    String getName();
    UUID getUID();
    Environment getEnvironment();
    int getMinHeight();
    int getMaxHeight();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    boolean isChunkLoaded(int chunkX, int chunkZ);
    List<Player> getPlayers();
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                  FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);
}
