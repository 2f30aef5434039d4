// Stands in for PacketEvents' ProtocolPacketEvent: one packet on its way, with its connection and player.
package com.obraria.libs.pe2.event;

import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;
import com.obraria.libs.pe2.protocol.player.User;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public abstract class ProtocolPacketEvent {
    private final Object player;
    private final User user;
    private final PacketTypeCommon packetType;
    private final PacketWrapper<?> packet;

    protected ProtocolPacketEvent(Object player, User user, PacketTypeCommon packetType, PacketWrapper<?> packet) {
        this.player = player;
        this.user = user;
        this.packetType = packetType;
        this.packet = packet;
    }

    /** The Bukkit player, or null while the connection has none (configuration phase). */
    @SuppressWarnings("unchecked")
    public <T> T getPlayer() { return (T) player; }

    public User getUser() { return user; }

    public PacketTypeCommon getPacketType() { return packetType; }

    /** The packet's content as sent; null for packets without fields the server reads. */
    public PacketWrapper<?> getPacket() { return packet; }
}
