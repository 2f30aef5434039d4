package com.obraria.client;

import com.obraria.ParagonPlugin;
import com.obraria.alert.AlertManager;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Client brand handling. This class keeps a bounded cache of raw brands / channels that arrive
 * before the ParagonPlayer exists and applies them on join, and maps brand strings to a named
 * {@link ClientBrand} using the configured brand catalogue plus built-in rules.
 */
public class ClientDetector {

    private final ParagonPlugin plugin;
    /**
     * Keyed by player UUID. An entry is removed when applyPending consumes it, or by the age sweep
     * in pendConfigData.
     */
    private final Map<UUID, PendingConfig> pending = new ConcurrentHashMap<>();

    // Built-in alias rules, evaluated when no configured catalogue alias matches (see detectBrand).
    // Substring match against the lower-cased brand, so loader brand strings ("fabric" / "forge")
    // hit even when the packet also carries a full "name/version" suffix (e.g. "fabric/0.15.0").
    private static final Map<ClientBrand, String[]> BUILTIN_ALIASES = new LinkedHashMap<>();
    static {
        // ---- pure cheat clients ----
        BUILTIN_ALIASES.put(ClientBrand.METEOR, new String[]{"meteor"});
        BUILTIN_ALIASES.put(ClientBrand.WURST, new String[]{"wurst"});
        BUILTIN_ALIASES.put(ClientBrand.LIQUIDBOUNCE, new String[]{"liquidbounce", "liquidbounce+"});
        BUILTIN_ALIASES.put(ClientBrand.ARISTOIS, new String[]{"aristois", "emc"});
        BUILTIN_ALIASES.put(ClientBrand.IMPACT, new String[]{"impact"});
        BUILTIN_ALIASES.put(ClientBrand.FUTURE, new String[]{"future"});
        BUILTIN_ALIASES.put(ClientBrand.RUSHER, new String[]{"rusherhack", "rusher"});
        BUILTIN_ALIASES.put(ClientBrand.INERTIA, new String[]{"inertia"});
        BUILTIN_ALIASES.put(ClientBrand.BLEACH, new String[]{"bleachhack", "bleach"});
        BUILTIN_ALIASES.put(ClientBrand.SIGMA, new String[]{"sigma"});
        BUILTIN_ALIASES.put(ClientBrand.VAPE, new String[]{"vape"});
        BUILTIN_ALIASES.put(ClientBrand.DOOM, new String[]{"doom"});
        BUILTIN_ALIASES.put(ClientBrand.NOVOLINE, new String[]{"novoline"});
        BUILTIN_ALIASES.put(ClientBrand.RISE, new String[]{"rise"});
        BUILTIN_ALIASES.put(ClientBrand.TENACITY, new String[]{"tenacity"});
        BUILTIN_ALIASES.put(ClientBrand.EXHIBITION, new String[]{"exhibition"});
        BUILTIN_ALIASES.put(ClientBrand.RAVEN, new String[]{"raven"});
        BUILTIN_ALIASES.put(ClientBrand.KRYPTON, new String[]{"krypton"});
        BUILTIN_ALIASES.put(ClientBrand.DRIP, new String[]{"drip"});
        BUILTIN_ALIASES.put(ClientBrand.ASTOLFO, new String[]{"astolfo"});
        BUILTIN_ALIASES.put(ClientBrand.ENTROPY, new String[]{"entropy"});
        BUILTIN_ALIASES.put(ClientBrand.JIGSAW, new String[]{"jigsaw"});
        BUILTIN_ALIASES.put(ClientBrand.KAMI, new String[]{"kami"});
        BUILTIN_ALIASES.put(ClientBrand.GAMESENSE, new String[]{"gamesense"});
        BUILTIN_ALIASES.put(ClientBrand.NEVERLOSE, new String[]{"neverlose"});
        BUILTIN_ALIASES.put(ClientBrand.AUGUSTUS, new String[]{"augustus"});
        BUILTIN_ALIASES.put(ClientBrand.PRESTIGE, new String[]{"prestige"});
        BUILTIN_ALIASES.put(ClientBrand.BOZE, new String[]{"boze"});
        BUILTIN_ALIASES.put(ClientBrand.MYAU, new String[]{"myau"});
        BUILTIN_ALIASES.put(ClientBrand.MIO, new String[]{"mio"});
        BUILTIN_ALIASES.put(ClientBrand.AMBIENT, new String[]{"ambient"});
        BUILTIN_ALIASES.put(ClientBrand.VOIL, new String[]{"voil"});
        BUILTIN_ALIASES.put(ClientBrand.ECHO, new String[]{"echo"});
        BUILTIN_ALIASES.put(ClientBrand.BREEZE, new String[]{"breeze"});
        BUILTIN_ALIASES.put(ClientBrand.PHANTOM, new String[]{"phantom"});
        BUILTIN_ALIASES.put(ClientBrand.NURSULTAN, new String[]{"nursultan"});
        BUILTIN_ALIASES.put(ClientBrand.WILD, new String[]{"wild"});
        BUILTIN_ALIASES.put(ClientBrand.CELESTIAL, new String[]{"celestial"});
        BUILTIN_ALIASES.put(ClientBrand.AKRIEN, new String[]{"akrien"});
        BUILTIN_ALIASES.put(ClientBrand.ARBUZ, new String[]{"arbuz"});
        BUILTIN_ALIASES.put(ClientBrand.DOG, new String[]{"dog"});
        BUILTIN_ALIASES.put(ClientBrand.DQRKIS, new String[]{"dqrkis"});
        BUILTIN_ALIASES.put(ClientBrand.OPAL, new String[]{"opal"});
        BUILTIN_ALIASES.put(ClientBrand.ADMIRAL, new String[]{"admiral"});
        BUILTIN_ALIASES.put(ClientBrand.MOON, new String[]{"moon"});
        BUILTIN_ALIASES.put(ClientBrand.SLINKY, new String[]{"slinky"});
        // ---- legitimate PvP / launcher clients ----
        BUILTIN_ALIASES.put(ClientBrand.LUNAR, new String[]{"lunarclient", "lunar"});
        BUILTIN_ALIASES.put(ClientBrand.BADLION, new String[]{"badlion", "blc"});
        BUILTIN_ALIASES.put(ClientBrand.FEATHER, new String[]{"feather"});
        BUILTIN_ALIASES.put(ClientBrand.LABYMOD, new String[]{"labymod"});
        // ---- loaders / mod harnesses ----
        BUILTIN_ALIASES.put(ClientBrand.FABRIC, new String[]{"fabric"});
        // "neoforge" contains "forge", so it must be checked first.
        BUILTIN_ALIASES.put(ClientBrand.NEOFORGE, new String[]{"neoforge"});
        BUILTIN_ALIASES.put(ClientBrand.FORGE, new String[]{"forge", "fml"});
        BUILTIN_ALIASES.put(ClientBrand.QUILT, new String[]{"quilt"});
        BUILTIN_ALIASES.put(ClientBrand.LITELOADER, new String[]{"liteloader"});
        BUILTIN_ALIASES.put(ClientBrand.OPTIFINE, new String[]{"optifine", "of"});
        BUILTIN_ALIASES.put(ClientBrand.SODIUM, new String[]{"sodium"});
        BUILTIN_ALIASES.put(ClientBrand.IRIS, new String[]{"iris"});
        // ---- cracked / alt-account launcher ----
        BUILTIN_ALIASES.put(ClientBrand.TLAUNCHER, new String[]{"tlauncher"});
        // ---- cross-platform proxies, not a player cheating ----
        BUILTIN_ALIASES.put(ClientBrand.BEDROCK, new String[]{"bedrock", "geyser", "floodgate"});
        // Vanilla is the fallback default, not a protocol marker — check it last so any specific
        // client whose brand merely starts with "vanilla" still matches, never the other way round.
        BUILTIN_ALIASES.put(ClientBrand.VANILLA, new String[]{"vanilla"});
    }

    /**
     * Holds data for one not-yet-constructed player. time is refreshed on every pend, the first
     * non-empty brand is kept, and channels keep arrival order, capped at 50.
     */
    private static class PendingConfig {
        long time = System.currentTimeMillis();
        String brand;
        final Set<String> channels = new LinkedHashSet<>();
    }

    public ClientDetector(ParagonPlugin plugin) {
        this.plugin = plugin;
    }

    /** Buffer brand/channel data that arrived before the player object was constructed. */
    public void pendConfigData(UUID id, String brand, String channel) {
        // No UUID means nothing can be keyed, so the data is dropped.
        if (id == null) return;
        // Bound the cache; evict entries older than five minutes when it grows large.
        if (pending.size() > 1000) {
            // The cutoff is 300000 ms, which is five minutes. The sweep only runs above 1000
            // entries and only drops stale ones, so the map can stay above 1000 while everything
            // is fresh.
            long cutoff = System.currentTimeMillis() - 300000L;
            pending.values().removeIf(cfg -> cfg.time < cutoff);
        }
        PendingConfig p = pending.computeIfAbsent(id, k -> new PendingConfig());
        // Refreshing the timestamp on each call keeps an actively sending connection from being
        // swept.
        p.time = System.currentTimeMillis();
        // The first non-empty brand wins. Later brands for the same UUID are ignored.
        if (brand != null && !brand.isEmpty() && (p.brand == null || p.brand.isEmpty())) {
            p.brand = brand;
        }
        // Channels are a set, so duplicates are ignored and do not use up the 50 slots.
        if (channel != null && !channel.isEmpty() && p.channels.size() < 50) {
            p.channels.add(channel);
        }
    }

    /** Apply any config data that arrived before this player was constructed. */
    public void applyPending(Player player) {
        // The entry is removed before the player lookup. If no ParagonPlayer exists yet, the
        // buffered data is discarded, not kept for a later attempt.
        PendingConfig p = pending.remove(player.getUniqueId());
        if (p == null) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;
        // Channels are applied before the brand string. That string then goes through the upgrade
        // rules, so a "vanilla" brand cannot replace a brand already found from a channel.
        for (String channel : p.channels) {
            pp.addObservedChannel(channel);
            // Failures are swallowed per channel, so one bad channel does not stop the rest or the
            // brand.
            try {
                ClientBrand fromChannel = detectFromChannel(channel);
                if (fromChannel != ClientBrand.UNKNOWN) {
                    // No raw string is passed, so a channel match never changes the stored raw
                    // brand.
                    handleBrandDetection(player, fromChannel, null);
                }
            } catch (Exception ignored) {
            }
        }
        if (p.brand != null && !p.brand.isEmpty()) {
            try {
                handleBrandDetection(player, detectBrand(p.brand), p.brand);
            } catch (Exception ignored) {
            }
        }
    }

    public ClientBrand detectBrand(String brandString) {
        // Null or empty input gives UNKNOWN without consulting any table.
        if (brandString == null || brandString.isEmpty()) return ClientBrand.UNKNOWN;
        // The input is lower-cased and trimmed. Built-in aliases are already lower case, and
        // catalogue aliases are lower-cased per comparison. For example, " Fabric/0.15.0" becomes
        // "fabric/0.15.0", which matches "fabric".
        String lower = brandString.toLowerCase(Locale.ROOT).trim();

        // Configured catalogue aliases are checked first. Each catalogue key is resolved by NAME
        // (ClientBrand.valueOf(key)); a key with no matching constant is skipped.
        for (String key : plugin.getParagonConfig().getKnownBrandKeys()) {
            List<String> aliases = plugin.getParagonConfig().getKnownBrandAliases(key);
            for (String alias : aliases) {
                if (alias != null && !alias.isEmpty() && lower.contains(alias.toLowerCase(Locale.ROOT))) {
                    try {
                        // The key is upper-cased before valueOf, so a catalogue key "meteor"
                        // resolves to METEOR.
                        return ClientBrand.valueOf(key.toUpperCase(Locale.ROOT));
                    } catch (Exception ignored) {
                        // catalogue key with no matching client constant — skip
                    }
                }
            }
        }

        // No catalogue match: fall back to the built-in alias table.
        for (Map.Entry<ClientBrand, String[]> e : BUILTIN_ALIASES.entrySet()) {
            for (String alias : e.getValue()) {
                // Only reached if no catalogue alias resolved to a constant.
                if (lower.contains(alias)) return e.getKey();
            }
        }
        return ClientBrand.UNKNOWN;
    }

    /**
     * Convenience overload that records no raw brand string.
     */
    public void handleBrandDetection(Player player, ClientBrand brand) {
        handleBrandDetection(player, brand, null);
    }

    /**
     * Apply a detected brand, storing the raw brand string and optionally alerting staff.
     */
    public void handleBrandDetection(Player player, ClientBrand brand, String rawBrand) {
        // A null brand changes nothing. Callers pass UNKNOWN for "not identified".
        if (brand == null) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;

        // Keep the raw brand string so the actual string can be shown later.
        if (rawBrand != null && !rawBrand.isEmpty() && (pp.getRawBrand().isEmpty() || brand.isSuspicious())) {
            // The raw string is stored even if the brand itself is not upgraded below. A
            // suspicious detection overwrites an earlier raw string; other detections only fill an
            // empty one.
            pp.setRawBrand(rawBrand);
        }

        ClientBrand current = pp.getClientBrand();
        // Repeating the current brand returns early, so staff are not alerted twice for it.
        if (current == brand) return; // no change

        // Cases not listed keep the current brand. UNKNOWN never replaces a known brand, and a
        // second suspicious brand never replaces the first.
        boolean upgrade = false;
        if (current == ClientBrand.UNKNOWN) {
            upgrade = true;
        } else if (brand.isSuspicious() && !current.isSuspicious()) {
            // A definitive cheat signal always wins.
            upgrade = true;
        } else if (brand == ClientBrand.VANILLA && current != ClientBrand.UNKNOWN) {
            // "vanilla" never replaces an already known brand.
            upgrade = false;
        } else if (brand != ClientBrand.VANILLA && brand != ClientBrand.UNKNOWN
                && current == ClientBrand.VANILLA) {
            // A specific modded brand replaces an earlier "vanilla". Two non-vanilla brands
            // never overwrite each other unless the new one is suspicious.
            upgrade = true;
        }
        if (!upgrade) return;

        pp.setClientBrand(brand);
        if (plugin.getParagonConfig().isDebug()) {
            plugin.getLogger().info("[client] " + player.getName() + " brand -> " + pp.getClientBrand().name());
        }

        // Announce based on the resolved brand: suspicious brands always, other modded brands when
        // announce-modded-loaders is set, vanilla/unknown when announce-unknown is set.
        ClientBrand effective = pp.getClientBrand();
        // With staff announcements off, the brand is still recorded above; only the alert is
        // skipped.
        if (!plugin.getParagonConfig().isAnnounceToStaff()) return;
        boolean announce;
        if (effective.isSuspicious()) {
            announce = true;
        } else if (effective != ClientBrand.UNKNOWN && effective != ClientBrand.VANILLA) {
            announce = plugin.getParagonConfig().isAnnounceModdedLoaders();
        } else {
            announce = plugin.getParagonConfig().isAnnounceUnknown();
        }
        if (!announce) return;
        String msg = plugin.getMessageConfig().getClientDetected()
                .replace("%player%", player.getName())
                .replace("%client%", pretty(effective));
        // Only online players that AlertManager treats as staff receive the message.
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (AlertManager.isStaff(staff)) staff.sendMessage(ColorUtil.parse(msg));
        }
    }

    /** Map a plugin-message channel back to a client where possible. */
    public ClientBrand detectFromChannel(String channel) {
        // Only null is guarded, and an empty channel falls through every test to UNKNOWN. Channels
        // without a listed marker also give UNKNOWN.
        if (channel == null) return ClientBrand.UNKNOWN;
        String lower = channel.toLowerCase(Locale.ROOT);
        if (lower.contains("meteor")) return ClientBrand.METEOR;
        if (lower.contains("wurst")) return ClientBrand.WURST;
        if (lower.contains("liquidbounce")) return ClientBrand.LIQUIDBOUNCE;
        if (lower.contains("aristois")) return ClientBrand.ARISTOIS;
        // The bare words "impact" and "future" must match the whole channel. Any other channel
        // needs the longer "...client" form.
        if (lower.contains("impactclient") || lower.equals("impact")) return ClientBrand.IMPACT;
        if (lower.contains("futureclient") || lower.equals("future")) return ClientBrand.FUTURE;
        if (lower.contains("rusher")) return ClientBrand.RUSHER;
        if (lower.contains("bleach")) return ClientBrand.BLEACH;
        if (lower.contains("inertia")) return ClientBrand.INERTIA;
        if (lower.contains("krypton")) return ClientBrand.KRYPTON;
        if (lower.contains("drip")) return ClientBrand.DRIP;
        if (lower.contains("astolfo")) return ClientBrand.ASTOLFO;
        if (lower.contains("entropy")) return ClientBrand.ENTROPY;
        if (lower.contains("jigsaw")) return ClientBrand.JIGSAW;
        if (lower.contains("kami")) return ClientBrand.KAMI;
        if (lower.contains("gamesense")) return ClientBrand.GAMESENSE;
        if (lower.contains("neverlose")) return ClientBrand.NEVERLOSE;
        if (lower.contains("augustus")) return ClientBrand.AUGUSTUS;
        if (lower.contains("prestige")) return ClientBrand.PRESTIGE;
        if (lower.contains("boze")) return ClientBrand.BOZE;
        if (lower.contains("myau")) return ClientBrand.MYAU;
        if (lower.contains("ambient")) return ClientBrand.AMBIENT;
        if (lower.contains("voil")) return ClientBrand.VOIL;
        if (lower.contains("echo")) return ClientBrand.ECHO;
        if (lower.contains("breeze")) return ClientBrand.BREEZE;
        if (lower.contains("phantom")) return ClientBrand.PHANTOM;
        if (lower.contains("celestial")) return ClientBrand.CELESTIAL;
        if (lower.contains("akrien")) return ClientBrand.AKRIEN;
        if (lower.contains("opal")) return ClientBrand.OPAL;
        if (lower.contains("admiral")) return ClientBrand.ADMIRAL;
        if (lower.contains("slinky")) return ClientBrand.SLINKY;
        if (lower.contains("vape")) return ClientBrand.VAPE;
        if (lower.contains("lunarclient")) return ClientBrand.LUNAR;
        if (lower.contains("badlion")) return ClientBrand.BADLION;
        if (lower.contains("feather")) return ClientBrand.FEATHER;
        if (lower.contains("labymod")) return ClientBrand.LABYMOD;
        // Fabric-specific channels, including the registry sync channel.
        if (lower.contains("fabric") || lower.contains("fabric:registry")
                || lower.contains("registry/sync")) return ClientBrand.FABRIC;
        // Checked before the Forge test, because "neoforge" also contains "forge".
        if (lower.contains("neoforge")) return ClientBrand.NEOFORGE;
        // Forge/FML channels.
        if (lower.contains("fml") || lower.contains("forge")) return ClientBrand.FORGE;
        if (lower.contains("quilt")) return ClientBrand.QUILT;
        return ClientBrand.UNKNOWN;
    }

    /**
     * Only the first letter is capitalised and underscores are kept. For example, LIQUIDBOUNCE
     * becomes "Liquidbounce". A null brand becomes "Unknown".
     */
    public static String pretty(ClientBrand brand) {
        if (brand == null) return "Unknown";
        String n = brand.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
