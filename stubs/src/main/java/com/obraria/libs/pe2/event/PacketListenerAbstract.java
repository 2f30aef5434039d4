// Stands in for PacketEvents' PacketListenerAbstract.
package com.obraria.libs.pe2.event;

public abstract class PacketListenerAbstract {
    private final PacketListenerPriority priority;

    /**
     * PacketEvents also has a no-argument constructor that defaults to NORMAL; this stub has none.
     */
    public PacketListenerAbstract(PacketListenerPriority priority) { this.priority = priority; }

    public PacketListenerPriority getPriority() { return priority; }

    public void onPacketReceive(PacketReceiveEvent event) { }

    public void onPacketSend(PacketSendEvent event) { }
}
