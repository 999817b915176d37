/*
 * Stand-in for the host's Player: a name, OP status, given permissions, a main inventory with the
 * hand at slot 0, and the inventory view open on screen. Messages are printed with the name.
 */
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory open;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public boolean isOp() {
        return op;
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase());
        return value != null ? value : server.permissionDefault(permission, op);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> set = new LinkedHashSet<>();
        // Only permissions given through setPermission are listed; Bukkit also lists the ones a
        // player has by default.
        permissions.forEach((permission, value) -> set.add(new PermissionAttachmentInfo(permission, value)));
        return set;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public InventoryView openInventory(Inventory inventory) {
        open = inventory;
        return getOpenInventory();
    }

    /**
     * No InventoryCloseEvent is fired here, unlike Bukkit.
     */
    public void closeInventory() {
        open = null;
    }

    public InventoryView getOpenInventory() {
        // With nothing opened the top is the player's own inventory here; Bukkit shows the
        // crafting inventory.
        return new InventoryView(open != null ? open : inventory, inventory);
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return new Location(server.getWorld());
    }
}
