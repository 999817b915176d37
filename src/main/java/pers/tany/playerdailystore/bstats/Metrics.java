/*
 * bStats metrics for this plugin: the real org.bstats Metrics, which the build relocates into this
 * package as bStats requires.
 */
package pers.tany.playerdailystore.bstats;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics extends org.bstats.bukkit.Metrics {
    public Metrics(JavaPlugin plugin, int serviceId) {
        super(plugin, serviceId);
    }
}
