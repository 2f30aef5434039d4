// Stands in for PacketEvents' WrapperPlayClientUpdateSign.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayClientUpdateSign extends PacketWrapper<WrapperPlayClientUpdateSign> {
    private Vector3i blockPosition;
    private String[] textLines;

    public WrapperPlayClientUpdateSign(PacketReceiveEvent event) { super(event); }

    /**
     * Has no front-text flag, which PacketEvents' update-sign wrapper also carries.
     */
    public WrapperPlayClientUpdateSign(Vector3i blockPosition, String[] textLines) {
        super(PacketType.Play.Client.UPDATE_SIGN);
        this.blockPosition = blockPosition;
        this.textLines = textLines;
    }

    public Vector3i getBlockPosition() { return blockPosition; }

    public String[] getTextLines() { return textLines; }

    @Override
    public void copy(WrapperPlayClientUpdateSign wrapper) {
        blockPosition = wrapper.blockPosition;
        textLines = wrapper.textLines.clone();
    }
}
