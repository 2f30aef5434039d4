package com.obraria.xray;

import com.obraria.ParagonPlugin;
import com.obraria.util.SchedulerCompat;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Follows block changes: a break or place can expose or enclose the protected blocks touching it,
 * so each protected face neighbour is rechecked for every player in that world. The callers run
 * while the event is still in progress (a broken block is still there), so the recheck runs on the
 * next tick, when the world shows the change.
 */
public class OreObfuscator {

    private static final int[][] FACES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private final ParagonPlugin plugin;
    private final AntiEsp antiEsp;
    private final ConcealManager concealManager;

    public OreObfuscator(ParagonPlugin plugin, AntiEsp antiEsp, ConcealManager concealManager) {
        this.plugin = plugin;
        this.antiEsp = antiEsp;
        this.concealManager = concealManager;
    }

    public void onBlockChanged(Location at) {
        World world = at.getWorld();
        if (world == null || !antiEsp.isEnabled()) return;
        SchedulerCompat.runAtRegion(plugin, at, () -> recheckNeighbours(world, at));
    }

    private void recheckNeighbours(World world, Location at) {
        if (!antiEsp.isEnabled()) return;
        for (int[] f : FACES) {
            int x = at.getBlockX() + f[0], y = at.getBlockY() + f[1], z = at.getBlockZ() + f[2];
            if (y < world.getMinHeight() || y >= world.getMaxHeight() || !world.isChunkLoaded(x >> 4, z >> 4)) continue;
            if (!antiEsp.isProtected(world.getBlockAt(x, y, z).getType())) continue;
            Location n = new Location(world, x, y, z);
            for (Player viewer : world.getPlayers()) concealManager.recheckBlock(viewer, n);
        }
    }
}
