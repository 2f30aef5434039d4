package com.obraria.client;

import com.obraria.ParagonPlugin;
import com.obraria.libs.pe2.event.PacketListenerAbstract;
import com.obraria.libs.pe2.event.PacketListenerPriority;
import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.configuration.client.WrapperConfigClientPluginMessage;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPluginMessage;
import com.obraria.player.ParagonPlayer;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * PacketEvents-side plugin-message listener used to read the minecraft:brand
 * payload sent by clients.
 *
 * Also inspects OTHER plugin channels the client sends and maps known ones
 * to a client brand.
 *
 * Registered at Priority.LOW; this listener is a pure observer and never
 * cancels packets.
 */
public class BrandListener extends PacketListenerAbstract {

    private final ParagonPlugin plugin;

    public BrandListener(ParagonPlugin plugin) {
        super(PacketListenerPriority.LOW);
        this.plugin = plugin;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (!plugin.getParagonConfig().isClientDetectionEnabled()) return;

        // Config phase: clients send plugin messages during configuration,
        // including minecraft:brand.
        if (event.getPacketType() == PacketType.Configuration.Client.PLUGIN_MESSAGE) {
            handleConfigMessage(event);
            return;
        }

        // Play-state packets without a Bukkit Player are ignored rather than pended.
        if (!(event.getPlayer() instanceof Player player)) return;
        if (event.getPacketType() != PacketType.Play.Client.PLUGIN_MESSAGE) return;

        try {
            WrapperPlayClientPluginMessage msg = new WrapperPlayClientPluginMessage(event);
            String channel = msg.getChannelName();
            if (channel == null) return;

            // minecraft:brand (modern) or MC|Brand (legacy)
            if ("minecraft:brand".equals(channel) || "MC|Brand".equalsIgnoreCase(channel)) {
                byte[] data = msg.getData();
                if (data == null || data.length == 0) return;

                String brand = BrandUtil.decodeBrand(data);
                // A payload that decodes to blank text after trimming is dropped without
                // detection.
                if (brand.isEmpty()) return;

                ClientBrand detected = plugin.getClientDetector().detectBrand(brand);
                plugin.getClientDetector().handleBrandDetection(player, detected, brand);
                return;
            }

            // Any other plugin channel — record it against the player's
            // observed set.
            recordChannel(player, channel);

            // Map well-known channels to a client brand.
            ClientBrand fromChannel = plugin.getClientDetector().detectFromChannel(channel);
            if (fromChannel != ClientBrand.UNKNOWN) {
                // No raw brand string exists for a channel-based match, so null is passed.
                plugin.getClientDetector().handleBrandDetection(player, fromChannel, null);
            }
        } catch (Exception ignored) {
            // Never let a malformed packet break the chain.
        }
    }

    /**
     * Append a channel to the player's observedChannels set.
     */
    private void recordChannel(Player player, String channel) {
        try {
            ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
            if (pp != null) pp.addObservedChannel(channel);
        } catch (Exception ignored) {}
    }

    /**
     * Handle Configuration-state plugin messages.
     *
     * If a live Bukkit player is attached, detection runs inline; otherwise
     * the brand/channel is pended against the user's UUID.
     */
    private void handleConfigMessage(PacketReceiveEvent event) {
        // Unlike the play path, a live player's brand channel is both recorded and passed through
        // channel mapping before its payload is decoded.
        try {
            WrapperConfigClientPluginMessage msg = new WrapperConfigClientPluginMessage(event);
            String channel = msg.getChannelName();
            if (channel == null) return;

            UUID uuid = null;
            try {
                if (event.getPlayer() instanceof Player p) {
                    recordChannel(p, channel);
                    // Live player — detect inline.
                    ClientBrand det = plugin.getClientDetector().detectFromChannel(channel);
                    if (det != ClientBrand.UNKNOWN) {
                        plugin.getClientDetector().handleBrandDetection(p, det, null);
                    }
                    if ("minecraft:brand".equals(channel)) {
                        byte[] data = msg.getData();
                        if (data != null && data.length > 0) {
                            String brandStr = BrandUtil.decodeBrand(data);
                            if (!brandStr.isEmpty()) {
                                plugin.getClientDetector().handleBrandDetection(
                                        p, plugin.getClientDetector().detectBrand(brandStr), brandStr);
                            }
                        }
                    }
                    return;
                } else {
                    // Reached only when no Bukkit Player is attached; the data is then stored
                    // against the connection's UUID.
                    uuid = event.getUser().getUUID();
                }
            } catch (Exception ignored) {}

            // Also covers an exception partway through the live-player branch, so that message
            // falls back to being pended. Without a UUID the message is dropped.
            if (uuid == null) {
                try { uuid = event.getUser().getUUID(); } catch (Exception ignored) { return; }
            }

            // uuid is known — pend the payload for later flush.
            if ("minecraft:brand".equals(channel)) {
                byte[] data = msg.getData();
                String brandStr = data != null && data.length > 0 ? BrandUtil.decodeBrand(data) : "";
                // An empty or undecodable brand is pended as null rather than as an empty string.
                plugin.getClientDetector().pendConfigData(uuid, brandStr.isEmpty() ? null : brandStr, null);
            } else {
                plugin.getClientDetector().pendConfigData(uuid, null, channel);
                // Also record against a live Player if one is online.
                Player live = Bukkit.getPlayer(uuid);
                if (live != null) recordChannel(live, channel);
            }
        } catch (Exception ignored) {}
    }
}
