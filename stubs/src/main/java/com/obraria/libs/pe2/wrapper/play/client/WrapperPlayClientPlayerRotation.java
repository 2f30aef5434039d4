// Stands in for PacketEvents' WrapperPlayClientPlayerRotation (the location carries only yaw and pitch).
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.world.Location;

/**
 * Lacks PacketEvents' getYaw and getPitch; read them through getLocation here.
 */
public class WrapperPlayClientPlayerRotation extends WrapperPlayClientPlayerFlying<WrapperPlayClientPlayerRotation> {
    public WrapperPlayClientPlayerRotation(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPlayerRotation(float yaw, float pitch, boolean onGround) {
        super(PacketType.Play.Client.PLAYER_ROTATION, new Location(0, 0, 0, yaw, pitch), onGround);
    }
}
