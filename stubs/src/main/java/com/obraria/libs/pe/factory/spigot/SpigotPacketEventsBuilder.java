// Stands in for PacketEvents' SpigotPacketEventsBuilder: makes the PacketEvents API for a plugin.
package com.obraria.libs.pe.factory.spigot;

import com.obraria.libs.pe2.PacketEventsAPI;
import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {
    private SpigotPacketEventsBuilder() { }

    public static PacketEventsAPI build(Plugin plugin) { return new PacketEventsAPI(plugin.getLogger()); }
}
