/*
 * Drives the IxteNex plugin through the stub server. Each test writes its config files into a
 * temporary plugins folder, enables the plugin, adds one player, and advances ticks before reading
 * that player's tab header and footer. The MySQL tests also edit the ixtenex_sync table over JDBC
 * to decide which side the sync treats as newer.
 */
package me.ixtenex;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.bukkit.scheduler.BukkitRunnable.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IxteNexTest {
    /**
     * Points at the same local test database that sql() opens.
     */
    private static final String MYSQL = "storage_type: mysql\nmysql: {host: localhost, port: 3306, database: test, username: root}";
    /**
     * Turns animation off; each test appends its Normal TAB lines right after it.
     */
    private static final String STATIC = "settings: {animation_enabled: false}\nNormal TAB: ";

    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    private Player alex;

    // Empties the server, writes the files given, enables IxteNex and lets Alex join; returns config.yml
    private File start(String config, String database) throws Exception {
        // Both lists are static, so a task left from an earlier plugin instance would otherwise
        // keep writing the tab.
        Bukkit.getOnlinePlayers().clear();
        BukkitRunnable.TASKS.clear();
        File folder = new File(plugins.getRoot(), "IxteNex");
        folder.mkdirs();
        File configFile = new File(folder, "config.yml");
        if (config != null) Files.writeString(configFile.toPath(), config);
        if (database != null) Files.writeString(new File(folder, "database.yml").toPath(), database);
        Bukkit.enable(getClass().getClassLoader(), plugins.getRoot());
        alex = new Player("Alex", new World("world"), 42);
        Bukkit.getOnlinePlayers().add(alex);
        return configFile;
    }

    private List<String> tabreload() {
        List<String> answers = new ArrayList<>();
        Bukkit.dispatchCommand(answers::add, "tabreload");
        // One tick lets the plugin's task run with the reloaded settings, so callers can read the
        // tab straight after.
        tick(1);
        return answers;
    }

    // Runs a statement on the test database; the first value a query finds
    private static String sql(String statement) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "")) {
            Statement query = connection.createStatement();
            // execute is true only for statements that return rows, so DROP and UPDATE give null;
            // a query gives the first column of its first row.
            return query.execute(statement) && query.getResultSet().next() ? query.getResultSet().getString(1) : null;
        }
    }

    @Test
    public void firstStartWritesFilesAndShowsFramesInTurn() throws Exception {
        start(null, null);
        assertTrue(new File(plugins.getRoot(), "IxteNex/database.yml").exists());
        tick(1);
        assertEquals("\u00a76\u00a7lIxteNex\n", alex.getPlayerListHeader());
        assertEquals("\u00a77Hello Alex, ping 42ms\n", alex.getPlayerListFooter());
        // Default frames last ten ticks: ticks 1 to 10 show the first frame, and the eleventh tick
        // shows the second.
        tick(9);
        assertEquals("\u00a76\u00a7lIxteNex\n", alex.getPlayerListHeader());
        tick(1);
        assertEquals("\u00a7e\u00a7lIxteNex\n", alex.getPlayerListHeader());
        assertEquals("\u00a771 online in world\n", alex.getPlayerListFooter());
    }

    private int ticksPerFrame(String settings) throws Exception {
        start("frames: {1: [one], 2: [two]}\nsettings: " + settings, null);
        int ticks = 0;
        // Once the first tick shows frame one, the loop counts further ticks until the header
        // changes, so a frame lasting N ticks returns N; 100 caps a frame that never changes.
        for (tick(1); ticks < 100 && alex.getPlayerListHeader().equals("one\n"); ticks++) tick(1);
        return ticks;
    }

    @Test
    public void speedLevelOrTicksSetTheFrameInterval() throws Exception {
        assertEquals(5, ticksPerFrame("{animation_speed: 3}"));
        // A ticks setting of 0 still gives one tick per frame.
        assertEquals(1, ticksPerFrame("{animation_speed: 4, animation_speed_ticks: 0}"));
    }

    @Test
    public void tabreloadSwitchesFromNormalTabToOldTabType() throws Exception {
        File config = start(STATIC + "[top (name), (PlayersLine), '&cbottom (ping)']\nframes: {1: [frame]}", null);
        tick(1);
        // Lines before (PlayersLine) form the header and lines after it the footer, each ending in
        // a newline.
        assertEquals("top Alex\n", alex.getPlayerListHeader());
        assertEquals("\u00a7cbottom 42\n", alex.getPlayerListFooter());
        Files.writeString(config.toPath(), "Use Old Tab Type: true\nheader: (name) in (world)\nfooter-left: L\nfooter-right: (ple) on");
        assertEquals(List.of("\u00a7aIxteNex v1.3: Config reloaded & synced!"), tabreload());
        assertEquals("Alex in world", alex.getPlayerListHeader());
        // footer-left and footer-right are joined by five spaces, and (ple) gives the one online
        // player.
        assertEquals("L     1 on", alex.getPlayerListFooter());
    }

    @Test
    public void mysqlSyncFollowsTheNewerSide() throws Exception {
        String select = "SELECT config_data FROM ixtenex_sync";
        sql("DROP TABLE IF EXISTS ixtenex_sync");
        File config = start(STATIC + "[local]", MYSQL);
        assertEquals(STATIC + "[local]", sql(select));
        // Within 2 seconds either way nothing moves
        for (long offset : new long[] {1500, -1500}) {
            sql("UPDATE ixtenex_sync SET config_data = '" + STATIC + "[db (name)]', last_modified = " + (config.lastModified() + offset));
            tabreload();
            assertEquals("local\n", alex.getPlayerListHeader());
        }
        // The row is now 8.5 seconds newer than the file (-1500 + 10000), outside the window, so
        // reload takes its text.
        sql("UPDATE ixtenex_sync SET last_modified = last_modified + 10000");
        tabreload();
        assertEquals("db Alex\n", alex.getPlayerListHeader());
        // Now the file is much newer than the row, so reload pushes the file.
        sql("UPDATE ixtenex_sync SET last_modified = 1000");
        Files.writeString(config.toPath(), STATIC + "[pushed]");
        tabreload();
        assertEquals(STATIC + "[pushed]", sql(select));
        // A fresh install pulls even an older row
        sql("UPDATE ixtenex_sync SET config_data = '" + STATIC + "[pulled]', last_modified = 1000");
        config.delete();
        // database.yml from the first start is still in the folder, so the new instance reaches
        // the same table.
        start(null, null);
        tick(1);
        assertEquals("pulled\n", alex.getPlayerListHeader());
    }

    @Test
    public void unreachableDatabaseIsLoggedAndTabStillWorks() throws Exception {
        List<String> logged = new ArrayList<>();
        // Returning add's true keeps the records published while also collecting their messages.
        Logger.getLogger("IxteNex").setFilter(record -> logged.add(record.getMessage()));
        start(STATIC + "[up]", MYSQL.replace("3306", "1"));
        tick(1);
        assertTrue(logged.get(0).startsWith("MySQL Sync Error"));
        assertEquals("up\n", alex.getPlayerListHeader());
    }
}
