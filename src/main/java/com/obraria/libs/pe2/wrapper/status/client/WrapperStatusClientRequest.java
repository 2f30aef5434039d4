/*
 * Wraps the status-phase client request packet, which carries no fields, so read, write and copy
 * do nothing; it is built either from a received event or from its packet type for sending.
 */
package com.obraria.libs.pe2.wrapper.status.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperStatusClientRequest extends PacketWrapper<WrapperStatusClientRequest> {
    public WrapperStatusClientRequest(PacketReceiveEvent event) { super(event); }
    public WrapperStatusClientRequest() { super(PacketType.Status.Client.REQUEST); }
    @Override public void read() { }
    @Override public void write() { }
    @Override public void copy(WrapperStatusClientRequest wrapper) { }
}
