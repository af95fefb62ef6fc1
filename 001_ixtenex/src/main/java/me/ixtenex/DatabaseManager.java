package me.ixtenex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps config.yml in one row of ixtenex_sync (id 1) and opens a new connection for every sync
 * call.
 */
public class DatabaseManager {
    private final String url;
    private final String user;
    private final String password;

    public DatabaseManager(String host, int port, String database, String user, String password, boolean useSSL) {
        // Host, database and flags are joined into the URL as given, so a value holding "?" or "&"
        // changes the query string.
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + useSSL + "&autoReconnect=true";
        this.user = user;
        this.password = password;
    }

    /**
     * Never throws: any failure, including a missing config file, is logged and the local file is
     * left unchanged.
     */
    public void sync(File configFile, boolean isFreshInstall, JavaPlugin plugin) {
        try (Connection conn = DriverManager.getConnection(url, user, password)) {
            // Create table if it doesn't exist
            try (Statement stmt = conn.createStatement()) {
                String createTable = "CREATE TABLE IF NOT EXISTS ixtenex_sync (" +
                        "id INT PRIMARY KEY, " +
                        "config_data LONGTEXT, " +
                        "last_modified BIGINT)";
                stmt.execute(createTable);
            }

            // Get local config modification time and contents
            long localModified = configFile.lastModified();
            // Read before the row is queried, so a push or insert sends exactly what was on disk
            // when sync began.
            String localContent = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);

            // Query DB
            try (PreparedStatement ps = conn.prepareStatement("SELECT config_data, last_modified FROM ixtenex_sync WHERE id = 1")) {
                ResultSet rs = ps.executeQuery();
                // With no row yet, local content is inserted even on a fresh install, since there
                // is nothing to pull.
                if (rs.next()) {
                    long dbModified = rs.getLong("last_modified");

                    // Sync logic (timestamps within 2 seconds count as equal):
                    // If local file is NEWER than DB, and it's NOT a fresh install, push local update to MySQL.
                    // If DB is newer, or this is a fresh install, pull from MySQL and overwrite local file!
                    if (!isFreshInstall && localModified > dbModified + 2000L) {
                        // Push local config to DB
                        try (PreparedStatement update = conn.prepareStatement("UPDATE ixtenex_sync SET config_data = ?, last_modified = ? WHERE id = 1")) {
                            update.setString(1, localContent);
                            // Stores the file's own modification time rather than the current
                            // time, so both sides compare the same value on the next run.
                            update.setLong(2, localModified);
                            update.executeUpdate();
                            plugin.getLogger().info("Pushed local config.yml updates to MySQL database.");
                        }
                    } else if (dbModified > localModified + 2000L || isFreshInstall) {
                        // Pull DB config and overwrite local config.yml
                        String dbContent = rs.getString("config_data");
                        Files.write(configFile.toPath(), dbContent.getBytes(StandardCharsets.UTF_8));
                        // Gives the written file the row's timestamp. Otherwise the write stamps
                        // it with the current time, and the next sync would see it as newer and
                        // push it back. For example, row 10000 and a file written at 50000.
                        configFile.setLastModified(dbModified);
                        plugin.getLogger().info("Pulled latest config.yml from MySQL database.");
                    } else {
                        plugin.getLogger().info("Config is already fully synced with MySQL.");
                    }
                } else {
                    // No DB record, insert local config into DB
                    try (PreparedStatement insert = conn.prepareStatement("INSERT INTO ixtenex_sync (id, config_data, last_modified) VALUES (1, ?, ?)")) {
                        insert.setString(1, localContent);
                        insert.setLong(2, localModified);
                        insert.executeUpdate();
                        plugin.getLogger().info("Initialized empty MySQL database with local config.yml.");
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().severe("MySQL Sync Error: Could not connect or sync database!");
            e.printStackTrace();
        }
    }
}
