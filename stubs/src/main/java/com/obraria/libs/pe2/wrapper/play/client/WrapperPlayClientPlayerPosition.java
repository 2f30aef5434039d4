// Stands in for PacketEvents' WrapperPlayClientPlayerPosition.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.world.Location;
import com.obraria.libs.pe2.util.Vector3d;

/**
 * Lacks PacketEvents' getPosition; the coordinates are read through getLocation here.
 */
public class WrapperPlayClientPlayerPosition extends WrapperPlayClientPlayerFlying<WrapperPlayClientPlayerPosition> {
    public WrapperPlayClientPlayerPosition(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPlayerPosition(Vector3d position, boolean onGround) {
        super(PacketType.Play.Client.PLAYER_POSITION, new Location(position.getX(), position.getY(), position.getZ(), 0, 0), onGround);
    }
}
