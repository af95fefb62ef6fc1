/*
 * Shows a tab-list header and footer to every online player, optionally syncing config.yml with a
 * MySQL table before reading it. On enable and on the tabreload command, syncDatabase runs before
 * loadPluginConfig, so the settings read are the ones just synced. loadPluginConfig cancels the
 * running timer, rebuilds the frames and interval, and then calls startTabSystem to schedule a new
 * repeating task. Each tick, that task reads the shared fields (frames, currentFrameIndex,
 * normalTabLines and the old-type strings) and hands lines to sendSplitTab, which fills
 * placeholders through replacePlaceholders.
 */
package me.ixtenex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class IxteNex extends JavaPlugin {

    private final List<List<String>> frames = new ArrayList<>();
    private List<String> normalTabLines;
    private int currentFrameIndex = 0;
    private BukkitTask animTask;
    private long updateInterval;
    private boolean useOldTabType;
    private String oldHeader, oldFooterLeft, oldFooterRight;
    private boolean animationEnabled;

    @Override
    public void onEnable() {
        File configFile = new File(getDataFolder(), "config.yml");
        // Existence is checked before saveDefaultConfig creates the file, because afterwards it
        // would always exist. A fresh install makes the sync overwrite the default file with the
        // database copy.
        boolean freshInstall = !configFile.exists();

        // Save default config and database config if not exists
        saveDefaultConfig();
        File dbFile = new File(getDataFolder(), "database.yml");
        if (!dbFile.exists()) {
            saveResource("database.yml", false);
        }

        // Sync database with SQL server if enabled
        syncDatabase(freshInstall);

        // Load configuration settings
        loadPluginConfig();

        // Command handler
        getCommand("tabreload").setExecutor((sender, command, label, args) -> {
            // A reload never counts as a fresh install, so a local file newer than the database by
            // over two seconds is pushed rather than overwritten.
            if (!configFile.exists()) saveDefaultConfig();
            // Re-sync database on re-load!
            syncDatabase(false);
            // getConfig keeps the previously loaded YAML, so without reloadConfig any contents
            // just pulled from MySQL would be ignored.
            reloadConfig();
            loadPluginConfig();
            sender.sendMessage(ChatColor.GREEN + "IxteNex v1.3: Config reloaded & synced!");
            return true;
        });
    }

    private void syncDatabase(boolean freshInstall) {
        File dbFile = new File(getDataFolder(), "database.yml");
        YamlConfiguration dbConfig = YamlConfiguration.loadConfiguration(dbFile);
        // A sync happens only when storage_type is "mysql" in any letter case. A missing key
        // yields null, equalsIgnoreCase returns false, and nothing is synced.
        if ("mysql".equalsIgnoreCase(dbConfig.getString("storage_type"))) {
            String host = dbConfig.getString("mysql.host");
            int port = dbConfig.getInt("mysql.port");
            String database = dbConfig.getString("mysql.database");
            String user = dbConfig.getString("mysql.username");
            String password = dbConfig.getString("mysql.password");
            boolean useSSL = dbConfig.getBoolean("mysql.useSSL");

            DatabaseManager dbManager = new DatabaseManager(host, port, database, user, password, useSSL);
            File configFile = new File(getDataFolder(), "config.yml");
            dbManager.sync(configFile, freshInstall, this);
        }
    }

    private void loadPluginConfig() {
        // Cancelling first keeps repeated reloads from stacking several timers that all write the
        // tab list.
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
        frames.clear();
        // The new frame list may be shorter, so a stale index could go past its end in frames.get.
        currentFrameIndex = 0;

        useOldTabType = getConfig().getBoolean("Use Old Tab Type", false);
        oldHeader = getConfig().getString("header", "");
        oldFooterLeft = getConfig().getString("footer-left", "");
        oldFooterRight = getConfig().getString("footer-right", "");
        normalTabLines = getConfig().getStringList("Normal TAB");

        animationEnabled = getConfig().getBoolean("settings.animation_enabled", true);

        // An explicit tick interval takes precedence; otherwise map the speed level to ticks
        if (getConfig().contains("settings.animation_speed_ticks")) {
            updateInterval = getConfig().getLong("settings.animation_speed_ticks", 10L);
            // A value below 1 is raised to 1, so the timer runs at most once per tick.
            if (updateInterval < 1L) updateInterval = 1L;
        } else {
            int speed = getConfig().getInt("settings.animation_speed", 2);
            // Speed 2 gives 10 ticks (half a second), 3 gives 5 and 4 gives 2. Any other value,
            // including 1, gives 20 ticks.
            updateInterval = switch (speed) {
                case 2 -> 10L;
                case 3 -> 5L;
                case 4 -> 2L;
                default -> 20L;
            };
        }

        ConfigurationSection framesSection = getConfig().getConfigurationSection("frames");
        if (framesSection != null) {
            // Each direct child key becomes one frame, in the order getKeys returns them.
            for (String key : framesSection.getKeys(false)) {
                frames.add(framesSection.getStringList(key));
            }
        }
        startTabSystem();
    }

    private void startTabSystem() {
        // With both animation and the old type off, the normal lines are resent every 60 ticks so
        // values such as ping stay current, and updateInterval is unused.
        if (!animationEnabled && !useOldTabType) {
            // Non-animated global tab update
            animTask = new BukkitRunnable() {
                @Override
                public void run() {
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        sendSplitTab(player, normalTabLines);
                    }
                }
            }.runTaskTimer(this, 0L, 60L);
            return;
        }

        animTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (useOldTabType) {
                        player.setPlayerListHeaderFooter(
                                replacePlaceholders(oldHeader, player),
                                replacePlaceholders(oldFooterLeft + "     " + oldFooterRight, player)
                        );
                    } else {
                        // With no frames section, the normal lines are shown even though animation
                        // is enabled.
                        List<String> lines = (!frames.isEmpty()) ? frames.get(currentFrameIndex) : normalTabLines;
                        sendSplitTab(player, lines);
                    }
                }
                // The index advances once per tick, after every player is served, so all players
                // see the same frame. With 3 frames the sequence is 0, 1, 2, 0.
                if (!useOldTabType && !frames.isEmpty()) {
                    currentFrameIndex = (currentFrameIndex + 1) % frames.size();
                }
            }
        }.runTaskTimer(this, 0L, updateInterval);
    }

    private void sendSplitTab(Player p, List<String> lines) {
        StringBuilder header = new StringBuilder();
        StringBuilder footer = new StringBuilder();
        boolean foundPlayersLine = false;

        for (String line : lines) {
            // Any line containing the marker is dropped whole. Earlier lines form the header and
            // later ones the footer, and with no marker everything lands in the header.
            if (line.contains("(PlayersLine)")) {
                foundPlayersLine = true;
                continue;
            }
            String formatted = replacePlaceholders(line, p) + "\n";
            if (!foundPlayersLine) {
                header.append(formatted);
            } else {
                footer.append(formatted);
            }
        }
        p.setPlayerListHeaderFooter(header.toString(), footer.toString());
    }

    private String replacePlaceholders(String text, Player p) {
        if (text == null) return "";
        // Colour codes are translated before the tokens are replaced, so an '&' inside a player or
        // world name stays literal. (ple) becomes the online player count.
        return ChatColor.translateAlternateColorCodes('&', text)
                .replace("(name)", p.getName())
                .replace("(ping)", String.valueOf(p.getPing()))
                .replace("(ple)", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("(world)", p.getWorld().getName());
    }
}
