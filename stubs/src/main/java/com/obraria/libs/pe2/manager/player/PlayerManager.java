// Stands in for PacketEvents' PlayerManager: sends a packet to a player's client through the send listeners.
package com.obraria.libs.pe2.manager.player;

import com.obraria.libs.pe2.event.EventManager;
import com.obraria.libs.pe2.event.PacketSendEvent;
import com.obraria.libs.pe2.protocol.player.User;
import com.obraria.libs.pe2.wrapper.PacketWrapper;
import org.bukkit.entity.Player;
import standin.PacketLines;

public class PlayerManager {
    private final EventManager events;

    public PlayerManager(EventManager events) { this.events = events; }

    public void sendPacket(Object player, PacketWrapper<?> wrapper) {
        Player p = (Player) player;
        if (!p.isOnline()) return;
        PacketSendEvent event = new PacketSendEvent(p, new User(p.getUniqueId()), wrapper.getPacketType(), wrapper);
        // Listeners run synchronously on the calling thread here, unlike PacketEvents, which fires
        // send events in the network pipeline.
        events.callEvent(event);
        PacketLines.toClient(p, wrapper);
    }
}
