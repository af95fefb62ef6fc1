/*
 * Checks that the plugin builds each tab from config.yml, translating & colour codes and joining
 * footer-left and footer-right with five spaces. It also checks that tabreload answers at once,
 * while the new header appears only on the next scheduled update.
 */
package me.ixtenex;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.bukkit.scheduler.BukkitRunnable.tick;
import static org.junit.Assert.assertEquals;

public class IxteNexTest {
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    @Test
    public void tabIsUpdatedEveryIntervalAndReloaded() throws Exception {
        File config = new File(plugins.newFolder("IxteNex"), "config.yml");
        Files.writeString(config.toPath(), "header: '&aHi (name)'\nfooter-left: (ping)ms\nfooter-right: (ple) in (world)\nupdate-interval: 2");
        Bukkit.enable(getClass().getClassLoader(), plugins.getRoot());
        Player alex = new Player("Alex", new World("world"), 42);
        Bukkit.getOnlinePlayers().add(alex);
        tick(1);
        assertEquals("\u00a7aHi Alex", alex.getPlayerListHeader());
        assertEquals("42ms     1 in world", alex.getPlayerListFooter());

        Files.writeString(config.toPath(), "header: Bye (name)");
        List<String> answers = new ArrayList<>();
        Bukkit.dispatchCommand(answers::add, "tabreload");
        assertEquals(List.of("\u00a7aIxteNex config reloaded!"), answers);
        // An update-interval of 2 is 40 ticks: updates run on tick 1 and tick 41, so ticks 2 to 40
        // still show the old header.
        tick(39);
        assertEquals("\u00a7aHi Alex", alex.getPlayerListHeader());
        tick(1);
        assertEquals("Bye Alex", alex.getPlayerListHeader());
    }
}
