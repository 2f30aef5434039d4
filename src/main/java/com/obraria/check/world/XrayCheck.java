package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * World / X-Ray — ore-awareness detection based on mining behaviour:
 *   - mining valuables that the anti-xray is concealing from the player,
 *   - too few blocks mined per valuable over a time window,
 *   - valuables mined in rapid succession.
 */
public class XrayCheck extends Check {

    public XrayCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "xray";
    }

    @Override
    public String getDisplayName() {
        return "PotentialXray";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.WORLD;
    }

    /**
     * Creative, spectator and grace-period breaks return before sampling, so they never enter the
     * mine history that all three tiers read.
     */
    public void handle(ParagonPlayer pp, BlockBreakEvent event) {
        Player p = pp.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;
        if (pp.hasGracePeriod()) return;

        Block block = event.getBlock();

        boolean isValuable = plugin.getParagonConfig().getAuditValuables().contains(block.getType());
        // Every counted break is sampled, valuable or not, because Tier 2 divides the total mines
        // in the window by the valuable mines in it.
        pp.addMineSample(isValuable);

        // ----------------------------------------------------------------
        // Tier 1: mined a valuable the anti-xray had concealed from this
        // player. Each hit raises a buffer, each unconcealed valuable
        // lowers it; reaching 2 = flag.
        // ----------------------------------------------------------------
        if (isValuable && wasConcealedFromPlayer(pp, event)) {
            // Net count of concealed valuables: each concealed one adds 1 and each visible one
            // takes 1 away, so two concealed hits in a row always flag.
            int streak = pp.addBuffer("xray_hidden", 1);
            if (streak >= 2) {
                flag(pp, 5, String.format("C minedHiddenOre=%s streak=%d", block.getType(), streak));
                // The reset means a further flag needs two more net hits, not one.
                pp.setBuffer("xray_hidden", 0);
            }
        } else if (isValuable) {
            pp.addBuffer("xray_hidden", -1);
        }

        // ----------------------------------------------------------------
        // Tier 2: mined-valuable EFFICIENCY over a time window. We measure
        // "blocks mined per valuable" over the rolling window and flag if
        // it's at or below threshold.
        // ----------------------------------------------------------------
        long windowMs = plugin.getParagonConfig().getXrayWindowMinutes() * 60_000L;
        int minValuables = plugin.getParagonConfig().getXrayMinValuables();
        double maxStonePer = plugin.getParagonConfig().getXrayMaxStonePerValuable();

        List<Long> valuableTimes = pp.valuableMinesInWindow(windowMs);
        if (valuableTimes.size() >= minValuables) {
            int totalMines = pp.countMinesInWindow(windowMs);
            // Example: 40 mines with 8 valuables in the window gives 5.0, which is flagged when
            // the configured maximum is 5.0 or higher. The Math.max keeps the division defined if
            // the minimum is set to 0 and the list is empty.
            double stonePer = (double) totalMines / Math.max(1, valuableTimes.size());
            if (stonePer <= maxStonePer) {
                int streak = pp.addBuffer("xray_eff", 1);
                if (streak >= 2) {
                    flag(pp, 3, String.format("A valuables=%d stoneEach=%.1f window=%dm",
                            valuableTimes.size(), stonePer,
                            plugin.getParagonConfig().getXrayWindowMinutes()));
                    pp.setBuffer("xray_eff", 0);
                }
            } else {
                pp.addBuffer("xray_eff", -1);
            }

            // ----------------------------------------------------------------
            // Tier 3: pace between the last consecutive valuables. Flag when
            // every gap in the tail is within the configured maximum.
            // ----------------------------------------------------------------
            int paceCount = plugin.getParagonConfig().getXrayPaceCount();
            long paceMaxGap = plugin.getParagonConfig().getXrayPaceMaxGapSeconds() * 1000L;
            // Tier 3 only runs once Tier 2's minimum valuable count is met, so both thresholds
            // must be reached.
            if (valuableTimes.size() >= paceCount) {
                // Gaps are later minus earlier, so this relies on the timestamps being in
                // ascending order.
                List<Long> tail = valuableTimes.subList(valuableTimes.size() - paceCount, valuableTimes.size());
                boolean allFast = true;
                for (int i = 1; i < tail.size(); i++) {
                    if (tail.get(i) - tail.get(i - 1) > paceMaxGap) { allFast = false; break; }
                }
                if (allFast) {
                    // Truncated to whole seconds, e.g. valuables at 0, 3000, 7500 and 9900 ms give
                    // a span of 9s.
                    long span = (tail.get(tail.size() - 1) - tail.get(0)) / 1000L;
                    int streak = pp.addBuffer("xray_pace", 1);
                    if (streak >= 2) {
                        flag(pp, 3, String.format("B rapidValuables=%d span=%ds gap<%ds",
                                paceCount, span, plugin.getParagonConfig().getXrayPaceMaxGapSeconds()));
                        pp.setBuffer("xray_pace", 0);
                    }
                } else {
                    pp.addBuffer("xray_pace", -1);
                }
            }
        }
    }

    /**
     * Any missing anti-xray, disabled setting or exception counts as not concealed, so only a
     * positive concealment lookup feeds Tier 1.
     */
    private boolean wasConcealedFromPlayer(ParagonPlayer pp, BlockBreakEvent event) {
        try {
            if (plugin.getAntiXray() == null) return false;
            if (!plugin.getParagonConfig().isAntiXrayEnabled()) return false;
            return plugin.getAntiXray().getConcealManager()
                    .isConcealed(pp.getPlayer(), event.getBlock().getLocation());
        } catch (Exception ignored) {
            return false;
        }
    }
}
