// Stand-in for Bukkit's VehicleExitEvent: an entity leaves a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class VehicleExitEvent extends Event {
    private final LivingEntity exited;
    public VehicleExitEvent(LivingEntity exited) { this.exited = exited; }
    public LivingEntity getExited() { return exited; }
}
