/*
 * Measures each player's round-trip time from server ping packets. A global timer sends one ping
 * per online player every 10 ticks, storing the send time under a numeric id. When a matching pong
 * arrives, the entry is removed, and the elapsed milliseconds are added to that player's samples
 * along with the receive time. Ids come from a single counter shared by all players, and entries
 * left unanswered for over 30 seconds are pruned on each timer run.
 */
package com.obraria.player;

import com.obraria.ParagonPlugin;
import com.obraria.libs.pe2.PacketEvents;
import com.obraria.libs.pe2.event.PacketListenerAbstract;
import com.obraria.libs.pe2.event.PacketListenerPriority;
import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPong;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerPing;
import com.obraria.util.SchedulerCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Sends periodic ping packets and measures round-trip time from the matching
 * Play.Client PONG packets.
 */
public class TransactionTracker extends PacketListenerAbstract {

    private final ParagonPlugin plugin;
    /**
     * Maps ping id to send time in milliseconds; an entry leaves on its pong or once it is more
     * than 30 seconds old.
     */
    private final Map<Integer, Long> pendingTransactions = new ConcurrentHashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger(0);

    public TransactionTracker(ParagonPlugin plugin) {
        super(PacketListenerPriority.HIGH);
        this.plugin = plugin;

        // Runs after a 10-tick delay and then every 10 ticks, that is every half second at 20
        // ticks per second; pruning happens before sending, so new entries are never pruned in the
        // same run.
        SchedulerCompat.runTimerGlobal(plugin, () -> {
            long cutoff = System.currentTimeMillis() - 30000;
            pendingTransactions.values().removeIf(sent -> sent < cutoff);
            for (Player player : Bukkit.getOnlinePlayers()) {
                sendTransaction(player);
            }
        }, 10L, 10L);
    }

    private void sendTransaction(Player player) {
        int id = idCounter.incrementAndGet();
        // Wraps the id range. When the counter is at 30000, incrementAndGet returns 30001, which
        // is still used for this ping; the counter is then set to 0, so the next ping gets id 1.
        if (id > 30000) idCounter.set(0);

        // Recorded before the packet goes out, so even a very fast pong finds its entry.
        pendingTransactions.put(id, System.currentTimeMillis());

        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp != null) {
            pp.setLastTransactionSent(System.currentTimeMillis());
        }

        WrapperPlayServerPing pingPacket = new WrapperPlayServerPing(id);
        PacketEvents.getAPI().getPlayerManager().sendPacket(player, pingPacket);
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (event.getPacketType() == PacketType.Play.Client.PONG) {
            WrapperPlayClientPong pong = new WrapperPlayClientPong(event);
            int id = pong.getId();
            
            // Removing the entry means each id yields at most one sample; unknown or already
            // pruned ids are ignored.
            Long sentTime = pendingTransactions.remove(id);
            if (sentTime != null) {
                // For example, a ping sent at 1000 ms with its pong at 1085 ms gives an rtt of 85.
                long rtt = System.currentTimeMillis() - sentTime;
                
                if (event.getPlayer() instanceof Player player) {
                    ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
                    if (pp != null) {
                        pp.setLastTransactionReceived(System.currentTimeMillis());
                        pp.addPingSample(rtt);
                    }
                }
            }
        }
    }
}
