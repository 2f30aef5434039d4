// Stand-in for the server's Player: a connected (simulated) client with its state, inventory and output.
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Simulates an offline-mode player whose UUID comes from its name. It writes messages, sounds,
 * block and sign changes, teleports and kicks to the server output as `[kind name] text` lines
 * instead of sending packets. Movement, held slot and vehicle moves arrive through the apply
 * methods, which set the fields directly. updateInventory does nothing.
 */
public class StandinPlayer extends StandinEntity.Living implements Player {
    private final String name;
    public int pongDelayMs;
    public int latencyMs;
    public boolean bedrock;
    boolean dead, op, flying, allowFlight, sprinting, blocking, onGround = true;
    GameMode gameMode = GameMode.SURVIVAL;
    final Map<String, Boolean> permissions = new HashMap<>();
    final StandinPlayerInventory inventory = new StandinPlayerInventory();
    private final InventoryView crafting = new StandinView(new StandinInventory(InventoryType.CRAFTING), inventory, this);
    InventoryView view = crafting;
    ItemStack cursor; // what a `click` picked up

    StandinPlayer(String name, Location at) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), at);
        this.name = name;
    }

    static String num(double v) { return BigDecimal.valueOf(Math.round(v * 1000) / 1000.0).stripTrailingZeros().toPlainString(); }
    private void out(String kind, String text) { Server.get().print("[" + kind + " " + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return !removed; }
    @Override public boolean isValid() { return !removed && !dead; }
    @Override public boolean isOp() { return op; }
    @Override public int getPing() { return latencyMs; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public boolean isFlying() { return flying; }
    @Override public boolean isSprinting() { return sprinting; }
    @Override public boolean isBlocking() { return blocking; }
    @Override double eyeHeight() { return gliding ? 0.4 : 1.62; }
    @Override public double getHeight() { return gliding ? 0.6 : 1.8; }

    // An explicit `perm` setting wins; otherwise the node's plugin.yml default.
    @Override public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        if (set != null) return set;
        return switch (Server.get().permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    // MOVEMENT_SPEED carries the sprint and speed/slowness modifiers, as in vanilla; creative adds reach.
    @Override public AttributeInstance getAttribute(Attribute a) {
        double base = switch (a) { case MOVEMENT_SPEED -> 0.1; case ENTITY_INTERACTION_RANGE -> 3.0; case BLOCK_INTERACTION_RANGE -> 4.5; };
        return new AttributeInstance() {
            @Override public double getValue() {
                boolean creative = gameMode == GameMode.CREATIVE;
                return switch (a) {
                    case MOVEMENT_SPEED -> {
                        PotionEffect speed = effects.get(PotionEffectType.SPEED), slow = effects.get(PotionEffectType.SLOWNESS);
                        double v = base * (sprinting ? 1.3 : 1);
                        if (speed != null) v *= 1 + 0.2 * (speed.getAmplifier() + 1);
                        if (slow != null) v *= Math.max(0, 1 - 0.15 * (slow.getAmplifier() + 1));
                        yield v;
                    }
                    case ENTITY_INTERACTION_RANGE -> base + (creative ? 2.0 : 0);
                    case BLOCK_INTERACTION_RANGE -> base + (creative ? 0.5 : 0);
                };
            }
        };
    }

    // Messages: legacy colour codes in strings are read and dropped, as the plain text shows no colour.
    @Override public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }
    @Override public void sendMessage(Component message) { out("to", StandinInventory.plain(message)); }
    @Override public void sendActionBar(Component message) { out("bar", StandinInventory.plain(message)); }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { out("sound", sound.getKey().toString()); }
    @Override public void sendBlockChange(Location l, BlockData block) {
        out("block", l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + " " + block.getMaterial());
    }
    @Override public void sendSignChange(Location l, String[] lines) {
        out("sign", l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + " " + String.join("|", lines));
    }

    @Override public void kick(Component message) {
        if (removed) return;
        // No PlayerKickEvent fires here, unlike Paper, where that event can cancel the kick; only
        // the quit steps follow.
        out("kick", StandinInventory.plain(message));
        quit();
    }

    // Disconnects: an open inventory is closed, PlayerQuitEvent fires, then the player leaves the world.
    void quit() {
        closeInventory();
        Server.get().callEvent(new PlayerQuitEvent(this));
        removed = true;
        StandinWorld.get().remove(this);
    }

    @Override public boolean teleport(Location to) {
        PlayerTeleportEvent e = Server.get().callEvent(new PlayerTeleportEvent(this, to.clone()));
        if (e.isCancelled()) return false;
        super.teleport(e.getTo());
        fallDistance = 0;
        out("teleport", num(location.getX()) + " " + num(location.getY()) + " " + num(location.getZ()));
        return true;
    }

    // A position/rotation packet the server accepted (null = unchanged).
    public void applyMove(Double x, Double y, Double z, Float yaw, Float pitch, boolean onGround) {
        Location l = location;
        Location to = new Location(l.getWorld(), x != null ? x : l.getX(), y != null ? y : l.getY(), z != null ? z : l.getZ(),
                yaw != null ? yaw : l.getYaw(), pitch != null ? pitch : l.getPitch());
        velocity = new Vector(to.getX() - l.getX(), to.getY() - l.getY(), to.getZ() - l.getZ());
        location = to;
        this.onGround = onGround;
        if (onGround || isInWater() || flying) fallDistance = 0;
        else if (velocity.getY() < 0) fallDistance -= (float) velocity.getY();
    }

    // A vehicle move packet: the vehicle and its rider move there.
    public void applyVehicleMove(double x, double y, double z) {
        if (!(vehicle instanceof StandinEntity v)) return;
        v.location = new Location(location.getWorld(), x, y, z, v.location.getYaw(), v.location.getPitch());
        location = new Location(location.getWorld(), x, y, z, location.getYaw(), location.getPitch());
    }

    public void applyHeldSlot(int slot) {
        if (slot < 0 || slot > 8) return;
        // The event's cancellation is ignored and the slot changes anyway, whereas Bukkit keeps
        // the old slot when PlayerItemHeldEvent is cancelled.
        Server.get().callEvent(new PlayerItemHeldEvent(this));
        inventory.held = slot;
    }

    @Override public StandinPlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public void updateInventory() { }

    // Closes what is open, fires InventoryOpenEvent and shows the inventory.
    @Override public InventoryView openInventory(Inventory inv) {
        closeInventory();
        InventoryView next = new StandinView(inv, inventory, this);
        // A cancelled InventoryOpenEvent still opens and prints the inventory here, whereas Bukkit
        // leaves it unopened and returns null.
        Server.get().callEvent(new InventoryOpenEvent(next));
        view = next;
        ((StandinInventory) inv).print(name);
        return next;
    }

    @Override public void closeInventory() {
        if (view == crafting) return;
        InventoryView closing = view;
        view = crafting;
        Server.get().callEvent(new InventoryCloseEvent(closing));
    }
}
