/*
 * Builds a 54-slot paged chest listing every configured shop entry from data key ShopItem, acting
 * as its own InventoryHolder with its player, page and slot map. Entries are shuffled, then
 * regrouped in the order of the config Level list, so each level stays together in random order.
 * Page p fills slots 0–44, with previous and next arrows in slots 45 and 53 and filler between.
 * Each item's lore is its own lore followed by the ListItemLore template with placeholders filled.
 */
package pers.tany.playerdailystore.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.playerdailystore.util.BasicLibrary;
import pers.tany.playerdailystore.util.CommonlyUtil;
import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.Lang;

public class ListInterface implements InventoryHolder{

    Inventory inventory;
    Player player;
    int page;
    /**
     * Maps each filled slot (0–44) to the entry's id field only.
     */
    HashMap<Integer,String> itemLocation = new HashMap<>();

    public ListInterface(Player player,int page) {

        Inventory inventory = Bukkit.createInventory(this,54, ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("ListTitle")));

        // Entries 1, 11 and 14 of BasicLibrary.stainedglass serve as filler, previous arrow and
        // next arrow.
        ItemStack frame = BasicLibrary.stainedglass.get(1);
        ItemStack last = BasicLibrary.stainedglass.get(11);
        ItemStack next = BasicLibrary.stainedglass.get(14);

        ItemMeta frameMeta = frame.getItemMeta();
        ItemMeta lastMeta = last.getItemMeta();
        ItemMeta nextMeta = next.getItemMeta();

        frameMeta.setDisplayName(Lang.introName());
        lastMeta.setDisplayName(Lang.previousPageName());
        nextMeta.setDisplayName(Lang.nextPageName());

        ArrayList<String> lore = new ArrayList<>(CommonlyUtil.listReplace(
                ConfigUtil.message.getStringList("ListLore"), "&", "§")
        );

        frameMeta.setLore(lore);
        // This one list is cleared and refilled for each block of lore below, including each item
        // in the loop.
        lore.clear();
        lore.add(Lang.t("§a翻到下一页","§aGo to the next page"));
        nextMeta.setLore(lore);
        lore.clear();
        lore.add(Lang.t("§a翻到上一页","§aGo to the previous page"));
        lastMeta.setLore(lore);
        lore.clear();

        frame.setItemMeta(frameMeta);
        last.setItemMeta(lastMeta);
        next.setItemMeta(nextMeta);

        ArrayList<String> itemInfoList = new ArrayList<>();
        List<String> shopItem = ConfigUtil.data.getStringList("ShopItem");

        // Swaps every position with a random index in 0..size-1, giving a fresh order on each
        // opening.
        for (int i = 0 ; i < shopItem.size() ; i++) {
            int location = CommonlyUtil.randomNumber(0,shopItem.size()-1);
            String itemInfo = shopItem.get(i);
            shopItem.set(i,shopItem.get(location));
            shopItem.set(location,itemInfo);
        }

        // Keeps level order from the config: an item is added when its field 2 equals the Level
        // entry's text before the first colon, and items with unlisted levels are dropped.
        for (String l : ConfigUtil.config.getStringList("Level")) {
            for (String i : shopItem) {
                if (i.split(":")[2].equals(l.split(":")[0])) {
                    itemInfoList.add(i);
                }
            }
        }

        if (page > 1) {
            inventory.setItem(45,last);
        } else {
            inventory.setItem(45,frame);
        }
        for (int i = 46 ; i <= 52 ; i++) {
            inventory.setItem(i,frame);
        }
        // The next arrow appears only if entries exist beyond this page: page 1 needs at least 46
        // entries, page 2 at least 91.
        if (itemInfoList.size() > 45 + (page-1)*45) {
            inventory.setItem(53,next);
        } else {
            inventory.setItem(53,frame);
        }

        int location = 0;
        int size = itemInfoList.size() - 1;

        // Covers indices (p-1)*45 through (p-1)*45+44 or the last entry; page 3 reads 90..134 into
        // slots 0 upward.
        for (int index = (page-1)*45 ; index <= size && index <= 44 + (page-1)*45 ; index++) {
            // Entry format is id:data:level:minMoney:maxMoney:number.
            String[] itemInfo = itemInfoList.get(index).split(":");
            String id = itemInfo[0];
            String itemData = itemInfo[1];
            String level = itemInfo[2];
            int minMoney = Integer.parseInt(itemInfo[3]);
            int maxMoney = Integer.parseInt(itemInfo[4]);
            int number = Integer.parseInt(itemInfo[5]);
            itemLocation.put(location,id);
            ItemStack itemStack = CommonlyUtil.displayItem(id,itemData);
            ItemMeta itemMeta = itemStack.getItemMeta();
            if (itemMeta.hasLore()) {
                lore.addAll(itemMeta.getLore());
            }
            List<String> loreList = ConfigUtil.message.getStringList("ListItemLore");
            // Operators see an extra blank line and a remove prompt.
            if (player.isOp()) {
                loreList.add("");
                loreList.add(Lang.t("§e点击移除此物品","§eClick to remove this item"));
            }

            loreList = CommonlyUtil.listReplace(loreList,"[minMoney]",String.valueOf(minMoney));
            loreList = CommonlyUtil.listReplace(loreList,"[maxMoney]",String.valueOf(maxMoney));
            loreList = CommonlyUtil.listReplace(loreList,"[level]",level);
            // Numbers of 99999999 or more display as the unlimited label.
            if (number >= 99999999) {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",Lang.unlimited());
            }else {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",String.valueOf(number));
            }

            // Translating & last also converts any & inside substituted values.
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
        this.page = page;

    }

    public  Inventory getInventory() {
        return inventory;
    }

    public  Player getPlayer() {
        return player;
    }

    public int getPage() {
        return page;
    }

    public HashMap<Integer, String> getItemLocation() {
        return itemLocation;
    }

}
