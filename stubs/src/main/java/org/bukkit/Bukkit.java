/*
 * Unlike Bukkit, whose getOnlinePlayers gives a read-only view, this stub hands out its own
 * mutable list, which tests clear and fill directly; players and commands are static and stay
 * between enable calls.
 */
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

// Stand-in for the Minecraft server: its players and commands, and a console to drive them.
public final class Bukkit {
    private static final List<Player> players = new ArrayList<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>();

    public static List<Player> getOnlinePlayers() {
        return players;
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    // Creates and enables the plugin of the loader's plugin.yml, its data folder in pluginsFolder
    public static void enable(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) name, new PluginCommand());
        }
        plugin.onEnable();
    }

    // Runs "name args..." as a plugin command; false when no plugin has it
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Run in a server folder: enables plugins/*.jar, then reads console lines until stop
    public static void main(String[] args) throws Exception {
        File pluginsFolder = new File("plugins");
        for (File jar : pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"))) {
            enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}), pluginsFolder);
        }
        Scanner console = new Scanner(System.in);
        for (String line; console.hasNextLine() && !(line = console.nextLine()).equals("stop"); ) {
            String[] words = line.split(" ");
            switch (words[0]) {
                case "join" -> players.add(new Player(words[1], new World(words[2]), Integer.parseInt(words[3])));
                case "tick" -> BukkitRunnable.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "tab" -> players.forEach(player -> System.out.println(player.getName() + ":\n"
                        + player.getPlayerListHeader() + "\n" + player.getPlayerListFooter()));
                default -> {
                    if (!dispatchCommand(System.out::println, line)) System.out.println("Unknown command");
                }
            }
        }
    }
}
