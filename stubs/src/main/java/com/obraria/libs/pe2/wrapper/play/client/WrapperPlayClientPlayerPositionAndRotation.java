// Stands in for PacketEvents' WrapperPlayClientPlayerPositionAndRotation.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.world.Location;
import com.obraria.libs.pe2.util.Vector3d;

/**
 * Lacks PacketEvents' getPosition, getYaw and getPitch; all are read through getLocation here.
 */
public class WrapperPlayClientPlayerPositionAndRotation extends WrapperPlayClientPlayerFlying<WrapperPlayClientPlayerPositionAndRotation> {
    public WrapperPlayClientPlayerPositionAndRotation(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPlayerPositionAndRotation(Vector3d position, float yaw, float pitch, boolean onGround) {
        super(PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION,
                new Location(position.getX(), position.getY(), position.getZ(), yaw, pitch), onGround);
    }
}
