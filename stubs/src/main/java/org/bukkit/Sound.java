// Stand-in for Bukkit's Sound: a registered sound, known by its key.
package org.bukkit;

public interface Sound {
    NamespacedKey getKey();
}
