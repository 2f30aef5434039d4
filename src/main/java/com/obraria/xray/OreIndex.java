package com.obraria.xray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Index of protected-block positions (ores), maintained per world and per chunk.
 * <p>
 * Storage is one {@code oresByChunk} map per world keyed by a packed {@code long} chunk key, holding
 * the set of packed {@code long} block coordinates of protected blocks in that chunk. Indexed
 * sections are tracked so the lazy section indexer never rescans a section it already indexed. All
 * structures are concurrent.
 */
public class OreIndex {

    /**
     * Each world gets its own instance, keyed by the world's UUID in worlds.
     */
    private static class WorldIndex {
        /** The world's lowest and highest section rows. */
        final int minSy, maxSy;

        WorldIndex(World world) {
            minSy = world.getMinHeight() >> 4;
            maxSy = (world.getMaxHeight() - 1) >> 4;
        }

        /** Indexed 16x16x16 sections, keyed as chunkKey * 31 + sectionY. */
        final Set<Long> indexedSections = ConcurrentHashMap.newKeySet();

        /** chunkKey -> packed block coords of protected blocks in that chunk. */
        final Map<Long, Set<Long>> oresByChunk = new ConcurrentHashMap<>();
    }

    private final Map<UUID, WorldIndex> worlds = new ConcurrentHashMap<>();

    /** Bumped whenever a section is indexed or a protected position is added or removed. */
    private final AtomicLong version = new AtomicLong();

    /** The current index version; increases whenever a section is indexed or an ore changes. */
    public long getVersion() {
        return version.get();
    }

    /** Total number of indexed 16-sections across all worlds. */
    public int indexedSectionCount() {
        int n = 0;
        for (WorldIndex wi : worlds.values()) n += wi.indexedSections.size();
        return n;
    }

    private WorldIndex index(World world) {
        return worlds.computeIfAbsent(world.getUID(), k -> new WorldIndex(world));
    }

    /**
     * cz is masked to its low 32 bits so a negative cz doesn't overwrite cx. pruneFar relies on
     * this layout when decoding keys.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xffffffffL);
    }

    private static long sectionKey(int cx, int cz, int sy) {
        // Example: chunk (0, 1) with section row -4 gives 1 * 31 - 4 = 27.
        return chunkKey(cx, cz) * 31L + sy;
    }

    /**
     * Indexes every protected block in the given 16-block section (skipping it if already indexed).
     *
     * @return the protected positions found (empty if the section was already indexed)
     */
    public List<int[]> indexSection(World world, int sx, int sy, int sz, Set<Material> wanted) {
        WorldIndex wi = index(world);
        long skey = sectionKey(sx, sz, sy);
        // A section of an unloaded chunk is left unmarked, so it is scanned once the chunk loads.
        if (!world.isChunkLoaded(sx, sz)) return List.of();
        // The add is atomic, so of two concurrent calls for one section only one scans it; the
        // other gets an empty list.
        if (!wi.indexedSections.add(skey)) return List.of();
        // Bumped even when the section holds no protected blocks, which makes a pending recheck
        // run again.
        version.incrementAndGet();

        List<int[]> found = new ArrayList<>();
        for (int x = sx * 16; x < sx * 16 + 16; x++) {
            for (int y = sy * 16; y < sy * 16 + 16; y++) {
                // Rows outside the world height are skipped, so a section that crosses the top or
                // bottom is handled.
                if (y < world.getMinHeight() || y >= world.getMaxHeight()) continue;
                for (int z = sz * 16; z < sz * 16 + 16; z++) {
                    if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
                    Material type;
                    try {
                        type = world.getBlockAt(x, y, z).getType();
                    } catch (Exception e) {
                        continue;
                    }
                    if (wanted.contains(type)) {
                        long packed = ConcealManager.packCoord(x, y, z);
                        wi.oresByChunk.computeIfAbsent(chunkKey(x >> 4, z >> 4), k -> ConcurrentHashMap.newKeySet()).add(packed);
                        found.add(new int[]{x, y, z});
                    }
                }
            }
        }
        return found;
    }

    public boolean isSectionIndexed(World world, int sx, int sy, int sz) {
        WorldIndex wi = worlds.get(world.getUID());
        return wi != null && wi.indexedSections.contains(sectionKey(sx, sz, sy));
    }

    /** Keeps the index current when a block changes. */
    public void update(World world, int x, int y, int z, Material type, Set<Material> wanted) {
        WorldIndex wi = index(world);
        long packed = ConcealManager.packCoord(x, y, z);
        // Adding creates the chunk's set on demand; removing never creates one. The version only
        // moves when the set actually changed, so repeating an update with the same type does not
        // trigger rechecks.
        if (wanted.contains(type)) {
            if (wi.oresByChunk.computeIfAbsent(chunkKey(x >> 4, z >> 4), k -> ConcurrentHashMap.newKeySet()).add(packed)) {
                version.incrementAndGet();
            }
        } else {
            Set<Long> set = wi.oresByChunk.get(chunkKey(x >> 4, z >> 4));
            if (set != null && set.remove(packed)) version.incrementAndGet();
        }
    }

    /**
     * Protected block positions within {@code radius} of an eye point, nearest first, capped at
     * {@code cap} entries. Only walks the chunks within range.
     */
    public List<int[]> nearby(World world, double ex, double ey, double ez, double radius, int cap) {
        WorldIndex wi = worlds.get(world.getUID());
        if (wi == null) return List.of();

        // Only x and z narrow the chunk range. Height is filtered per position by the radius test
        // below.
        int minCx = (int) Math.floor(ex - radius) >> 4;
        int maxCx = (int) Math.floor(ex + radius) >> 4;
        int minCz = (int) Math.floor(ez - radius) >> 4;
        int maxCz = (int) Math.floor(ez + radius) >> 4;

        List<int[]> out = new ArrayList<>();
        double r2 = radius * radius;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                Set<Long> set = wi.oresByChunk.get(chunkKey(cx, cz));
                if (set == null || set.isEmpty()) continue;
                for (long packed : set) {
                    // unpack inline (same layout as ConcealManager.packCoord)
                    int x = (int) (packed >> 38);
                    int y = (int) (packed & 0xFFF);
                    if (y >= 2048) y -= 4096;
                    int z = (int) (packed << 26 >> 38);
                    if ((x & 0x2000000) != 0) x |= 0xFC000000;
                    if ((z & 0x2000000) != 0) z |= 0xFC000000;
                    double dx = x + 0.5 - ex;
                    double dy = y + 0.5 - ey;
                    double dz = z + 0.5 - ez;
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    out.add(new int[]{x, y, z});
                }
            }
        }
        // Sorted before capping, so the cap keeps the nearest positions. A capped result is a
        // subList view of this list.
        out.sort(Comparator.comparingDouble(c -> {
            double dx = c[0] + 0.5 - ex, dy = c[1] + 0.5 - ey, dz = c[2] + 0.5 - ez;
            return dx * dx + dy * dy + dz * dz;
        }));
        return out.size() > cap ? out.subList(0, cap) : out;
    }

    /**
     * Drops the tracked ore positions of every chunk whose center is not within {@code keepRadius}
     * (plus a small margin) of any given player position, and unmarks its sections so they are
     * indexed again when a player comes back.
     */
    public void pruneFar(Map<UUID, double[]> playerPositions, double keepRadius) {
        // Example: keepRadius 128 keeps a chunk whose center is less than sqrt(16384 + 1024) ≈
        // 131.9 blocks from a player, measured horizontally. Only p[0] and p[2] are read. With no
        // player positions, every chunk is dropped.
        double r2 = keepRadius * keepRadius;
        for (WorldIndex wi : worlds.values()) {
            wi.oresByChunk.keySet().removeIf(chunk -> {
                int cx = (int) (chunk >> 32);
                int cz = (int) chunk.longValue();
                double bx = cx * 16 + 8, bz = cz * 16 + 8;
                for (double[] p : playerPositions.values()) {
                    double dx = bx - p[0], dz = bz - p[2];
                    if (dx * dx + dz * dz < r2 + 1024) return false;
                }
                for (int sy = wi.minSy; sy <= wi.maxSy; sy++) wi.indexedSections.remove(sectionKey(cx, cz, sy));
                return true;
            });
        }
    }

    /** Forgets a world's entire index. */
    public void dropWorld(UUID worldId) {
        worlds.remove(worldId);
    }
}
