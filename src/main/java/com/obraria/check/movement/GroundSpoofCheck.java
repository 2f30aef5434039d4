/*
 * Flags players whose ground claims keep arriving while the nearest block below is over 0.6 blocks
 * away and no entity is underfoot. A per-player buffer rises by 1 for each such claim and falls by
 * 1 in the air or 2 on real ground. It is cleared when an entity supports the player. When it
 * reaches 10, the player is flagged and set back, and the buffer restarts at 4.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

/**
 * GroundSpoof Check
 *
 * Flags players that keep claiming to be on the ground while no block
 * is within 0.6 blocks below them and they aren't standing on an entity.
 */
public class GroundSpoofCheck extends Check {

    /**
     * The same 0.6-block limit FlightCheck uses to decide a ground claim is genuinely supported.
     */
    private static final double MAX_GROUND_DISTANCE = 0.6;

    public GroundSpoofCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "groundspoof"; }
    @Override public String getDisplayName() { return "GroundSpoof"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.isClimbing() || pp.isInLiquid() || pp.isWebbed()) return;
        if (pp.isInBubbleColumn() || pp.isOnPowderSnow()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isOnSlime() || System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (pp.hasGracePeriod()) return;

        // Only a ground claim can be spoofed; otherwise let the buffer decay.
        if (!pp.isOnGround()) {
            // Airborne updates slowly drain any spoof streak.
            pp.setGroundSpoofBuffer(Math.max(0, pp.getGroundSpoofBuffer() - 1));
            return;
        }

        double distToGround = pp.groundDistance(pp.getPlayer(), pp.getLocation());

        if (distToGround <= MAX_GROUND_DISTANCE) {
            // Real ground drains the streak twice as fast as air.
            pp.setGroundSpoofBuffer(Math.max(0, pp.getGroundSpoofBuffer() - 2));
            return;
        }

        // Claiming ground, but nothing solid within tolerance — check for
        // an entity underfoot (boats, mobs) before escalating.
        if (isStandingOnEntity(pp)) {
            // An entity underfoot explains the claim, so the whole streak is discarded.
            pp.setGroundSpoofBuffer(0);
            return;
        }

        pp.setGroundSpoofBuffer(pp.getGroundSpoofBuffer() + 1);
        // Ten net unsupported claims are needed; afterwards the buffer restarts at 4, so six more
        // re-flag.
        if (pp.getGroundSpoofBuffer() >= 10) {
            flag(pp, 3, String.format("A claimedGround distBelow=%.2f streak=%d",
                    distToGround, pp.getGroundSpoofBuffer()));
            setbackIfEnabled(pp);
            pp.setGroundSpoofBuffer(4);
        }
    }

    /**
     * An entity counts as support when the top of its box lies between 1.3 below and 0.15 above
     * the feet. For example, feet at 65.0 accept a top from 63.7 to 65.15, so a boat topping at
     * 64.6 qualifies. A null location or any exception yields false.
     */
    private boolean isStandingOnEntity(ParagonPlayer pp) {
        Location loc = pp.getLocation();
        if (loc == null) return false;
        double feet = loc.getY();
        try {
            // Bukkit's getNearbyEntities searches 1 block sideways and 1.5 vertically and excludes
            // the player itself.
            Iterator<Entity> iterator = pp.getPlayer().getNearbyEntities(1.0, 1.5, 1.0).iterator();
            while (iterator.hasNext()) {
                BoundingBox box = iterator.next().getBoundingBox();
                if (box.getMaxY() <= feet + 0.15 && box.getMaxY() >= feet - 1.3) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }
}
