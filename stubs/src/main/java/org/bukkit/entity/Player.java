// Stand-in for Bukkit's Player: a connected player (see standin.StandinPlayer).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    boolean isOnline();
    boolean isOp();
    int getPing();
    boolean isFlying();
    boolean isSprinting();
    void sendActionBar(Component message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void kick(Component message);
    void sendBlockChange(Location location, BlockData block);
    void sendSignChange(Location location, String[] lines);
    void updateInventory();
}
