// Stands in for Bukkit's PluginMessageListenerRegistration: one incoming channel listener of a plugin.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public final class PluginMessageListenerRegistration {
    private final Plugin plugin;
    private final String channel;
    private final PluginMessageListener listener;

    /**
     * Takes no Messenger and has no null checks, unlike Bukkit's.
     */
    public PluginMessageListenerRegistration(Plugin plugin, String channel, PluginMessageListener listener) {
        this.plugin = plugin; this.channel = channel; this.listener = listener;
    }

    public Plugin getPlugin() { return plugin; }
    public String getChannel() { return channel; }
    public PluginMessageListener getListener() { return listener; }
}
