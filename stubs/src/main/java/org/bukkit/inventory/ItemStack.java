/* Stand-in for the host's ItemStack: type, amount, damage value and display meta. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private final short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(newMeta());
    }

    /** A copy of the meta, to change and set back; null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : newMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here, while Bukkit returns false when the meta does not fit the item's type.
        return true;
    }

    private ItemMeta newMeta() {
        return type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
    }

    /** The same item but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability
                && String.valueOf(other.getItemMeta()).equals(String.valueOf(getItemMeta()));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount, durability);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (durability != 0 ? " (" + durability + ")" : "") + (hasItemMeta() ? " " + meta.toString().trim() : "");
    }
}
