package com.obraria.xray;

import com.obraria.ParagonPlugin;
import com.obraria.player.ParagonPlayer;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Thin front for the reveal side of the {@link ConcealManager}: rechecks single blocks or the area
 * around a player, and reveals everything for a player on removal.
 */
public class RevealManager {

    private final ParagonPlugin plugin;
    /**
     * This stays null until attach(); while it is null, every method returns without doing
     * anything.
     */
    private ConcealManager conceal;

    public RevealManager(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    void attach(ConcealManager conceal) {
        this.conceal = conceal;
    }

    /** Rechecks the block at (x,y,z) for the given player, if the player is online. */
    public void trackObfuscatedBlock(UUID playerId, int x, int y, int z) {
        if (conceal == null) return;
        Player player = Bukkit.getPlayer(playerId);
        // Players who are offline are skipped; Bukkit.getPlayer returns null for them.
        if (player == null) return;
        try {
            conceal.recheckBlock(player, new Location(player.getWorld(), x, y, z));
        } catch (Exception ignored) {
        }
    }

    /** Triggers a recheck sweep around {@code pp}'s player. */
    public void processReveals(ParagonPlayer pp) {
        // A null ParagonPlayer or a ParagonPlayer with no Bukkit player is ignored.
        if (conceal == null || pp == null || pp.getPlayer() == null) return;
        try {
            conceal.recheckAround(pp.getPlayer(), plugin.getParagonConfig().getMaxRayTraceBlocks(),
                    plugin.getParagonConfig().getMsPerRayTraceTick());
        } catch (Exception ignored) {
        }
    }

    public void removePlayer(UUID uuid) {
        // If the player is already offline, nothing is revealed here.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && conceal != null) {
            try {
                conceal.revealAll(player);
            } catch (Exception ignored) {
            }
        }
    }
}
