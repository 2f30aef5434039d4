// Stands in for PacketEvents' WrapperPlayClientVehicleMove.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.util.Vector3d;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayClientVehicleMove extends PacketWrapper<WrapperPlayClientVehicleMove> {
    private Vector3d position;

    public WrapperPlayClientVehicleMove(PacketReceiveEvent event) { super(event); }

    /**
     * Carries position only; PacketEvents' vehicle-move wrapper also has yaw and pitch.
     */
    public WrapperPlayClientVehicleMove(Vector3d position) {
        super(PacketType.Play.Client.VEHICLE_MOVE);
        this.position = position;
    }

    public Vector3d getPosition() { return position; }

    @Override
    public void copy(WrapperPlayClientVehicleMove wrapper) { position = wrapper.position; }
}
