// Stands in for PacketEvents' WrapperPlayClientPlayerDigging.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.player.DiggingAction;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayClientPlayerDigging extends PacketWrapper<WrapperPlayClientPlayerDigging> {
    private DiggingAction action;
    private Vector3i blockPosition;

    public WrapperPlayClientPlayerDigging(PacketReceiveEvent event) { super(event); }

    /**
     * Takes only action and position; the PacketEvents constructor also takes the block face and a
     * sequence number.
     */
    public WrapperPlayClientPlayerDigging(DiggingAction action, Vector3i blockPosition) {
        super(PacketType.Play.Client.PLAYER_DIGGING);
        this.action = action;
        this.blockPosition = blockPosition;
    }

    public DiggingAction getAction() { return action; }

    public Vector3i getBlockPosition() { return blockPosition; }

    @Override
    public void copy(WrapperPlayClientPlayerDigging wrapper) {
        action = wrapper.action;
        blockPosition = wrapper.blockPosition;
    }
}
