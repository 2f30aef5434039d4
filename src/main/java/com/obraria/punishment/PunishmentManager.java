package com.obraria.punishment;

import com.obraria.ParagonPlugin;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;
import com.obraria.util.CombatLogCompat;
import com.obraria.util.SchedulerCompat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Carries out a punishment decided by ViolationTracker. KICK kicks the player on the player's
 * entity scheduler, BAN runs the configured ban command from the console on the global scheduler,
 * and other types take no action. Every call then alerts staff and, when enabled, logs to storage.
 */
public class PunishmentManager {

    private final ParagonPlugin plugin;

    public PunishmentManager(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    public void punish(ParagonPlayer pp, String checkName, PunishmentType type) {
        // The name is captured once and reused in the ban command, the staff alert and the log.
        String playerName = pp.getPlayer().getName();
        String discord    = plugin.getParagonConfig().getDiscordDisplay();
        // Remove any combat tag before punishing
        try { CombatLogCompat.untag(plugin, pp.getPlayer()); } catch (Exception ignored) {}

        switch (type) {
            case KICK -> {
                // %vl% falls back to 0 when the check has no entry. checkPunishment resets the
                // count only after calling punish, so the message shows the count before the
                // reset.
                String kickMsg = plugin.getMessageConfig().getKickMessage()
                        .replace("%check%",   checkName)
                        .replace("%vl%",      String.valueOf(pp.getViolations().getOrDefault(checkName, 0)))
                        .replace("%maxvl%",   String.valueOf(plugin.getParagonConfig().getBanVl(checkName)))
                        .replace("%discord%", discord);

                // Kick on the player's entity scheduler
                SchedulerCompat.runAtEntity(plugin, pp.getPlayer(), () -> {
                    try {
                        // Kick failures are swallowed, so the alert and logging below still run.
                        pp.getPlayer().kick(ColorUtil.parse(kickMsg));
                    } catch (Exception ignored) {}
                });
            }

            case BAN -> {
                String cmd = plugin.getParagonConfig().getBanCommand()
                        .replace("%player%",  playerName)
                        .replace("%check%",   checkName)
                        .replace("%discord%", discord);
                // The command string is built before scheduling, so the lambda captures the final
                // text.
                SchedulerCompat.runGlobal(plugin, () ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
            }

            // WARN and FLAG fall through here with no action, but they still alert staff and get
            // logged below.
            default -> {
            }
        }

        // Alert all staff
        String alertMsg = plugin.getMessageConfig().getAlertPunished()
                .replace("%player%",     playerName)
                .replace("%punishment%", type.name().toLowerCase())
                .replace("%check%",      checkName);
        // Only players with the paragon.alerts permission get the alert; the punishment appears in
        // lowercase, for example "kick".
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("paragon.alerts")) {
                staff.sendMessage(ColorUtil.parse(alertMsg));
            }
        }

        // Database logging
        if (plugin.getParagonConfig().isDatabaseLogging()) {
            // The log stores the type in upper case, for example "BAN".
            plugin.getStorageManager().logPunishment(
                    pp.getUuid().toString(),
                    playerName,
                    type.name(),
                    checkName
            );
        }
    }
}
