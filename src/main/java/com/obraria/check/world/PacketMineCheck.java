package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * PacketMineCheck - Detects block breaks that bypass the mining mechanic.
 *
 * Sub-check A (No dig start):
 *    Player broke a block but there was no digging record at all.
 *    Requires 4 confirmations before flagging.
 *
 * Sub-check B (Block mismatch):
 *    Player started digging block X but broke a different block Y.
 *    Requires 4 mismatches before flagging.
 *
 * Blocks with no hardness and bedrock are ignored.
 */
public class PacketMineCheck extends Check {

    public PacketMineCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override public String getName()           { return "packetmine"; }
    @Override public String getDisplayName()    { return "PacketMine"; }
    @Override public CheckCategory getCategory(){ return CheckCategory.WORLD; }

    public void handle(ParagonPlayer pp, BlockBreakEvent event) {
        if (pp.getPlayer().getGameMode() == GameMode.CREATIVE
                || pp.getPlayer().getGameMode() == GameMode.SPECTATOR) return;
        if (pp.hasGracePeriod()) return;

        // Only flag blocks with real hardness (bedrock excluded)
        try {
            float hardness = event.getBlock().getType().getHardness();
            // Blocks with hardness zero or below are skipped entirely. A failed hardness lookup
            // skips the block too.
            if (hardness <= 0) return;
            if (event.getBlock().getType() == Material.BEDROCK) return;
        } catch (Exception e) {
            return;
        }

        Location digging = pp.getDiggingBlock();
        long diggingStart = pp.getDiggingStartTime();
        Location broken = event.getBlock().getLocation();

        // ── Sub-check A: No dig start packet ─────────────────────────────────
        if (digging == null || diggingStart <= 0) {
            int streak = pp.addBuffer("packetmine_nostart", 1);
            if (streak >= 4) {
                flag(pp, 3, String.format(
                        "A noDigStart block=%s streak=%d",
                        event.getBlock().getType(), streak));
                // This buffer resets whether or not flag succeeded.
                pp.setBuffer("packetmine_nostart", 0);
            }
            return;
        }
        // A break that has a dig record decays the no-start streak.
        pp.addBuffer("packetmine_nostart", -1);

        // ── Sub-check B: Block mismatch ───────────────────────────────────────
        if (digging.getBlockX() != broken.getBlockX()
                || digging.getBlockY() != broken.getBlockY()
                || digging.getBlockZ() != broken.getBlockZ()) {

            int streak = pp.addBuffer("packetmine_mismatch", 1);
            if (streak >= 4) {
                flag(pp, 3, String.format(
                        "B blockMismatch broke=%d,%d,%d dug=%d,%d,%d streak=%d",
                        broken.getBlockX(), broken.getBlockY(), broken.getBlockZ(),
                        digging.getBlockX(), digging.getBlockY(), digging.getBlockZ(),
                        streak));
                pp.setBuffer("packetmine_mismatch", 0);
            }
        } else {
            pp.addBuffer("packetmine_mismatch", -1);
        }
    }
}
