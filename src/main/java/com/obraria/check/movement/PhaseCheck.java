package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;

import org.bukkit.Location;

public class PhaseCheck extends Check {

	public PhaseCheck(ParagonPlugin plugin) { super(plugin); }

	@Override public String getName() { return "phase"; }

	@Override public String getDisplayName() { return "Phase"; }

	@Override
	public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

	public void handle(ParagonPlayer pp) {
		if (pp.isFlying() || pp.isInVehicle()) { return; }
		if (pp.getVelocityTicks() > 0) { return; }

		if (pp.isInLiquid()) { return; }

		Location from = pp.getLastLocation();
		Location to = pp.getLocation();
		if (from == null || to == null || from.getWorld() != to.getWorld()) { return; }

		boolean nowInBlock = BlockUtil.isInsideSolidBlock(to, 0.28, 0.9);
		boolean wasInBlock = pp.wasInBlock();
		// The stored state is updated on every tick that gets this far. Only the tick of entering
		// a block can count.
		pp.setWasInBlock(nowInBlock);

		// An entry counts only if the move was over 0.05. Staying inside or stepping out leaves the
		// buffer as is, and being outside on two ticks in a row lowers it by one.
		if (nowInBlock && !wasInBlock) {
			double moved = to.distance(from);
			if (moved > 0.05) {
				pp.setPhaseBuffer(pp.getPhaseBuffer() + 1);
				// Three counted entries flag and reset the buffer.
				if (pp.getPhaseBuffer() >= 3) {
					flag(pp, 4, String.format(
							"A phased %.2f blocks at (%.1f,%.1f,%.1f)",
							moved, to.getX(), to.getY(), to.getZ()));
					setbackIfEnabled(pp);
					pp.setPhaseBuffer(0);
				}
			}
		} else if (!nowInBlock && !wasInBlock) {
			pp.setPhaseBuffer(Math.max(0, pp.getPhaseBuffer() - 1));
		}
	}
}
