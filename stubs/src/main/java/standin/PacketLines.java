// Stands in for a client's connection: the `as <name> ...` packet lines become packets for PacketEvents'
// receive listeners, and what the server sends a client is shown (and a Ping answered with a Pong).
package standin;

import com.obraria.libs.pe2.PacketEvents;
import com.obraria.libs.pe2.PacketEventsAPI;
import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.packettype.PacketTypeCommon;
import com.obraria.libs.pe2.protocol.player.DiggingAction;
import com.obraria.libs.pe2.protocol.player.User;
import com.obraria.libs.pe2.util.Vector3d;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.PacketWrapper;
import com.obraria.libs.pe2.wrapper.configuration.client.WrapperConfigClientPluginMessage;
import com.obraria.libs.pe2.wrapper.play.client.*;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerEntityVelocity;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerOpenSignEditor;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerPing;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public final class PacketLines {
    /** The on-ground flag each client last sent; rot and flying repeat it. A client starts on the ground. */
    private static final Map<StandinPlayer, Boolean> onGround = new WeakHashMap<>();

    private PacketLines() { }

    public static boolean handle(String name, StandinPlayer p, String[] w) {
        if (w.length == 0) return false;
        try {
            if (w[0].equals("configbrand")) { // configuration phase: the connection may have no player yet
                UUID id = p != null ? p.getUniqueId()
                        : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                receive(p, id, PacketType.Configuration.Client.PLUGIN_MESSAGE,
                        new WrapperConfigClientPluginMessage("minecraft:brand", brand(rest(w, 1))));
                return true;
            }
            if (p == null) return false; // no connection: not a packet
            return packet(p, w);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Server.get().print("Bad packet line: as " + name + " " + String.join(" ", w));
            return true;
        }
    }

    private static boolean packet(StandinPlayer p, String[] w) {
        switch (w[0]) {
            case "move" -> {
                double x = d(w[1]), y = d(w[2]), z = d(w[3]);
                boolean g = ground(p, w[4]);
                receive(p, PacketType.Play.Client.PLAYER_POSITION, new WrapperPlayClientPlayerPosition(new Vector3d(x, y, z), g));
                p.applyMove(x, y, z, null, null, g);
            }
            case "moverot" -> {
                double x = d(w[1]), y = d(w[2]), z = d(w[3]);
                float yaw = f(w[4]), pitch = f(w[5]);
                boolean g = ground(p, w[6]);
                receive(p, PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION,
                        new WrapperPlayClientPlayerPositionAndRotation(new Vector3d(x, y, z), yaw, pitch, g));
                p.applyMove(x, y, z, yaw, pitch, g);
            }
            case "rot" -> {
                float yaw = f(w[1]), pitch = f(w[2]);
                boolean g = onGround.getOrDefault(p, true);
                receive(p, PacketType.Play.Client.PLAYER_ROTATION, new WrapperPlayClientPlayerRotation(yaw, pitch, g));
                p.applyMove(null, null, null, yaw, pitch, g);
            }
            case "flying" -> {
                boolean g = onGround.getOrDefault(p, true);
                receive(p, PacketType.Play.Client.PLAYER_FLYING, new WrapperPlayClientPlayerFlying<>(g));
                p.applyMove(null, null, null, null, null, g);
            }
            case "vehicle" -> {
                double x = d(w[1]), y = d(w[2]), z = d(w[3]);
                receive(p, PacketType.Play.Client.VEHICLE_MOVE, new WrapperPlayClientVehicleMove(new Vector3d(x, y, z)));
                p.applyVehicleMove(x, y, z);
            }
            case "dig" -> {
                DiggingAction a = switch (w[1]) {
                    case "start" -> DiggingAction.START_DIGGING;
                    case "release" -> DiggingAction.RELEASE_USE_ITEM;
                    default -> throw new IllegalArgumentException(w[1]);
                };
                Vector3i at = w.length >= 5 ? new Vector3i(i(w[2]), i(w[3]), i(w[4])) : new Vector3i(0, 0, 0);
                receive(p, PacketType.Play.Client.PLAYER_DIGGING, new WrapperPlayClientPlayerDigging(a, at));
            }
            case "held" -> {
                int slot = i(w[1]);
                receive(p, PacketType.Play.Client.HELD_ITEM_CHANGE, new WrapperPlayClientHeldItemChange(slot));
                p.applyHeldSlot(slot);
            }
            case "use" -> receive(p, PacketType.Play.Client.USE_ITEM, null);
            case "swing" -> receive(p, PacketType.Play.Client.ANIMATION, null);
            // Window 0 is the player's own inventory; an open container is window 1.
            case "windowclick" -> receive(p, PacketType.Play.Client.CLICK_WINDOW, new WrapperPlayClientClickWindow(
                    p.getOpenInventory().getType() == InventoryType.CRAFTING ? 0 : 1,
                    i(w[1]), i(w[2]), WrapperPlayClientClickWindow.WindowClickType.valueOf(w[3])));
            case "brand" -> pluginMessage(p, "minecraft:brand", brand(rest(w, 1)));
            // The plugin reads a mod's channel from the channel a plugin message comes on.
            case "channel" -> pluginMessage(p, w[1], new byte[0]);
            case "sign" -> {
                String[] lines = Arrays.copyOf(rest(w, 4).split("\\|", -1), 4);
                for (int k = 0; k < 4; k++) if (lines[k] == null) lines[k] = "";
                receive(p, PacketType.Play.Client.UPDATE_SIGN,
                        new WrapperPlayClientUpdateSign(new Vector3i(i(w[1]), i(w[2]), i(w[3])), lines));
            }
            case "pongdelay" -> p.pongDelayMs = i(w[1]);
            case "latency" -> p.latencyMs = i(w[1]);
            default -> { return false; }
        }
        return true;
    }

    private static void pluginMessage(StandinPlayer p, String channel, byte[] data) {
        receive(p, PacketType.Play.Client.PLUGIN_MESSAGE, new WrapperPlayClientPluginMessage(channel, data));
        Server.get().deliverPluginMessage(p, channel, data);
    }

    /** Hands a client packet to the receive listeners before the server handles it. */
    private static void receive(StandinPlayer p, PacketTypeCommon type, PacketWrapper<?> packet) {
        receive(p, p.getUniqueId(), type, packet);
    }

    private static void receive(StandinPlayer p, UUID id, PacketTypeCommon type, PacketWrapper<?> packet) {
        PacketEventsAPI api = PacketEvents.getAPI();
        if (api == null || !api.isInitialized()) return;
        api.getEventManager().callEvent(new PacketReceiveEvent(p, new User(id), type, packet));
    }

    /** The server pushes a player: ENTITY_VELOCITY goes out through the send listeners. */
    public static void sendVelocity(Player p, double x, double y, double z) {
        PacketWrapper<?> packet = new WrapperPlayServerEntityVelocity(p.getEntityId(), new Vector3d(x, y, z));
        PacketEventsAPI api = PacketEvents.getAPI();
        if (api != null && api.isInitialized()) api.getPlayerManager().sendPacket(p, packet);
        else toClient(p, packet);
    }

    /** The client gets a packet the send listeners let through. */
    public static void toClient(Player p, PacketWrapper<?> packet) {
        if (!p.isOnline()) return;
        String fields = "";
        if (packet instanceof WrapperPlayServerPing ping) {
            fields = " " + ping.getId();
        } else if (packet instanceof WrapperPlayServerEntityVelocity v) {
            Vector3d m = v.getVelocity();
            fields = " " + v.getEntityId() + " " + m.getX() + " " + m.getY() + " " + m.getZ();
        } else if (packet instanceof WrapperPlayServerOpenSignEditor s) {
            Vector3i at = s.getPosition();
            fields = " " + at.getX() + " " + at.getY() + " " + at.getZ() + (s.isFrontText() ? " front" : " back");
        }
        Server.get().print("[packet " + p.getName() + "] " + packet.getPacketType() + fields);
        if (packet instanceof WrapperPlayServerPing ping && p instanceof StandinPlayer sp) Server.get().schedule(sp.pongDelayMs, () -> {
            if (sp.isOnline()) receive(sp, PacketType.Play.Client.PONG, new WrapperPlayClientPong(ping.getId()));
        });
    }

    private static boolean ground(StandinPlayer p, String word) {
        boolean g = switch (word) {
            case "ground" -> true;
            case "air" -> false;
            default -> throw new IllegalArgumentException(word);
        };
        onGround.put(p, g);
        return g;
    }

    /** minecraft:brand payload: a VarInt length, then the UTF-8 text. */
    private static byte[] brand(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = utf8.length;
        while ((n & ~0x7F) != 0) { out.write((n & 0x7F) | 0x80); n >>>= 7; }
        out.write(n);
        out.writeBytes(utf8);
        return out.toByteArray();
    }

    private static String rest(String[] w, int from) { return String.join(" ", Arrays.copyOfRange(w, from, w.length)); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static float f(String s) { return Float.parseFloat(s); }

    private static int i(String s) { return Integer.parseInt(s); }
}
