package com.obraria.client;

import com.obraria.ParagonPlugin;
import com.obraria.alert.AlertManager;
import com.obraria.libs.pe2.PacketEvents;
import com.obraria.libs.pe2.event.PacketListenerAbstract;
import com.obraria.libs.pe2.event.PacketListenerPriority;
import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientUpdateSign;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerOpenSignEditor;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;
import com.obraria.util.SchedulerCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Targeted mod detection via translation keys shown in a client-side sign editor.
 * The sign is sent a few blocks below the player and the real block is resent
 * afterwards.
 *
 * <p>Each round opens a sign editor showing up to three known mod-specific
 * translation keys plus a random control string ({@code paragon.probe.<hex>}).
 * The control line is the spoofing canary: if it comes back altered, the round is
 * not trusted. Any other line that comes back different from what was sent means
 * the client translated that mod's key, i.e. it has that mod installed. When more
 * keys are configured than fit on one sign, probing chains across multiple rounds.
 *
 * <p>Per-player round state lives in {@link #pending}. A configurable timeout
 * cleans up abandoned probes.
 */
public class TranslationProbe extends PacketListenerAbstract {

    /** Three mod keys + 1 control line per sign. */
    private static final int LINES_PER_ROUND = 3;
    /** Random control-line prefix used to detect spoofing. */
    private static final String CONTROL_PREFIX = "paragon.probe.";

    /**
     * State for the one round currently in flight for a player; a new round replaces it.
     */
    private static class Pending {
        long time;
        Vector3i pos;
        String[] sent;     // what we rendered (control at controlIdx)
        String[] mods;     // per-line mod key name, or null for the control/empty lines
        int controlIdx;
        int round;
    }

    private final ParagonPlugin plugin;
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    public TranslationProbe(ParagonPlugin plugin) {
        super(PacketListenerPriority.LOW);
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // Probe driver
    // -----------------------------------------------------------------------

    /**
     * Start a (multi-round) translation probe against {@code target}. Returns false
     * if the player is offline or unknown, the feature is disabled, a probe is
     * already in flight, or the first round could not be sent.
     */
    public boolean probe(Player target) {
        if (target == null || !target.isOnline()) return false;
        try {
            if (!plugin.getParagonConfig().isTranslationProbeEnabled()) return false;
        } catch (Exception e) {
            return false;
        }

        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
        if (pp == null) return false;
        // Only one probe runs per player, so a call while any round is pending returns false.
        if (pending.containsKey(target.getUniqueId())) return false;

        // Build the probe key list: configured keys first, else the well-known defaults.
        Map<String, String> keys = collectKeys();
        if (keys.isEmpty()) return false;

        return sendRound(target, pp, new ArrayList<>(keys.entrySet()), 0);
    }

    private Map<String, String> collectKeys() {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            for (String name : plugin.getParagonConfig().getProbeKeys()) {
                String key = plugin.getParagonConfig().getProbeKey(name);
                // Null or empty keys are skipped. Insertion order follows the config, and that
                // order decides which keys share a round.
                if (key != null && !key.isEmpty()) out.put(name, key);
            }
        } catch (Exception ignored) {
        }
        // If reading the config throws partway, the keys gathered so far are still used. Defaults
        // apply only when none were gathered.
        if (out.isEmpty()) {
            // Fallback defaults (used only if no usable keys are configured).
            out.put("Meteor Client", "key.meteor-client.open-gui");
            out.put("Wurst Client", "description.wurst.hack.clickgui");
            out.put("LiquidBounce", "liquidbounce.generic.error");
            out.put("Freecam", "key.freecam.toggle");
        }
        return out;
    }

    /** Send one sign round starting at {@code round * LINES_PER_ROUND}, or stop if exhausted. */
    private boolean sendRound(Player target, ParagonPlayer pp, List<Map.Entry<String, String>> keys, int round) {
        // With 7 keys, round 0 covers keys 0 to 2, round 1 covers 3 to 5, and round 2 covers key 6
        // with the control on line 1.
        int start = round * LINES_PER_ROUND;
        if (start >= keys.size()) return false;
        List<Map.Entry<String, String>> slice = keys.subList(start, Math.min(keys.size(), start + LINES_PER_ROUND));

        // The control is 12 hex characters from a random UUID, so a client cannot know it in
        // advance.
        String control = CONTROL_PREFIX + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

        String[] lines = new String[4];
        String[] mods = new String[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = "";
            mods[i] = null;
        }
        int li = 0;
        for (Map.Entry<String, String> e : slice) {
            lines[li] = e.getValue();
            mods[li] = e.getKey();
            li++;
        }
        // A slice holds at most three keys, so controlIdx is at most 3 and always inside the
        // four-line sign. Any lines after it stay empty.
        int controlIdx = li;            // next free line
        lines[controlIdx] = control;

        // Use the block four below the player, clamped to the world's height range.
        Location at;
        try {
            Location base = target.getLocation();
            if (base.getWorld() == null) return false;
            // A player at Y 64 gets the sign at Y 60. Near the world floor the sign is kept at
            // least one block above minHeight, and it stays below maxHeight.
            int y = Math.max(base.getWorld().getMinHeight() + 1, base.getBlockY() - 4);
            y = Math.min(y, base.getWorld().getMaxHeight() - 1);
            at = new Location(base.getWorld(), base.getBlockX(), y, base.getBlockZ());
        } catch (Exception e) {
            return false;
        }

        // Record per-round state BEFORE sending, so an instant reply can't race us.
        Pending p = new Pending();
        p.time = System.currentTimeMillis();
        p.pos = new Vector3i(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        // The arrays are copied, so the recorded round stays separate from the arrays passed to
        // the send calls.
        p.sent = lines.clone();
        p.mods = mods.clone();
        p.controlIdx = controlIdx;
        p.round = round;
        pending.put(target.getUniqueId(), p);

        Location sendAt = at.clone();
        String[] sendLines = lines.clone();

        // Send the sign text + open the editor. If it fails, drop the round.
        try {
            target.sendSignChange(sendAt, sendLines);
        } catch (Exception e) {
            pending.remove(target.getUniqueId());
            return false;
        }
        try {
            PacketEvents.getAPI().getPlayerManager()
                    .sendPacket(target, new WrapperPlayServerOpenSignEditor(p.pos, true));
        } catch (Exception e) {
            pending.remove(target.getUniqueId());
            // The fake sign was already sent, so the real block is shown again before giving up.
            restore(target, sendAt);
            return false;
        }

        // Timeout on this round (at least one second). If this round was already
        // answered or cancelled, there is nothing to remove and we do nothing.
        long timeoutTicks = Math.max(20L, plugin.getParagonConfig().getProbeTimeoutSeconds() * 20L);
        // The timeout is the configured seconds times 20 ticks, never under 20. For example, 5 s
        // gives 100 ticks, and 0 gives 20.
        SchedulerCompat.runDelayedEntity(plugin, target, () -> {
            // The two-argument remove clears the entry only if this exact round is still mapped,
            // so an old timer cannot drop a later round's state.
            if (!pending.remove(target.getUniqueId(), p)) return; // answered or cancelled
            restore(target, sendAt);
            try {
                target.closeInventory();
            } catch (Exception ignored) {
            }
        }, timeoutTicks);

        return true;
    }

    /** Resend the real block at {@code at} if its chunk is loaded. */
    private void restore(Player target, Location at) {
        try {
            if (target.isOnline() && at.getWorld() != null
                    && at.getWorld().isChunkLoaded(at.getBlockX() >> 4, at.getBlockZ() >> 4)) {
                target.sendBlockChange(at, at.getWorld().getBlockAt(at).getBlockData());
            }
        } catch (Exception ignored) {
        }
    }

    // -----------------------------------------------------------------------
    // Packet handling
    // -----------------------------------------------------------------------

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.UPDATE_SIGN) return;

        UUID id = null;
        try {
            // The Bukkit player's UUID is used when available, otherwise the protocol user's UUID.
            if (event.getPlayer() instanceof Player online) id = online.getUniqueId();
            else id = event.getUser().getUUID();
        } catch (Exception ignored) {
        }
        if (id == null) return;

        Pending p = pending.get(id);
        // Sign updates from players with no pending round are left alone.
        if (p == null) return; // no active probe — not our response

        String[] got;
        Vector3i pos;
        try {
            WrapperPlayClientUpdateSign sign = new WrapperPlayClientUpdateSign(event);
            got = sign.getTextLines();
            pos = sign.getBlockPosition();
        } catch (Exception e) {
            return;
        }
        if (got == null || pos == null) return;

        // Must be the SAME location we opened, else it's a different/stale tile.
        if (pos.getX() != p.pos.getX() || pos.getY() != p.pos.getY() || pos.getZ() != p.pos.getZ()) return;

        // State is removed before any other work, so a repeated update packet for this round finds
        // nothing and is ignored.
        pending.remove(id);
        Player target = Bukkit.getPlayer(id);
        if (target == null || !target.isOnline()) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
        if (pp == null) return;

        // Restore the real block before we touch anything else.
        restore(target, new Location(target.getWorld(), pos.getX(), pos.getY(), pos.getZ()));

        // Spoofing canary: if the control line was altered, do NOT report mods
        // derived from this round's returns.
        if (p.controlIdx < got.length && !p.sent[p.controlIdx].equals(got[p.controlIdx])) {
            return;
        }

        // Per-line diff against the values we sent — each mismatch is a mod key that
        // has a translation in the client.
        boolean chained = false;
        // The loop is bounded by both arrays, in case the client returns fewer lines than were
        // sent.
        for (int i = 0; i < p.sent.length && i < got.length; i++) {
            if (i == p.controlIdx) continue;
            // Empty padding lines have no mod name and are never reported.
            if (p.mods[i] == null) continue;
            if (!p.sent[i].equals(got[i])) {
                pp.addProbedMod(p.mods[i]);
                // Notify online staff.
                try {
                    String msg = plugin.getMessageConfig().getProbeDetected()
                            .replace("%player%", target.getName())
                            .replace("%mod%", p.mods[i]);
                    for (Player staff : Bukkit.getOnlinePlayers()) {
                        if (AlertManager.isStaff(staff)) staff.sendMessage(ColorUtil.parse(msg));
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // If more configured keys remain beyond this round, chain the next round.
        try {
            // Keys are collected again, so the next round slices whatever the config holds now.
            Map<String, String> keys = collectKeys();
            if ((p.round + 1) * LINES_PER_ROUND < keys.size()) {
                sendRound(target, pp, new ArrayList<>(keys.entrySet()), p.round + 1);
                chained = true;
            }
        } catch (Exception ignored) {
        }

        // The editor is closed only when no further round was sent.
        if (!chained) {
            try {
                target.closeInventory();
            } catch (Exception ignored) {
            }
        }
    }

    /** Cancel an in-flight probe. */
    public void cancel(Player player) {
        if (player == null) return;
        // After cancel, the round's timer finds no entry and does nothing, so the real block is
        // resent and the editor closed here.
        Pending p = pending.remove(player.getUniqueId());
        if (p == null) return;
        restore(player, new Location(player.getWorld(), p.pos.getX(), p.pos.getY(), p.pos.getZ()));
        try {
            player.closeInventory();
        } catch (Exception ignored) {
        }
    }
}
