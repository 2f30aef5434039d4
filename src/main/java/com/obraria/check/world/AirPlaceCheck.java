package com.obraria.check.world;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Detects block placement that has no physical support — either:
 * <ul>
 *   <li>The clicked face block is in a different world than the placed block</li>
 *   <li>The clicked face block is too far from the placement position to be a real target</li>
 *   <li>The clicked block is not solid and no adjacent solid or liquid block exists</li>
 * </ul>
 *
 * A single occurrence isn't proof, so we require two occurrences before flagging.
 */
public class AirPlaceCheck extends Check {

    private static final BlockFace[] FACES = {
            BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
            BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    public AirPlaceCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName() { return "airplace"; }
    @Override public String getDisplayName() { return "AirPlace"; }
    @Override public CheckCategory getCategory() { return CheckCategory.WORLD; }

    /**
     * A floating placement adds 1 to the "airplace" buffer and a grounded one removes 1. The
     * buffer is only reset when the flag is accepted.
     */
    public void handle(ParagonPlayer pp, BlockPlaceEvent event) {
        Block placed    = event.getBlock();
        Block against   = event.getBlockAgainst();
        Location placedLoc = placed.getLocation();
        Location againstLoc = against.getLocation();

        boolean floating = false;
        String why = "";
        try {
            // This compares World references. Differing worlds count as a detached face.
            if (againstLoc.getWorld() != placedLoc.getWorld()) {
                floating = true;
                why = "detachedFace";
            } else if (againstLoc.distanceSquared(placedLoc) > 3.0) {
                // A squared distance above 3.0 means the clicked block is not adjacent
                floating = true;
                // Block corners are 1 apart squared for face neighbours, 2 for edge diagonals and
                // 3 for corner diagonals. A block two away measures 4.
                why = "detachedFace";
            } else if (!hasSupport(placed, against)) {
                floating = true;
                why = "noSupport";
            }
        } catch (Exception e) { return; }

        if (floating) {
            pp.addBuffer("airplace", 1);
            if (pp.getBuffer("airplace") >= 2) {
                if (flag(pp, 4, String.format("A %s at %d,%d,%d streak=%d",
                        why, placed.getX(), placed.getY(), placed.getZ(), pp.getBuffer("airplace")))) {
                    // If flag returns false, the streak is kept, so the next floating placement
                    // tries again.
                    pp.setBuffer("airplace", 0);
                }
            }
        } else {
            // Grounded placement reduces the streak
            pp.addBuffer("airplace", -1);
        }
    }

    /**
     * Returns true if the placed block has any adjacent solid/liquid block OR
     * if the clicked face block itself is solid (placing against the surface).
     */
    private boolean hasSupport(Block placed, Block against) {
        // A solid clicked block counts as support
        Material againstType = against.getType();
        // The clicked block is itself one of the six neighbours, so a solid clicked block is
        // accepted immediately.
        if (againstType.isSolid()) return true;

        // Also acceptable: placing next to any solid or liquid neighbour
        for (BlockFace face : FACES) {
            Block adjacent;
            // A neighbour lookup that throws is skipped rather than treated as support.
            try { adjacent = placed.getRelative(face); } catch (Exception e) { continue; }
            Material type = adjacent.getType();
            // Liquid neighbours count as support as well as solid ones.
            if (type.isSolid() || adjacent.isLiquid()) return true;
        }
        return false;
    }
}
