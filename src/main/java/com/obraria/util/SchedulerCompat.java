package com.obraria.util;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs plugin work on Paper's global, region and entity schedulers. Every delay and period is
 * raised to at least one tick, as those schedulers require.
 */
public final class SchedulerCompat {

    private SchedulerCompat() {}

    /** Repeating task on the global scheduler; the returned task can be cancelled. */
    public static ScheduledTask runTimerGlobal(Plugin plugin, Runnable task, long delay, long period) {
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(),
                Math.max(1L, delay), Math.max(1L, period));
    }

    /** Runs once on the global scheduler. */
    public static void runGlobal(Plugin plugin, Runnable task) {
        Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run());
    }

    public static void runDelayedGlobal(Plugin plugin, Runnable task, long ticks) {
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> task.run(), Math.max(1L, ticks));
    }

    /** Runs once on the region that owns the location. */
    public static void runAtRegion(Plugin plugin, Location loc, Runnable task) {
        Bukkit.getRegionScheduler().run(plugin, loc, t -> task.run());
    }

    /** Runs on the player's own scheduler. No retired callback: nothing runs once the player has left. */
    public static void runAtEntity(Plugin plugin, Player player, Runnable task) {
        if (player == null) return;
        player.getScheduler().run(plugin, t -> task.run(), null);
    }

    public static void runDelayedEntity(Plugin plugin, Player player, Runnable task, long ticks) {
        if (player == null) return;
        player.getScheduler().runDelayed(plugin, t -> task.run(), null, Math.max(1L, ticks));
    }
}
