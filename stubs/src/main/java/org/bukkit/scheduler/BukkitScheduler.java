// Stand-in of Bukkit's BukkitScheduler for the host stand-in: tasks run on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private boolean cancelled;

        private Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Bukkit refuses a disabled plug-in; this accepts any.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(new Task(plugin, task, 1, -1));
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new Task(plugin, task, delay, period));
    }

    private BukkitTask schedule(Task task) {
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.owner == plugin) {
                task.cancel();
            }
        });
    }

    /** Runs one server tick: every task that is due, once. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextTick <= currentTick) {
                // Unlike CraftBukkit's scheduler, which logs a task's exception and goes on, an
                // exception here leaves tick and skips the remaining tasks.
                task.runnable.run();
                if (task.period > 0) {
                    task.nextTick = currentTick + task.period;
                } else {
                    task.cancelled = true;
                }
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
