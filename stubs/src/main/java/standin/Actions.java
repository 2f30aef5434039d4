// Stand-in for what the server itself does on console lines: server commands (join, op, tp, setblock, give, ...)
// and the client actions it turns into Bukkit events (`as <name> attack|place|break|...`).
package standin;

import java.util.Arrays;
import java.util.Locale;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import com.destroystokyo.paper.event.player.PlayerElytraBoostEvent;

public final class Actions {
    private Actions() { }

    private static Server server() { return Server.get(); }
    private static StandinWorld world() { return StandinWorld.get(); }
    private static <T extends org.bukkit.event.Event> T call(T e) { return server().callEvent(e); }
    private static void say(String text) { server().getConsoleSender().sendMessage(text); }
    private static Location spawn() { return new Location(world(), 0.5, 64, 0.5); }
    private static String rest(String[] w, int from) { return String.join(" ", Arrays.copyOfRange(w, Math.min(from, w.length), w.length)); }
    private static Location at(String[] w, int i) { return new Location(world(), Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2])); }
    private static Block block(String[] w, int i) { return world().getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2])); }

    // A server command run by the console; false if the line is not one.
    public static boolean server(String[] w) {
        String cmd = w[0].toLowerCase(Locale.ROOT);
        if (!Arrays.asList("join", "op", "deop", "perm", "gamemode", "kick", "ban", "unban", "tp", "setblock", "summon",
                "give", "effect", "velocity").contains(cmd)) return false;
        try {
            switch (cmd) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("bedrock"));
                case "setblock" -> world().setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Material.valueOf(w[4].toUpperCase(Locale.ROOT)));
                case "summon" -> {
                    EntityType type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
                    world().summoned.put(w[2], StandinEntity.summon(type, at(w, 3)));
                }
                case "ban" -> {
                    world().banned.add(w[1].toLowerCase(Locale.ROOT));
                    StandinPlayer p = world().player(w[1]);
                    if (p != null) p.kick(Component.text(w.length > 2 ? rest(w, 2) : "You are banned from this server."));
                }
                case "unban" -> world().banned.remove(w[1].toLowerCase(Locale.ROOT));
                default -> {
                    StandinPlayer p = world().findPlayer(cmd.equals("gamemode") ? w[2] : w[1]);
                    if (p == null) { say("No player was found"); return true; }
                    onPlayer(cmd, p, w);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            say("Invalid arguments for " + cmd + ": " + e.getMessage());
        }
        return true;
    }

    private static void join(String name, boolean bedrock) {
        if (world().banned.contains(name.toLowerCase(Locale.ROOT))) { server().print("[kick " + name + "] You are banned from this server."); return; }
        if (world().player(name) != null) { say(name + " is already online"); return; }
        StandinPlayer p = new StandinPlayer(name, spawn());
        p.bedrock = bedrock;
        world().add(p);
        call(new PlayerJoinEvent(p));
    }

    private static void onPlayer(String cmd, StandinPlayer p, String[] w) {
        switch (cmd) {
            case "op" -> p.op = true;
            case "deop" -> p.op = false;
            case "perm" -> p.permissions.put(w[2].toLowerCase(Locale.ROOT), Boolean.parseBoolean(w[3]));
            case "gamemode" -> {
                GameMode mode = GameMode.valueOf(w[1].toUpperCase(Locale.ROOT));
                if (mode == p.gameMode || call(new PlayerGameModeChangeEvent(p, mode)).isCancelled()) return;
                p.gameMode = mode;
                p.allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
                p.flying = mode == GameMode.SPECTATOR || (p.flying && p.allowFlight);
            }
            case "kick" -> p.kick(Component.text(w.length > 2 ? rest(w, 2) : "Kicked by an operator."));
            case "tp" -> p.teleport(at(w, 2));
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)));
                int slot = p.inventory.held, i = 3;
                if (w.length > 3 && !w[3].contains(":")) {
                    slot = switch (w[3]) { case "off" -> 40; case "head" -> 39; case "chest" -> 38; case "legs" -> 37; case "feet" -> 36; default -> p.inventory.held; };
                    i = 4;
                }
                for (; i < w.length; i++) {
                    String[] e = w[i].split(":");
                    Enchantment ench = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(e[0].toLowerCase(Locale.ROOT)));
                    if (ench == null) throw new IllegalArgumentException("unknown enchantment " + e[0]);
                    item.addUnsafeEnchantment(ench, Integer.parseInt(e[1]));
                }
                p.inventory.setItem(slot, item);
            }
            case "effect" -> {
                PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(w[2].toLowerCase(Locale.ROOT)));
                if (type == null) throw new IllegalArgumentException("unknown effect " + w[2]);
                int amplifier = Integer.parseInt(w[3]);
                if (amplifier < 0) p.effects.remove(type); else p.effects.put(type, new PotionEffect(type, -1, amplifier));
            }
            case "velocity" -> {
                Vector v = new Vector(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                p.velocity = v;
                PacketLines.sendVelocity(p, v.getX(), v.getY(), v.getZ());
            }
            default -> { }
        }
    }

    // A client action of a connected player, turned into the Bukkit events the server fires for it.
    public static void player(StandinPlayer p, String[] w) {
        try {
            act(p, w);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            say("Invalid action for " + p.getName() + ": " + String.join(" ", w));
        }
    }

    private static void act(StandinPlayer p, String[] w) {
        StandinPlayerInventory inv = p.inventory;
        switch (w[0]) {
            case "chat" -> { String line = rest(w, 1); if (line.startsWith("/")) server().dispatchCommand(p, line.substring(1)); }
            case "quit" -> p.quit();
            case "attack" -> {
                Entity target = world().entity(w[1]);
                if (target == null) { say("No entity " + w[1]); return; }
                EntityDamageByEntityEvent e = call(new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, damage(p)));
                // An attacked crystal is only removed here; in the game it explodes.
                if (!e.isCancelled() && target instanceof StandinEntity.Crystal c) { c.removed = true; world().summoned.values().remove(c); }
            }
            case "interact" -> {
                Entity target = world().entity(w[1]);
                if (target == null) { say("No entity " + w[1]); return; }
                call(new PlayerInteractEntityEvent(p, target));
            }
            case "place" -> {
                Block placed = block(w, 1), against = block(w, 5);
                Material type = Material.valueOf(w[4].toUpperCase(Locale.ROOT));
                if (type == Material.END_CRYSTAL) { placeCrystal(p, placed); return; }
                Material before = placed.getType();
                world().setType(placed.getX(), placed.getY(), placed.getZ(), type);
                if (call(new BlockPlaceEvent(placed, against, p)).isCancelled())
                    world().setType(placed.getX(), placed.getY(), placed.getZ(), before);
            }
            case "break" -> {
                Block b = block(w, 1);
                if (!call(new BlockBreakEvent(b, p)).isCancelled()) world().setType(b.getX(), b.getY(), b.getZ(), Material.AIR);
            }
            case "rightclick" -> {
                ItemStack hand = inv.getItemInMainHand();
                if (w[1].equals("air")) { call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null)); return; }
                Block b = block(w, 1);
                if (!call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b)).isCancelled()
                        && hand.getType() == Material.END_CRYSTAL) placeCrystal(p, b.getRelative(BlockFace.UP));
            }
            case "swaphands" -> {
                ItemStack main = inv.getItemInMainHand(), off = inv.getItemInOffHand();
                // The swap below happens whatever listeners do; Bukkit's event is cancellable and
                // lets them set both hands' items.
                call(new PlayerSwapHandItemsEvent(p));
                inv.setItem(inv.held, off);
                inv.setItem(40, main);
            }
            case "consume" -> {
                ItemStack item = inv.getItemInMainHand();
                // Listeners cannot stop this use, since the event class here is not cancellable;
                // Bukkit's is.
                call(new PlayerItemConsumeEvent(p, item));
                if (item.getType() == Material.AIR) return;
                if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1); else inv.setItem(inv.held, null);
            }
            // Listeners cannot cancel the shot, and no arrow is made here; Bukkit's event is
            // cancellable.
            case "shoot" -> call(new EntityShootBowEvent(p, Float.parseFloat(w[1])));
            case "glide" -> {
                boolean on = w[1].equals("on");
                // Gliding always changes here; Bukkit's glide toggle event is cancellable and can
                // keep the old state.
                if (on != p.gliding) { call(new EntityToggleGlideEvent(p, on)); p.gliding = on; }
            }
            case "sprint" -> p.sprinting = w[1].equals("on");
            case "block" -> p.blocking = w[1].equals("on");
            case "fly" -> { // the server only takes a flight toggle from a player allowed to fly
                boolean on = w[1].equals("on");
                if (p.allowFlight && on != p.flying && !call(new PlayerToggleFlightEvent(p, on)).isCancelled()) p.flying = on;
            }
            case "open" -> {
                InventoryType type = InventoryType.valueOf(w[1].toUpperCase(Locale.ROOT));
                if (type != InventoryType.CRAFTING && type != InventoryType.PLAYER) p.openInventory(new StandinInventory(type));
            }
            case "close" -> p.closeInventory();
            case "click" -> click(p, Integer.parseInt(w[1]));
            case "resurrect" -> { // pre-cancelled without a totem in either hand, as in Bukkit
                boolean main = inv.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING;
                boolean off = inv.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING;
                EntityResurrectEvent e = new EntityResurrectEvent(p);
                e.setCancelled(!main && !off);
                // Only the totem is removed here; the game also restores some health and grants
                // effects.
                if (!call(e).isCancelled()) inv.setItem(main ? inv.held : 40, null);
            }
            case "boost" -> call(new PlayerElytraBoostEvent(p));
            case "die" -> { if (!p.dead) { p.dead = true; call(new PlayerDeathEvent(p)); } }
            case "respawn" -> {
                if (!p.dead) { say(p.getName() + " is not dead"); return; }
                PlayerRespawnEvent e = call(new PlayerRespawnEvent(p, spawn()));
                p.dead = false;
                p.location = e.getRespawnLocation().clone();
                p.fallDistance = 0;
                p.velocity = new Vector();
            }
            case "mount" -> {
                Entity v = world().entity(w[1]);
                if (v == null) { say("No entity " + w[1]); return; }
                if (call(new VehicleEnterEvent(p)).isCancelled()) return;
                p.vehicle = v;
                p.location = v.getLocation();
            }
            case "dismount" -> p.leaveVehicle();
            default -> say("Unknown action " + w[0]);
        }
    }

    // An end crystal set on a block: EntityPlaceEvent, then it stays.
    private static void placeCrystal(StandinPlayer p, Block at) {
        StandinEntity crystal = StandinEntity.summon(EntityType.END_CRYSTAL, at.getLocation().add(0.5, 0, 0.5));
        // The event here is not cancellable, and the crystal stays whatever listeners do; Bukkit's
        // EntityPlaceEvent can be cancelled.
        call(new EntityPlaceEvent(crystal, p));
        world().summoned.put("crystal" + crystal.getEntityId(), crystal);
    }

    // A tool's tier by its name: wood and gold 0, stone 1, iron 2, diamond 3, netherite 4.
    static int tier(String name) {
        return name.startsWith("NETHERITE") ? 4 : name.startsWith("DIAMOND") ? 3 : name.startsWith("IRON") ? 2 : name.startsWith("STONE") ? 1 : 0;
    }

    // Plain attack damage: 1 + the weapon's damage + sharpness, with strength.
    static double damage(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();
        String n = item.getType().name();
        int tier = tier(n);
        double weapon = n.endsWith("_SWORD") ? 3 + tier : n.endsWith("_AXE") ? (tier == 0 ? 6 : tier == 4 ? 9 : 8)
                : item.getType() == Material.TRIDENT ? 8 : item.getType() == Material.MACE ? 5 : 0;
        int sharp = item.getEnchantmentLevel(Enchantment.SHARPNESS);
        PotionEffect strength = p.getPotionEffect(PotionEffectType.STRENGTH);
        // No attack cooldown, critical hit or mace fall bonus is applied here, unlike the game's
        // damage.
        return 1 + weapon + (sharp > 0 ? 0.5 * sharp + 0.5 : 0) + (strength != null ? 3 * (strength.getAmplifier() + 1) : 0);
    }

    // A click on a raw slot of the open view: InventoryClickEvent, then (unless cancelled) cursor and slot swap.
    private static void click(StandinPlayer p, int raw) {
        StandinView view = (StandinView) p.view;
        Object[] slot = view.slot(raw);
        if (slot == null) { say("No slot " + raw); return; }
        Inventory inv = (Inventory) slot[0];
        int index = (Integer) slot[1];
        ItemStack current = inv.getItem(index);
        if (call(new InventoryClickEvent(view, raw, current)).isCancelled()) return;
        inv.setItem(index, p.cursor);
        p.cursor = current;
    }
}
