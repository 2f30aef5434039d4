// Stand-in for Bukkit's VehicleExitEvent: an entity leaves a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleExitEvent extends Event implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final LivingEntity exited;
    /**
     * No vehicle is kept or returned here, unlike Bukkit's.
     */
    public VehicleExitEvent(LivingEntity exited) { this.exited = exited; }
    public LivingEntity getExited() { return exited; }
}
