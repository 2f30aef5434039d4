// Stands in for Bukkit's org.bukkit.configuration.ConfigurationSection (with MemorySection's behaviour).
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected Map<String, Object> map;            // this section's own values; nested sections are maps
    protected ConfigurationSection defaults;      // the defaults' section at the same path, or null

    protected ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
        this.map = map; this.defaults = defaults;
    }

    private Object own(String path) {
        Object v = map;
        for (String k : path.split("\\.", -1)) v = v instanceof Map<?, ?> m ? m.get(k) : null;
        return v;
    }

    private Object get(String path) {
        Object v = own(path);
        return v != null || defaults == null ? v : defaults.get(path);
    }

    /** Own keys only (Bukkit adds the defaults' keys only with copyDefaults). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof Map<?, ?>)
                for (String k : getConfigurationSection(e.getKey()).getKeys(true)) keys.add(e.getKey() + "." + k);
        }
        return keys;
    }

    /** True only for this file's own values, not the defaults'. */
    public boolean isSet(String path) { return own(path) != null; }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = own(path);
        ConfigurationSection d = defaults == null ? null : defaults.getConfigurationSection(path);
        if (v != null) return v instanceof Map<?, ?> ? new ConfigurationSection((Map<String, Object>) v, d) : null;
        return d == null ? null : new ConfigurationSection(new LinkedHashMap<>(), d);
    }

    // Without a default argument a missing key falls back to the defaults; with one, the argument wins (as in Bukkit).
    public String getString(String path) { Object v = get(path); return v == null ? null : v.toString(); }
    public String getString(String path, String def) { Object v = own(path); return v == null ? def : v.toString(); }

    public int getInt(String path, int def) { return own(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return own(path) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path, double def) { return own(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return own(path) instanceof Boolean b ? b : def; }

    /** Strings and scalars of the list as text; a missing or non-list value gives an empty list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object v = own(path);
        if (!(v instanceof List<?>) && defaults != null) v = defaults.get(path);
        if (v instanceof List<?> list)
            for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }
}
