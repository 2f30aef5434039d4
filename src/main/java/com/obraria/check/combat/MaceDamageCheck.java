package com.obraria.check.combat;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Mace Damage — spoofed fall distance.
 *
 * A Mace hit deals damage that scales with fall distance. This check
 * flags mace hits with a large server-side fall distance while the
 * player has been on the ground for a while and the tracked highest
 * point is not above the current position.
 *
 * False-positive barriers:
 *   - Gliding, vehicles, climbing, liquids, cobwebs, bubble columns,
 *     levitation and slow falling: skipped.
 *   - Velocity grace, riptide (and 3 seconds after), slime bounces
 *     (2 seconds after), glide stops (1 second after) and grace
 *     periods: skipped.
 *   - A tracked drop of more than one block: skipped.
 *   - Two such hits are needed before a flag.
 */
public class MaceDamageCheck extends Check {

    // Server-side fall distance at or below this value is skipped.
    private static final float SMASH_THRESHOLD = 3.5f;
    // How many ticks on the ground before we accept we were not falling.
    private static final int GROUNDED_TICKS = 10;

    public MaceDamageCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "macedamage";
    }

    @Override
    public String getDisplayName() {
        return "MaceDamage";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    public void handle(ParagonPlayer pp, EntityDamageByEntityEvent event) {
        // Only main-hand mace hits are checked.
        if (pp.getPlayer().getInventory().getItemInMainHand().getType()
                != Material.MACE) return;

        if (pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        if (pp.isInLiquid() || pp.isWebbed() || pp.isInBubbleColumn()) return;
        if (pp.hasLevitation() || pp.hasSlowFalling()) return;
        if (pp.getVelocityTicks() > 0) return;
        // Riptide grace: during a riptide and for 3 seconds after.
        if (pp.isRiptiding()
                || System.currentTimeMillis() - pp.getLastRiptideTime() < 3000) return;
        // Slime bounce grace: 2 seconds after a slime bounce.
        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 2000) return;
        // Glide stop grace: 1 second after gliding ends.
        if (System.currentTimeMillis() - pp.getLastGlideStopTime() < 1000) return;
        if (pp.hasGracePeriod()) return;

        // This is the server's own fall distance, not a client-reported value.
        float serverFallDistance = pp.getPlayer().getFallDistance();
        // A fall distance of 3.5 or less is skipped.
        if (serverFallDistance <= SMASH_THRESHOLD) return;
        // The player must be on the ground and have stayed there at least 10 ticks, so a real
        // landing within that window is skipped.
        if (!pp.isOnGround()) return;
        if (pp.getGroundTicks() < GROUNDED_TICKS) return;

        // If the tracked highest point is more than one block above the
        // current position, the player may really have fallen — skip.
        double trackedDrop = pp.getHighestY() - pp.getLocation().getY();
        // Example: highest Y 70 and current Y 64 give a 6-block drop, which is skipped; a drop of
        // 1.0 or less goes on.
        if (trackedDrop > 1.0) return;

        // Two such hits are needed before a flag.
        pp.addBuffer("macedamage", 1);
        // This method never drains the buffer, so any two qualifying hits flag, however far apart.
        if (pp.getBuffer("macedamage") >= 2) {
            // Uses high-confidence flagging with weight 8.
            flagHighConfidence(pp, 8, String.format(
                    "A smashWhileGrounded serverFall=%.2f trackedDrop=%.2f groundTicks=%d",
                    serverFallDistance, trackedDrop, pp.getGroundTicks()));
            pp.setBuffer("macedamage", 0);
            return;
        }
    }
}
