// Stand-in for Bukkit's VehicleEnterEvent: an entity gets into a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleEnterEvent extends Event implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final Entity entered;
    /**
     * No vehicle is kept or returned here, unlike Bukkit's.
     */
    public VehicleEnterEvent(Entity entered) { this.entered = entered; }
    public Entity getEntered() { return entered; }
}
