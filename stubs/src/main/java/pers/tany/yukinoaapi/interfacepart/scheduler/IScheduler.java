/* Stand-in for YukiNoaAPI's scheduler (not the real library): hands tasks to the stand-in Server. */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface IScheduler {
    /** Runs the task on the main thread after delay ticks, then every period ticks; it gets the server. */
    static void runGlobalTimer(Plugin plugin, Consumer<Object> task, long delay, long period) {
        Bukkit.getServer().runTimer(task, delay, period);
    }

    static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getServer().runAsync(task);
    }

    /** Runs the task on the thread that owns the player, which here is the main thread. */
    static void runAtEntity(Plugin plugin, Player player, Runnable task) {
        Bukkit.getServer().runMain(task);
    }
}
