/* Stand-in for the host's scheduler: bStats' Metrics hands its data task to the main thread here. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Queues the task for the main thread; the stand-in keeps no task handles, so it returns null. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
