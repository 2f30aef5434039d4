// Stands in for PacketEvents' PacketEventsAPI: settings, listeners and packet sending of the stand-in server.
package com.obraria.libs.pe2;

import com.obraria.libs.pe2.event.EventManager;
import com.obraria.libs.pe2.manager.player.PlayerManager;
import com.obraria.libs.pe2.settings.PacketEventsSettings;
import java.util.logging.Logger;

public class PacketEventsAPI {
    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager;
    private final PlayerManager playerManager;
    private boolean initialized;

    public PacketEventsAPI(Logger logger) {
        eventManager = new EventManager(logger);
        playerManager = new PlayerManager(eventManager);
    }

    public PacketEventsSettings getSettings() { return settings; }
    public EventManager getEventManager() { return eventManager; }
    public PlayerManager getPlayerManager() { return playerManager; }

    public void load() { }

    /** Packets reach the listeners only between init and terminate. */
    public void init() { initialized = true; }

    public boolean isInitialized() { return initialized; }

    public void terminate() {
        eventManager.unregisterAllListeners();
        initialized = false;
    }
}
