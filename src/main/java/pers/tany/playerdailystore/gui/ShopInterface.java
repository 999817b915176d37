/*
 * Builds the player's personal shop chest for today from data key TodayItem.<player name>, placing
 * entries in slots from 0 upward. How many show is limited by a permission-based row count times
 * nine, never more than 45. The bottom row is random glass filler with a configured skull in slot
 * 49. Displayed stock subtracts the player's recorded purchases. The holder keeps the inventory,
 * player and a slot-to-entry map.
 */
package pers.tany.playerdailystore.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import pers.tany.playerdailystore.util.BasicLibrary;
import pers.tany.playerdailystore.util.CommonlyUtil;
import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.Lang;

public class ShopInterface implements InventoryHolder{

    Inventory inventory;
    Player player;

    /**
     * Each filled slot maps to the full entry string rather than only its id.
     */
    HashMap<Integer,String> itemLocation = new HashMap<>();

    public ShopInterface(Player player) {

        // Rows from ConfigUtil.permissionRows with prefix pds.size. and the ShopSize rows, times
        // nine; 2 rows allow 18 entries.
        int size = ConfigUtil.permissionRows(player,"pds.size.",ConfigUtil.rows("ShopSize")) * 9;

        Inventory inventory = Bukkit.createInventory(this,54,ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("ShopTitle")));

        ItemStack skull;
        try {
            // If Material.valueOf does not know SKULL_ITEM it throws, and the LEGACY_SKULL_ITEM
            // name is tried instead.
            skull = new ItemStack(Material.valueOf("SKULL_ITEM"),1,(short)3);
        } catch (Exception e) {
            skull = new ItemStack(Material.valueOf("LEGACY_SKULL_ITEM"),1,(short)3);
        }
        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();

        skullMeta.setOwner(ConfigUtil.config.getString("PlayerSkull"));
        skullMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("SkullName")));

        ArrayList<String> lore = new ArrayList<>(CommonlyUtil.listReplace(
                ConfigUtil.message.getStringList("SkullLore"), "&", "§")
        );

        skullMeta.setLore(lore);
        lore.clear();

        skull.setItemMeta(skullMeta);

        // Slots 45–53 each get a random pane from entries 0–15; the skull then replaces slot 49.
        for (int i = 45 ; i < 54 ; i++) {
            ItemStack frame = BasicLibrary.stainedglass.get(CommonlyUtil.randomNumber(0,15));
            ItemMeta frameMeta = frame.getItemMeta();
            frameMeta.setDisplayName(ConfigUtil.message.getString("ShopFrameName"));
            lore.addAll(CommonlyUtil.listReplace(ConfigUtil.message.getStringList("ShopLore"),
                    "&","§"));
            frameMeta.setLore(lore);
            lore.clear();
            frame.setItemMeta(frameMeta);
            inventory.setItem(i,frame);
        }

        inventory.setItem(49,skull);

        int location = 0;
        List<String> itemInfoList = ConfigUtil.data.getStringList("TodayItem." + player.getName());

        for (String i : itemInfoList) {
            // The smaller of the permitted size and 45 caps the entries shown.
            if (location >= size || location >= 45) {
                break;
            }
            // Entry format is id:data:level:money:number.
            String[] itemInfo = i.split(":");
            String id = itemInfo[0];
            String itemData = itemInfo[1];
            String level = itemInfo[2];
            int money = Integer.parseInt(itemInfo[3]);
            // Stock left is the entry's number minus PlayerBuyInfo.<name>.<id>: 5 in stock with 5
            // bought shows 0, and an absent record reads as 0.
            int number = Integer.parseInt(itemInfo[4]) - ConfigUtil.data.getInt("PlayerBuyInfo." +
                    player.getName() + "." + id);
            itemLocation.put(location,i);
            ItemStack itemStack = CommonlyUtil.displayItem(id,itemData);
            ItemMeta itemMeta = itemStack.getItemMeta();
            if (itemMeta.hasLore()) {
                lore.addAll(itemMeta.getLore());
            }
            List<String> loreList = ConfigUtil.message.getStringList("ShopItemLore");

            loreList = CommonlyUtil.listReplace(loreList,"[money]",String.valueOf(money));
            loreList = CommonlyUtil.listReplace(loreList,"[level]",level);
            // An entry whose limit is 99999999 or more displays as the unlimited label.
            if (Integer.parseInt(itemInfo[4]) >= 99999999) {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",Lang.unlimited());
            }else {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",String.valueOf(number));
            }

            loreList = CommonlyUtil.listReplace(loreList,"&", "§");

            lore.addAll(loreList);
            itemMeta.setLore(lore);
            itemStack.setItemMeta(itemMeta);
            lore.clear();

            inventory.setItem(location,itemStack);

            location ++;

        }

        this.inventory = inventory;
        this.player = player;

    }

    public Inventory getInventory() {
        return inventory;
    }

    public Player getPlayer() {
        return player;
    }

    public HashMap<Integer, String> getItemLocation() {
        return itemLocation;
    }

}
