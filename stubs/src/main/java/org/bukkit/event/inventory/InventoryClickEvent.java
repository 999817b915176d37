/*
 * Stand-in for the host's InventoryClickEvent: a click on a raw slot of a player's open view, where
 * slots below the top inventory's size are in it and the next 36 are the player's main inventory.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final Player who;
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Player who, InventoryView view, int rawSlot) {
        this.who = who;
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public Player getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot >= 0 && rawSlot < top) {
            return view.getTopInventory();
        }
        return rawSlot >= top && rawSlot < top + 36 ? view.getBottomInventory() : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) {
            return null;
        }
        return clicked.getItem(clicked == view.getTopInventory() ? rawSlot : rawSlot - view.getTopInventory().getSize());
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
