package com.obraria.alert;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Sends staff alerts for check violations.
 * Supports chat, actionbar, or both channels (configurable).
 * Logs every flag to the console and, if enabled, to the database.
 */
public class AlertManager {

    private final ParagonPlugin plugin;
    private final AlertFormatter formatter;

    /** Staff who have muted alerts. */
    private final Set<UUID> alertsMuted = new HashSet<>();

    public AlertManager(ParagonPlugin plugin) {
        this.plugin    = plugin;
        this.formatter = new AlertFormatter(plugin);
    }

    /**
     * Sends a staff alert for a check violation.
     * Uses the configured channel (chat, actionbar, or both).
     * Also plays a configured sound if enabled.
     * Logs the flag to the console and, if enabled, to the database.
     */
    public void sendAlert(ParagonPlayer violator, Check check, int vl, String info) {
        // Built once and reused for every staff member.
        Component msg    = formatter.formatAlert(violator, check, vl, info);
        // Plain-text version for the console log
        String plainMsg  = ColorUtil.strip(formatter.formatAlertRaw(violator, check, vl, info));

        // Log flag to the console
        plugin.getLogger().info(plainMsg);

        for (Player staff : Bukkit.getOnlinePlayers()) {
            // Non-staff and muted staff get neither the message nor the sound.
            if (!isStaff(staff) || alertsMuted.contains(staff.getUniqueId())) continue;

            String channel = plugin.getParagonConfig().getAlertChannel();
            // Matching ignores case, and any unknown channel value falls back to chat.
            switch (channel.toUpperCase()) {
                case "ACTIONBAR":
                    staff.sendActionBar(msg);
                    break;
                case "BOTH":
                    staff.sendMessage(msg);
                    staff.sendActionBar(msg);
                    break;
                case "CHAT":
                default:
                    staff.sendMessage(msg);
                    break;
            }

            // Play alert sound if configured
            if (plugin.getParagonConfig().isAlertSound()) {
                try {
                    String soundName = plugin.getParagonConfig().getAlertSoundType();
                    // The configured name is lowercased and put under the minecraft namespace,
                    // e.g. "ENTITY.PLAYER.LEVELUP" becomes "minecraft:entity.player.levelup".
                    NamespacedKey soundKey = NamespacedKey.minecraft(soundName.toLowerCase());
                    Sound sound = Registry.SOUNDS.get(soundKey);
                    // A key with no registered sound gives null and plays nothing; a malformed
                    // name throws and is caught below.
                    if (sound != null) staff.playSound(staff.getLocation(), sound, 1f, 1f);
                } catch (Exception ignored) {} // invalid sound name - skip silently
            }
        }

        // Database logging
        if (plugin.getParagonConfig().isDatabaseLogging()) {
            // Stored with the UUID and the player's current name, so renamed players still group
            // by UUID.
            plugin.getStorageManager().logFlag(
                    violator.getUuid().toString(),
                    violator.getPlayer().getName(),
                    check.getName(), vl, info, violator.getPing());
        }
    }

    /**
     * Sends a staff alert for a mitigated violation.
     * Gated on alert-on-mitigation config flag.
     */
    public void sendMitigationAlert(ParagonPlayer violator, String what, String info) {
        // Mitigation alerts always go to chat, with no sound, console line or database entry, and
        // have no %vl% or %maxvl% placeholders.
        if (!plugin.getParagonConfig().isAlertOnMitigation()) return;
        String raw = plugin.getMessageConfig().getAlertMitigated()
                .replace("%player%", violator.getPlayer().getName())
                .replace("%check%",  what)
                .replace("%ping%",   String.valueOf(violator.getPing()))
                .replace("%info%",   info);
        Component msg = ColorUtil.parse(raw);
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (!isStaff(staff) || alertsMuted.contains(staff.getUniqueId())) continue;
            staff.sendMessage(msg);
        }
    }

    /** Toggle alert visibility for a staff member. */
    public void toggleAlerts(Player staff) {
        UUID uuid = staff.getUniqueId();
        // Each call flips the state and tells the staff member the new one.
        if (alertsMuted.contains(uuid)) {
            alertsMuted.remove(uuid);
            staff.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getAlertsEnabled()));
        } else {
            alertsMuted.add(uuid);
            staff.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getAlertsDisabled()));
        }
    }

    public boolean hasAlertsEnabled(Player staff) {
        // Non-staff always get false here, even if they never muted alerts.
        return isStaff(staff) && !alertsMuted.contains(staff.getUniqueId());
    }

    /**
     * Returns true if the player counts as staff:
     *   - op is true
     *   - has permission paragon.staff
     *   - has permission paragon.alerts
     */
    public static boolean isStaff(Player player) {
        // Any one of the three is enough.
        return player.isOp()
                || player.hasPermission("paragon.staff")
                || player.hasPermission("paragon.alerts");
    }
}
