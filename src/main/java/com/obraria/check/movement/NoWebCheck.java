/*
 * Flags fast horizontal movement inside a cobweb using the named buffer "noweb". Leaving the web
 * lowers it by 2, and an in-web tick over the limit that is not falling faster than 0.3 raises it
 * by 1, while other ticks lower it by 1. At 6 it flags with weight 3, and when flag returns true
 * it sets the player back and sets the buffer to 2.
 */
package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.detection.PhysicsEngine;
import com.obraria.player.ParagonPlayer;

public class NoWebCheck extends Check {

	public NoWebCheck(ParagonPlugin plugin) { super(plugin); }

	@Override public String getName()        { return "noweb"; }
	@Override public String getDisplayName() { return "NoWeb"; }
	@Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

	public void handle(ParagonPlayer pp) {
		if (pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()) return;
		if (pp.getVelocityTicks() > 0 || pp.hasGracePeriod()) return;

		if (!pp.isInWeb()) { pp.addBuffer("noweb", -2); return; }

		double limit = 0.16;
		// With amplifier 0 the limit becomes 0.16 * 1.2 = 0.192 before ping leniency.
		if (pp.hasSpeed()) limit *= (1.2 + PhysicsEngine.SPEED_PER_LEVEL * pp.getSpeedAmplifier());
		limit *= pingComp.getLeniencyMultiplier(pp);

		if (pp.getDeltaXZ() > limit && pp.getDeltaY() > -0.3) {
			pp.addBuffer("noweb", 1);
			int streak = pp.getBuffer("noweb");
			if (streak >= 6) {
				if (flag(pp, 3, String.format("A webSpeed=%.3f max=%.3f streak=%d",
						pp.getDeltaXZ(), limit, streak))) {
					setbackIfEnabled(pp);
					pp.setBuffer("noweb", 2);
				}
			}
		} else {
			pp.addBuffer("noweb", -1);
		}
	}
}
