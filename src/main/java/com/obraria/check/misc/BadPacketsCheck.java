/*
 * Sanity-checks the player's tracked position and rotation on each call. Non-finite coordinates or
 * rotations flag heavily and end the check, because NaN would slip through every later range
 * comparison. An out-of-range pitch flags without returning, so the Y bound test still runs after
 * it.
 */
package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.World;

// Flags NaN/infinite positions and rotations, out-of-range pitch, and Y values
// far outside the world's height bounds.
public class BadPacketsCheck extends Check {

    public BadPacketsCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "badpackets"; }
    @Override public String getDisplayName() { return "BadPackets"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp) {
        double x = pp.getLocation().getX(), y = pp.getLocation().getY(), z = pp.getLocation().getZ();

        // Position is tested before rotation and each returns, so one bad update gets at most one
        // of these heavy flags.
        if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) {
            flag(pp, 10, "A NaN position"); return;
        }
        if (Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z)) {
            flag(pp, 10, "A Infinite position"); return;
        }

        float pitch = pp.getPitch(), yaw = pp.getYaw();
        if (Float.isNaN(pitch) || Float.isNaN(yaw)
                || Float.isInfinite(pitch) || Float.isInfinite(yaw)) {
            flag(pp, 10, "B NaN rotation"); return;
        }
        // Allows 0.1 degrees past the normal -90 to 90 range.
        if (pitch < -90.1f || pitch > 90.1f) {
            flag(pp, 8, "B invalidPitch=" + pitch);
        }

        // Dynamic Y bounds: 64 blocks below the world's min height
        // and 256 blocks above its max height
        World world = pp.getLocation().getWorld();
        if (world != null) {
            // For a world with min height -64 and max height 320 this gives bounds of [-128, 576].
            // A null world skips the test entirely.
            int minY = world.getMinHeight() - 64;
            int maxY = world.getMaxHeight() + 256;
            if (y < minY || y > maxY) {
                flag(pp, 5, String.format("C absurdY=%.2f bounds=[%d,%d]", y, minY, maxY));
            }
        }
    }
}
