// Stand-in for Bukkit's Entity: anything in the world with an id, a position and a hitbox.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public interface Entity {
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    Vector getVelocity();
    double getHeight();
    BoundingBox getBoundingBox();
    boolean isValid();
    boolean teleport(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    Entity getVehicle();
    boolean leaveVehicle();
    float getFallDistance();
    boolean isInWater();
    EntityScheduler getScheduler();
}
