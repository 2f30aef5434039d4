/*
 * Handles the /paragon command and its tab completion for a Bukkit server plugin. onCommand
 * lowercases the first argument and dispatches it through a switch. Most branches check a
 * permission with checkPerm, resolve the target player from the second argument and load that
 * player's ParagonPlayer state from the plugin's player data manager. Replies are built by filling
 * %placeholder% tokens in message-config templates and passing the result through ColorUtil.parse.
 * The modcheck branch delegates to sendModcheck, which merges brand and channel data, sorts mod
 * matches by level and ends with a verdict; onCommand returns true on every path, so Bukkit never
 * prints its own usage text.
 */
package com.obraria.commands;

import com.obraria.ParagonPlugin;
import com.obraria.alert.AlertManager;
import com.obraria.client.ClientBrand;
import com.obraria.client.ClientDetector;
import com.obraria.client.ModDatabase;
import com.obraria.client.ModInference;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;
import com.obraria.xray.PaperXrayStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ParagonCommand implements CommandExecutor, TabCompleter {

    private final ParagonPlugin plugin;
    /**
     * Used only to suggest the first argument in onTabComplete; the "vl" alias that onCommand
     * accepts is not in this list, so it is never suggested.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "help", "alerts", "violations", "info", "client", "modcheck", "xray",
            "ban", "unban", "reload", "debug", "exempt", "reset"
    );

    public ParagonCommand(ParagonPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A bare /paragon with no arguments shows the help list instead of the unknown-subcommand
        // message.
        if (args.length == 0) { sendHelp(sender); return true; }
        // Lowercasing lets "/paragon INFO" and "/paragon info" reach the same case.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "help" -> sendHelp(sender);

            case "alerts" -> {
                // Alerts are toggled per Player, so console and other senders are refused with a
                // plain, unconfigured message.
                if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
                // Access here is decided by AlertManager.isStaff rather than by the paragon.admin
                // check that the other admin branches use.
                if (!AlertManager.isStaff(p)) {
                    sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getNoPermission()));
                    return true;
                }
                plugin.getAlertManager().toggleAlerts(p);
            }

            case "violations", "vl" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon violations <player>")); return true; }
                // Bukkit.getPlayer(String) also accepts a partial name and returns the closest
                // online match, so "/paragon vl Ste" can resolve to a player whose name starts
                // with "Ste".
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
                // With no tracked state for an online player the command ends silently, without
                // any message to the sender.
                if (pp == null) return true;
                if (pp.getViolations().isEmpty()) {
                    sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getViolationsEmpty().replace("%player%", target.getName())));
                } else {
                    sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getViolationsHeader().replace("%player%", target.getName())));
                    for (Map.Entry<String, Integer> e : pp.getViolations().entrySet()) {
                        // The %maxvl% value is the configured ban threshold for this check, so
                        // each line shows the current VL next to its limit.
                        int maxVl = plugin.getParagonConfig().getBanVl(e.getKey());
                        String entry = plugin.getMessageConfig().getViolationsEntry()
                                .replace("%check%", e.getKey()).replace("%vl%", String.valueOf(e.getValue()))
                                .replace("%maxvl%", String.valueOf(maxVl))
                                .replace("%timestamp%", String.valueOf(pp.getLastViolationTime().getOrDefault(e.getKey(), 0L)));
                        sender.sendMessage(ColorUtil.parse(entry));
                    }
                }
            }

            case "info" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon info <player>")); return true; }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
                if (pp == null) return true;
                // Total VL is the sum over all checks; for example {Speed=3, Reach=5} gives 8.
                int totalVl = pp.getViolations().values().stream().mapToInt(i -> i).sum();
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getInfoHeader().replace("%player%", target.getName())));
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getInfoClient().replace("%client%", ClientDetector.pretty(pp.getClientBrand()))));
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getInfoPing().replace("%ping%", String.valueOf(pp.getPing()))));
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getInfoVl().replace("%violations%", String.valueOf(totalVl))));
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getInfoSession().replace("%playtime%", pp.getPlaytime())));
            }

            case "client" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon client <player>")); return true; }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
                if (pp == null) return true;

                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getClientHeader()
                        .replace("%player%", target.getName()).replace("%client%", ClientDetector.pretty(pp.getClientBrand()))));

                // The history window is configured in minutes and converted to milliseconds; 10
                // minutes gives 600000. The L suffix makes the product a long.
                List<Map.Entry<String, Integer>> modules = ModInference.summarize(pp, plugin.getParagonConfig().getSusHistoryMinutes() * 60_000L);
                if (modules.isEmpty()) {
                    sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getClientClean().replace("%player%", target.getName())));
                } else {
                    for (Map.Entry<String, Integer> e : modules) {
                        sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getClientEntry()
                                .replace("%module%", e.getKey()).replace("%count%", String.valueOf(e.getValue()))));
                    }
                }
                // Players who report a vanilla brand or no recognisable brand also get the
                // configured spoof note.
                if (pp.getClientBrand() == ClientBrand.VANILLA || pp.getClientBrand() == ClientBrand.UNKNOWN) {
                    sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getClientSpoofNote()));
                }
            }
            case "modcheck" -> sendModcheck(sender, args);

            case "xray" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                var m = plugin.getMessageConfig();
                sender.sendMessage(ColorUtil.parse(m.getXrayHeader()));
                sender.sendMessage(ColorUtil.parse(m.getXrayPipeline()
                        .replace("%mode%", plugin.getParagonConfig().getAntiXrayEngineMode())
                        .replace("%enabled%", String.valueOf(plugin.getParagonConfig().isAntiXrayEnabled()))));
                PaperXrayStatus.Status paper = PaperXrayStatus.read();
                sender.sendMessage(ColorUtil.parse(m.getXrayPaper().replace("%status%", paper.describe())));
                // The warning is shown if Paper's anti-xray config was not found, if it is
                // disabled, or if its engine mode is anything other than exactly 1.
                if (!paper.configFound() || !paper.enabled() || paper.engineMode() != 1) {
                    sender.sendMessage(ColorUtil.parse(m.getXrayPaperWarn()));
                }
                // -1 marks a figure that could not be read and is rendered as "n/a" below.
                int sections = -1, concealed = -1;
                // A missing anti-xray component or any exception during the lookups leaves both
                // figures at -1 rather than failing the command.
                try {
                    if (plugin.getAntiXray() != null) {
                        sections = plugin.getAntiXray().getConcealManager().getOreIndex().indexedSectionCount();
                        // The concealed count is per viewer, so it is only read when a player runs
                        // the command; console always sees n/a.
                        if (sender instanceof Player viewer) {
                            concealed = plugin.getAntiXray().getConcealManager().concealedCount(viewer);
                        }
                    }
                } catch (Exception ignored) {}
                sender.sendMessage(ColorUtil.parse(m.getXrayStats()
                        .replace("%sections%", sections < 0 ? "n/a" : String.valueOf(sections))
                        .replace("%concealed%", concealed < 0 ? "n/a" : String.valueOf(concealed))));
            }

            case "ban" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon ban <player>")); return true; }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                // The configured ban command gets the target's name and the fixed reason "Manual
                // Ban". It is run as the console, so the sender's own permissions do not limit
                // what it does.
                String banCmd = plugin.getParagonConfig().getBanCommand()
                        .replace("%player%", target.getName()).replace("%check%", "Manual Ban");
                // Only online targets can be banned this way, because a player who is not found
                // stops at the not-found message above.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), banCmd);
            }

            case "unban" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getUnbanUsage())); return true; }
                String name = args[1];
                // Unban works by exact name and also for offline players; in-memory violations are
                // cleared only when the player is currently online.
                Player online = Bukkit.getPlayerExact(name);
                if (online != null) {
                    ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(online);
                    if (pp != null) { pp.getViolations().clear(); pp.getLastViolationTime().clear(); }
                }
                // The stored kick count is reset by the UUID that Bukkit resolves for the name.
                // Any exception here is swallowed so that the unban command is still dispatched.
                try { plugin.getStorageManager().resetKicks(Bukkit.getOfflinePlayer(name).getUniqueId().toString()); }
                catch (Exception ignored) {}
                String unbanCmd = plugin.getParagonConfig().getUnbanCommand().replace("%player%", name);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), unbanCmd);
                // The confirmation is sent whatever the dispatched unban command did.
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getUnbanned().replace("%player%", name)));
            }

            case "reload" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                // The main config is reloaded first and the message config second, so the
                // confirmation below is read from the freshly loaded templates.
                plugin.getParagonConfig().reload();
                plugin.getMessageConfig().reload();
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getReloaded()));
            }
            // Only reports the current debug state from config; nothing here changes it.
            case "debug" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPrefix() + " &7Debug mode: &a"
                        + (plugin.getParagonConfig().isDebug() ? "ON" : "OFF")));
            }
            case "exempt" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon exempt <player>")); return true; }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
                if (pp == null) return true;
                // Flips the exemption flag. The message reads the flag after the flip, so %state%
                // shows the new value.
                pp.setExempt(!pp.isExempt());
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getExemptToggled()
                        .replace("%player%", target.getName())
                        .replace("%state%", pp.isExempt() ? "&aON" : "&cOFF")));
            }
            case "reset" -> {
                if (!checkPerm(sender, "paragon.admin")) return true;
                if (args.length < 2) { sender.sendMessage(ColorUtil.parse("&cUsage: /paragon reset <player>")); return true; }
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1]))); return true; }
                ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
                if (pp == null) return true;
                // Reset clears the violation counts, their timestamps and the stored kick count. A
                // storage failure is ignored, so the confirmation is still sent.
                pp.getViolations().clear();
                pp.getLastViolationTime().clear();
                try { plugin.getStorageManager().resetKicks(target.getUniqueId().toString()); }
                catch (Exception ignored) {}
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getAlertReset().replace("%player%", target.getName())));
            }
            // Any other first argument falls through to here, and onCommand still returns true.
            default -> sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPrefix() + " &7Unknown subcommand."));
        }
        return true;
    }

    /**
     * Builds a mod report for one online player. The report shows matched cheat mods, dual-use
     * mods, behaviour-inferred modules, legitimate mods and probed mods, in that order. It then
     * starts a translation probe and finishes with a verdict and a disclaimer.
     */
    private void sendModcheck(CommandSender sender, String[] args) {
        // Holding either paragon.modcheck or paragon.admin is enough here, unlike the admin
        // branches, which require paragon.admin alone.
        if (!sender.hasPermission("paragon.modcheck") && !sender.hasPermission("paragon.admin")) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getNoPermission()));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckUsage()));
            return;
        }
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[1])));
            return;
        }
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(target);
        if (pp == null) return;
        // The window is in milliseconds, computed the same way as in the client branch.
        long windowMs = plugin.getParagonConfig().getSusHistoryMinutes() * 60_000L;
        // An empty raw brand means the client sent none, so "not received" is shown in its place.
        String rawBrand = pp.getRawBrand().isEmpty() ? "not received" : pp.getRawBrand();
        sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckHeader()
                .replace("%player%", target.getName())
                .replace("%client%", ClientDetector.pretty(pp.getClientBrand()))
                .replace("%brand%", rawBrand)));
        // Keys are the source labels shown in %via%, and values are the strings matched against
        // the mod database. LinkedHashMap keeps the brand first and then the channels in observed
        // order.
        Map<String, String> sources = new LinkedHashMap<>();
        if (!pp.getRawBrand().isEmpty()) sources.put("brand", pp.getRawBrand());
        for (String channel : pp.getObservedChannels()) {
            // Brand channels are skipped because the brand text is already included under "brand".
            // Every other channel name is matched as-is, with a key such as "channel
            // somemod:main".
            if (channel.equalsIgnoreCase("minecraft:brand") || channel.equalsIgnoreCase("MC|Brand")) continue;
            sources.put("channel " + channel, channel);
        }
        // Each matched entry maps to the labels of the sources that matched it; these are joined
        // with ", " into %via%.
        Map<ModDatabase.ModEntry, List<String>> hits = ModDatabase.matchAll(sources);
        List<String> cheatLines = new ArrayList<>();
        List<String> dualLines = new ArrayList<>();
        List<String> legitLines = new ArrayList<>();
        for (Map.Entry<ModDatabase.ModEntry, List<String>> e : hits.entrySet()) {
            ModDatabase.ModEntry mod = e.getKey();
            String via = String.join(", ", e.getValue());
            // Matches are split by their level so that each group can be printed in its own
            // section with its own empty-state message.
            switch (mod.level()) {
                case CHEAT -> cheatLines.add(plugin.getMessageConfig().getModcheckCheat()
                        .replace("%mod%", mod.name()).replace("%note%", mod.note()).replace("%via%", via));
                case DUAL_USE -> dualLines.add(plugin.getMessageConfig().getModcheckDual()
                        .replace("%mod%", mod.name()).replace("%note%", mod.note()).replace("%via%", via));
                case LEGIT -> legitLines.add(plugin.getMessageConfig().getModcheckLegit()
                        .replace("%mod%", mod.name()).replace("%note%", mod.note()).replace("%via%", via));
            }
        }
        if (cheatLines.isEmpty()) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckNoneCheat()));
        } else {
            for (String l : cheatLines) sender.sendMessage(ColorUtil.parse(l));
        }
        if (dualLines.isEmpty()) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckNoneDual()));
        } else {
            for (String l : dualLines) sender.sendMessage(ColorUtil.parse(l));
        }
        // Behaviour-based module suspicions are computed separately from the mod-database matches
        // and feed into the verdict below.
        List<Map.Entry<String, Integer>> modules = ModInference.summarize(pp, windowMs);
        if (modules.isEmpty()) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckNoneBehavior()
                    .replace("%player%", target.getName())));
        } else {
            for (Map.Entry<String, Integer> e : modules) {
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckSuspected()
                        .replace("%module%", e.getKey()).replace("%count%", String.valueOf(e.getValue()))));
            }
        }
        if (legitLines.isEmpty()) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckNoneLegit()));
        } else {
            for (String l : legitLines) sender.sendMessage(ColorUtil.parse(l));
        }
        // The probed list is read before the new probe is started below, so it holds only results
        // recorded earlier.
        List<String> probed = pp.getProbedMods();
        if (probed.isEmpty()) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckNoneProbed()));
        } else {
            for (String mod : probed) {
                sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckProbed()
                        .replace("%mod%", mod)));
            }
        }
        // probe reports whether a probe was actually started. An exception counts as not started,
        // and in that case no probe-sent message appears.
        boolean probeStarted = false;
        try {
            probeStarted = plugin.getTranslationProbe().probe(target);
        } catch (Exception ignored) {}
        if (probeStarted) {
            sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getProbeSent()
                    .replace("%player%", target.getName())));
        }
        String verdict;
        // The verdict is "flagged" for any cheat match or any probed mod. It is "suspicious" when
        // there are only behaviour modules, and "clean" otherwise. Dual-use and legitimate matches
        // never change the verdict.
        if (!cheatLines.isEmpty() || !probed.isEmpty()) {
            verdict = plugin.getMessageConfig().getModcheckVerdictFlagged();
        } else if (!modules.isEmpty()) {
            verdict = plugin.getMessageConfig().getModcheckVerdictSuspicious();
        } else {
            verdict = plugin.getMessageConfig().getModcheckVerdictClean();
        }
        sender.sendMessage(ColorUtil.parse(verdict.replace("%player%", target.getName())));
        sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getModcheckDisclaimer()));
    }

    /**
     * Every entry reuses the single help-entry template h, with the command and description filled
     * in; the header also shows the plugin's version.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getHelpHeader()
                .replace("%version%", plugin.getDescription().getVersion())));
        String h = plugin.getMessageConfig().getHelpEntry();
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "alerts").replace("%description%", "Toggle flag alerts (on by default for staff)")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "violations <player>").replace("%description%", "Show a player's current violations")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "info <player>").replace("%description%", "Client, ping, VL and session info")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "client <player>").replace("%description%", "Brand + inferred cheat modules")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "modcheck <player>").replace("%description%", "Private mod report (needs paragon.modcheck)")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "xray").replace("%description%", "Anti-Xray pipeline diagnostics")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "exempt <player>").replace("%description%", "Toggle full check exemption")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "reset <player>").replace("%description%", "Reset a player's violations")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "ban <player>").replace("%description%", "Run the configured ban command")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "unban <player>").replace("%description%", "Run the configured unban + clear violations")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "reload").replace("%description%", "Reload config.yml and messages.yml")));
        sender.sendMessage(ColorUtil.parse(h.replace("%command%", "debug").replace("%description%", "Show debug mode state")));
    }

    /**
     * On failure this sends the no-permission message itself and returns false, so callers just
     * return true without sending a message of their own.
     */
    private boolean checkPerm(CommandSender sender, String perm) {
        if (!sender.hasPermission(perm)) { sender.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getNoPermission())); return false; }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // First argument: subcommands whose names start with the lowercased text typed so far.
        if (args.length == 1) return SUBCOMMANDS.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Subcommands that take a player name get online player names whose lowercased form
            // starts with the lowercased typed text.
            if (List.of("violations", "vl", "info", "client", "modcheck", "ban", "unban", "exempt", "reset").contains(sub)) {
                return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                        .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase())).collect(Collectors.toList());
            }
            // For debug, names of the registered checks are offered, filtered by the lowercased
            // typed text.
            if (sub.equals("debug")) {
                return plugin.getCheckManager().getChecks().stream().map(c -> c.getName())
                        .filter(n -> n.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
            }
        }
        // An empty list gives the client no suggestions, for example for a third argument or for
        // subcommands that take no player.
        return new ArrayList<>();
    }
}
