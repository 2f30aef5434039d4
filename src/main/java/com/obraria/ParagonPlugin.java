/*
 * Bootstraps the anticheat on a Bukkit server and acts as the service locator for every other part
 * of the plugin. PacketEvents is built and loaded in onLoad, then initialised in onEnable, where
 * config, storage and managers are created in a fixed order before packet and Bukkit listeners,
 * commands and two repeating tasks are registered. A global timer keeps a capped TPS reading and a
 * low-TPS flag that other code can read through isLowTps and getCurrentTps, and a second timer
 * decays every tracked player's violations each second. Other classes reach the subsystems through
 * the static instance and the getters at the end.
 */
package com.obraria;

import com.obraria.alert.AlertManager;
import com.obraria.check.CheckManager;
import com.obraria.client.BrandListener;
import com.obraria.client.BukkitBrandListener;
import com.obraria.client.ClientDetector;
import com.obraria.client.TranslationProbe;
import com.obraria.commands.ParagonCommand;
import com.obraria.config.MessageConfig;
import com.obraria.config.ParagonConfig;
import com.obraria.data.StorageManager;
import com.obraria.detection.MovementProcessor;
import com.obraria.libs.pe.factory.spigot.SpigotPacketEventsBuilder;
import com.obraria.libs.pe2.PacketEvents;
import com.obraria.player.PingCompensator;
import com.obraria.player.PlayerDataManager;
import com.obraria.player.TransactionTracker;
import com.obraria.punishment.PunishmentManager;
import com.obraria.punishment.ViolationTracker;
import com.obraria.sus.SusCommand;
import com.obraria.sus.SusGui;
import com.obraria.util.SchedulerCompat;
import com.obraria.xray.RayTraceAntiXray;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for Paragon Anticheat.
 */
public class ParagonPlugin extends JavaPlugin {

    /**
     * Assigned only in onEnable, so getInstance() returns null during onLoad and before the plugin
     * is enabled; ParagonAPI dereferences it without a check.
     */
    private static ParagonPlugin instance;

    // ── Core subsystems ───────────────────────────────────────────────────────
    private ParagonConfig    paragonConfig;
    private MessageConfig    messageConfig;
    private PlayerDataManager playerDataManager;
    private CheckManager     checkManager;
    private AlertManager     alertManager;
    private PunishmentManager punishmentManager;
    private ViolationTracker violationTracker;
    private ClientDetector    clientDetector;
    private TranslationProbe  translationProbe;
    private RayTraceAntiXray  antiXray;
    private StorageManager    storageManager;

    // ── Server state ──────────────────────────────────────────────────────────
    private final AtomicBoolean lowTps = new AtomicBoolean(false);
    /**
     * Written by the TPS timer task and read from other threads, hence volatile; never above 20.0
     * because the reading is capped.
     */
    private volatile double currentTps = 20.0;
    /**
     * Start of the 60-second grace window in which the TPS monitor reports a steady 20.
     */
    private long enableTime;

    private TransactionTracker transactionTracker;

    private MovementProcessor  movementProcessor;

    /** Punishment preview GUI. */
    private SusGui susGui;

    // ── Plugin lifecycle ──────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        // The PacketEvents API has to be built and loaded here in onLoad, since onEnable calls
        // init() and later getEventManager() on this same instance.
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
        // Packets are re-encoded by default and the library's update check is turned off.
        PacketEvents.getAPI().getSettings().reEncodeByDefault(true).checkForUpdates(false);
        PacketEvents.getAPI().load();
    }

    @Override
    public void onEnable() {
        // Set before any subsystem is built, so getInstance() returns this plugin from here on.
        instance     = this;
        enableTime   = System.currentTimeMillis();

        printBanner();

        // Start PacketEvents
        PacketEvents.getAPI().init();

        // Config
        saveDefaultConfig();
        // Built after saveDefaultConfig() so that a config file exists on disk when the config
        // wrappers read it.
        paragonConfig   = new ParagonConfig(this);
        messageConfig   = new MessageConfig(this);

        // Storage
        storageManager = new StorageManager(this);

        // Ping compensator
        pingCompensator    = new PingCompensator(paragonConfig);

        // Core managers
        violationTracker   = new ViolationTracker(this);
        // Each manager is given the plugin and can reach subsystems created above it through the
        // getters; any field assigned further down is still null while these constructors run.
        punishmentManager  = new PunishmentManager(this);
        alertManager       = new AlertManager(this);
        playerDataManager  = new PlayerDataManager(this);
        clientDetector     = new ClientDetector(this);
        translationProbe   = new TranslationProbe(this);

        // Check manager
        checkManager       = new CheckManager(this);

        // Created after the check manager, and registered as packet listeners just below.
        movementProcessor   = new MovementProcessor(this);
        transactionTracker  = new TransactionTracker(this);

        // Register PacketEvents listeners
        PacketEvents.getAPI().getEventManager().registerListener(movementProcessor);
        // Packet listeners run in the order they are registered only if the library dispatches
        // that way; each instance is the same object returned by the matching getter.
        PacketEvents.getAPI().getEventManager().registerListener(transactionTracker);
        PacketEvents.getAPI().getEventManager().registerListener(new BrandListener(this));
        PacketEvents.getAPI().getEventManager().registerListener(translationProbe);

        // Register Bukkit listeners
        Bukkit.getPluginManager().registerEvents(playerDataManager, this);
        // The check manager also handles Bukkit events, alongside the player data manager.
        Bukkit.getPluginManager().registerEvents(checkManager, this);

        // Register plugin messaging channel for brand (Bukkit fallback)
        try {
            // A failure here is only logged, so enabling carries on without the Bukkit brand
            // fallback.
            getServer().getMessenger().registerIncomingPluginChannel(
                    this, "minecraft:brand", new BukkitBrandListener(this));
        } catch (Exception e) {
            getLogger().warning("Could not register minecraft:brand channel: " + e.getMessage());
        }

        // Punishment preview GUI — created before the /sus command that uses it.
        susGui = new SusGui(this);
        // The GUI must exist before SusCommand is constructed, because the command is handed this
        // instance.
        Bukkit.getPluginManager().registerEvents(susGui, this);

        // Anti-Xray
        if (paragonConfig.isAntiXrayEnabled()) {
            // Created only when the config enables it; otherwise the field stays null,
            // getAntiXray() returns null and onDisable skips its shutdown.
            antiXray = new RayTraceAntiXray(this);
            PacketEvents.getAPI().getEventManager().registerListener(antiXray);
            Bukkit.getPluginManager().registerEvents(antiXray, this);
            getLogger().info("Anti-Xray enabled in " + paragonConfig.getAntiXrayEngineMode() +
                    " mode. For full protection also enable Paper Anti-Xray engine-mode 1 (see https://docs.papermc.io/paper/anti-xray/).");
        }

        // Register commands
        getCommand("paragon").setExecutor(new ParagonCommand(this));
        // A second ParagonCommand instance serves tab completion, separate from the executor set
        // on the line above.
        getCommand("paragon").setTabCompleter(new ParagonCommand(this));

        // /sus opens the punishment preview GUI.
        SusCommand sus = new SusCommand(this, susGui);
        // getCommand returns null when the command is not declared in plugin.yml; the resulting
        // exception is caught and logged so enabling continues.
        try {
            getCommand("sus").setExecutor(sus);
            getCommand("sus").setTabCompleter(sus);
        } catch (Exception e) {
            getLogger().warning("Could not register /sus command: " + e.getMessage());
        }

        // TPS monitor task (every 20 ticks = 1s)
        startTpsMonitor();

        // Auto-decay violation levels every 20 ticks
        startViolationDecay();

        // Report optional library availability
        boolean hasGeyser   = Bukkit.getPluginManager().getPlugin("Geyser-Spigot") != null;
        // Presence of these plugins is looked up by name and used only in the startup log below.
        boolean hasFloodgate = Bukkit.getPluginManager().getPlugin("floodgate") != null;

        // The check count reported is whatever the CheckManager holds after construction.
        getLogger().info("Loaded " + checkManager.getCheckCount() + " checks.");
        getLogger().info("Geyser: " + (hasGeyser ? "detected" : "not found") +
                " | Floodgate: " + (hasFloodgate ? "detected" : "not found"));
        getLogger().info("Paragon Anticheat v" + getDescription().getVersion() + " enabled (Paper 1.21.11).");
    }

    @Override
    public void onDisable() {
        // PacketEvents is terminated before anti-xray and storage are shut down.
        PacketEvents.getAPI().terminate();
        if (antiXray != null) {
            try { antiXray.shutdown(); } catch (Exception ignored) {}
        }
        // Null-checked because onDisable can run after an onEnable that failed before storage was
        // created.
        if (storageManager != null) storageManager.shutdown();
        getLogger().info("Paragon Anticheat disabled.");
    }

    // ── Startup banner ────────────────────────────────────────────────────────

    private void printBanner() {
        getLogger().info("  ____                                       ");
        getLogger().info(" |  _ \\ __ _ _ __ __ _  __ _  ___  _ __     ");
        getLogger().info(" | |_) / _` | '__/ _` |/ _` |/ _ \\| '_ \\   ");
        getLogger().info(" |  __/ (_| | | | (_| | (_| | (_) | | | |   ");
        getLogger().info(" |_|   \\__,_|_|  \\__,_|\\__, |\\___/|_| |_|  ");
        getLogger().info("                       |___/  Anticheat v2  ");
    }

    // ── TPS tracking ──────────────────────────────────────────────────────────

    private void startTpsMonitor() {
        // Runs globally every 20 ticks after a 100-tick initial delay; while fewer than 60,000 ms
        // have passed since enable, the reading is forced to 20.0 and lowTps to false.
        SchedulerCompat.runTimerGlobal(this, () -> {
            // For the first 60 seconds after enable, TPS is treated as a stable 20.
            if (System.currentTimeMillis() - enableTime < 60_000L) {
                currentTps = 20.0;
                lowTps.set(false);
                return;
            }
            try {
                double[] tps = Bukkit.getTPS();
                // Only the first value of the array is used, and it is capped at 20, so a reading
                // of 20.03 becomes 20.0; any exception resets the value to 20.0.
                currentTps = Math.min(20.0, tps[0]);
            } catch (Exception ignored) { currentTps = 20.0; }

            // For example, a reading of 14.2 sets lowTps and logs the warning once; later readings
            // under 15 log nothing until a reading of 15 or more clears the flag, after which the
            // next drop warns again.
            if (currentTps < 15.0) {
                // Warn once when TPS first drops below threshold
                if (!lowTps.getAndSet(true)) {
                    getLogger().warning("Server TPS below 15 (" +
                            String.format("%.1f", currentTps) +
                            ") - movement checks relaxed.");
                }
            } else {
                // Clearing the flag here re-arms the one-time warning above.
                lowTps.getAndSet(false);
                // No "resolved" message - server stays quiet when TPS recovers.
            }
        }, 100L, 20L);
    }

    private void startViolationDecay() {
        // Every second, starting one second after enable, each tracked player is passed to the
        // violation tracker's decay method.
        SchedulerCompat.runTimerGlobal(this, () -> {
            playerDataManager.getAllPlayers()
                    .forEach(violationTracker::decayViolations);
        }, 20L, 20L);
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public static ParagonPlugin getInstance()            { return instance; }
    public ParagonConfig        getParagonConfig()        { return paragonConfig; }
    public MessageConfig        getMessageConfig()        { return messageConfig; }
    public PlayerDataManager    getPlayerDataManager()    { return playerDataManager; }
    public CheckManager         getCheckManager()         { return checkManager; }
    public AlertManager         getAlertManager()         { return alertManager; }
    public PunishmentManager    getPunishmentManager()    { return punishmentManager; }
    public ViolationTracker     getViolationTracker()     { return violationTracker; }
    public ClientDetector       getClientDetector()       { return clientDetector; }
    public TranslationProbe     getTranslationProbe()     { return translationProbe; }
    public RayTraceAntiXray     getAntiXray()             { return antiXray; }
    public StorageManager       getStorageManager()       { return storageManager; }
    /**
     * The backing field is declared further down among the accessors; it is assigned in onEnable
     * before the managers are built.
     */
    public PingCompensator getPingCompensator()        { return pingCompensator; }
    public TransactionTracker  getTransactionTracker()  { return transactionTracker; }
    public MovementProcessor   getMovementProcessor()   { return movementProcessor; }

    /** Punishment preview GUI used by /sus. */
    public SusGui getSusGui() { return susGui; }

    /** Ping compensator. */
    private PingCompensator pingCompensator;
    /**
     * Reflects the last timer run and stays false during the startup grace window.
     */
    public boolean  isLowTps()     { return lowTps.get(); }
    public double   getCurrentTps(){ return currentTps; }
}
