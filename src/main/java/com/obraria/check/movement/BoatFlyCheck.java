package com.obraria.check.movement;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * BoatFly Check — Dedicated boat/vehicle sustained-elevation detection.
 *
 * Tracks consecutive non-descending vehicle packets away from liquid and
 * flags when the accumulated ascent is too large.
 */
public class BoatFlyCheck extends Check {

    public BoatFlyCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "boatfly"; }
    @Override public String getDisplayName() { return "BoatFly"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }

    public void handle(ParagonPlayer pp, double x, double y, double z) {
        Entity vehicle = pp.getPlayer().getVehicle();
        // Tracking is cleared on dismount so the next vehicle starts from a fresh reference
        // instead of a jump from the old one.
        if (vehicle == null) {
            pp.resetVehicleTracking();
            return;
        }

        // Ghast is intentionally flying
        if (vehicle.getType().name().contains("GHAST")) return;

        // A NaN stored Y means no reference yet. This packet only seeds it, because a delta needs
        // two positions.
        if (Double.isNaN(pp.getLastVehicleY())) {
            pp.setLastVehiclePos(x, y, z);
            return;
        }

        double vehicleDeltaY = y - pp.getLastVehicleY();
        // The position is stored before the grace, liquid and descent returns, so the next delta
        // is always measured from this packet.
        pp.setLastVehiclePos(x, y, z);

        if (pp.hasGracePeriod()) {
            pp.setVehicleAscendTicks(0);
            pp.setVehicleTotalAscent(0);
            return;
        }

        // Check liquid up to 2 blocks below — boats float at the water surface
        Location vLoc = new Location(pp.getPlayer().getWorld(), x, y, z);
        boolean inLiquid = BlockUtil.isLiquidBelow(vLoc, 2.0);
        if (inLiquid) {
            pp.setVehicleAscendTicks(0);
            pp.setVehicleTotalAscent(0);
            return;
        }

        // Any drop beyond a small epsilon ends the ascent streak.
        if (vehicleDeltaY < -0.01) {
            // Ascent stopped — vehicle falling; reset
            pp.setVehicleAscendTicks(0);
            pp.setVehicleTotalAscent(0);
            return;
        }

        // A level packet (deltaY between -0.01 and 0) still counts as a tick but adds nothing to
        // the ascent. Example: 10 packets rising 0.09 each reach 0.9 and flag; 10 level packets
        // never do.
        pp.setVehicleAscendTicks(pp.getVehicleAscendTicks() + 1);
        pp.setVehicleTotalAscent(pp.getVehicleTotalAscent() + Math.max(0, vehicleDeltaY));

        // Flag only if 10 consecutive non-descending packets AND total rise > 0.8 blocks.
        if (pp.getVehicleAscendTicks() >= 10 && pp.getVehicleTotalAscent() > 0.8) {
            flagVehicle(pp, 5, String.format(
                    "A vehicleAscent=%.2f over %d packets vehicle=%s",
                    pp.getVehicleTotalAscent(), pp.getVehicleAscendTicks(),
                    vehicle.getType().name()));
            // The dismount happens first. The teleport ticks and tracking reset follow so the next
            // packets start a new streak.
            try { pp.getPlayer().leaveVehicle(); } catch (Exception ignored) {}
            pp.setTeleportTicks(10);
            pp.resetVehicleTracking();
            setbackIfEnabled(pp);
        }
    }
}
