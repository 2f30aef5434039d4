// Stands in for Bukkit's CommandSender: whoever runs a command (console or player).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    @Override void sendMessage(Component message);
    String getName();
    boolean hasPermission(String name);
}
