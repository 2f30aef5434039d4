// Stand-in for the server's entities: position, velocity, hitbox (by type), riding; nested kinds for living
// entities, armour stands and end crystals.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class StandinEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    protected Vector velocity = new Vector();
    protected Entity vehicle;
    protected float fallDistance;
    boolean removed; // left the world (killed crystal, quit player)

    StandinEntity(EntityType type, UUID uuid, Location location) { this.type = type; this.uuid = uuid; this.location = location; }

    // A summoned entity of the given type; living kinds are LivingEntity, as in Bukkit.
    static StandinEntity summon(EntityType type, Location at) {
        return switch (type) {
            case ARMOR_STAND -> new Stand(at);
            case END_CRYSTAL -> new Crystal(at);
            case OAK_BOAT -> new StandinEntity(type, UUID.randomUUID(), at);
            default -> new Living(type, UUID.randomUUID(), at);
        };
    }

    @Override public int getEntityId() { return entityId; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public boolean isValid() { return !removed; }
    @Override public float getFallDistance() { return fallDistance; }
    @Override public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
    @Override public EntityScheduler getScheduler() { return Server.get().entityScheduler(() -> !removed); }

    // Hitbox width and height of the type (players: 0.6 x 1.8, 0.6 high while gliding).
    double width() {
        return switch (type) {
            case ARMOR_STAND -> 0.5; case END_CRYSTAL -> 2.0; case OAK_BOAT -> 1.375; case HAPPY_GHAST -> 4.0; default -> 0.6;
        };
    }
    @Override public double getHeight() {
        return switch (type) {
            case PLAYER -> 1.8; case ZOMBIE -> 1.95; case ARMOR_STAND -> 1.975; case END_CRYSTAL -> 2.0;
            case OAK_BOAT -> 0.5625; case HAPPY_GHAST -> 4.0;
        };
    }
    @Override public BoundingBox getBoundingBox() {
        double w = width() / 2, x = location.getX(), y = location.getY(), z = location.getZ();
        return new BoundingBox(x - w, y, z - w, x + w, y + getHeight(), z + w);
    }

    @Override public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        BoundingBox b = getBoundingBox();
        List<Entity> out = new ArrayList<>();
        for (Entity e : StandinWorld.get().entities()) {
            if (e == this || !e.isValid()) continue;
            BoundingBox o = e.getBoundingBox();
            if (o.getMaxX() >= b.getMinX() - dx && o.getMinX() <= b.getMaxX() + dx && o.getMaxY() >= b.getMinY() - dy
                    && o.getMinY() <= b.getMaxY() + dy && o.getMaxZ() >= b.getMinZ() - dz && o.getMinZ() <= b.getMaxZ() + dz) out.add(e);
        }
        return out;
    }

    @Override public boolean teleport(Location to) {
        leaveVehicle();
        location = to.clone();
        return true;
    }

    @Override public Entity getVehicle() { return vehicle; }

    // Fires VehicleExitEvent for living riders, who stay on if it is cancelled.
    @Override public boolean leaveVehicle() {
        if (vehicle == null) return false;
        if (this instanceof LivingEntity l && Server.get().callEvent(new VehicleExitEvent(l)).isCancelled()) return false;
        vehicle = null;
        return true;
    }

    public static class Living extends StandinEntity implements LivingEntity {
        protected final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
        protected boolean gliding;

        Living(EntityType type, UUID uuid, Location at) { super(type, uuid, at); }

        double eyeHeight() { return getHeight() * 0.85; }
        @Override public Location getEyeLocation() { return getLocation().add(0, eyeHeight(), 0); }
        @Override public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
        /**
         * Every attribute gives null here, while Bukkit gives living entities an instance for each
         * attribute they have, such as maximum health.
         */
        @Override public AttributeInstance getAttribute(Attribute a) { return null; }
        @Override public boolean isGliding() { return gliding; }
        @Override public boolean isRiptiding() { return false; } // no console action throws a Riptide trident
    }

    static class Stand extends Living implements ArmorStand {
        Stand(Location at) { super(EntityType.ARMOR_STAND, UUID.randomUUID(), at); }
    }

    static class Crystal extends StandinEntity implements EnderCrystal {
        Crystal(Location at) { super(EntityType.END_CRYSTAL, UUID.randomUUID(), at); }
    }
}
