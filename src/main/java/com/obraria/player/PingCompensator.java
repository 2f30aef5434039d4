package com.obraria.player;

import com.obraria.check.CheckCategory;
import com.obraria.config.ParagonConfig;

public class PingCompensator {

    private final ParagonConfig config;

    public PingCompensator(ParagonConfig config) {
        this.config = config;
    }

    /**
     * Whether the player's ping exceeds the configured threshold for this category
     * (movement or combat only).
     * Returns false when no threshold is configured for the category.
     */
    public boolean isMitigateOnly(ParagonPlayer player, CheckCategory category) {
        if (category != CheckCategory.MOVEMENT && category != CheckCategory.COMBAT) return false;
        int max = category == CheckCategory.MOVEMENT
                ? config.getMaxPingMovement() : config.getMaxPingCombat();
        // A zero or negative limit turns mitigation off for that category.
        if (max <= 0) return false;
        return player.getPing() > max;
    }

    public double getLeniencyMultiplier(ParagonPlayer player) {
        int ping = player.getPing();
        if (ping <= config.getHighPingThreshold()) {
            return 1.0;
        }
        int excess = ping - config.getHighPingThreshold();
        // Adds 0.1 for every 50 ms above the threshold. With a threshold of 150 and a ping of 250,
        // the excess is 100 and the result is 1.2, capped by the configured multiplier.
        double factor = (excess / 50.0) * 0.1;
        return Math.min(config.getHighPingLeniencyMultiplier(), 1.0 + factor);
    }
}
