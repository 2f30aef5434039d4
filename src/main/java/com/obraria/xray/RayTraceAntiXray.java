package com.obraria.xray;

import com.obraria.ParagonPlugin;
import com.obraria.libs.pe2.event.PacketListenerAbstract;
import com.obraria.libs.pe2.event.PacketListenerPriority;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Facade for the ray-trace based anti-xray: owns the {@link AntiEsp}, {@link ConcealManager},
 * {@link RevealManager} and {@link OreObfuscator}, drives the periodic recheck sweep and handles
 * block changes and player lifecycle events (join/quit/teleport/world change).
 */
public class RayTraceAntiXray extends PacketListenerAbstract implements Listener {

    private final ParagonPlugin plugin;
    private final AntiEsp antiEsp;
    private final ConcealManager concealManager;
    private final RevealManager revealManager;
    private final OreObfuscator obfuscator;

    /** Worker pool used for pruning the state of players who went offline. */
    private final ExecutorService threadPool;
    /**
     * Kept so shutdown can cancel the timer. It is set to null afterwards, so a second shutdown
     * skips the cancel.
     */
    private ScheduledTask tickTask;
    /**
     * Index of the last player served. It persists across ticks, while the player list is rebuilt
     * each tick, so the modulo below keeps it in range even after players leave.
     */
    private int roundRobin;
    /**
     * Counts only sweeps that got past both early returns, so pruning pauses while the feature is
     * off or the server is empty. Pruning runs on the first counted sweep (0 % 600 == 0).
     */
    private long tickCount;

    public RayTraceAntiXray(ParagonPlugin plugin) {
        super(PacketListenerPriority.HIGH);
        this.plugin = plugin;
        this.antiEsp = new AntiEsp(plugin);
        this.concealManager = new ConcealManager(plugin, antiEsp);
        this.revealManager = new RevealManager(plugin);
        // Until attach runs, every RevealManager method returns early, so this link must exist
        // before any event or tick reaches it.
        this.revealManager.attach(concealManager);
        this.obfuscator = new OreObfuscator(plugin, antiEsp, concealManager);

        // Math.max keeps at least one thread even when the configured count is zero or negative.
        this.threadPool = Executors.newFixedThreadPool(Math.max(1, plugin.getParagonConfig().getRayTraceThreads()));

        // Periodic sweep: re-check nearby positions for online players, keeping the per-tick work
        // bounded and spread out.
        int ticks = Math.max(1, plugin.getParagonConfig().getUpdateTicks());
        // The first run comes after one interval, then one every interval. The Math.max above
        // stops a zero setting from making a zero-period timer.
        this.tickTask = SchedulerCompat.runTimerGlobal(plugin, this::tick, ticks, ticks);
    }

    /** Global drive loop: round-robins through online players within a time budget. */
    private void tick() {
        // Returns before any work, including pruning, when either switch is off.
        if (!plugin.getParagonConfig().isAntiXrayEnabled() || !antiEsp.isEnabled()) return;
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty()) return;

        long budgetMs = Math.max(1L, plugin.getParagonConfig().getMsPerRayTraceTick());
        int maxBlocks = Math.max(1, plugin.getParagonConfig().getMaxRayTraceBlocks());
        // One deadline is shared by every player in this sweep, so a slow player cuts the time
        // left for the rest.
        long deadline = System.currentTimeMillis() + budgetMs;

        // Process a slice of players per tick, fairly, within the time budget.
        int share = Math.max(1, players.size() / 4);
        // share is a quarter of the players, at least one. With 10 players, 2 are served per tick,
        // so each is reached about every 5 ticks. The loop also stops once the deadline passes.
        for (int i = 0; i < share && System.currentTimeMillis() < deadline; i++) {
            // Advance first, then read. With 10 players and roundRobin at 9, this tick serves
            // index 0, then 1.
            roundRobin = (roundRobin + 1) % players.size();
            Player player = players.get(roundRobin);
            try {
                // Skipped players still use up one of the share slots.
                if (!player.isOnline() || player.getGameMode() == GameMode.CREATIVE
                        || player.getGameMode() == GameMode.SPECTATOR) continue;
                if (!concealManager.shouldRecheck(player)) continue;
                // Index ores around the player, then recheck within the remaining budget.
                concealManager.indexAround(player, 8, deadline);
                // The budget is whatever is left after indexing, but at least 1 ms even when
                // indexing overran the deadline.
                concealManager.recheckAround(player, maxBlocks,
                        Math.max(1L, deadline - System.currentTimeMillis()));
            } catch (Exception ignored) {
                // Never let one player's error break the whole sweep.
            }
        }

        // Periodic pruning of ore index entries far from every online player.
        if (tickCount++ % 600 == 0) {
            try {
                Map<UUID, double[]> positions = new HashMap<UUID, double[]>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    Location l = p.getLocation();
                    positions.put(p.getUniqueId(), new double[]{l.getX(), l.getY(), l.getZ()});
                }
                // Entries are kept up to 64 blocks beyond the ray-trace distance. With a distance
                // of 80, anything farther than 144 from every player is pruned.
                double keep = plugin.getParagonConfig().getRayTraceDistance() + 64.0;
                concealManager.getOreIndex().pruneFar(positions, keep);
            } catch (Exception ignored) {
            }
        }
    }

    // ------------------------------------------------------------------
    // Block events
    // ------------------------------------------------------------------

    /**
     * Block-mutation path: record the change in {@link #concealManager}, recheck the block for every
     * player in the world and notify {@link #obfuscator}.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // MONITOR with ignoreCancelled runs only for breaks that went through, and the spot is
        // recorded as AIR because the block is being removed.
        try {
            concealManager.noteBlockChange(event.getBlock().getWorld(),
                    event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ(),
                    Material.AIR);
            // Every player in the world is rechecked for the block, not just nearby ones.
            for (Player viewer : event.getBlock().getWorld().getPlayers()) {
                concealManager.recheckBlock(viewer, event.getBlock().getLocation());
            }
            obfuscator.onBlockChanged(event.getBlock().getLocation());
        } catch (Exception ignored) {
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        try {
            // Unlike a break, a place records the block's current type from the event block.
            concealManager.noteBlockChange(event.getBlock().getWorld(),
                    event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ(),
                    event.getBlock().getType());
            for (Player viewer : event.getBlock().getWorld().getPlayers()) {
                concealManager.recheckBlock(viewer, event.getBlock().getLocation());
            }
            obfuscator.onBlockChanged(event.getBlock().getLocation());
        } catch (Exception ignored) {
        }
    }

    /**
     * No ignoreCancelled here, so cleanup runs for every quit.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        handleQuit(event.getPlayer());
    }

    // ------------------------------------------------------------------
    // Join / teleport / world-change
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        try {
            Player player = event.getPlayer();
            // Players who are no longer online, or who are in creative or spectator mode, get no
            // indexing or recheck at join.
            if (!player.isOnline()) return;
            if (player.getGameMode() == GameMode.CREATIVE
                    || player.getGameMode() == GameMode.SPECTATOR) return;
            // Join indexes more sections per run than the periodic sweep (48 vs 8) and uses a
            // fixed 50 ms deadline.
            concealManager.indexAround(player, 48, System.currentTimeMillis() + 50);
            // The recheck gets the full configured budget, separate from the 50 ms indexing
            // deadline.
            concealManager.recheckAround(player, Math.max(1, plugin.getParagonConfig().getMaxRayTraceBlocks()),
                    Math.max(1L, plugin.getParagonConfig().getMsPerRayTraceTick()));
        } catch (Exception ignored) {
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onTeleport(PlayerTeleportEvent event) {
        try {
            // The epoch is bumped before everything is revealed, the same order used on world
            // change.
            concealManager.bumpEpoch(event.getPlayer());
            concealManager.revealAll(event.getPlayer());
            // The data manager may not have a ParagonPlayer for this player.
            ParagonPlayer pp =
                    plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
            // Only teleport also triggers an immediate recheck sweep, and it does so through
            // RevealManager.
            if (pp != null) revealManager.processReveals(pp);
        } catch (Exception ignored) {
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        try {
            concealManager.bumpEpoch(event.getPlayer());
            concealManager.revealAll(event.getPlayer());
        } catch (Exception ignored) {
        }
    }

    // ------------------------------------------------------------------
    // Lifecycle / accessors
    // ------------------------------------------------------------------

    private void handleQuit(Player player) {
        // The UUID is captured first because pruning runs later on the pool, where only the id is
        // passed along.
        UUID id = player.getUniqueId();
        try {
            concealManager.revealAll(player);
        } catch (Exception ignored) {
        }
        // removePlayer looks the player up by UUID and calls revealAll again if the server still
        // returns them.
        revealManager.removePlayer(id);
        // Pruning runs on the worker pool, so a slow prune does not stall the quit event.
        threadPool.submit(() -> concealManager.pruneOffline(id));
    }

    public RevealManager getRevealManager() { return revealManager; }
    public ConcealManager getConcealManager() { return concealManager; }
    public AntiEsp getAntiEsp() { return antiEsp; }

    public void shutdown() {
        if (tickTask != null) {
            try {
                tickTask.cancel();
            } catch (Exception ignored) {
            }
            tickTask = null;
        }
        // shutdownNow drops queued prune tasks and interrupts running ones, so some offline
        // players may never be pruned.
        threadPool.shutdownNow();
    }
}
