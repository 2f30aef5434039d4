/*
 * Checks each block break for nuker behaviour and can undo recent breaks. The event handler first
 * saves a snapshot of the block, then runs three sub-checks (reach, scatter, speed). Each
 * sub-check keeps a per-player buffer that rises by one on a violation and falls by one otherwise,
 * and the buffer resets only when flag reports success. When mitigation is enabled, a successful
 * flag restores recently broken blocks from the saved snapshots. The boolean result can only be
 * true when mitigation is on. A second, speed-only handle works from the player state alone.
 */
package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * NukerCheck - Sub-checks A (speed), B (break reach) and C (scatter).
 * When mitigation is enabled, any flag rolls back recently broken blocks.
 */
public class NukerCheck extends Check {

    public NukerCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()               { return "nuker"; }
    @Override public String getDisplayName()        { return "Nuker"; }
    @Override public CheckCategory getCategory()    { return CheckCategory.WORLD; }

    /**
     * Creative or spectator mode and the grace period return false before anything is recorded, so
     * those breaks leave no snapshot and no break sample.
     */
    public boolean handle(ParagonPlayer pp, BlockBreakEvent event) {
        if (pp.getPlayer().getGameMode() == GameMode.CREATIVE ||
            pp.getPlayer().getGameMode() == GameMode.SPECTATOR) return false;
        if (pp.hasGracePeriod()) return false;

        // Snapshot the block BEFORE breaking it — saved for rollback
        try {
            // Blocks whose state is an InventoryHolder are never snapshotted, so rollback cannot
            // restore containers. Any exception while snapshotting is ignored so the checks still
            // run.
            if (!(event.getBlock().getState() instanceof InventoryHolder)) {
                pp.addBrokenState(
                    event.getBlock().getLocation(),
                    event.getBlock().getBlockData()
                );
            }
        } catch (Exception ignored) {}

        pp.addBreakSample(event.getBlock().getLocation());

        int breaksThisSecond = pp.getBlockBreaksThisSecond();
        int maxBreaksPerSecond = config.getNukerMaxBreaks();
        boolean mitigate = config.isNukerMitigate();
        boolean triggeredFlag = false;

        // ── Sub-check B: Break reach ──────────────────────────────────────────
        try {
            Location eye = pp.getPlayer().getEyeLocation();
            Location block = event.getBlock().getLocation().add(0.5, 0.5, 0.5);
            double dist = eye.distance(block);
            // Ping widens the reach by 0.1 block per 50ms, capped at 1.0. For example, 250ms ping
            // gives 250 / 50 * 0.1 = 0.5 extra blocks, and any ping of 500ms or more adds the full
            // 1.0.
            double maxReach = config.getNukerBreakReach() + Math.min(1.0, pp.getPing() / 50.0 * 0.1);
            if (dist > maxReach) {
                pp.addBuffer("nuker_reach", 1);
                // Because in-range breaks lower the buffer, a flag needs over-reach breaks to
                // outnumber in-range ones until the buffer reaches 2.
                if (pp.getBuffer("nuker_reach") >= 2) {
                    if (flag(pp, 4, String.format("B breakReach=%.2f max=%.2f block=%s",
                            dist, maxReach, event.getBlock().getType()))) {
                        pp.setBuffer("nuker_reach", 0);
                        triggeredFlag = true;
                    }
                }
            } else { pp.addBuffer("nuker_reach", -1); }
        } catch (Exception ignored) {}

        // ── Sub-check C: Scatter ──────────────────────────────────────────────
        try {
            // This count only gates the scatter check. The loop below counts the 3-second window
            // again from the break history, and that count is the one compared and reported.
            int count3s = pp.countBreaksInWindow(3000);
            if (count3s >= 8) {
                double minX=Double.MAX_VALUE, maxX=-Double.MAX_VALUE;
                double minY=Double.MAX_VALUE, maxY=-Double.MAX_VALUE;
                double minZ=Double.MAX_VALUE, maxZ=-Double.MAX_VALUE;
                long now = System.currentTimeMillis();
                int inWindow = 0;
                for (ParagonPlayer.BreakSample bs : pp.getBreakHistory()) {
                    if (now - bs.time > 3000) continue;
                    inWindow++;
                    minX = Math.min(minX, bs.loc.getX()); maxX = Math.max(maxX, bs.loc.getX());
                    minY = Math.min(minY, bs.loc.getY()); maxY = Math.max(maxY, bs.loc.getY());
                    minZ = Math.min(minZ, bs.loc.getZ()); maxZ = Math.max(maxZ, bs.loc.getZ());
                }
                // Spread is the largest extent on any single axis. For example, breaks at x=0 and
                // x=10 within 3 seconds give a spread of 10, which exceeds 8.0 even if Y and Z
                // never change.
                double spread = Math.max(maxX-minX, Math.max(maxY-minY, maxZ-minZ));
                if (inWindow >= 8 && spread > 8.0) {
                    pp.addBuffer("nuker_scatter", 1);
                    if (pp.getBuffer("nuker_scatter") >= 2) {
                        if (flag(pp, 4, String.format(
                                "C scatter=%dblocks span=%.1f window=3s", inWindow, spread))) {
                            pp.setBuffer("nuker_scatter", 0);
                            triggeredFlag = true;
                        }
                    }
                } else { pp.addBuffer("nuker_scatter", -1); }
            }
        } catch (Exception ignored) {}

        // ── Sub-check A: Speed ────────────────────────────────────────────────
        boolean speedViolation = false;
        if (breaksThisSecond > maxBreaksPerSecond) {
            speedViolation = true;
            pp.addBuffer("nuker", 1);
            if (pp.getBuffer("nuker") >= 2) {
                if (flag(pp, 4, String.format("A nuker=%d/s max=%d/s streak=%d",
                        breaksThisSecond, maxBreaksPerSecond, pp.getBuffer("nuker")))) {
                    pp.setBuffer("nuker", 0);
                    triggeredFlag = true;
                }
            }
        } else { pp.addBuffer("nuker", -1); }

        // With mitigation off, buffers and flags are still updated, but the break is never
        // reported as needing cancellation.
        if (!mitigate) return false;

        // ── Rollback ──────────────────────────────────────────────────────────
        if (triggeredFlag) {
            // A mitigation alert is sent only when at least one block was restored, but true is
            // returned after any successful flag.
            int rolled = rollback(pp);
            if (rolled > 0) {
                plugin.getAlertManager().sendMitigationAlert(pp, "Nuker",
                        "rolled back " + rolled + " blocks");
            }
            return true;
        }
        // Cancel the break outright when the rate is far above the limit
        if (breaksThisSecond > maxBreaksPerSecond + (maxBreaksPerSecond / 2)) return true;
        // speedViolation is set exactly when the rate exceeds the maximum, so this returns true
        // for any over-limit rate.
        return speedViolation && breaksThisSecond > maxBreaksPerSecond;
    }

    /**
     * Restores at most 10 snapshots that are no older than 5 seconds, in the order getBrokenStates
     * yields them. It returns how many blocks were actually set, and failures are skipped
     * silently.
     */
    private int rollback(ParagonPlayer pp) {
        int rolled = 0;
        long now = System.currentTimeMillis();
        try {
            for (ParagonPlayer.BrokenState state : pp.getBrokenStates()) {
                if (rolled >= 10) break;
                if (now - state.time() > 5000) continue;
                if (state.loc().getWorld() == null) continue;
                // Shifting right by 4 turns block coordinates into chunk coordinates (16 blocks
                // per chunk), so only chunks that are already loaded are touched.
                int cx = state.loc().getBlockX() >> 4, cz = state.loc().getBlockZ() >> 4;
                if (!state.loc().getWorld().isChunkLoaded(cx, cz)) continue;
                Block current = state.loc().getBlock();
                Material mat = current.getType();
                // Only positions that are currently air are refilled, so anything placed there
                // since the break is never overwritten.
                if (mat != Material.AIR
                        && mat != Material.CAVE_AIR
                        && mat != Material.VOID_AIR) continue;
                try { current.setBlockData(state.data(), false); rolled++; } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return rolled;
    }

    /**
     * Speed-only variant that uses a streak of 3 instead of 2. It falls back to 22 breaks per
     * second if reading the config throws, and it never snapshots or rolls back.
     */
    public void handle(ParagonPlayer pp) {
        int breaksThisSecond = pp.getBlockBreaksThisSecond();
        int maxBreaksPerSecond = 22;
        try { maxBreaksPerSecond = config.getNukerMaxBreaks(); } catch (Exception ignored) {}
        if (breaksThisSecond > maxBreaksPerSecond) {
            pp.addBuffer("nuker", 1);
            if (pp.getBuffer("nuker") >= 3) {
                boolean flagged = flag(pp, 4, String.format("A nuker=%d/s max=%d/s streak=%d",
                        breaksThisSecond, maxBreaksPerSecond, pp.getBuffer("nuker")));
                if (flagged) pp.setBuffer("nuker", 0);
            }
        } else { pp.addBuffer("nuker", -1); }
    }
}
