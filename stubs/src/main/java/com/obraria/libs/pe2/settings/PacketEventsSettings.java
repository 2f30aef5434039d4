// Stands in for PacketEvents' PacketEventsSettings (the two options the plugin sets; the stand-in
// neither encodes packets nor checks for updates, so neither changes anything).
package com.obraria.libs.pe2.settings;

public class PacketEventsSettings {
    public PacketEventsSettings reEncodeByDefault(boolean reEncode) { return this; }

    public PacketEventsSettings checkForUpdates(boolean check) { return this; }
}
