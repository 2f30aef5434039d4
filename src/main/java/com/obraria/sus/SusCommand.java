/*
 * Checks that the sender is a player holding paragon.admin and that a name was given, resolves
 * that name to an online player and hands viewer and target to SusGui.open, which does all the
 * drawing. Each failed step sends its configured message and stops. Tab completion offers online
 * player names for the first argument only.
 */
package com.obraria.sus;

import com.obraria.ParagonPlugin;
import com.obraria.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /sus &lt;player&gt;: opens the punishment preview GUI of an online player for the sender. Players
 * only, with the access of /paragon info (paragon.admin).
 */
public class SusCommand implements CommandExecutor, TabCompleter {

    private final ParagonPlugin plugin;
    private final SusGui gui;

    public SusCommand(ParagonPlugin plugin, SusGui gui) {
        this.plugin = plugin;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The GUI needs a viewer with an inventory, so any other sender gets a plain reply and
        // nothing more.
        if (!(sender instanceof Player viewer)) { sender.sendMessage("Players only."); return true; }
        if (!viewer.hasPermission("paragon.admin")) {
            viewer.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getNoPermission()));
            return true;
        }
        if (args.length < 1) { viewer.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getSusUsage())); return true; }
        // Only online players resolve here; null means no such player is online, and the typed
        // name is echoed back in the reply.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            viewer.sendMessage(ColorUtil.parse(plugin.getMessageConfig().getPlayerNotFound().replace("%player%", args[0])));
            return true;
        }
        gui.open(viewer, target);
        // Every path returns true, so Bukkit never prints the plugin.yml usage on top of these
        // messages.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the first argument completes; any other position gets an empty, mutable list.
        if (args.length != 1) return new ArrayList<>();
        // The prefix is matched case-insensitively, so typing "ab" offers "Abc".
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase())).collect(Collectors.toList());
    }
}
