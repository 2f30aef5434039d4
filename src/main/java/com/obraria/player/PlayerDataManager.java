/*
 * Keeps per-player anticheat state in step with server events. Join builds a ParagonPlayer, sets
 * its Bedrock flag and brand, stores it, then applies any pending brand and schedules the
 * translation probe. Quit drops the entry and cancels the probe. The remaining handlers reset
 * tracked locations, start grace tick counters, or mirror flight, vehicle, glide and item-use
 * state. Other components, such as the transaction and violation trackers, read these objects
 * through getParagonPlayer.
 */
package com.obraria.player;

import com.destroystokyo.paper.event.player.PlayerElytraBoostEvent;
import com.obraria.ParagonPlugin;
import com.obraria.client.ClientBrand;
import com.obraria.util.SchedulerCompat;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Holds one ParagonPlayer per online UUID, from join until quit. Lookups return null outside that
 * window, so every handler checks for null. The handlers run at MONITOR; those of cancellable
 * events skip an event that another plugin cancelled, as the change it announces never happened.
 */
public class PlayerDataManager implements Listener {

    private final ParagonPlugin plugin;
    /**
     * Concurrent map because entries are read from packet threads as well as written from event
     * handlers; keyed by UUID so lookups work from any Player handle.
     */
    private final Map<UUID, ParagonPlayer> players = new ConcurrentHashMap<>();

    public PlayerDataManager(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    public ParagonPlayer getParagonPlayer(Player player) {
        return players.get(player.getUniqueId());
    }

    /**
     * Returns the map's live values view, so later joins and quits show up in it; it is not a
     * snapshot.
     */
    public Collection<ParagonPlayer> getAllPlayers() {
        return players.values();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The flag and brand are set on the new object before it is put into the map, so no lookup
        // ever sees it half set up.
        ParagonPlayer pp = new ParagonPlayer(player);

        // Floodgate detection — covers Bedrock players connecting via Geyser/Floodgate
        try {
            if (FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId())) {
                pp.setBedrockPlayer(true);
            }
        } catch (NoClassDefFoundError | Exception ignored) {
            // Floodgate not installed — fall through to prefix fallback
        }
        // Prefix fallback — name prefix configured for Bedrock players
        try {
            String prefix = plugin.getParagonConfig().getBedrockDotPrefix();
            // An empty prefix turns the name check off; without the isEmpty test every name would
            // match, since any string starts with the empty string.
            if (!prefix.isEmpty() && player.getName().startsWith(prefix)) {
                pp.setBedrockPlayer(true);
            }
        } catch (Exception ignored) {}
        // Mark Bedrock as the client platform when no brand is known yet
        if (pp.isBedrockPlayer() && pp.getClientBrand() == ClientBrand.UNKNOWN) {
            pp.setClientBrand(ClientBrand.BEDROCK);
        }

        // Stored before the pending brand is applied and the probe is scheduled, so both run with
        // the player already registered.
        players.put(player.getUniqueId(), pp);

        // Apply a client brand detected before the player joined
        try { plugin.getClientDetector().applyPending(player); } catch (Exception ignored) {}

        // Delayed probe — let player fully load before scanning mods (5 seconds after join)
        try {
            if (plugin.getParagonConfig().isProbeOnJoin()) {
                SchedulerCompat.runDelayedEntity(plugin, player, () -> {
                    // The isOnline test is needed because the player may quit during the 100-tick
                    // delay.
                    try { if (player.isOnline()) plugin.getTranslationProbe().probe(player); }
                    catch (Exception ignored) {}
                }, 100L); // 5 seconds
            }
        } catch (Exception ignored) {}
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // After removal every handler's lookup returns null for this player, so late events are
        // ignored.
        players.remove(event.getPlayer().getUniqueId());
        plugin.getTranslationProbe().cancel(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp == null) return;

        // Gives 20 ticks of grace. When the destination is null, only this counter changes.
        pp.setTeleportTicks(20); // 1 second grace period
        Location to = event.getTo();
        if (to != null) {
            // Each field gets its own clone, so later changes to one Location never leak into the
            // others or into the event's object.
            pp.setLocation(to.clone());
            pp.setLastLocation(to.clone());
            pp.setLastValidLocation(to.clone());
            pp.setLastSafeLocation(to.clone());
            // The safe history is emptied and then seeded with the destination alone, so no
            // position from before the teleport can be reused.
            pp.clearSafeHistory();
            pp.addSafeLocation(to.clone());
            pp.resetAirTracking();
            // Rotation tracking restarts from the destination's yaw and pitch, so the jump in view
            // angle is not read as a turn.
            pp.resetRotationTracking(to.getYaw(), to.getPitch());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp != null) {
            // 25 ticks of respawn grace; the highest Y restarts at the respawn height so earlier
            // heights are not carried over.
            pp.setRespawnTicks(25);
            pp.setHighestY(event.getRespawnLocation().getY());
            pp.clearSafeHistory();
            pp.resetAirTracking();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getEntity());
        if (pp != null) {
            // Starts the same 25-tick window at death, so the time before the respawn event is
            // also covered.
            pp.setRespawnTicks(25);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp != null) {
            GameMode gm = event.getNewGameMode();
            // Flying is true only for creative and spectator and is cleared for every other mode;
            // a 15-tick switch grace follows either way.
            pp.setFlying(gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR);
            pp.setGamemodeSwitchTicks(15);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVehicleEnter(VehicleEnterEvent event) {
        // The pattern match skips non-player passengers such as mobs.
        if (event.getEntered() instanceof Player player) {
            ParagonPlayer pp = getParagonPlayer(player);
            if (pp != null) {
                pp.setInVehicle(true);
                // Entering or leaving a vehicle moves the player abruptly, so both handlers grant
                // 10 teleport grace ticks.
                pp.setTeleportTicks(10);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVehicleExit(VehicleExitEvent event) {
        if (event.getExited() instanceof Player player) {
            ParagonPlayer pp = getParagonPlayer(player);
            if (pp != null) {
                pp.setInVehicle(false);
                pp.setTeleportTicks(10);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp != null) {
            // Mirrors the new flight state from the event, whether it turns flight on or off.
            pp.setFlying(event.isFlying());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onElytraBoost(PlayerElytraBoostEvent event) {
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp != null) {
            // Stores wall-clock milliseconds rather than ticks, and marks the player as gliding
            // from the moment of the boost.
            pp.setLastElytraBoostTime(System.currentTimeMillis());
            pp.setGliding(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onItemHeld(PlayerItemHeldEvent event) {
        // switching the held item ends any ongoing item use
        ParagonPlayer pp = getParagonPlayer(event.getPlayer());
        if (pp != null) pp.setUsingItem(false);
    }
}
