package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.player.PlayerItemConsumeEvent;

// Flags items consumed faster than a per-item minimum time, scaled by ping leniency.
public class FastUseCheck extends Check {

    // Minimum consume time for regular items
    private static final long MIN_CONSUME_MS = 1400L;
    // Minimum consume time for dried kelp
    private static final long MIN_CONSUME_KELP_MS = 600L;

    public FastUseCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "fastuse"; }
    @Override public String getDisplayName() { return "FastUse"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp, PlayerItemConsumeEvent event) {
        if (pp.getPlayer().getGameMode() == GameMode.CREATIVE ||
                pp.getPlayer().getGameMode() == GameMode.SPECTATOR) return;

        long start = pp.getItemUseStartTime();
        // No recorded use start means there is nothing to time.
        if (start <= 0) return;
        long duration = System.currentTimeMillis() - start;

        var item = event.getItem().getType();
        // Only dried kelp gets the shorter minimum; every other consumable uses 1400ms.
        long minimum = item == Material.DRIED_KELP
            ? MIN_CONSUME_KELP_MS : MIN_CONSUME_MS;

        // Ping Tolerance: Scale the minimum time required by the client's connection latency multiplier.
        final long scaledMinimum = (long) (minimum / pingComp.getLeniencyMultiplier(pp));
        
        // Dividing by the leniency multiplier shrinks the minimum. A multiplier of 1.4 turns
        // 1400ms into 1000ms.
        if (duration < scaledMinimum) {
            pp.addBuffer("fastuse", 1);
            if (pp.getBuffer("fastuse") >= 3) {
                // The buffer is only cleared when flag returns true; otherwise it keeps growing.
                if (flag(pp, 3, String.format("A consumed=%s in %dms min=%dms streak=%d",
                        item.name(), duration, scaledMinimum, pp.getBuffer("fastuse")))) {
                    pp.setBuffer("fastuse", 0);
                }
            }
        } else { pp.addBuffer("fastuse", -1); }
    }
}
