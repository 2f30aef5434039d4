// Stands in for PacketEvents' WrapperPlayServerEntityVelocity.
package com.obraria.libs.pe2.wrapper.play.server;

import com.obraria.libs.pe2.event.PacketSendEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.util.Vector3d;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Read from an event, it copies the sent wrapper's entity id and velocity, decoding no bytes.
 */
public class WrapperPlayServerEntityVelocity extends PacketWrapper<WrapperPlayServerEntityVelocity> {
    private int entityId;
    private Vector3d velocity;

    public WrapperPlayServerEntityVelocity(PacketSendEvent event) { super(event); }

    public WrapperPlayServerEntityVelocity(int entityId, Vector3d velocity) {
        super(PacketType.Play.Server.ENTITY_VELOCITY);
        this.entityId = entityId;
        this.velocity = velocity;
    }

    public int getEntityId() { return entityId; }

    public Vector3d getVelocity() { return velocity; }

    @Override
    public void copy(WrapperPlayServerEntityVelocity wrapper) {
        entityId = wrapper.entityId;
        velocity = wrapper.velocity;
    }
}
