// Stands in for PacketEvents' PacketWrapper: a packet's fields. The stand-in does not serialise packets:
// the wrapper a packet was built as travels in the event, and a wrapper built from an event reads (copies) it.
package com.obraria.libs.pe2.wrapper;

import com.obraria.libs.pe2.event.ProtocolPacketEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;

public class PacketWrapper<T extends PacketWrapper<T>> {
    private final PacketTypeCommon packetType;
    private final PacketWrapper<?> buffer;

    // Subclass fields are set by read() from this constructor, so they must not have initialisers.
    public PacketWrapper(ProtocolPacketEvent event) {
        packetType = event.getPacketType();
        buffer = event.getPacket();
        read();
    }

    public PacketWrapper(PacketTypeCommon packetType) {
        this.packetType = packetType;
        buffer = null;
    }

    @SuppressWarnings("unchecked")
    public void read() {
        if (buffer != null) copy((T) buffer);
    }

    public void write() { }

    public void copy(T wrapper) { }

    public PacketTypeCommon getPacketType() { return packetType; }
}
