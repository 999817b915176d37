/* Stand-in for the host's PlayerInventory: the 36 main slots, slot 0 being the hand. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    /**
     * Every item stacks to 64 here; Bukkit uses each material's own maximum stack size.
     */
    private static final int STACK = 64;

    public PlayerInventory(Player player) {
        // The holder is null here; Bukkit's player inventory is held by its player.
        super(null, 36, player.getName());
    }

    public ItemStack getItemInHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInHand(ItemStack item) {
        setItem(0, item);
    }

    /** Fills similar stacks, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(items[i]) && stack.getAmount() < STACK) {
                    int move = Math.min(amount, STACK - stack.getAmount());
                    stack.setAmount(stack.getAmount() + move);
                    amount -= move;
                }
            }
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = items[i].clone();
                    stack.setAmount(Math.min(amount, STACK));
                    setItem(slot, stack);
                    amount -= stack.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
