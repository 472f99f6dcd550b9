// Stand-in for Paper's BukkitScheduler: runs the tasks due at each tick, on one thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1L, 0L); }

    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (BukkitTask t : List.copyOf(tasks)) {
                if (!t.cancelled && t.nextTick <= tick) {
                    t.task.run();
                    t.nextTick += t.period;
                    // A period of zero runs once here; CraftBukkit repeats a zero period every
                    // tick.
                    t.cancelled |= t.period <= 0;
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }
}
