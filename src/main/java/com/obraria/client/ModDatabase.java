/*
 * Keeps an ordered list of keyword entries, each tagged CHEAT, DUAL_USE or LEGIT, filled once at
 * class load through three small adders. match lowercases the given text and returns the first
 * entry whose keyword occurs in it as a substring. matchAll runs match over each named sample and
 * groups the sample names under the entry each one hit. Entries are appended only from the static
 * block, so every lookup walks the same fixed order, and that order decides which entry wins when
 * several keywords fit.
 */
package com.obraria.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Indexed list of recognisable mods.
 *
 * <p>Each entry maps a keyword to a friendly name and a classification:
 * <ul>
 *   <li>{@link Level#CHEAT} — exists solely to give an unfair advantage.</li>
 *   <li>{@link Level#DUAL_USE} — legitimate by default but commonly used to cheat
 *       (tweaks, schematic printers).</li>
 *   <li>{@link Level#LEGIT} — performance, HUD, library or loader mods.</li>
 * </ul>
 *
 * <p>Matching is a substring test against arbitrary text (brand strings, channel names, jar
 * entry paths, mod ids). Ordering matters: the first matching entry wins.
 */
public final class ModDatabase {

    /**
     * Classification carried on each entry; nothing in this class ranks or compares the levels.
     */
    public enum Level { CHEAT, DUAL_USE, LEGIT }

    /** A single indexed mod. */
    public record ModEntry(String keyword, String name, Level level, String note) {
    }

    /**
     * List order is match priority. "fabric-api" sits before "fabric", so "fabric-api-0.92.jar"
     * returns Fabric API rather than Fabric Loader. The cheat clients come before the loaders, so
     * "meteor-client-fabric" resolves to Meteor, not Fabric.
     */
    private static final List<ModEntry> ENTRIES = new ArrayList<>();

    static {
        // ---------------- pure cheat clients ----------------
        cheat("meteor", "Meteor Client", "Combat/movement/world cheat modules");
        cheat("wurst", "Wurst Client", "Fly, KillAura, Nuker, Scaffold and more");
        cheat("liquidbounce", "LiquidBounce", "Ghost/blatant cheat modules");
        cheat("aristois", "Aristois", "Paid cheat modules");
        cheat("impact", "Impact Client", "Blatant cheat client");
        cheat("future", "Future Client", "Crystal/KillAura cheat client");
        // Both RusherHack keywords report the same name but are separate records. "rusherhack.jar"
        // hits this entry, while "rusher-1.0" falls through to the next one.
        cheat("rusherhack", "RusherHack", "Paid cheat client");
        cheat("rusher", "RusherHack", "Paid cheat client");
        cheat("inertia", "Inertia Client", "Cheat modules");
        cheat("bleachhack", "BleachHack", "Utility/cheat modules");
        cheat("bleach", "BleachHack", "Utility/cheat modules");
        cheat("sigma", "Sigma Client", "Ghost cheat client");
        cheat("vape", "Vape Client", "Ghost PvP client");
        cheat("doom", "Doom Client", "Cheat client");
        cheat("novoline", "Novoline", "Ghost PvP client");
        cheat("tenacity", "Tenacity", "Ghost/blatant client");
        cheat("exhibition", "Exhibition", "Ghost PvP client");
        cheat("raven", "Raven", "Ghost PvP client (BedWars/SkyWars)");
        cheat("krypton", "Krypton Client", "Ghost cheat modules");
        cheat("drip", "Drip Client", "Ghost PvP client");
        cheat("astolfo", "Astolfo Client", "Cheat modules");
        cheat("entropy", "Entropy Client", "Cheat modules");
        cheat("jigsaw", "Jigsaw Client", "Blatant cheat client");
        cheat("kami", "Kami Blue", "Anarchy utility/cheat mod");
        cheat("salhack", "SalHack", "Anarchy cheat mod");
        cheat("gamesense", "GameSense", "Paid cheat software");
        cheat("neverlose", "NeverLose", "Paid cheat software");
        cheat("augustus", "Augustus", "Paid multi-server client");
        cheat("prestige", "Prestige", "Paid modern-PvP client (mace/spear/crystal)");
        cheat("boze", "Boze", "Paid anarchy client (crystal/surround/elytra)");
        cheat("myau", "Myau", "Paid ghost client family");
        cheat("ambient", "Ambient", "Paid client with scripting API");
        cheat("voil", "Voil", "Paid 1.9+ client");
        cheat("echo", "Echo", "Premium modern-PvP client");
        cheat("breeze", "Breeze", "Paid ghost/blatant client");
        cheat("phantom", "Phantom", "AimAssist/AutoClicker/Reach client");
        cheat("nursultan", "Nursultan", "Paid client (indexed)");
        cheat("celestial", "Celestial", "Paid ghost-style client");
        cheat("akrien", "Akrien", "Paid client (indexed)");
        cheat("arbuz", "Arbuz", "Paid client (indexed)");
        cheat("dqrkis", "Dqrkis", "Donut-automation cheat modules");
        cheat("opal", "Opal", "Paid 70-module client family");
        cheat("admiral", "Admiral", "Paid client (verify build)");
        cheat("slinky", "Slinky", "Paid ghost client");
        cheat("mio", "Mio", "Paid client (verify build)");
        cheat("wild", "Wild Client", "Paid blatant-oriented client");
        cheat("dog", "Dog Client", "Paid blatant-oriented client");
        // Listed among the clients but added through dual, so a hit on this keyword reports
        // DUAL_USE, not CHEAT.
        dual("moon", "Moon", "Mixed utility/visual builds, verify modules");
        cheat("seppuku", "Seppuku", "Anarchy cheat mod");
        cheat("phobos", "Phobos", "Crystal cheat mod");
        cheat("abyss", "Abyss Client", "Cheat modules");

        // Single-feature cheat mods, then dual-use mods (often legit, commonly cheat-flavoured).
        cheat("autototem", "AutoTotem mod", "Automated totem swapping");
        cheat("killaura", "KillAura mod", "Automated attacking");
        cheat("freecam", "Freecam mod", "Detached camera scouting");
        dual("tweakeroo", "Tweakeroo", "QoL tweaks plus placement/aim assists");
        dual("litematica", "Litematica", "Schematics plus auto-build printer");
        dual("minihud", "MiniHUD", "Info overlays plus shape renderers");
        dual("itemscroller", "ItemScroller", "Inventory automation shortcuts");
        dual("inventoryprofiles", "Inventory Profiles", "Auto-sort and refill automation");
        dual("axiom", "Axiom", "Builder tools plus assisted movement");
        dual("accurateblockplacement", "Accurate Block Placement", "Placement precision assist");
        dual("fullbright", "Fullbright mod", "Brightness override");
        dual("xaero", "Xaero Minimap", "Minimap plus optional entity radar");

        // ---------------- legit clients / launchers / loaders ----------------
        legit("sodium", "Sodium", "Performance renderer");
        legit("lithium", "Lithium", "Performance optimiser");
        legit("iris", "Iris Shaders", "Shader loader");
        legit("optifine", "OptiFine", "Graphics options mod");
        // The three Fabric keywords run from most to least specific. "fabricloader-0.15" skips
        // "fabric-api", hits "fabricloader", and never reaches the bare "fabric" entry.
        legit("fabric-api", "Fabric API", "Required library, not a cheat");
        legit("fabricloader", "Fabric Loader", "Mod loader");
        legit("fabric", "Fabric Loader", "Mod loader, cheat mods can hide inside");
        // Must stay ahead of "forge", because "neoforge" contains "forge" and would otherwise be
        // reported as Minecraft Forge.
        legit("neoforge", "NeoForge", "Mod loader");
        legit("forge", "Minecraft Forge", "Mod loader");
        legit("quilt", "Quilt Loader", "Mod loader");
        legit("liteloader", "LiteLoader", "Legacy mod loader");

        // Both keywords yield the name Lunar Client, so their relative order only changes which
        // keyword the returned record holds.
        legit("lunarclient", "Lunar Client", "PvP launcher");
        legit("lunar", "Lunar Client", "PvP launcher");
        legit("badlion", "Badlion Client", "PvP launcher");
        legit("feather", "Feather Client", "PvP launcher");
        legit("labymod", "LabyMod", "Cosmetic/utility launcher");

        legit("appleskin", "AppleSkin", "Food/hunger overlay");
        legit("shulkerboxtooltip", "Shulker Box Tooltip", "Container preview");
        legit("roughlyenoughitems", "Roughly Enough Items", "Recipe viewer");
        legit("replaymod", "Replay Mod", "Replay recording");
        legit("skinlayers", "Skin Layers", "Cosmetic skin rendering");

        legit("tlauncher", "TLauncher", "Cracked launcher");
        legit("bedrock", "Bedrock (Geyser)", "Console/mobile via proxy");
        legit("vanilla", "Vanilla", "Unmodified client or spoofed brand");
    }

    /**
     * Holds only static data and lookups, so no instance is ever created.
     */
    private ModDatabase() {
    }

    /**
     * Each adder appends in call order, so where a call sits in the static block sets that entry's
     * match priority.
     */
    private static void cheat(String keyword, String name, String note) {
        ENTRIES.add(new ModEntry(keyword, name, Level.CHEAT, note));
    }

    private static void dual(String keyword, String name, String note) {
        ENTRIES.add(new ModEntry(keyword, name, Level.DUAL_USE, note));
    }

    private static void legit(String keyword, String name, String note) {
        ENTRIES.add(new ModEntry(keyword, name, Level.LEGIT, note));
    }

    /**
     * Find the first indexed entry whose keyword appears in {@code text}
     * (case-insensitive substring). Returns {@code null} when nothing matches.
     */
    public static ModEntry match(String text) {
        // A null text gives null, the same result as no match. An empty text also ends in null,
        // since no non-empty keyword occurs in it.
        if (text == null) return null;
        // Lowercasing with Locale.ROOT keeps matching independent of the default locale. The
        // keywords are already lowercase literals, so they are compared as stored.
        String lower = text.toLowerCase(Locale.ROOT);
        for (ModEntry e : ENTRIES) {
            // Without this guard an empty keyword would match any text, because contains("") is
            // always true.
            if (!e.keyword().isEmpty() && lower.contains(e.keyword())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Match every entry against a set of named text samples, for example
     * {@code "brand" -> "fabric"} or {@code "jar-123.jar" -> "meteor-client"}.
     *
     * @return map of matched entry to the sample names that produced the match
     */
    public static Map<ModEntry, List<String>> matchAll(Map<String, String> sourceToText) {
        // LinkedHashMap keeps matched entries in the order a sample first produced them, following
        // the iteration order of the input map.
        Map<ModEntry, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> s : sourceToText.entrySet()) {
            // Each sample counts toward at most one entry, its first hit. A sample reading
            // "meteor-fabric" is credited to Meteor only, never also to Fabric Loader.
            ModEntry hit = match(s.getValue());
            if (hit != null) {
                // ModEntry is a record, so two samples hitting the same entry share one list. With
                // "brand" -> "fabric" and "jar-1.jar" -> "fabric-loader", both samples hit the
                // bare "fabric" entry. The hyphen stops "fabric-loader" from matching
                // "fabricloader", so the result is one key holding ["brand", "jar-1.jar"].
                out.computeIfAbsent(hit, k -> new ArrayList<>()).add(s.getKey());
            }
        }
        // Samples with a null value or no hit are left out entirely, so an input that matches
        // nothing yields an empty map.
        return out;
    }
}
