/*
 * Exposes the plugin's YAML settings as typed getters for movement, combat, punishment, anti-xray,
 * GUI and client-detection code. Every getter goes through cfg(), which asks the plugin for its
 * current configuration on each call, so this object holds no setting values and a reload shows up
 * at the very next call. The constructor and reload() both attach the bundled config.yml as the
 * defaults layer before the getters are used. Each getter passes its own fallback for a missing
 * key, and several list getters drop unparseable material names or replace an empty list with
 * built-in entries.
 */
package com.obraria.config;

import com.obraria.ParagonPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Wrapper kolem config.yml s pohodlnými accessory. Reload bezpečný. */
public class ParagonConfig {

    /**
     * Only state kept here; all settings are read live from this plugin's configuration, so the
     * plugin must be non-null when the constructor runs.
     */
    private final ParagonPlugin plugin;

    /**
     * Attaches the bundled defaults at construction, so getters called right afterwards already
     * see them.
     */
    public ParagonConfig(ParagonPlugin plugin) {
        this.plugin = plugin;
        mergeDefaults();
    }

    /**
     * reloadConfig swaps in a freshly read configuration object. mergeDefaults runs after it so
     * the bundled defaults sit on that new object, not the discarded one.
     */
    public void reload() {
        plugin.reloadConfig();
        mergeDefaults();
    }

    private void mergeDefaults() {
        // Default hodnoty jen pokud chybí — uživatelské overrides přežijí.
        try (InputStream in = plugin.getResource("config.yml")) {
            // getResource yields null when the jar carries no config.yml; defaults are then
            // skipped and every getter falls back to its hard-coded value. An IOException from
            // closing the stream is swallowed, so a reload never fails here.
            if (in != null) {
                plugin.getConfig().setDefaults(
                        YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException ignored) { }
    }

    /**
     * Deliberately not cached in a field: after reload() the plugin hands back a new
     * configuration, and a stored reference would keep serving the old values.
     */
    private FileConfiguration cfg() { return plugin.getConfig(); }

    // ===== Plugin =====
    public boolean isDebug() { return cfg().getBoolean("plugin.debug", false); }
    /**
     * Returns the empty string when the key is missing; getDiscordDisplay turns that case into a
     * visible prompt.
     */
    public String getDiscordLink() { return cfg().getString("plugin.discord-link", ""); }

    /** Odkaz na Discord — buď URL z configu,
     *  nebo výzva k nastavení, dokud nebude doplněn. */
    public String getDiscordDisplay() {
        String link = getDiscordLink();
        // Blank or whitespace-only values count as unset, so "   " gives the prompt text; a set
        // value is trimmed, so "  abc  " becomes "abc".
        if (link == null || link.trim().isEmpty()) return "Set DiscordLink from config!";
        return link.trim();
    }

    /**
     * Alert channel and sound type come back as raw strings; this class does not check that they
     * name a real channel or sound.
     */
    public boolean isDatabaseLogging() { return cfg().getBoolean("plugin.database-logging", true); }
    public boolean isBroadcastAlerts() { return cfg().getBoolean("plugin.broadcast-alerts", true); }
    public String getAlertChannel() { return cfg().getString("plugin.alert-channel", "CHAT"); }
    public boolean isAlertSound() { return cfg().getBoolean("plugin.alert-sound", true); }
    public String getAlertSoundType() { return cfg().getString("plugin.alert-sound-type", "BLOCK_NOTE_BLOCK_PLING"); }

    // ===== Lag =====
    public int getMaxPingMovement() { return cfg().getInt("lag-compensation.max-ping-for-movement", -1); }
    public int getMaxPingCombat() { return cfg().getInt("lag-compensation.max-ping-for-combat", -1); }
    /**
     * Number of ticks of past positions to keep, 20 by default.
     */
    public int getPositionHistoryTicks() { return cfg().getInt("lag-compensation.position-history-ticks", 20); }
    // Shovívavost při vysokém pingu
    public double getHighPingLeniencyMultiplier() { return cfg().getDouble("lag-compensation.high-ping-leniency-multiplier", 1.5); }
    /**
     * Ping threshold, 150 ms by default, paired with the leniency multiplier above (1.5 by
     * default).
     */
    public int getHighPingThreshold() { return cfg().getInt("lag-compensation.high-ping-threshold", 150); }
    /**
     * Check names listed under bedrock-exempt-checks; a missing key gives an empty list rather
     * than null.
     */
    public List<String> getBedrockExemptChecks() { return cfg().getStringList("lag-compensation.bedrock-exempt-checks"); }

    // ===== Punishments =====
    public String getBanCommand() { return cfg().getString("punishments.ban-command", "ban %player% Paragon: %check%"); }
    /**
     * The %player%, %check% and %kickmessage% placeholders in these templates are left as written;
     * replacing them is up to the caller.
     */
    public String getKickCommand() { return cfg().getString("punishments.kick-command", "kick %player% %kickmessage%"); }
    /**
     * Milliseconds, so the default 30000 is 30 seconds between punishments.
     */
    public long getPunishmentCooldownMs() { return cfg().getLong("punishments.cooldown-ms", 30000L); }
    public boolean isPunishmentsEnabled() { return cfg().getBoolean("punishments.enabled", true); }
    /**
     * Seconds after joining, 20 by default.
     */
    public int getJoinImmunitySeconds() { return cfg().getInt("punishments.join-immunity-seconds", 20); }

    // ===== Per-check =====
    public boolean isCheckAlertsOnly(String check) {
        // Per-check keys are built by concatenation, so check "speed" reads
        // "checks.speed.alerts-only"; a name containing a dot would land in a nested section
        // instead.
        return cfg().getBoolean("checks." + check + ".alerts-only", false);
    }
    /** Zda má check zrušit útok při flagu. */
    public boolean isCancelHit(String check) {
        return cfg().getBoolean("checks." + check + ".cancel-hit", false);
    }

    // Setback.
    public boolean isSetbackEnabled()                   { return cfg().getBoolean("setback.enabled", true); }
    /**
     * Distance in blocks, 16.0 by default.
     */
    public double  getSetbackMaxDistance()               { return cfg().getDouble("setback.max-distance", 16.0); }
    // Per-check setback override.
    public boolean isCheckSetbackEnabled(String check)   { return cfg().getBoolean("checks." + check + ".setback", true); }

    // Attribute swap mitigace.
    public boolean isAttributeSwapFixEnabled()           { return cfg().getBoolean("mitigations.attribute-swap-fix.enabled", true); }
    /**
     * Window in milliseconds, 50 by default.
     */
    public long    getAttributeSwapWindowMs()            { return cfg().getLong("mitigations.attribute-swap-fix.swap-window-ms", 50L); }

    // Mód mitigace attribute swapu (default "SMART"); pro SMART se používá minimální VL níže.
    public String  getAttributeSwapMode()                { return cfg().getString("mitigations.attribute-swap-fix.mode", "SMART"); }
    /**
     * Minimum VL for SMART mode, 1 by default.
     */
    public int     getAttributeSwapSmartMinVl()          { return cfg().getInt("mitigations.attribute-swap-fix.smart-min-vl", 1); }
    /**
     * Read from the plugin section although it sits among the mitigation getters.
     */
    public boolean isAlertOnMitigation()                 { return cfg().getBoolean("plugin.alert-on-mitigation", true); }

    public boolean isCheckEnabled(String check) {
        // Defaults to true, so a check with no section under "checks" counts as enabled.
        return cfg().getBoolean("checks." + check + ".enabled", true);
    }
    /**
     * With the defaults a check reaches kick-vl at 20, below ban-vl at 40, and decays by 1 per
     * step.
     */
    public int getKickVl(String check) { return cfg().getInt("checks." + check + ".kick-vl", 20); }
    public int getBanVl(String check) { return cfg().getInt("checks." + check + ".ban-vl", 40); }
    public int getVlDecay(String check) { return cfg().getInt("checks." + check + ".vl-decay", 1); }
    /** Jak dlouho (v tikách) po obdržení velocity (knockback/explosion) se Flight check v air
     *  polevuje a nebere tu vzduch za fly. */
    public int getVelocityLeniencyTicks() { return cfg().getInt("checks.flight.velocity-leniency-ticks", 12); }

    // Per-check thresholdy (matematické meze)
    public double getMaxSpeedMultiplier()       { return cfg().getDouble("checks.speed.max-speed-multiplier", 1.15); }
    public double getMaxStepHeight()            { return cfg().getDouble("checks.step.max-step-height", 0.63); }
    public double getMaxTimerRate()             { return cfg().getDouble("checks.timer.max-timer-rate", 1.10); }
    public double getMinVelocityAcceptance()    { return cfg().getDouble("checks.velocity.min-velocity-acceptance", 0.65); }
    public double getMaxYawChange()             { return cfg().getDouble("checks.rotation.max-yaw-change", 360.0); }
    /**
     * Grid step for rotation GCD matching, 0.003 by default; only consulted when the gcd-check
     * flag below is on.
     */
    public double getGcdSensitivity()           { return cfg().getDouble("checks.rotation.gcd-sensitivity", 0.003); }
    /** GCD detekce sensitivity (hledá, zda rotace sedí na mřížkový krok sens).
     *  Default false. */
    public boolean isRotationGcdEnabled()       { return cfg().getBoolean("checks.rotation.gcd-check", false); }
    /**
     * Separate switch from the rotation one, so GCD matching can be on for one check and off for
     * the other.
     */
    public boolean isAimAssistGcdEnabled()      { return cfg().getBoolean("checks.aimassist.gcd-check", false); }
    /**
     * Base reach in blocks, 3.1 by default; the per-50 ms leniency below is stored separately.
     */
    public double getMaxReach()                 { return cfg().getDouble("checks.reach.max-reach", 3.1); }
    /** Kolik reach navíc je tolerované za každých 50 ms pingu. */
    public double getPingReachLeniency()        { return cfg().getDouble("checks.reach.ping-reach-leniency-per-50ms", 0.10); }
    /**
     * Clicks per second cap of 22, minimum variance 0.25 and a 40-sample window by default.
     */
    public int    getMaxCps()                   { return cfg().getInt("checks.autoclicker.max-cps", 22); }
    public double getMinCpsVariance()           { return cfg().getDouble("checks.autoclicker.min-cps-variance", 0.25); }
    public int    getSampleWindow()             { return cfg().getInt("checks.autoclicker.sample-window", 40); }
    /**
     * Attack angle in degrees, 80.0 by default.
     */
    public double getMaxAttackAngle()           { return cfg().getDouble("checks.killaura.max-attack-angle", 80.0); }
    public boolean isMultiTargetDetection()     { return cfg().getBoolean("checks.killaura.multi-target-detection", true); }
    public int    getGcdMinSamples()            { return cfg().getInt("checks.aimassist.gcd-min-samples", 20); }
    /** Maximální povolené rozšíření bounding boxu (Hitbox). */
    public double getMaxHitboxExpansion()       { return cfg().getDouble("checks.hitbox.max-hitbox-expansion", 0.1); }
    /** Odstup mezi off-hand swapem a hit damage pod kterým to bereme za AutoTotem. */
    public long   getMinSwapTimeMs()            { return cfg().getLong("checks.autototem.min-swap-time-ms", 80); }
    /** Sledovací okno po offhand-swapu (v tiky), ve kterém očekáváme navazující hit klienta. */
    public int    getMonitorWindowTicks()       { return cfg().getInt("checks.autototem.monitor-window-ticks", 5); }
    /** Zorný kužel za hráčem (deg) — attack mimo něj je KillAura. */
    public double getMaxBehindAngle()           { return cfg().getDouble("checks.angle.max-behind-angle", 90.0); }
    /** Minimální lidský čas mezi dvěma bloky při scaffoldu (ms). */
    public long   getMinPlaceDelayMs()          { return cfg().getLong("checks.scaffold.min-place-delay-ms", 55); }
    /** Scaffold — toggle pod-checků kvůli konfigurovatelnosti. */
    public boolean isScaffoldRotationCheck()    { return cfg().getBoolean("checks.scaffold.rotation-check", true); }
    /**
     * Each scaffold sub-check has its own switch, all on by default.
     */
    public boolean isScaffoldSightCheck()       { return cfg().getBoolean("checks.scaffold.sight-check", true); }
    public boolean isScaffoldPatternCheck()     { return cfg().getBoolean("checks.scaffold.pattern-check", true); }
    /** Maximální lidsky dosažitelná rychlost pokládání bloků/sek (FastPlace). */
    public int    getMaxPlacesPerSecond()       { return cfg().getInt("checks.fastplace.max-places-per-second", 14); }
    // Inventory — mechanický klik-CPS v GUI.
    public double getMaxInventoryCps()          { return cfg().getDouble("checks.inventory.max-cps", 18.0); }
    /** Multiplier očekávaného času rozbití bloku. FastBreak. */
    public double getBreakTimeMultiplier()      { return cfg().getDouble("checks.fastbreak.break-time-multiplier", 0.7); }
    // Nuker — počet lomů bloků za sekundu, nad kterým je to podezřelé (20 = 1 blok za tik).
    public int     getNukerMaxBreaks()              { return cfg().getInt("checks.nuker.max-breaks-per-second", 22); }
    /** Zrušit lom nad povolený dosah checku Nuker (mitigace)? */
    public boolean isNukerMitigate()                { return cfg().getBoolean("checks.nuker.mitigate", true); }
    /** Maximální povolený dosah lomu bloku (v blocích). */
    public double  getNukerBreakReach()             { return cfg().getDouble("checks.nuker.break-reach", 5.5); }

    // ===== Punishments extras =====
    /** Příkaz pro odbanění při zrušení punishmentu. */
    public String  getUnbanCommand()             { return cfg().getString("punishments.unban-command", "unban %player%"); }
    /** Počet kicků, po kterých hráče zabanuje systém. */
    public int     getMaxKicksBeforeBan()        { return cfg().getInt("punishments.max-kicks-before-ban", 3); }
    /** Automaticky odtaguje CombatLog, když ho cheat check nakope nebo zabanuje. */
    public boolean isCombatLogUntag()            { return cfg().getBoolean("punishments.combatlog-untag", true); }

    // ===== XRay heuristika =====
    /** Minimální počet vykopaných valuables, od kterého XRay heuristika hodnotí. */
    public int    getXrayMinValuables()    { return cfg().getInt("checks.xray.min-valuables", 6); }
    /** Minut zpět, ze kterých XRay heuristika sbírá metriku rodiny. */
    public long   getXrayWindowMinutes()   { return cfg().getLong("checks.xray.window-minutes", 20L); }
    /** Maximální poměr vykopaného kamene na jeden valuable. */
    public double getXrayMaxStonePerValuable() { return cfg().getDouble("checks.xray.max-stone-per-valuable", 40.0); }
    /** Před cílem musí být alespoň tolik dalších valuables téže rodiny (CaveFinder pace). */
    public int    getXrayPaceCount()       { return cfg().getInt("checks.xray.pace-count", 4); }
    /** Maximální prodleva (s) mezi pace valuables — větší gap znamená jiné vchody. */
    public long   getXrayPaceMaxGapSeconds() { return cfg().getLong("checks.xray.pace-max-gap-seconds", 45L); }

    // ===== Anti-Xray =====
    public boolean             isAntiXrayEnabled()      { return cfg().getBoolean("anti-xray.enabled", true); }
    /** Režim enginu anti-xray (default RAYTRACE). */
    public String              getAntiXrayEngineMode()  { return cfg().getString("anti-xray.engine-mode", "RAYTRACE"); }
    /**
     * Names must match Material constants exactly: "DIAMOND_ORE" parses, while "diamond_ore" or an
     * unknown name makes valueOf throw, becomes null and is filtered out; a missing key gives an
     * empty list.
     */
    public List<org.bukkit.Material> getHiddenBlocks() {
        return cfg().getStringList("anti-xray.hidden-blocks").stream()
                .map(s -> { try { return org.bukkit.Material.valueOf(s); } catch (Exception e) { return null; } })
                .filter(m -> m != null).collect(java.util.stream.Collectors.toList());
    }
    /**
     * A name that is not a Material constant falls back to STONE instead of throwing.
     */
    public org.bukkit.Material getReplacementBlock()    { try { return org.bukkit.Material.valueOf(cfg().getString("anti-xray.replacement-block", "STONE")); } catch (Exception e) { return org.bukkit.Material.STONE; } }
    /**
     * Integer reading of the same key that getRayTraceDistance falls back to.
     */
    public int                 getRaytraceDistance()    { return cfg().getInt("anti-xray.raytrace-distance", 8); }
    public int                 getRaytraceRays()        { return cfg().getInt("anti-xray.raytrace-rays", 128); }
    public int                 getReprocessDistance()   { return cfg().getInt("anti-xray.reprocess-distance", 4); }
    public boolean             isObfuscateCaves()       { return cfg().getBoolean("anti-xray.obfuscate-caves", true); }
    public int                 getUpdateTicks()         { return cfg().getInt("anti-xray.update-ticks", 5); }
    /**
     * Thread count for ray tracing, 2 by default.
     */
    public int                 getRayTraceThreads()     { return cfg().getInt("anti-xray.ray-trace-threads", 2); }
    public long                getMsPerRayTraceTick()   { return cfg().getLong("anti-xray.ms-per-ray-trace-tick", 25); }
    public double              getRayTraceDistance()    {
        // Pokud nový klíč ray-trace-distance není nastaven, použije se starý raytrace-distance.
        if (cfg().isSet("anti-xray.ray-trace-distance")) {
            // The 32.0 here is returned only when the key is present but cannot be read as a
            // number.
            return cfg().getDouble("anti-xray.ray-trace-distance", 32.0);
        }
        // Old key read as a double, so an old setting of 8 yields 8.0.
        return cfg().getDouble("anti-xray.raytrace-distance", 8.0);
    }
    public boolean             isRayTraceThirdPerson()  { return cfg().getBoolean("anti-xray.ray-trace-third-person", false); }
    /** Znovu skrývat odkryté bloky za `anti-xray.rehide-distance`. */
    public boolean             isRehideBlocks()         { return cfg().getBoolean("anti-xray.rehide-blocks", true); }
    /**
     * Rehide distance in blocks, 48.0 by default.
     */
    public double              getRehideDistance()      { return cfg().getDouble("anti-xray.rehide-distance", 48.0); }
    /** Strop počtu ray-trace bloků na jeden chunk. */
    public int                 getMaxRayTraceBlocks()   {
        // Both branches give 64 when nothing usable is set; the key's value replaces it only when
        // present.
        if (cfg().isSet("anti-xray.max-ray-trace-block-count-per-chunk")) {
            return cfg().getInt("anti-xray.max-ray-trace-block-count-per-chunk", 64);
        }
        return 64;
    }
    /** Bloky zpracovávané ray-tracem. */
    public List<org.bukkit.Material> getRayTraceBlocks() {
        // Parsed the same way as getHiddenBlocks: exact constant names only, and invalid entries
        // are dropped.
        return cfg().getStringList("anti-xray.ray-trace-blocks").stream()
                .map(s -> { try { return org.bukkit.Material.valueOf(s); } catch (Exception e) { return null; } })
                .filter(m -> m != null).collect(java.util.stream.Collectors.toList());
    }
    public boolean             isHideBlockEntities()    { return cfg().getBoolean("anti-xray.hide-block-entities", false); }

    // ===== Anti-ESP/XRay audit =====
    public boolean isAntiEspEnabled() { return cfg().getBoolean("anti-esp.enabled", true); }
    public List<org.bukkit.Material> getAuditValuables() {
        List<String> raw = cfg().getStringList("anti-esp.audit-valuables");
        // The seven ores are used only when the list is empty or missing; a list whose names are
        // all invalid yields an empty result, not these defaults.
        if (raw.isEmpty()) return List.of(org.bukkit.Material.DIAMOND_ORE,
                org.bukkit.Material.DEEPSLATE_DIAMOND_ORE, org.bukkit.Material.EMERALD_ORE,
                org.bukkit.Material.DEEPSLATE_EMERALD_ORE, org.bukkit.Material.ANCIENT_DEBRIS,
                org.bukkit.Material.GOLD_ORE, org.bukkit.Material.DEEPSLATE_GOLD_ORE);
        return raw.stream().map(s -> { try { return org.bukkit.Material.valueOf(s); } catch (Exception e) { return null; } })
                .filter(m -> m != null).collect(java.util.stream.Collectors.toList());
    }
    /**
     * Audit thresholds: 8 valuables, a 30-minute window and 64.0 stone per valuable by default.
     */
    public int    getAuditMinValuables()     { return cfg().getInt("anti-esp.audit-min-valuables", 8); }
    public long   getAuditWindowMinutes()    { return cfg().getLong("anti-esp.audit-window-minutes", 30); }
    public double getAuditMaxStonePerValuable() { return cfg().getDouble("anti-esp.audit-max-stone-per-valuable", 64.0); }

    // ===== /gui (SusGui) =====
    public long    getSusHistoryMinutes()        { return cfg().getLong("sus-gui.history-minutes", 10); }
    /**
     * Title template with {prefix}, %player%, %page% and %pages% placeholders and & color codes,
     * filled in by the caller.
     */
    public String  getSusTitle()                 { return cfg().getString("sus-gui.title", "{prefix} &8| &f%player% &8(&7%page%&8/&7%pages%&8)"); }
    /**
     * Materials are returned as names, not parsed Materials, so an invalid name reaches the caller
     * unchanged.
     */
    public String  getSusFillerMaterial()        { return cfg().getString("sus-gui.filler-material", "GRAY_STAINED_GLASS_PANE"); }

    public String  getSusPrevMaterial()          { return cfg().getString("sus-gui.prev.material", "ARROW"); }
    public String  getSusPrevName()              { return cfg().getString("sus-gui.prev.name", "&e← Previous page"); }
    public String  getSusNextMaterial()          { return cfg().getString("sus-gui.next.material", "ARROW"); }
    public String  getSusNextName()              { return cfg().getString("sus-gui.next.name", "&eNext page →"); }
    public String  getSusCloseMaterial()         { return cfg().getString("sus-gui.close.material", "BARRIER"); }
    public String  getSusCloseName()             { return cfg().getString("sus-gui.close.name", "&cClose"); }
    public String  getSusClientMaterial()        { return cfg().getString("sus-gui.client.material", "BOOK"); }
    public String  getSusClientName()            { return cfg().getString("sus-gui.client.name", "&bClient & suspected modules"); }

    public String           getSusSummaryName()  { return cfg().getString("sus-gui.summary.name", "&f%player%"); }
    public List<String>     getSusSummaryLore()  {
        List<String> lore = cfg().getStringList("sus-gui.summary.lore");
        // An empty or missing lore list gives these four built-in lines; the built-in list is
        // immutable, so callers must not add to it.
        return lore.isEmpty() ? List.of(
                " &8│ &7Ping &8» &f%ping%ms",
                " &8│ &7Total VL &8» &f%violations%",
                " &8│ &7Flags shown &8» &f%flags%",
                " &8│ &7Session &8» &f%playtime%") : lore;
    }
    /**
     * The %minutes% placeholder is left for the caller to fill.
     */
    public String  getSusEmptyName()             { return cfg().getString("sus-gui.empty.name", "&aClean record"); }
    public String  getSusEmptyLore()             { return cfg().getString("sus-gui.empty.lore", "&7No flags in the last %minutes%m."); }
    public String  getSusFlagName()              { return cfg().getString("sus-gui.flag.name", "&b%display% &8(&7%check%&8)"); }
    public List<String>     getSusFlagLore()     {
        List<String> lore = cfg().getStringList("sus-gui.flag.lore");
        // Same empty-list rule as the summary lore, with per-flag placeholders such as %vl% and
        // %ago%.
        return lore.isEmpty() ? List.of(
                " &8│ &7Category &8» &f%category%",
                " &8│ &7Info &8» &f%info%",
                " &8│ &7Weight &8» &f+%vl% VL &8(&7%mitigated%&8)",
                " &8│ &7Ping &8» &f%ping%ms &8│ &7When &8» &f%ago%") : lore;
    }
    /** Materiál ikony pro danou CATEGORY (COMBAT/MOVEMENT/WORLD, jinak PAPER). Lze přepsat v configu. */
    public String  getSusCategoryMaterial(String category) {
        // A configured entry wins; otherwise the switch maps known categories, so "WORLD" gives
        // "DIAMOND_PICKAXE" and an unlisted category such as "CHAT" gives "PAPER".
        String configured = cfg().getString("sus-gui.category-materials." + category, null);
        if (configured != null) return configured;
        switch (category) {
            case "COMBAT":   return "IRON_SWORD";
            case "MOVEMENT": return "LEATHER_BOOTS";
            case "WORLD":    return "DIAMOND_PICKAXE";
            default:         return "PAPER";
        }
    }

    // ===== Client Detection =====
    public boolean isClientDetectionEnabled()    { return cfg().getBoolean("client-detection.enabled", true); }
    public boolean isAnnounceToStaff()           { return cfg().getBoolean("client-detection.announce-to-staff", true); }
    public boolean isAnnounceUnknown()           { return cfg().getBoolean("client-detection.announce-unknown", false); }
    public boolean isAnnounceModdedLoaders()     { return cfg().getBoolean("client-detection.announce-modded-loaders", true); }
    /**
     * Blocked client names as written in the list; an empty list if the key is missing.
     */
    public List<String> getBlockedClients()      { return cfg().getStringList("client-detection.blocked-clients"); }
    /**
     * Prefix string, "." by default, returned without trimming or validation.
     */
    public String  getBedrockDotPrefix()         { return cfg().getString("client-detection.bedrock-dot-prefix", "."); }

    // ===== Translation probe (detekce Meteor / Wurst / LiquidBounce ...) =====
    public boolean isTranslationProbeEnabled()   { return cfg().getBoolean("translation-probe.enabled", true); }
    public boolean isProbeOnJoin()               { return cfg().getBoolean("translation-probe.probe-on-join", false); }
    /**
     * Timeout in seconds, 60 by default.
     */
    public long    getProbeTimeoutSeconds()      { return cfg().getLong("translation-probe.timeout-seconds", 60); }
    public List<String> getProbeKeys() {
        // Vraci seznam jmen klientu co maji definovany probe-keys (klic -> reseny text).
        if (cfg().getConfigurationSection("translation-probe.keys") == null) {
            // Used only when the keys section is missing; these names come from this fixed list,
            // not from the configuration.
            return List.of("Meteor Client", "Wurst Client", "LiquidBounce", "Freecam");
        }
        // Top-level names only, copied into a new ArrayList; the value for each name is read
        // through getProbeKey.
        return new ArrayList<>(cfg().getConfigurationSection("translation-probe.keys").getKeys(false));
    }
    public String getProbeKey(String name) {
        // Returns the empty-string fallback when the name has no entry under
        // translation-probe.keys.
        return cfg().getString("translation-probe.keys." + name, "");
    }
    public List<String> getKnownBrandAliases(String brand) {
        // Aliases listed under one brand; an empty list if that brand has none.
        return cfg().getStringList("client-detection.known-brands." + brand);
    }
    public Set<String>       getKnownBrandKeys()  {
        // A missing section gives an immutable empty set; otherwise the top-level brand names,
        // whose aliases come from getKnownBrandAliases.
        if (cfg().getConfigurationSection("client-detection.known-brands") == null) return java.util.Collections.emptySet();
        return cfg().getConfigurationSection("client-detection.known-brands").getKeys(false);
    }
}
