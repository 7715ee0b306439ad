// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Rescheduling just replaces the task, where Bukkit throws IllegalStateException.
     */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        task = plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
        return task;
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
}
