package com.obraria.xray;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Best-effort read of Paper's built-in anti-xray settings from the paper config files, done via
 * {@link YamlConfiguration}. Returns an "unknown" status if no readable paper config is found.
 */
public final class PaperXrayStatus {

    private PaperXrayStatus() {}

    public record Status(boolean configFound, boolean enabled, int engineMode, String source) {
        /** A one-line human summary. */
        public String describe() {
            if (!configFound) return "unknown (no paper config readable)";
            if (!enabled) return "DISABLED (" + source + ")";
            // engine-mode 1 is the recommended setting; anything else is flagged.
            return "engine-mode " + engineMode + " (" + source + ")"
                    + (engineMode == 1 ? " (good)" : " (use 1)");
        }
    }

    /** Reads the paper anti-xray config once. Returns an "unknown" status if it can't be found. */
    public static Status read() {
        File root;
        try {
            root = Bukkit.getWorldContainer();
        } catch (Exception ignored) {
            // If the world container can't be obtained, report "unknown"; mode -1 and an empty
            // source mark a status with no config.
            return new Status(false, false, -1, "");
        }
        // Candidate config files, checked in order; the first one that defines the setting wins.
        File[] candidates = {
                new File(root, "config/paper-world-defaults.yml"),
                new File(root, "paper-world-defaults.yml"),
                new File(root, "config/paper-global.yml"),
                new File(root, "paper-global.yml")
        };
        for (File f : candidates) {
            try {
                // A missing file is skipped, and any load or parse error is swallowed so the next
                // candidate is tried.
                if (!f.isFile()) continue;
                YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
                String base = "anticheat.anti-xray.";
                // Fall back to the settings nested under world-settings.default.
                if (!y.isSet(base + "enabled") && y.isSet("world-settings.default." + base + "enabled")) {
                    base = "world-settings.default." + base;
                }
                // A file without the enabled key is not a match, so a later global file can still
                // answer.
                if (!y.isSet(base + "enabled")) continue;
                boolean enabled = y.getBoolean(base + "enabled", false);
                // An absent engine-mode reads as 1, which describe() reports as good.
                int mode = y.getInt(base + "engine-mode", 1);
                return new Status(true, enabled, mode, f.getName());
            } catch (Exception ignored) {
            }
        }
        return new Status(false, false, -1, "");
    }
}
