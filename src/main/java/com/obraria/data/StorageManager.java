package com.obraria.data;

import com.obraria.ParagonPlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQLite store in the plugin's data folder (paragon.db): a row per flag and per punishment, and a
 * kick count per player UUID that survives restarts. One connection; every method is synchronized
 * because flags arrive from packet threads as well as the main thread. If the file can't be opened,
 * a warning is logged and every call does nothing (getKicks returns 0).
 */
public class StorageManager {

    private final ParagonPlugin plugin;
    private Connection conn;

    public StorageManager(ParagonPlugin plugin) {
        this.plugin = plugin;
        File folder = plugin.getDataFolder();
        folder.mkdirs();
        try {
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "paragon.db").getAbsolutePath());
            try (Statement st = conn.createStatement()) {
                // A write-ahead log without a sync per row keeps a flag from stalling the thread that raised it.
                st.execute("PRAGMA journal_mode=WAL");
                st.execute("PRAGMA synchronous=NORMAL");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS flags (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL,"
                        + " uuid TEXT NOT NULL, name TEXT, check_name TEXT, vl INTEGER, info TEXT, ping INTEGER)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL,"
                        + " uuid TEXT NOT NULL, name TEXT, type TEXT, check_name TEXT)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS kicks (uuid TEXT PRIMARY KEY, name TEXT, kicks INTEGER NOT NULL)");
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not open the database, nothing will be stored: " + e.getMessage());
            shutdown();
        }
    }

    public synchronized void logFlag(String uuid, String name, String check, int vl, String info, int ping) {
        update("INSERT INTO flags (time, uuid, name, check_name, vl, info, ping) VALUES (?, ?, ?, ?, ?, ?, ?)",
                System.currentTimeMillis(), uuid, name, check, vl, info, ping);
    }

    public synchronized void logPunishment(String uuid, String name, String type, String check) {
        update("INSERT INTO punishments (time, uuid, name, type, check_name) VALUES (?, ?, ?, ?, ?)",
                System.currentTimeMillis(), uuid, name, type, check);
    }

    public synchronized int getKicks(String uuid) {
        if (conn == null) return 0;
        try (PreparedStatement ps = conn.prepareStatement("SELECT kicks FROM kicks WHERE uuid = ?")) {
            ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt(1) : 0; }
        } catch (SQLException e) {
            plugin.getLogger().warning("Database read failed: " + e.getMessage());
            return 0;
        }
    }

    /** Adds one kick and remembers the name last seen for the UUID. */
    public synchronized void addKick(String uuid, String name) {
        update("INSERT INTO kicks (uuid, name, kicks) VALUES (?, ?, 1)"
                + " ON CONFLICT(uuid) DO UPDATE SET kicks = kicks + 1, name = excluded.name", uuid, name);
    }

    public synchronized void resetKicks(String uuid) {
        update("UPDATE kicks SET kicks = 0 WHERE uuid = ?", uuid);
    }

    public synchronized void shutdown() {
        try { if (conn != null) conn.close(); } catch (SQLException ignored) {}
        conn = null;
    }

    private void update(String sql, Object... args) {
        if (conn == null) return;
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Database write failed: " + e.getMessage());
        }
    }
}
