package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

/**
 * Detects players walking up blocks higher than the configured max step height.
 * If deltaY is greater than max_step_height + leniency while the player stays
 * on ground before and after the move, it is flagged as a step hack.
 */
public class StepCheck extends Check {

    public StepCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "step"; }
    @Override public String getDisplayName() { return "Step"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    /**
     * Runs each movement update. Jump Boost is exempt entirely, while the other exemptions hold
     * only within their state or time window.
     */
    public void handle(ParagonPlayer pp) {
        // Exempt flying, gliding, vehicles, and climbing
        if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
        // Exempt liquid, webs, bubble columns — all cause legitimate Y changes
        if (pp.isInLiquid() || pp.isWebbed() || pp.isInBubbleColumn()) return;
        // Exempt players receiving velocity
        if (pp.getVelocityTicks() > 0) return;
        // Exempt players bouncing on slime blocks
        if (pp.isOnSlime() || System.currentTimeMillis() - pp.getLastSlimeBounceTime() < 1500) return;
        // Exempt riptiders
        if (pp.isRiptiding() || System.currentTimeMillis() - pp.getLastRiptideTime() < 2000) return;
        // Exempt players with active Jump Boost — their jumps can legitimately exceed step height
        if (pp.hasJumpBoost()) return;

        // A real jump leaves the ground, so it can never satisfy the both-ticks-on-ground test
        // below.
        double deltaY = pp.getDeltaY();

        // Check: positive deltaY while on ground both before and after the move
        if (pp.isLastOnGround() && pp.isOnGround() && deltaY > 0) {
            // The fixed 0.05 leniency is added before ping scaling. For example, (0.6 + 0.05) ×
            // 1.2 = 0.78 blocks allowed.
            double maxStep = config.getMaxStepHeight() + 0.05;
            // Widen the allowed threshold for high-ping players
            maxStep *= pingComp.getLeniencyMultiplier(pp);
            // One oversized step flags at weight 3. No buffer is involved.
            if (deltaY > maxStep) {
                flag(pp, 3, String.format("A step=%.4f max=%.4f", deltaY, maxStep));
            }
        }
    }
}
