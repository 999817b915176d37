/*
 * Stand-in for YukiNoaAPI's item serializer (not the real library): the item's type, amount,
 * damage, name and lore joined by %SerializerItem% and encrypted with the key "serializer", so
 * the text holds no ':'.
 */
package pers.tany.yukinoaapi.interfacepart.serializer;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.encrypt.IEncrypt;

public interface ISerializer {
    String SEPARATOR = "%SerializerItem%";

    static String serializerItemStack(ItemStack item, boolean compress) {
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? "=" + meta.getDisplayName() : "";
        String lore = meta != null && meta.hasLore() ? "=" + String.join("\n", meta.getLore()) : "";
        return IEncrypt.encrypt(String.join(SEPARATOR, item.getType().name(), String.valueOf(item.getAmount()),
                String.valueOf(item.getDurability()), name, lore), "serializer");
    }

    /** Null for data that does not hold an item. */
    static ItemStack deserializeItemStack(String data) {
        String[] parts;
        try {
            parts = IEncrypt.decrypt(data, "serializer").split(SEPARATOR, -1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (parts.length != 5) {
            return null;
        }
        ItemStack item = new ItemStack(Material.valueOf(parts[0]), Integer.parseInt(parts[1]), Short.parseShort(parts[2]));
        ItemMeta meta = item.getItemMeta();
        if (!parts[3].isEmpty()) {
            meta.setDisplayName(parts[3].substring(1));
        }
        if (!parts[4].isEmpty()) {
            meta.setLore(Arrays.asList(parts[4].substring(1).split("\n", -1)));
        }
        item.setItemMeta(meta);
        return item;
    }
}
