// Stands in for PacketEvents' PacketSendEvent: a packet the server is about to send a client.
package com.obraria.libs.pe2.event;

import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;
import com.obraria.libs.pe2.protocol.player.User;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class PacketSendEvent extends ProtocolPacketEvent {
    public PacketSendEvent(Object player, User user, PacketTypeCommon type, PacketWrapper<?> packet) {
        super(player, user, type, packet);
    }
}
