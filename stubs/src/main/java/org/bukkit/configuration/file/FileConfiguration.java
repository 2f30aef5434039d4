// Stands in for Bukkit's org.bukkit.configuration.file.FileConfiguration.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() { super(new LinkedHashMap<>(), null); }

    /** Values this configuration lacks are then read from defaults by the getters without a default argument. */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
}
