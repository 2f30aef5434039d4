// Stands in for PacketEvents' WrapperPlayClientPong.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Read from an event, it copies the sent wrapper's id.
 */
public class WrapperPlayClientPong extends PacketWrapper<WrapperPlayClientPong> {
    private int id;

    public WrapperPlayClientPong(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPong(int id) {
        super(PacketType.Play.Client.PONG);
        this.id = id;
    }

    public int getId() { return id; }

    @Override
    public void copy(WrapperPlayClientPong wrapper) { id = wrapper.id; }
}
