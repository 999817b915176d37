/*
 * Builds the player's personal buy-shop chest for today from data key BuyTodayItem.<player name>,
 * with one entry per slot from 0 upward. A permission-based row count times nine limits how many
 * entries show, never more than 45. The bottom row holds random glass filler with a configured
 * player skull in slot 49. Each entry's displayed stock subtracts the player's recorded purchases.
 * The holder keeps the inventory, player and a slot-to-entry map.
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

public class BuyShopInterface implements InventoryHolder {

    Inventory inventory;
    Player player;

    /**
     * Maps each filled slot to the whole entry string, so every field of the entry can be
     * recovered by slot, not just the id.
     */
    HashMap<Integer,String> itemLocation = new HashMap<>();

    public BuyShopInterface(Player player) {

        // Rows come from ConfigUtil.permissionRows with the pds.buysize. prefix and the
        // BuyShopSize rows, times nine; 3 rows give 27 usable slots.
        int size = ConfigUtil.permissionRows(player,"pds.buysize.",ConfigUtil.rows("BuyShopSize")) * 9;

        Inventory inventory = Bukkit.createInventory(this,54,ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("BuyShopTitle")));

        ItemStack skull;
        try {
            // SKULL_ITEM is tried first; when Material.valueOf rejects that name it throws, and
            // LEGACY_SKULL_ITEM is used instead.
            skull = new ItemStack(Material.valueOf("SKULL_ITEM"),1,(short)3);
        } catch (Exception e) {
            skull = new ItemStack(Material.valueOf("LEGACY_SKULL_ITEM"),1,(short)3);
        }
        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();

        skullMeta.setOwner(ConfigUtil.config.getString("BuyPlayerSkull"));
        skullMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("BuySkullName")));

        ArrayList<String> lore = new ArrayList<>(CommonlyUtil.listReplace(
                ConfigUtil.message.getStringList("BuySkullLore"), "&", "§")
        );

        skullMeta.setLore(lore);
        lore.clear();

        skull.setItemMeta(skullMeta);

        // Each of slots 45–53 gets a pane picked at random from entries 0–15; slot 49 is
        // overwritten by the skull right after.
        for (int i = 45 ; i < 54 ; i++) {
            ItemStack frame = BasicLibrary.stainedglass.get(CommonlyUtil.randomNumber(0,15));
            ItemMeta frameMeta = frame.getItemMeta();
            frameMeta.setDisplayName(ConfigUtil.message.getString("BuyShopFrameName"));
            lore.addAll(CommonlyUtil.listReplace(ConfigUtil.message.getStringList("BuyShopLore"),
                            "&","§"));
            frameMeta.setLore(lore);
            lore.clear();
            frame.setItemMeta(frameMeta);
            inventory.setItem(i,frame);
        }

        inventory.setItem(49,skull);

        int location = 0;
        List<String> itemInfoList = ConfigUtil.data.getStringList("BuyTodayItem." + player.getName());

        for (String i : itemInfoList) {
            // Stops at the permitted size or 45, whichever is smaller, so further entries for
            // today are not shown.
            if (location >= size || location >= 45) {
                break;
            }
            // Entry format is id:data:level:amount:money:number.
            String[] itemInfo = i.split(":");
            String id = itemInfo[0];
            String itemData = itemInfo[1];
            String level = itemInfo[2];
            int amount = Integer.parseInt(itemInfo[3]);
            int money = Integer.parseInt(itemInfo[4]);
            // Remaining stock is the entry's number minus the player's recorded purchases of that
            // id: a stock of 10 with 3 bought shows 7, and a missing record reads as 0.
            int number = Integer.parseInt(itemInfo[5]) - ConfigUtil.data.getInt("BuyPlayerBuyInfo." +
                    player.getName() + "." + id);
            itemLocation.put(location,i);
            ItemStack itemStack = CommonlyUtil.displayItem(id,itemData);
            ItemMeta itemMeta = itemStack.getItemMeta();
            if (itemMeta.hasLore()) {
                lore.addAll(itemMeta.getLore());
            }
            List<String> loreList = ConfigUtil.message.getStringList("BuyShopItemLore");

            loreList = CommonlyUtil.listReplace(loreList,"[amount]",String.valueOf(amount));
            loreList = CommonlyUtil.listReplace(loreList,"[money]",String.valueOf(money));
            loreList = CommonlyUtil.listReplace(loreList,"[level]",level);
            // An entry whose limit is 99999999 or more displays as the unlimited label.
            if (Integer.parseInt(itemInfo[5]) >= 99999999) {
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
