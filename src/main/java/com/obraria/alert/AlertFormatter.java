package com.obraria.alert;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;

import net.kyori.adventure.text.Component;

/**
 * Formats staff alert messages from the config template.
 * Returns Component (Adventure API) for broadcasting.
 * Also provides the raw template string with placeholders filled in.
 */
public class AlertFormatter {

    private final ParagonPlugin plugin;

    public AlertFormatter(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    /** Format an Adventure Component ready for broadcast. */
    public Component formatAlert(ParagonPlayer violator, Check check, int vl, String info) {
        // Chat alerts and the console line come from the same filled-in template.
        return ColorUtil.parse(formatAlertRaw(violator, check, vl, info));
    }

    /**
     * Returns the alert template with its placeholders filled in.
     * Colour codes are left in; callers strip them where needed.
     */
    public String formatAlertRaw(ParagonPlayer violator, Check check, int vl, String info) {
        // The limit is looked up by the check's internal name, while %check% shows its display
        // name.
        int maxVl = plugin.getParagonConfig().getBanVl(check.getName());
        // Placeholders are replaced in this order, so a token inside text already inserted is
        // replaced too, e.g. "%vl%" in a display name becomes the number. info must not be null,
        // since String.replace throws on a null replacement.
        return plugin.getMessageConfig().getAlertFlag()
                .replace("%player%", violator.getPlayer().getName())
                .replace("%check%",  check.getDisplayName())
                .replace("%vl%",     String.valueOf(vl))
                .replace("%maxvl%",  String.valueOf(maxVl))
                .replace("%ping%",   String.valueOf(violator.getPing()))
                .replace("%info%",   info);
    }
}
