// Stands in for PacketEvents' PacketEvents: holds the API instance the plugin built.
package com.obraria.libs.pe2;

public final class PacketEvents {
    private static PacketEventsAPI api;

    private PacketEvents() { }

    public static void setAPI(PacketEventsAPI instance) { api = instance; }

    public static PacketEventsAPI getAPI() { return api; }
}
