// Stands in for Bukkit's org.bukkit.Server: the members plugins reach through getServer().
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;

public interface Server {
    Messenger getMessenger();
    PluginManager getPluginManager();
}
