package org.bukkit.scheduler;

// Stand-in for the Bukkit API's handle of a scheduled task.
public interface BukkitTask {
    void cancel();
}
