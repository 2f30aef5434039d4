package com.obraria.util;

import com.obraria.ParagonPlugin;
import org.bukkit.entity.Player;

/**
 * Clears a combat tag before a kick or ban, so the combat-log plugin does not punish the
 * player a second time for leaving.
 */
public final class CombatLogCompat {

    private CombatLogCompat() {}

    /**
     * Honours punishments.combatlog-untag. No combat-log plugin is integrated, so there is no tag
     * to clear and nothing is done either way; nothing is thrown.
     */
    public static void untag(ParagonPlugin plugin, Player player) {
        if (plugin == null || player == null) return;
        if (!plugin.getParagonConfig().isCombatLogUntag()) return;
        // No combat-log plugin is integrated, so with the option on there is still no tag to clear.
    }
}
