// Stands in for PacketEvents' WrapperPlayClientPlayerFlying: the movement packet family (PLAYER_FLYING itself when built directly).
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;
import com.obraria.libs.pe2.protocol.world.Location;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * The stub has no hasPositionChanged or hasRotationChanged, which PacketEvents' movement wrapper
 * offers.
 */
public class WrapperPlayClientPlayerFlying<T extends WrapperPlayClientPlayerFlying<T>> extends PacketWrapper<T> {
    private Location location;
    private boolean onGround;

    public WrapperPlayClientPlayerFlying(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPlayerFlying(boolean onGround) { this(PacketType.Play.Client.PLAYER_FLYING, null, onGround); }

    protected WrapperPlayClientPlayerFlying(PacketTypeCommon type, Location location, boolean onGround) {
        super(type);
        this.location = location;
        this.onGround = onGround;
    }

    public Location getLocation() { return location; }

    public boolean isOnGround() { return onGround; }

    @Override
    public void copy(T wrapper) {
        location = wrapper.getLocation();
        onGround = wrapper.isOnGround();
    }
}
