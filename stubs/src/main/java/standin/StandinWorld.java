// Stand-in for the server's one world `world`: flat (BEDROCK at -64, STONE below 64, AIR above), only
// changed blocks stored; holds the online players and summoned entities. One per running Server.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class StandinWorld implements World {
    private static StandinWorld current;
    private static Server owner;

    private record Pos(int x, int y, int z) {}

    /**
     * The id comes from the name, so it is the same on every run, unlike a server's world, whose
     * id is random and stored with the world's files.
     */
    private final UUID uid = UUID.nameUUIDFromBytes("world".getBytes(StandardCharsets.UTF_8));
    private final Map<Pos, Material> changed = new ConcurrentHashMap<>();
    private final Map<Pos, Inventory> containers = new ConcurrentHashMap<>();
    private final List<StandinPlayer> online = new CopyOnWriteArrayList<>();
    final Map<String, StandinEntity> summoned = new ConcurrentHashMap<>();
    final Set<String> banned = ConcurrentHashMap.newKeySet();

    public static synchronized StandinWorld get() {
        Server s = Server.get();
        if (current == null || owner != s) { current = new StandinWorld(); owner = s; }
        return current;
    }

    public Collection<StandinPlayer> players() { return online; }
    void add(StandinPlayer p) { online.add(p); }
    void remove(StandinPlayer p) { online.remove(p); }

    public StandinPlayer player(String exactName) {
        for (StandinPlayer p : online) if (p.getName().equalsIgnoreCase(exactName)) return p;
        return null;
    }

    // Bukkit.getPlayer(name): an exact name, else the online name starting with it that is closest in length.
    public StandinPlayer findPlayer(String prefix) {
        StandinPlayer exact = player(prefix), best = null;
        if (exact != null) return exact;
        String lower = prefix.toLowerCase(Locale.ROOT);
        for (StandinPlayer p : online)
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && (best == null || p.getName().length() < best.getName().length())) best = p;
        return best;
    }

    // A summoned entity by its id, or an online player by name.
    Entity entity(String idOrName) {
        Entity e = summoned.get(idOrName);
        return e != null ? e : player(idOrName);
    }

    List<Entity> entities() {
        List<Entity> all = new ArrayList<>(online);
        all.addAll(summoned.values());
        return all;
    }

    Material typeAt(int x, int y, int z) {
        if (y < -64 || y > 319) return Material.VOID_AIR;
        Material m = changed.get(new Pos(x, y, z));
        if (m != null) return m;
        return y == -64 ? Material.BEDROCK : y < 64 ? Material.STONE : Material.AIR;
    }

    void setType(int x, int y, int z, Material m) {
        if (y < -64 || y > 319) return;
        changed.put(new Pos(x, y, z), m);
        containers.remove(new Pos(x, y, z));
    }

    Inventory container(StandinBlock b, Supplier<Inventory> make) {
        return containers.computeIfAbsent(new Pos(b.getX(), b.getY(), b.getZ()), k -> make.get());
    }

    @Override public String getName() { return "world"; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return Environment.NORMAL; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    // Chunks within 10 chunks of an online player count as loaded.
    @Override public boolean isChunkLoaded(int cx, int cz) {
        // A fixed radius of 10 chunks around each online player stands in for the server's real
        // chunk state, which depends on what is actually held in memory rather than on distance
        // alone.
        for (StandinPlayer p : online) {
            Location l = p.getLocation();
            if (Math.abs((l.getBlockX() >> 4) - cx) <= 10 && Math.abs((l.getBlockZ() >> 4) - cz) <= 10) return true;
        }
        return false;
    }

    @Override public List<Player> getPlayers() { return new ArrayList<>(online); }

    // Walks the blocks along the ray (voxel traversal) and tests each block's shape.
    @Override public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                                   FluidCollisionMode fluids, boolean ignorePassableBlocks) {
        Vector o = start.toVector(), d = direction.clone().normalize();
        int[] pos = {start.getBlockX(), start.getBlockY(), start.getBlockZ()}, step = new int[3];
        double[] dir = {d.getX(), d.getY(), d.getZ()}, org = {o.getX(), o.getY(), o.getZ()};
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = dir[i] > 0 ? 1 : dir[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[i]);
            double edge = step[i] > 0 ? pos[i] + 1 - org[i] : org[i] - pos[i];
            next[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : edge * delta[i];
        }
        while (true) {
            StandinBlock b = new StandinBlock(this, pos[0], pos[1], pos[2]);
            Material m = b.getType();
            // Fluids never stop the ray (FluidCollisionMode.NEVER is the only mode).
            if (!b.isLiquid() && m != Material.AIR && m != Material.CAVE_AIR && m != Material.VOID_AIR && !(ignorePassableBlocks && b.isPassable())) {
                RayTraceResult r = b.getBoundingBox().rayTrace(o, d, maxDistance);
                if (r != null) return new RayTraceResult(r.getHitPosition(), b, r.getHitBlockFace() != null ? r.getHitBlockFace() : BlockFace.UP);
            }
            int a = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[a] > maxDistance) return null;
            pos[a] += step[a];
            next[a] += delta[a];
        }
    }
}
