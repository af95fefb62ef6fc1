/*
 * Keeps each online player's tab list header and footer filled from config text, with per-player
 * placeholders substituted. On enable the config strings are read into fields, and a repeating
 * task rewrites every player's list from them. The tabreload command rereads the same fields, so
 * the next run shows the new text.
 */
package me.ixtenex;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class IxteNex extends JavaPlugin {

    private String header, footerLeft, footerRight;
    private int updateInterval;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must run before the updater starts, because the task's first run has no delay and reads
        // these fields.
        loadConfig();
        startTabUpdater();
        getCommand("tabreload").setExecutor((sender, command, label, args) -> {
            reloadConfig();
            loadConfig();
            sender.sendMessage(ChatColor.GREEN + "IxteNex config reloaded!");
            return true;
        });
    }

    private void loadConfig() {
        // Missing keys fall back to empty text, and '&' codes become colour codes.
        header = ChatColor.translateAlternateColorCodes('&', getConfig().getString("header", ""));
        footerLeft = ChatColor.translateAlternateColorCodes('&', getConfig().getString("footer-left", ""));
        footerRight = ChatColor.translateAlternateColorCodes('&', getConfig().getString("footer-right", ""));
        updateInterval = getConfig().getInt("update-interval", 5);
    }

    private void startTabUpdater() {
        // The period is the interval in seconds times 20 ticks, so 5 gives 100 ticks; it is fixed
        // here, so a reload changes the text but not the period.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    player.setPlayerListHeaderFooter(
                            replacePlaceholders(header, player),
                            replacePlaceholders(footerLeft + "     " + footerRight, player)
                    );
                }
            }
        }.runTaskTimer(this, 0L, updateInterval * 20L);
    }

    // (ple) is replaced by the number of online players
    private String replacePlaceholders(String text, Player player) {
        return text.replace("(ping)", String.valueOf(player.getPing()))
                .replace("(ple)", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("(name)", player.getName())
                .replace("(world)", player.getWorld().getName());
    }
}
