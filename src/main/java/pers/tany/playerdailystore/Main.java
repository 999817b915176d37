/*
 * Starts the plugin. It copies the default config and data files when they are missing and loads
 * the configuration. It then checks that the YukiNoaAPI scheduler class can be loaded, and
 * disables the plugin if it cannot. Otherwise it registers the command executor and event
 * listener, starts a repeating daily-reset check and starts bStats metrics.
 */
package pers.tany.playerdailystore;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.playerdailystore.bstats.Metrics;
import pers.tany.playerdailystore.command.Commands;
import pers.tany.playerdailystore.listenevent.Events;
import pers.tany.playerdailystore.task.DailyResetTask;
import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.Lang;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class Main extends JavaPlugin {

    /**
     * Static handle to the running instance, assigned first in onEnable and passed to the
     * scheduler below.
     */
    public static Plugin plugin;

    public void onEnable() {
        plugin = this;
        // Defaults are copied only when absent, so files already edited on disk are left
        // untouched.
        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            this.saveResource("config.yml", false);
        }
        if (!new File(this.getDataFolder(), "data.yml").exists()) {
            this.saveResource("data.yml", false);
        }
        ConfigUtil.load();
        if (!hasScheduler()) {
            Bukkit.getConsoleSender().sendMessage(Lang.t(
                "§f[§bPlayerDailyStore§f]§c需要 YukiNoaAPI 3.6.0 及以上版本，插件已停用",
                "§f[§bPlayerDailyStore§f]§cPlayerDailyStore requires YukiNoaAPI 3.6.0 or later and has been disabled."));
            getServer().getPluginManager().disablePlugin(this);
            // Returning here keeps the command, listener and timer from being registered on a
            // disabled plugin.
            return;
        }
        Bukkit.getConsoleSender().sendMessage(Lang.t(
            "§f[§bPlayerDailyStore§f]§a插件已加载",
            "§f[§bPlayerDailyStore§f]§aPlugin enabled."));
        getCommand("PlayerDailyStore").setExecutor(new Commands());
        getServer().getPluginManager().registerEvents(new Events(), this);
        DailyResetTask dailyResetTask = new DailyResetTask();
        // Runs first after 1200 ticks and then every 1200 ticks, which at the normal 20 ticks per
        // second is once a minute.
        IScheduler.runGlobalTimer(plugin, task -> dailyResetTask.run(), 1200L, 1200L);
        int pluginId = 35547;
        new Metrics(this, pluginId);
    }

    private static boolean hasScheduler() {
        try {
            // Only whether the class loads matters: an absent class throws ClassNotFoundException
            // and yields false.
            Class.forName("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }

    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage(Lang.t(
                "§f[§bPlayerDailyStore§f]§c插件已卸载",
                "§f[§bPlayerDailyStore§f]§cPlugin disabled."));
    }

}
