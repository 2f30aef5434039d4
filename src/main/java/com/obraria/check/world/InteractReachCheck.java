package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.HitValidation;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * InteractReachCheck - Detects players interacting with blocks or entities
 * at abnormally long range, with ping-based expansion for fairness.
 *
 * Sub-check A — Place reach:  eye distance to placed block center.
 * Sub-check B — Entity reach: attack distance to the right-clicked entity.
 * Sub-check C — Block reach:  eye distance to clicked block center.
 *
 * Config values (in config.yml under checks.interactreach):
 *   place-reach: 5.0
 *   block-reach: 5.0
 *   entity-reach: 3.5
 *
 * All distances include an extra 0.1 block per 50ms of ping (at most 1.0)
 * so legitimate interactions over high latency don't flag.
 */
public class InteractReachCheck extends Check {

    public InteractReachCheck(ParagonPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getName() {
        return "interactreach";
    }

    @Override
    public String getDisplayName() {
        return "InteractReach";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.WORLD;
    }

    /**
     * Called when a player places a block. If the block is more than
     * configured reach away from the player's eye position, flag.
     */
    public void handlePlace(ParagonPlayer pp, BlockPlaceEvent event) {
        if (pp.hasGracePeriod()) return;

        double maxReach = cfgMaxPlaceReach();
        double ping = pp.getPing();
        // The ping allowance is 0.1 block per 50ms, capped at 1.0, which is reached at 500ms. A
        // ping of 150ms adds 0.3, so the place reach becomes 5.3.
        maxReach += Math.min(1.0, ping / 50.0 * 0.1);

        double distance;
        try {
            Location eye = pp.getPlayer().getEyeLocation();
            // A block location is its minimum corner, so adding 0.5 on each axis measures to the
            // block's center.
            Location blockCenter = event.getBlock().getLocation().add(0.5, 0.5, 0.5);
            // Location.distance throws when the worlds differ, so a cross-world pair returns early
            // without touching the buffer.
            if (eye.getWorld() != blockCenter.getWorld()) return;
            distance = eye.distance(blockCenter);
        } catch (Exception e) {
            // Any failure while measuring skips the event and leaves the streak as it was.
            return;
        }

        if (distance > maxReach) {
            // Here the streak is taken from the value addBuffer returns rather than read back
            // separately.
            int streak = pp.addBuffer("interactreach_place", 1);
            if (streak >= 3) {
                flag(pp, 4, String.format(
                        "A placeReach=%.2f max=%.2f block=%s streak=%d",
                        distance, maxReach, event.getBlock().getType(), streak));
                // This buffer resets whether or not flag succeeded, unlike the block sub-check.
                pp.setBuffer("interactreach_place", 0);
            }
        } else {
            pp.addBuffer("interactreach_place", -1);
        }
    }

    /**
     * Called when a player interacts (clicks/uses) a block. If the block
     * is more than configured reach away, flag.
     */
    public void handleBlock(ParagonPlayer pp, PlayerInteractEvent event) {
        // An interaction without a clicked block has nothing to measure.
        if (event.getClickedBlock() == null) return;
        if (pp.hasGracePeriod()) return;

        double maxReach = cfgBlockReach();
        double ping = pp.getPing();
        // The ping allowance is the same as for placement: at most 1.0 extra block.
        maxReach += Math.min(1.0, ping / 50.0 * 0.1);

        double distance;
        try {
            Location eye = pp.getPlayer().getEyeLocation();
            Location blockCenter = event.getClickedBlock().getLocation().add(0.5, 0.5, 0.5);
            if (eye.getWorld() != blockCenter.getWorld()) return;
            distance = eye.distance(blockCenter);
        } catch (Exception e) {
            return;
        }

        if (distance > maxReach) {
            int streak = pp.addBuffer("interactreach_block", 1);
            if (streak >= 3) {
                boolean flagged = flag(pp, 4, String.format(
                        "C blockReach=%.2f max=%.2f block=%s streak=%d",
                        distance, maxReach, event.getClickedBlock().getType(), streak));
                // The reset happens only on a successful flag, so a suppressed flag keeps the
                // streak.
                if (flagged) pp.setBuffer("interactreach_block", 0);
            }
        } else {
            pp.addBuffer("interactreach_block", -1);
        }
    }

    /**
     * Called when a player interacts with (right-clicks) an entity. If the
     * entity is more than configured reach away, flag.
     */
    public void handleEntity(ParagonPlayer pp, PlayerInteractEntityEvent event) {
        if (pp.hasGracePeriod()) return;

        Entity target = event.getRightClicked();
        if (target == null) return;

        double maxReach = cfgEntityReach();
        double ping = pp.getPing();
        maxReach += Math.min(1.0, ping / 50.0 * 0.1);

        double distance;
        try {
            distance = HitValidation.getAttackDistance(pp.getPlayer(), target);
        } catch (Exception e) {
            return;
        }

        if (distance > maxReach) {
            Player bukkitPlayer = pp.getPlayer();
            // When the target is the player's own vehicle, an over-range reading is ignored and
            // the buffer is not changed.
            if (bukkitPlayer != null && bukkitPlayer.getVehicle() != null
                    && bukkitPlayer.getVehicle().getUniqueId().equals(target.getUniqueId())) {
                return; // mounted
            }

            int streak = pp.addBuffer("interactreach_entity", 1);
            if (streak >= 3) {
                flag(pp, 4, String.format(
                        "B entityReach=%.2f max=%.2f entity=%s streak=%d",
                        distance, maxReach, target.getType().name(), streak));
                // This buffer resets whether or not flag succeeded.
                pp.setBuffer("interactreach_entity", 0);
            }
        } else {
            pp.addBuffer("interactreach_entity", -1);
        }
    }

    /**
     * The reach is read from config on every event. Any exception falls back to the same default
     * the getter uses.
     */
    private double cfgMaxPlaceReach() {
        try {
            return plugin.getConfig().getDouble("checks.interactreach.place-reach", 5.0);
        } catch (Exception e) { return 5.0; }
    }

    private double cfgEntityReach() {
        try {
            return plugin.getConfig().getDouble("checks.interactreach.entity-reach", 3.5);
        } catch (Exception e) { return 3.5; }
    }

    private double cfgBlockReach() {
        try {
            return plugin.getConfig().getDouble("checks.interactreach.block-reach", 5.0);
        } catch (Exception e) { return 5.0; }
    }
}
