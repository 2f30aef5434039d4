// Stands in for PacketEvents' WrapperPlayServerOpenSignEditor.
package com.obraria.libs.pe2.wrapper.play.server;

import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Only built: unlike the library's, it has no event constructor.
 */
public class WrapperPlayServerOpenSignEditor extends PacketWrapper<WrapperPlayServerOpenSignEditor> {
    private final Vector3i position;
    private final boolean isFrontText;

    public WrapperPlayServerOpenSignEditor(Vector3i position, boolean isFrontText) {
        super(PacketType.Play.Server.OPEN_SIGN_EDITOR);
        this.position = position;
        this.isFrontText = isFrontText;
    }

    public Vector3i getPosition() { return position; }

    public boolean isFrontText() { return isFrontText; }
}
