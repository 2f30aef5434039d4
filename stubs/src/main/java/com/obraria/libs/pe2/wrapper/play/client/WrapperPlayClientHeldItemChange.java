// Stands in for PacketEvents' WrapperPlayClientHeldItemChange.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Read from an event, it copies the sent wrapper's slot, decoding no bytes.
 */
public class WrapperPlayClientHeldItemChange extends PacketWrapper<WrapperPlayClientHeldItemChange> {
    private int slot;

    public WrapperPlayClientHeldItemChange(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientHeldItemChange(int slot) {
        super(PacketType.Play.Client.HELD_ITEM_CHANGE);
        this.slot = slot;
    }

    public int getSlot() { return slot; }

    @Override
    public void copy(WrapperPlayClientHeldItemChange wrapper) { slot = wrapper.slot; }
}
