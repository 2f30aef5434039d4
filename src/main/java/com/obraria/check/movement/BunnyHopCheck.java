package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

/**
 * BunnyHop Check — Air-strafe bhop detection.
 *
 * On the first tick after leaving the ground, compares horizontal speed
 * against a budget of previous deltaXZ × horizontal drag + input
 * acceleration + a fixed tolerance. Requires many consecutive overtakes
 * before flagging, and is suppressed by climbing, liquid, ice, slime,
 * bubble columns, velocity, riptide, recent slime bounces and speed or
 * jump boost effects.
 */
public class BunnyHopCheck extends Check {

    private final PhysicsEngine physics = new PhysicsEngine();

    public BunnyHopCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "bunnyhop"; }
    @Override public String getDisplayName() { return "BunnyHop"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp) {
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle()) return;
        if (pp.isClimbing() || pp.isInLiquid() || pp.isOnIce()
                || pp.isOnSlime() || pp.isInBubbleColumn()) return;
        if (pp.getVelocityTicks() > 0) return;
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        if (System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;

        if (pp.hasSpeed() || pp.hasJumpBoost()) return;

        boolean justLeftGround = pp.isLastOnGround() && !pp.isOnGround();
        if (!justLeftGround) return;

        // A take-off only counts against the budget when getGroundTicks() is 1 or less. Otherwise
        // it is treated as in budget and lowers the counter.
        boolean firstAirTick = pp.getGroundTicks() <= 1;

        // Highest horizontal speed a legitimate hop could reach this tick.
        double budget = pp.getLastDeltaXZ()
                * physics.getHorizontalDrag(pp)
                + physics.getInputAcceleration(pp)
                + PhysicsEngine.SPRINT_JUMP_IMPULSE
                + 0.12;

        boolean overBudget = firstAirTick && pp.getDeltaXZ() > budget;

        if (overBudget) {
            pp.setBhopPerfectHops(pp.getBhopPerfectHops() + 1);
        } else {
            // The counter drops by one per in-budget take-off and never goes below 0. Reaching 8
            // needs eight more over-budget hops than in-budget ones.
            pp.setBhopPerfectHops(Math.max(0,
                    pp.getBhopPerfectHops() - 1));
        }

        // Several over-budget hops are needed before flagging.
        if (pp.getBhopPerfectHops() >= 8) {
            flag(pp, 2, String.format("A perfectHops=%d speed=%.3f budget=%.3f",
                    pp.getBhopPerfectHops(), pp.getDeltaXZ(), budget));
            // The counter is reset whether or not the flag was accepted, so each flag needs a new
            // run of 8.
            pp.setBhopPerfectHops(0);
        }
    }
}
