// Stands in for PacketEvents' PacketReceiveEvent: a packet from a client, before the server handles it.
package com.obraria.libs.pe2.event;

import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;
import com.obraria.libs.pe2.protocol.player.User;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class PacketReceiveEvent extends ProtocolPacketEvent {
    public PacketReceiveEvent(Object player, User user, PacketTypeCommon type, PacketWrapper<?> packet) {
        super(player, user, type, packet);
    }
}
