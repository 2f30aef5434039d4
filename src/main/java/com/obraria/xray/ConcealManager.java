package com.obraria.xray;

import com.obraria.ParagonPlugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Per-player anti-xray (anti-ESP) engine: protected blocks exposed to air are sent to the player as
 * fake blocks and revealed once a ray trace shows them visible.
 */
public class ConcealManager {

    /**
     * Per-player state. It is created on the first recheck and dropped by revealAll or
     * pruneOffline.
     */
    private static class PlayerView {
        /** Incremented by bumpEpoch; conceal/reveal calls tagged with an older epoch are dropped. */
        int epoch;
        Location lastRecheck;
        /** {@link OreIndex#getVersion()} at the last recheck; an index change forces a recheck. */
        long lastIndexVersion = -1L;
        /** Packed position -> real block type of every concealed block. */
        final Map<Long, Material> concealed = new HashMap<>();
    }

    private final ParagonPlugin plugin;
    private final AntiEsp antiEsp;
    private final OreIndex oreIndex = new OreIndex();
    private final Map<UUID, PlayerView> views = new ConcurrentHashMap<>();

    public ConcealManager(ParagonPlugin plugin, AntiEsp antiEsp) {
        this.plugin = plugin;
        this.antiEsp = antiEsp;
    }

    private PlayerView view(UUID id) {
        return views.computeIfAbsent(id, k -> new PlayerView());
    }

    /** Invalidates conceal/reveal work that already captured the player's current epoch. */
    public void bumpEpoch(Player player) {
        // A player with no view has nothing pending, so nothing is bumped. epoch() then reports 0,
        // the value a new view starts with.
        PlayerView v = views.get(player.getUniqueId());
        if (v != null) v.epoch++;
    }

    public int epoch(Player player) {
        PlayerView v = views.get(player.getUniqueId());
        return v == null ? 0 : v.epoch;
    }

    /** Sends the real block for every concealed position and forgets the player's view. */
    public void revealAll(Player player) {
        // The view is removed before sending, so positions in unloaded chunks are forgotten
        // without being resent.
        PlayerView v = views.remove(player.getUniqueId());
        if (v == null || v.concealed.isEmpty()) return;
        World world = player.getWorld();
        for (long packed : v.concealed.keySet()) {
            int x = unpackX(packed), y = unpackY(packed), z = unpackZ(packed);
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            try {
                Block real = world.getBlockAt(x, y, z);
                player.sendBlockChange(real.getLocation(), real.getBlockData());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Indexes up to {@code sectionsPerRun} not yet indexed 16x16x16 sections around the player,
     * nearest first.
     */
    public void indexAround(Player player, int sectionsPerRun) {
        // Long.MAX_VALUE as the deadline means only the section count limits the run.
        indexAround(player, sectionsPerRun, Long.MAX_VALUE);
    }

    /**
     * {@link #indexAround(Player, int)} that also stops once the wall-clock {@code deadlineMs} has
     * passed. Sections in unloaded chunks are not marked, so a later call scans them once loaded.
     */
    public void indexAround(Player player, int sectionsPerRun, long deadlineMs) {
        Location eye = player.getEyeLocation();
        World world = eye.getWorld();
        if (world == null) return;

        double traceDist = plugin.getParagonConfig().getRayTraceDistance();
        // Example: a trace distance of 64 gives r = 80, so sections within 80 blocks of the eye on
        // each axis are considered. The trace distance is capped at 72 here.
        int r = (int) Math.ceil(Math.min(traceDist, 72.0)) + 16; // ray range + a margin
        int minSx = (eye.getBlockX() - r) >> 4, maxSx = (eye.getBlockX() + r) >> 4;
        int minSz = (eye.getBlockZ() - r) >> 4, maxSz = (eye.getBlockZ() + r) >> 4;
        // The vertical section range is clamped to the world height. For example, heights -64 to
        // 320 give section rows -4 to 19.
        int minSy = Math.max(world.getMinHeight() >> 4, (eye.getBlockY() - r) >> 4);
        int maxSy = Math.min((world.getMaxHeight() - 1) >> 4, (eye.getBlockY() + r) >> 4);

        Set<Material> wanted = antiEsp.protectedBlocks();
        // Nothing is configured as protected, so scanning is skipped entirely.
        if (wanted.isEmpty()) return;

        int done = 0;
        // Scan the horizontally nearest sections first.
        List<int[]> sections = new ArrayList<>();
        for (int sx = minSx; sx <= maxSx; sx++)
            for (int sy = minSy; sy <= maxSy; sy++)
                for (int sz = minSz; sz <= maxSz; sz++)
                    if (!oreIndex.isSectionIndexed(world, sx, sy, sz)) sections.add(new int[]{sx, sy, sz});
        double ex = eye.getX(), ez = eye.getZ();
        // Ordering uses only the horizontal distance to each section's center; height is ignored.
        sections.sort(Comparator.comparingDouble(s -> {
            double cx = s[0] * 16 + 8, cz = s[2] * 16 + 8;
            return (cx - ex) * (cx - ex) + (cz - ez) * (cz - ez);
        }));
        for (int[] s : sections) {
            // Only successful indexings count toward sectionsPerRun. A section that throws does
            // not use up the quota.
            if (done >= sectionsPerRun || System.currentTimeMillis() > deadlineMs) break;
            try {
                oreIndex.indexSection(world, s[0], s[1], s[2], wanted);
                done++;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True when a recheck is due: no view yet, concealed blocks to re-verify, no earlier recheck in
     * this world, the index changed, or the eye moved at least the reprocess distance since the last
     * recheck.
     */
    public boolean shouldRecheck(Player player) {
        PlayerView v = views.get(player.getUniqueId());
        // A player with no view always needs a first recheck.
        if (v == null) return true;
        Location eye;
        try {
            eye = player.getEyeLocation();
        } catch (Exception e) {
            return false; // eye location unavailable: skip
        }
        if (eye.getWorld() == null) return false;
        // Any concealed block forces a recheck whatever the movement. The distance test only
        // applies once nothing is concealed.
        if (!v.concealed.isEmpty()) return true; // concealed blocks need re-verification
        if (v.lastRecheck == null || v.lastRecheck.getWorld() != eye.getWorld()) return true;
        if (v.lastIndexVersion != oreIndex.getVersion()) return true; // the index changed since last check
        double reprocess;
        try {
            reprocess = plugin.getParagonConfig().getReprocessDistance();
        } catch (Exception e) {
            // If reading the config fails, a 4-block reprocess distance is used.
            reprocess = 4.0;
        }
        return v.lastRecheck.distanceSquared(eye) >= reprocess * reprocess;
    }

    /**
     * Re-evaluates protected blocks around a player: conceals exposed ones and reveals concealed ones
     * that became visible, are no longer protected or are no longer exposed.
     */
    public void recheckAround(Player player, int maxBlocks, long budgetMs) {
        if (!antiEsp.isEnabled()) return;

        PlayerView v = view(player.getUniqueId());
        Location eye = player.getEyeLocation();
        World world = eye.getWorld();
        if (world == null) return;

        double traceDist = plugin.getParagonConfig().getRayTraceDistance();
        double reprocess = plugin.getParagonConfig().getReprocessDistance();
        long indexVersion = oreIndex.getVersion();
        // These are the same skip conditions as in shouldRecheck, so the two must change together.
        if (v.lastRecheck != null && v.lastRecheck.getWorld() == world
                && v.lastRecheck.distanceSquared(eye) < reprocess * reprocess
                && v.concealed.isEmpty()
                && v.lastIndexVersion == indexVersion) {
            return;
        }
        // Recorded before the work, so index changes made during this run trigger another recheck.
        v.lastIndexVersion = indexVersion;

        boolean obfuscateAll = "OBFUSCATE".equalsIgnoreCase(plugin.getParagonConfig().getAntiXrayEngineMode());
        boolean thirdPerson = plugin.getParagonConfig().isRayTraceThirdPerson();
        double rehideDist = plugin.getParagonConfig().getRehideDistance();
        boolean rehide = plugin.getParagonConfig().isRehideBlocks();

        Vector look = player.getLocation().getDirection();

        // Conceal nearby indexed blocks that are exposed (or all of them in OBFUSCATE mode).
        List<int[]> candidates = oreIndex.nearby(world, eye.getX(), eye.getY(), eye.getZ(),
                Math.min(traceDist, 72.0), maxBlocks * 3);
        // The time budget only applies to the re-verify loop below. The conceal pass is bounded by
        // the candidate cap of three times maxBlocks. The budget is at least 1 ms, even when
        // budgetMs is 0 or negative.
        long deadline = System.currentTimeMillis() + Math.max(1, budgetMs);
        // The epoch is captured once. If bumpEpoch runs during this call, every later conceal and
        // reveal in it is dropped.
        int epoch = v.epoch;

        for (int[] c : candidates) {
            if (!world.isChunkLoaded(c[0] >> 4, c[2] >> 4)) continue;
            long packed = packCoord(c[0], c[1], c[2]);
            if (v.concealed.containsKey(packed)) continue; // already hidden
            Block block;
            try {
                block = world.getBlockAt(c[0], c[1], c[2]);
            } catch (Exception e) {
                continue;
            }
            // The index can hold positions whose block has since changed, so the real type is
            // checked again here.
            if (!antiEsp.isProtected(block.getType())) continue;
            if (obfuscateAll || VisibilityChecker.isExposedToAir(world, c[0], c[1], c[2])) {
                conceal(player, v, epoch, block, packed);
            }
        }

        // Re-verify concealed blocks, nearest first, within maxBlocks and the time budget.
        List<long[]> tracked = new ArrayList<>();
        // This includes blocks just concealed above, so a concealed block that is already in view
        // is revealed in the same run.
        for (long p : v.concealed.keySet()) tracked.add(new long[]{p});
        tracked.sort(Comparator.comparingDouble(a -> {
            int x = unpackX(a[0]), y = unpackY(a[0]), z = unpackZ(a[0]);
            double dx = x + 0.5 - eye.getX(), dy = y + 0.5 - eye.getY(), dz = z + 0.5 - eye.getZ();
            return dx * dx + dy * dy + dz * dz;
        }));
        int done = 0;
        for (long[] t : tracked) {
            if (done >= maxBlocks || System.currentTimeMillis() > deadline) break;
            long packed = t[0];
            int x = unpackX(packed);
            int y = unpackY(packed);
            int z = unpackZ(packed);
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            Block block;
            try {
                block = world.getBlockAt(x, y, z);
            } catch (Exception e) {
                continue;
            }
            // Counted only after the block is read, so skipped unloaded chunks don't use up
            // maxBlocks.
            done++;

            if (!antiEsp.isProtected(block.getType())) {
                reveal(player, v, epoch, block, packed); // no longer protected -> show the real block
                continue;
            }
            double dist = Math.sqrt(
                    (x + 0.5 - eye.getX()) * (x + 0.5 - eye.getX())
                            + (y + 0.5 - eye.getY()) * (y + 0.5 - eye.getY())
                            + (z + 0.5 - eye.getZ()) * (z + 0.5 - eye.getZ()));
            // With rehide on, blocks at or beyond the rehide distance stay concealed without a
            // visibility trace.
            if (rehide && dist >= rehideDist) continue;

            boolean exposed = obfuscateAll || VisibilityChecker.isExposedToAir(world, x, y, z);
            if (!exposed) {
                reveal(player, v, epoch, block, packed); // enclosed -> nothing to hide
                continue;
            }
            // The look direction is passed only in third-person mode; otherwise null is passed.
            boolean visible = VisibilityChecker.isVisible(world, eye.toVector(), block.getLocation(),
                    thirdPerson ? look : null);
            if (visible) reveal(player, v, epoch, block, packed);
        }

        // A copy is stored. The distance checks here and in shouldRecheck measure from it.
        v.lastRecheck = eye.clone();
    }

    /**
     * Rechecks one position and its six neighbours for the player: visible concealed blocks are
     * revealed, hidden-but-exposed protected ones concealed, no longer protected ones revealed.
     */
    public void recheckBlock(Player player, Location at) {
        if (!antiEsp.isEnabled()) return;
        World world = at.getWorld();
        if (world == null || player.getWorld() != world) return;
        double traceDist = plugin.getParagonConfig().getRayTraceDistance();
        // Only the center position is range checked, so its neighbours can be up to one block
        // further away.
        if (player.getEyeLocation().distanceSquared(at) > traceDist * traceDist) return;

        PlayerView v = view(player.getUniqueId());
        boolean thirdPerson = plugin.getParagonConfig().isRayTraceThirdPerson();
        Vector look = player.getLocation().getDirection();
        int epoch = v.epoch;
        // The position itself and its six face neighbours, since a change can expose or enclose
        // the adjacent blocks.
        int[][] pts = {{0, 0, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] o : pts) {
            int x = at.getBlockX() + o[0], y = at.getBlockY() + o[1], z = at.getBlockZ() + o[2];
            // Positions above or below the world are skipped.
            if (y < world.getMinHeight() || y >= world.getMaxHeight()) continue;
            if (!world.isChunkLoaded(x >> 4, z >> 4)) continue;
            Block block;
            try {
                block = world.getBlockAt(x, y, z);
            } catch (Exception e) {
                continue;
            }
            long packed = packCoord(x, y, z);
            boolean tracked = v.concealed.containsKey(packed);
            if (!antiEsp.isProtected(block.getType())) {
                if (tracked) reveal(player, v, epoch, block, packed);
                continue;
            }
            boolean visible = VisibilityChecker.isVisible(world, player.getEyeLocation().toVector(),
                    block.getLocation(), thirdPerson ? look : null);
            // A tracked block that is hidden and no longer exposed stays concealed here. Only
            // recheckAround reveals enclosed blocks.
            if (visible) {
                if (tracked) reveal(player, v, epoch, block, packed);
            } else if (VisibilityChecker.isExposedToAir(world, x, y, z) && !tracked) {
                conceal(player, v, epoch, block, packed);
            }
        }
    }

    /** Sends the fake block for a position and records its real type. */
    private void conceal(Player player, PlayerView v, int epoch, Block block, long packed) {
        // The real type is recorded before the fake is sent. If creating or sending the fake
        // throws, the record is removed again.
        if (epoch != v.epoch) return; // stale epoch: drop
        try {
            Material fake = antiEsp.fakeFor(block.getWorld(), block.getY());
            v.concealed.put(packed, block.getType());
            player.sendBlockChange(block.getLocation(), fake.createBlockData());
        } catch (Exception e) {
            v.concealed.remove(packed);
        }
    }

    /** Shows the real block and stops tracking it. */
    private void reveal(Player player, PlayerView v, int epoch, Block block, long packed) {
        // Tracking is dropped before sending, so a failed send still leaves the position
        // untracked.
        if (epoch != v.epoch) return; // stale epoch: drop
        try {
            v.concealed.remove(packed);
            player.sendBlockChange(block.getLocation(), block.getBlockData());
        } catch (Exception ignored) {
        }
    }

    public int concealedCount(Player player) {
        PlayerView v = views.get(player.getUniqueId());
        return v == null ? 0 : v.concealed.size();
    }

    /** Whether a position is currently concealed for that player. */
    public boolean isConcealed(Player player, Location at) {
        if (player == null || at == null) return false;
        PlayerView v = views.get(player.getUniqueId());
        if (v == null) return false;
        return v.concealed.containsKey(packCoord(at.getBlockX(), at.getBlockY(), at.getBlockZ()));
    }

    public void pruneOffline(UUID id) {
        views.remove(id);
    }

    public OreIndex getOreIndex() {
        return oreIndex;
    }

    /** Keeps the ore index current for a real world change. */
    public void noteBlockChange(World world, int x, int y, int z, Material type) {
        try {
            oreIndex.update(world, x, y, z, type, antiEsp.protectedBlocks());
        } catch (Exception ignored) {
        }
    }

    // Coordinate packing: x in bits 38-63, z in bits 12-37 (26 bits each), y in the low 12 bits.

    static long packCoord(int x, int y, int z) {
        // x and z keep 26 bits each and y keeps 12. Example: y = -64 is stored as -64 & 0xFFF =
        // 4032, and unpackY turns 4032 back into 4032 - 4096 = -64. Values outside
        // -33554432..33554431 for x and z, or -2048..2047 for y, wrap around.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    private static int unpackX(long p) {
        int x = (int) (p >> 38);
        // Sign-extends from bit 25, so negative x values round-trip.
        return (x & 0x2000000) != 0 ? x | 0xFC000000 : x;
    }

    private static int unpackY(long p) {
        int y = (int) (p & 0xFFF);
        return y >= 2048 ? y - 4096 : y;
    }

    private static int unpackZ(long p) {
        int z = (int) (p << 26 >> 38); // shift x out of the top, then z down to the bottom
        return (z & 0x2000000) != 0 ? z | 0xFC000000 : z;
    }
}
