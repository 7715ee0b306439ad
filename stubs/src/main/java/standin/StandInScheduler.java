// Stand-in for a Bukkit server's scheduler: tasks by tick, with delay and period.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            // A delay of 0 runs on the next tick
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    // One server tick: runs every task that is due; a task's exception is logged and the rest go on
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) continue;
            // A period of 0 runs only once here, whereas Bukkit treats a period of 0 as 1 and
            // repeats the task every tick.
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                task.cancelled = true;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Logger.getLogger("Scheduler").log(Level.WARNING, "Task generated an exception", e);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskLater(plugin, runnable, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // The plugin argument is ignored, so tasks are not tied to their owner.
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }
}
