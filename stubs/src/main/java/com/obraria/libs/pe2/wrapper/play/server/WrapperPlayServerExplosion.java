// Stands in for PacketEvents' WrapperPlayServerExplosion (the knockback it gives the receiving player).
package com.obraria.libs.pe2.wrapper.play.server;

import com.obraria.libs.pe2.event.PacketSendEvent;
import com.obraria.libs.pe2.util.Vector3d;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayServerExplosion extends PacketWrapper<WrapperPlayServerExplosion> {
    private Vector3d playerMotion;

    public WrapperPlayServerExplosion(PacketSendEvent event) { super(event); }

    /** Null when the explosion does not push the player. */
    public Vector3d getPlayerMotion() { return playerMotion; }

    @Override
    public void copy(WrapperPlayServerExplosion wrapper) { playerMotion = wrapper.playerMotion; }
}
