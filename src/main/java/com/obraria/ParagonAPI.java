package com.obraria;

import com.obraria.player.ParagonPlayer;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Small API for other plugins to query and adjust Paragon player state.
 * <pre>{@code
 *   ParagonAPI api = ParagonAPI.getInstance();
 *   boolean exempt = api.isExempt(player);
 * }</pre>
 */
public class ParagonAPI {

    private static ParagonAPI instance;

    private ParagonAPI() { }

    /** @return the shared API instance. */
    public static ParagonAPI getInstance() {
        // Created on first call and reused afterwards; the object holds no state, so every call
        // reads live data from the plugin.
        if (instance == null) instance = new ParagonAPI();
        return instance;
    }

    /** @return the {@link ParagonPlayer} for the given bukkit player, or empty if there is none. */
    public Optional<ParagonPlayer> getPlayer(Player player) {
        // A player with no Paragon record gives an empty Optional rather than null.
        return Optional.ofNullable(ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(player));
    }

    /** Current violation level of the given check for the given player. */
    public int getViolations(Player player, String checkName) {
        ParagonPlayer pp = ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(player);
        // No record means no violations, so 0 is returned instead of failing.
        if (pp == null) return 0;
        return pp.getViolations().getOrDefault(checkName, 0);
    }

    /** Clear all of a player's violation levels and violation times. */
    public void resetViolations(Player player) {
        ParagonPlayer pp = ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(player);
        if (pp != null) {
            // Levels and their times are cleared together so no time entry outlives its level.
            pp.getViolations().clear();
            pp.getLastViolationTime().clear();
        }
    }

    /** Set whether a player is exempt from checks. */
    public void setExempt(Player player, boolean exempt) {
        ParagonPlayer pp = ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(player);
        // With no record this does nothing, and the exempt state is not kept for later.
        if (pp != null) pp.setExempt(exempt);
    }

    /** @return true if the player is exempt from checks. */
    public boolean isExempt(Player player) {
        ParagonPlayer pp = ParagonPlugin.getInstance().getPlayerDataManager().getParagonPlayer(player);
        // A player without a record never counts as exempt.
        return pp != null && pp.isExempt();
    }
}
