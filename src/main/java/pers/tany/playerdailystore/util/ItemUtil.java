/*
 * Item checks on a player's main inventory (slots 0 to 35), matching items by isSimilar.
 */
package pers.tany.playerdailystore.util;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemUtil {
    /**
     * In a player inventory, slots 0 to 8 are the hotbar and 9 to 35 the main storage; armour and
     * off-hand slots lie beyond and are never counted or taken.
     */
    private static final int MAIN_SLOTS = 36;

    public static boolean isEmpty(ItemStack itemStack) {
        return itemStack == null || itemStack.getType() == Material.AIR;
    }

    public static int countMainInventory(Inventory inventory, ItemStack itemStack) {
        int count = 0;
        for (int i = 0; i < MAIN_SLOTS; i++) {
            ItemStack slot = inventory.getItem(i);
            // isSimilar ignores the amount, so every matching stack adds its full size; stacks of
            // 64 and 10 give 74.
            if (!isEmpty(slot) && slot.isSimilar(itemStack)) {
                count += slot.getAmount();
            }
        }
        return count;
    }

    /** Takes amount similar items, slot by slot from the first. */
    public static void takeMainInventory(Inventory inventory, ItemStack itemStack, int amount) {
        // Stops once amount reaches 0. When the slots hold fewer than amount, every matching item
        // is taken and the shortfall goes unreported, so callers count first. Taking 5 from stacks
        // of 3 and 4 empties the first slot and leaves 2 in the second.
        for (int i = 0; i < MAIN_SLOTS && amount > 0; i++) {
            ItemStack slot = inventory.getItem(i);
            if (isEmpty(slot) || !slot.isSimilar(itemStack)) {
                continue;
            }
            int take = Math.min(amount, slot.getAmount());
            amount -= take;
            if (take == slot.getAmount()) {
                inventory.setItem(i, null);
            } else {
                slot.setAmount(slot.getAmount() - take);
            }
        }
    }
}
