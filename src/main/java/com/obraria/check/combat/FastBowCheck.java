package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;

/**
 * FastBow — detects automated rapid shooting.
 *
 * Two vectors:
 *
 *   A. RATE FLOOD: Bow shots counted over a 2-second rolling timestamp
 *      window. Flag at 5 or more shots per 2s.
 *
 *   B. FULL-DRAW SPEED: The last three shots each less than 250ms apart while
 *      the bow was drawn with force > 0.8.
 *
 * Creative and spectator players are excluded entirely.
 */
public class FastBowCheck extends Check {

    public FastBowCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "fastbow";            }
    @Override public String getDisplayName() { return "FastBow";            }
    @Override public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    public void handle(ParagonPlayer pp, EntityShootBowEvent event) {
        // The player is dereferenced here without a null check.
        Player shooter = pp.getPlayer();
        // Creative and spectator are fully exempt
        if (shooter.getGameMode() == GameMode.CREATIVE ||
            shooter.getGameMode() == GameMode.SPECTATOR) return;
        // Shots during grace are not recorded, so they never count toward either method.
        if (pp.hasGracePeriod()) return;

        long now = System.currentTimeMillis();
        // Recorded before the window query, so the current shot is included in the count.
        pp.addBowShot(now);

        List<Long> shots = pp.getBowShotsInWindow(2000L);
        int shotCount = shots.size();

        // ── Method A: rate flood ──────────────────────────────────────────────
        if (shotCount >= 5) {
            pp.addBuffer("fastbow_rate", 1);
            if (pp.getBuffer("fastbow_rate") >= 2) {
                if (flag(pp, 4, String.format("A shots=%d/2s", shotCount)))
                    pp.setBuffer("fastbow_rate", 0);
            }
        } else {
            pp.addBuffer("fastbow_rate", -1);
        }

        // ── Method B: full-draw burst speed ───────────────────────────────────
        if (shotCount >= 3) {
            // Check the last 3 shots arrived at sub-250ms from each other
            int n = shots.size();
            // The indexing assumes the list is in chronological order, with the newest shot last.
            long dt1 = shots.get(n - 1) - shots.get(n - 2);
            long dt2 = shots.get(n - 2) - shots.get(n - 3);

            float force = 0f;
            // If the force cannot be read it stays 0, so method B cannot trigger.
            try { force = event.getForce(); } catch (Exception ignored) {}

            // Shots at 0, 200 and 400ms with force 1.0 give two 200ms gaps and raise the streak.
            // With fewer than 3 shots, this buffer is left unchanged.
            if (dt1 < 250 && dt2 < 250 && force > 0.8f) {
                pp.addBuffer("fastbow_draw", 1);
                if (pp.getBuffer("fastbow_draw") >= 2) {
                    if (flag(pp, 5, String.format("B fullDraw gap=%dms force=%.2f", dt1, force)))
                        pp.setBuffer("fastbow_draw", 0);
                }
            } else {
                pp.addBuffer("fastbow_draw", -1);
            }
        }
    }
}
