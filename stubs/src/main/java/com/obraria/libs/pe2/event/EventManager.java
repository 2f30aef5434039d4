// Stands in for PacketEvents' EventManager: registered packet listeners, called in priority order.
package com.obraria.libs.pe2.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventManager {
    private final List<PacketListenerAbstract> listeners = new ArrayList<>();
    private final Logger logger;

    public EventManager(Logger logger) { this.logger = logger; }

    public PacketListenerAbstract registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketListenerAbstract::getPriority)); // stable: LOW first
        return listener;
    }

    public void unregisterAllListeners() { listeners.clear(); }

    /** Every listener sees the event; one failing listener does not stop the rest. */
    public void callEvent(ProtocolPacketEvent event) {
        for (PacketListenerAbstract l : List.copyOf(listeners)) {
            try {
                if (event instanceof PacketReceiveEvent r) l.onPacketReceive(r);
                else l.onPacketSend((PacketSendEvent) event);
            } catch (Exception e) {
                logger.log(Level.WARNING, "PacketEvents caught an unhandled exception while calling your listener.", e);
            }
        }
    }
}
