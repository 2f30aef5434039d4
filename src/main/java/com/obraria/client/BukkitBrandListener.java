package com.obraria.client;

import com.obraria.ParagonPlugin;
import com.obraria.player.ParagonPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Bukkit-messenger listener for client brand detection.
 *
 * Decodes the `minecraft:brand` payload to determine the client type, and
 * records and maps any other plugin channel the client sends.
 */
public class BukkitBrandListener implements PluginMessageListener {

    private final ParagonPlugin plugin;

    public BukkitBrandListener(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!plugin.getParagonConfig().isClientDetectionEnabled()) return;

        try {
            // Same channel matching as the packet listener: exact for the modern name, ignoring
            // case for the legacy one.
            if ("minecraft:brand".equals(channel) || "MC|Brand".equalsIgnoreCase(channel)) {
                String brand = BrandUtil.decodeBrand(message);
                if (brand.isEmpty()) return;

                ClientBrand detected = plugin.getClientDetector().detectBrand(brand);
                plugin.getClientDetector().handleBrandDetection(player, detected, brand);
            } else {
                // Record ANY channel so plugin-channel detection has data,
                // then map well-known channels to a client brand.
                try {
                    // This has its own try so a failure while recording the channel still lets the
                    // channel-to-brand mapping run.
                    ParagonPlayer pp =
                            plugin.getPlayerDataManager().getParagonPlayer(player);
                    if (pp != null) pp.addObservedChannel(channel);
                } catch (Exception ignored) {}

                ClientBrand detected = plugin.getClientDetector().detectFromChannel(channel);
                if (detected != ClientBrand.UNKNOWN) {
                    plugin.getClientDetector().handleBrandDetection(player, detected, null);
                }
            }
        } catch (Exception ignored) {
            // Never let a malformed message propagate.
        }
    }
}
