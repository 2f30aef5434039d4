package com.obraria.detection;

import com.obraria.player.ParagonPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * MINECRAFT PHYSICS ENGINE — server-side physics simulator.
 *
 * Movement prediction, impossible movement detection and speed limits
 * derive from this engine instead of ad-hoc hardcoded values.
 *
 * Physics values used:
 *   - Gravity: 0.08 blocks/tick² downward
 *   - Air drag: 0.98 vertical, 0.91 horizontal
 *   - Jump impulse: 0.42 blocks/tick (base, no Jump Boost)
 *   - Jump Boost: +0.1 per level
 *   - Sprint-jump: +0.2 horizontal impulse (applied on jump tick only)
 *   - Block slipperiness (ground friction): 0.98 ice, 0.6 default, 0.8 slime
 *   - Base walking speed: 0.1 blocks/tick
 *   - Sprint modifier: flat +30%
 *   - Speed potion: +20% per level
 */
public class PhysicsEngine {

    // ═══════════════════════════════════════════
    //  CONSTANTS (Minecraft physics engine values)
    // ═══════════════════════════════════════════

    // Vertical physics
    public static final double GRAVITY = 0.08;
    /**
     * Slow Falling replaces GRAVITY outright in the mid-air prediction; it is not added on top.
     */
    public static final double GRAVITY_SLOW_FALLING = 0.01;
    public static final double AIR_DRAG = 0.98;
    public static final double JUMP_BASE = 0.42;
    public static final double JUMP_BOOST_PER_LEVEL = 0.1;
    public static final double SPRINT_JUMP_IMPULSE = 0.2;

    // Block friction (slipperiness)
    public static final double FRICTION_GROUND = 0.6;
    public static final double FRICTION_ICE = 0.98;
    public static final double FRICTION_SLIME = 0.8;
    public static final double FRICTION_AIR = 1.0;

    // Horizontal physics
    public static final double HORIZONTAL_DRAG = 0.91; // air-resistance blend factor
    public static final double SPEED_PER_LEVEL = 0.2; // +20% per amplifier level
    public static final double SLOWNESS_PER_LEVEL = 0.15; // -15% per amplifier level

    // Sprint
    public static final double SPRINT_MULTIPLIER = 1.3; // flat +30%

    public static final double AIR_ACCEL_WALK = 0.024; // walking air acceleration per tick
    public static final double AIR_ACCEL_SPRINT = 0.032; // sprinting air acceleration per tick

    // ═══════════════════════════════════════════
    //  PHYSICS PREDICTION
    // ═══════════════════════════════════════════

    /**
     * Predict the allowed vertical deltaY range for a player this tick.
     * Returns [minDeltaY, maxDeltaY] — any deltaY outside this range is suspicious.
     *
     * Mid-air prediction is grounded on the player's actual lastDeltaY.
     *
     * The tolerance is tight enough to catch Fly (which must set an unrealistic Y)
     * but wide enough for Jesus/Motion/Strafe artifacts.
     *
     * @return double[2] where [0] = min allowed deltaY, [1] = max allowed deltaY
     */
    public double[] predictVerticalRange(ParagonPlayer pp) {
        // airborne levitation — use a hover range around the levitation pull.
        if (pp.hasLevitation()) {
            // Target upward pull: 0.05 per amplifier level
            double expectedY = 0.05 * (pp.getLevitationAmplifier() + 1);
            // smooth the last delta toward the target pull
            double prediction = pp.getLastDeltaY() + (expectedY - pp.getLastDeltaY()) * 0.2;
            // Levitation amplifier 0 with last deltaY 0 gives a target of 0.05, a prediction of
            // 0.01 and a range of -0.14 to 0.16.
            double tol = 0.15; // generous — favour pass
            return new double[] { prediction - tol, prediction + tol };
        }

        // Grounded ticks skip the gravity model, so any deltaY from -0.6 to 0.6 passes.
        if (pp.isOnGround()) {
            // When grounded, Y should be 0 (no fall) or small jump impulse
            // Allow: slab step-up (up to ~0.5), underwater bob, or jump tick
            return new double[] { -0.6, 0.6 };
        }

        // When in the air, predict Y from last tick's velocity + gravity
        if (pp.isLastOnGround()) {
            // Jump tick — impulse based on jump boost
            double jumpImpulse = getMaxJumpVelocity(pp);
            // Allow jump impulse ± padding (block edges, slabs, ceiling bumps)
            return new double[] { -1.0, jumpImpulse + 0.1 };
        }

        // Mid-air — velocity should follow gravity decay
        double gravity = pp.hasSlowFalling() ? GRAVITY_SLOW_FALLING : GRAVITY;
        // Predicted Y = (lastY - gravity) * airDrag
        double predicted = (pp.getLastDeltaY() - gravity) * AIR_DRAG;

        // Allow ± 0.1 tolerance for edge cases (water entry, block collision, etc.)
        double tolerance = 0.1;
        // The extra 0.5 widens only the lower bound, so falling faster than predicted passes while
        // rising above it does not. Example: last deltaY 0.42 predicts (0.42 - 0.08) * 0.98 =
        // 0.3332, which allows -0.2668 to 0.4332.
        return new double[] { predicted - tolerance - 0.5, predicted + tolerance };
    }

    /**
     * Maximum upward velocity on a jump tick, including Jump Boost and a small
     * allowance for lag.
     */
    public double getMaxJumpVelocity(ParagonPlayer pp) {
        double impulse = JUMP_BASE;
        if (pp.hasJumpBoost()) {
            // Amplifier 0 is level I, hence the +1. Jump Boost II (amplifier 1) gives 0.42 + 0.2 +
            // 0.05 = 0.67.
            impulse += JUMP_BOOST_PER_LEVEL * (pp.getJumpBoostAmplifier() + 1);
        }
        // Server lag can delay jump processing — the vy observed on the jump-tick packet may already be one
        // tick into the parabola (gravity + drag applied), undershooting the theoretical impulse.
        // +0.05 absorbs this without letting freefly through.
        return impulse + 0.05;
    }

    /**
     * Predict the maximum horizontal speed this tick.
     * Returns expected horizontal velocity (blocks/tick).
     * This replaces ad-hoc speed limits with a physics-based cap.
     */
    public double getMaxHorizontalSpeed(ParagonPlayer pp) {
        // A negative stored speed is clamped so it cannot lower the cap.
        double lastSpeed = Math.max(pp.getLastDeltaXZ(), 0.0);

        double friction = getHorizontalDrag(pp);
        double inputAccel = getInputAcceleration(pp);

        // Example: on plain ground while sprinting, with last speed 0.2, this is 0.2 * 0.546 +
        // 0.13 = 0.2392, and the final padding brings it to 0.2992.
        double predicted = (lastSpeed * friction) + inputAccel;

        // jump-tick sprint gain plus margin on the actual jump tick.
        if (isJumpTick(pp))
            predicted += SPRINT_JUMP_IMPULSE + 0.1;

        // landing-tick snap-to-friction — first grounded tick after fall momentum carries before ground decay.
        if (pp.isOnGround() && !pp.isLastOnGround())
            predicted += 0.12;

        // padding for approximation error
        predicted += 0.06;

        return predicted;
    }

    /**
     * Horizontal drag applied to velocity this tick.
     */
    public double getHorizontalDrag(ParagonPlayer pp) {
        // Ice/slime only applies when on or just off the ground.
        // When airborne, use air drag.
        if (!pp.isOnGround() && !pp.isLastOnGround()) {
            // Airborne means off the ground both this tick and last tick. The first tick after
            // leaving the ground still uses the block friction below.
            return HORIZONTAL_DRAG;
        }

        double blockFriction = FRICTION_GROUND;
        if (pp.isOnIce())
            blockFriction = FRICTION_ICE;
        else if (pp.isOnSlime())
            blockFriction = FRICTION_SLIME;

        // Slipperiness is scaled by air drag: ground 0.546, slime 0.728, ice 0.8918.
        return blockFriction * HORIZONTAL_DRAG;
    }

    /**
     * Returns true if this tick is the jump impulse tick (player left ground after pressing jump).
     */
    public boolean isJumpTick(ParagonPlayer pp) {
        // deltaY=0.05 is characteristic of strafe/speed hacks while airborne, not actual jumps.
        // Real jump deltaY starts at 0.42 (base) — 0.3 catches all real jumps with margin.
        return pp.isLastOnGround() && !pp.isOnGround() && pp.getDeltaY() > 0.3;
    }

    /**
     * Returns the current surface friction factor (how slippery the surface is).
     */
    public double getSurfaceFriction(ParagonPlayer pp) {
        // Unlike getHorizontalDrag, this checks only the current tick and returns the raw
        // slipperiness without the 0.91 factor.
        if (!pp.isOnGround())
            return FRICTION_AIR;
        if (pp.isOnIce())
            return FRICTION_ICE;
        if (pp.isOnSlime())
            return FRICTION_SLIME;
        return FRICTION_GROUND;
    }

    /**
     * Calculate what the steady-state horizontal speed converges to.
     * This is the "terminal velocity" from continuous input.
     */
    public double getEquilibriumSpeed(ParagonPlayer pp) {
        double inputAccel = getInputAcceleration(pp);
        double horizontalDrag = getHorizontalDrag(pp);
        // Equilibrium: v = a / (1 - d)
        // where a = acceleration per tick, d = drag coefficient
        if (horizontalDrag >= 1.0)
            return inputAccel * 20; // avoid div by zero on frictionless surfaces
        // Example: sprinting on ground gives 0.13 / (1 - 0.546) ≈ 0.286 blocks per tick.
        return inputAccel / (1.0 - horizontalDrag);
    }

    public double getInputAcceleration(ParagonPlayer pp) {
        Player player = pp.getPlayer();
        // This must use the same airborne rule as getHorizontalDrag, so that air acceleration is
        // paired with air drag.
        boolean airborne = !pp.isOnGround() && !pp.isLastOnGround();

        if (airborne) {
            return player.isSprinting() ? AIR_ACCEL_SPRINT : AIR_ACCEL_WALK;
        }

        double baseSpeed;
        try {
            baseSpeed = player.getAttribute(Attribute.MOVEMENT_SPEED).getValue();
        } catch (Exception e) {
            // A missing attribute surfaces here as an exception, and the code falls back to the
            // base walking speed.
            baseSpeed = 0.1;
        }

        // Sprint — flat multiplier, only when the attribute isn't already boosted
        double inputAccel = baseSpeed;
        // An attribute of 0.115 or more is taken as already including sprint, which stops the 1.3
        // factor from being applied twice. Example: 0.1 while sprinting becomes 0.13.
        if (player.isSprinting() && baseSpeed < 0.115)
            inputAccel *= SPRINT_MULTIPLIER;

        // Speed potion: +20% per level on top
        double withPotions = inputAccel;
        if (pp.hasSpeed())
            withPotions *= 1.0 + SPEED_PER_LEVEL * (pp.getSpeedAmplifier() + 1);

        // A negative amplifier can push the potion factor below 1. The max keeps the result from
        // dropping under the unboosted value. Example: 0.13 with Speed II is 0.13 * 1.4 = 0.182.
        return Math.max(inputAccel, withPotions);
    }

    // ═══════════════════════════════════════════
    //  ELYTRA GLIDE PREDICTION
    // ═══════════════════════════════════════════

    /**
     * Predicts target and maximum horizontal/vertical elytra speeds from the
     * player's pitch and last-tick motion. A recent firework boost widens the
     * maximums.
     */
    public ElytraState predictElytra(ParagonPlayer pp) {
        // Pitch is in degrees, and positive pitch means looking down, so sinP > 0 adds downward
        // pull to targetY.
        double pitch = Math.toRadians(pp.getPitch());
        double prevXZ = pp.getLastDeltaXZ();
        double prevY = pp.getLastDeltaY();

        double cosP = Math.cos(pitch);
        double sinP = Math.sin(pitch);

        // Predicted horizontal: decayed momentum scaled by pitch, plus a push that grows with steeper pitch
        double targetH = (cosP * 0.99 * prevXZ) + (1.0 - Math.abs(cosP)) * 0.2;

        // Predicted vertical: pitch-scaled glide pull plus decayed vertical momentum
        double targetY = sinP * -0.08 + (1.0 - Math.abs(sinP)) * prevY * 0.99;

        // A firework used within the last 3000 ms replaces both caps with fixed wide limits.
        boolean boosted = System.currentTimeMillis() - pp.getLastElytraBoostTime() < 3000;

        // Without a boost, the cap is the larger of 5% growth plus 0.35 over last speed and a
        // pitch-based floor. At pitch 0 that floor is 2.6.
        double maxH = boosted
                ? 4.0
                : Math.max((prevXZ * 1.05 + 0.35), Math.abs(cosP) * 2.2 + 0.40);
        double maxV = boosted
                ? 3.5
                : Math.max((Math.abs(prevY) * 1.05 + 0.35), Math.abs(sinP) * 2.2 + 0.40);

        return new ElytraState(targetH, targetY, maxH, maxV);
    }

    /**
     * Holds predicted elytra values.
     */
    public record ElytraState(double targetH, double targetV, double maxH, double maxV) {}

    /**
     * Sustained ground-speed ceiling from the surface the player is standing on.
     * Ice allows 1.1; soul sand/soul soil with Soul Speed boots allows
     * 0.6 + 0.1 per level; everything else (or an unreadable surface) 0.85.
     */
    public double getSustainedSpeedCeiling(ParagonPlayer pp) {
        if (pp.isOnIce())
            return 1.1;

        Player player = pp.getPlayer();
        Location loc = pp.getLocation();
        if (loc == null || loc.getWorld() == null)
            return 0.85;

        try {
            // The block 0.1 below the feet is sampled so that standing on top of a block reads
            // that block rather than air.
            Material below = loc.clone().subtract(0, 0.1, 0).getBlock().getType();
            boolean soul = below == Material.SOUL_SAND || below == Material.SOUL_SOIL;
            if (!soul)
                return 0.85;

            int soulSpeedLvl = 0;
            ItemStack boots = player.getInventory().getBoots();
            if (boots != null)
                soulSpeedLvl = boots.getEnchantmentLevel(Enchantment.SOUL_SPEED);
            if (soulSpeedLvl <= 0)
                return 0.85;

            // Example: Soul Speed III gives 0.6 + 0.3 = 0.9. Without the enchantment, soul blocks
            // fall back to 0.85.
            return 0.6 + (soulSpeedLvl * 0.1);
        } catch (Exception ignored) {
            // A failed block or inventory lookup falls back to the default ceiling instead of
            // propagating.
            return 0.85;
        }
    }
}
