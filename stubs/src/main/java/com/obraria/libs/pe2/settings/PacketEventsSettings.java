// Stands in for PacketEvents' PacketEventsSettings (the two options the plugin sets).
package com.obraria.libs.pe2.settings;

public class PacketEventsSettings {
    private boolean reEncodeByDefault = true, checkForUpdates = true;

    public PacketEventsSettings reEncodeByDefault(boolean reEncode) { reEncodeByDefault = reEncode; return this; }

    public PacketEventsSettings checkForUpdates(boolean check) { checkForUpdates = check; return this; }
}
