/* Stand-in for the host's World: dropping an item only prints it, as no world is simulated. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item);
    }
}
