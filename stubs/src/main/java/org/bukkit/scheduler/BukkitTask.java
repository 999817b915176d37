/* Stand-in for the host's task handle type, named by BukkitScheduler.runTask. */
package org.bukkit.scheduler;

public interface BukkitTask {
}
