// Stands in for PacketEvents' WrapperPlayServerPing (the client answers with a Pong of the same id).
package com.obraria.libs.pe2.wrapper.play.server;

import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayServerPing extends PacketWrapper<WrapperPlayServerPing> {
    private final int id;

    public WrapperPlayServerPing(int id) {
        super(PacketType.Play.Server.PING);
        this.id = id;
    }

    public int getId() { return id; }
}
