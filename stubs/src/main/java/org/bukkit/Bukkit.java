// Stands in for Bukkit's static facade org.bukkit.Bukkit: forwards to the stand-in server and world.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import standin.StandinInventory;
import standin.StandinPlayer;
import standin.StandinWorld;

public final class Bukkit {
    private Bukkit() {}

    private static standin.Server server() { return standin.Server.get(); }

    public static PluginManager getPluginManager() { return server().getPluginManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server().getConsoleSender(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        server().print("[dispatch] " + commandLine);
        return server().dispatchCommand(sender, commandLine);
    }

    public static Collection<? extends Player> getOnlinePlayers() { return List.copyOf(StandinWorld.get().players()); }
    public static Player getPlayer(String name) { return StandinWorld.get().findPlayer(name); }
    public static Player getPlayerExact(String name) { return StandinWorld.get().player(name); }

    public static Player getPlayer(UUID id) {
        for (StandinPlayer p : StandinWorld.get().players()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        UUID id = online != null ? online.getUniqueId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return () -> id;
    }

    public static int getCurrentTick() { return (int) server().currentTick(); }
    public static double[] getTPS() { return server().getTPS(); }
    public static File getWorldContainer() { return server().getWorldContainer(); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server().getGlobalRegionScheduler(); }
    public static RegionScheduler getRegionScheduler() { return server().getRegionScheduler(); }

    /**
     * The owner is dropped, so the inventory never learns its holder. In Bukkit, getHolder on the
     * result returns this owner.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandinInventory(size, title);
    }
}
