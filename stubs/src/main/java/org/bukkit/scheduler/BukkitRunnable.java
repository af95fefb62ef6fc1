package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the Bukkit scheduler: repeating tasks run on the host's ticks.
public abstract class BukkitRunnable implements Runnable, BukkitTask {
    public static final List<BukkitRunnable> TASKS = new ArrayList<>();
    private long wait, period;

    // First run delay ticks on (0: the next tick), then every period ticks; once when period is below 1
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // A period of 0 runs once here; Bukkit runs it every tick.
        wait = Math.max(delay, 1);
        this.period = period;
        TASKS.add(this);
        return this;
    }

    @Override
    public void cancel() {
        TASKS.remove(this);
    }

    // Server ticks (20 make a second)
    public static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            for (BukkitRunnable task : new ArrayList<>(TASKS)) {
                if (--task.wait == 0) {
                    task.wait = task.period;
                    task.run();
                }
            }
        }
    }
}
