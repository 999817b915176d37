/*
 * Builds a 54-slot paged chest listing every configured buy-shop entry, acting as its own
 * InventoryHolder so the view can be recognised later with its player, page and slot map. Entries
 * from data key BuyShopItem are shuffled, then regrouped in the order of the config Level list.
 * Page p fills slots 0–44, puts previous and next arrows in slots 45 and 53, and puts filler
 * between them. Each item's lore is its own lore followed by the BuyListItemLore template with
 * placeholders filled.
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

public class BuyListInterface implements InventoryHolder {

    Inventory inventory;
    Player player;
    int page;
    /**
     * Maps each filled slot (0–44) to the entry's id field only, not to the whole entry string.
     */
    HashMap<Integer,String> itemLocation = new HashMap<>();

    public BuyListInterface(Player player, int page) {

        Inventory inventory = Bukkit.createInventory(this,54, ChatColor.translateAlternateColorCodes('&',
                ConfigUtil.message.getString("BuyListTitle")));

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
                ConfigUtil.message.getStringList("BuyListLore"), "&", "§")
        );
        frameMeta.setLore(lore);
        // The same list is cleared and refilled for each piece of lore that follows, including
        // per-item lore in the loop.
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

        List<String> shopItem = ConfigUtil.data.getStringList("BuyShopItem");

        // Swaps each position with a random one in 0..size-1, so the order within a level changes
        // on every opening.
        for (int i = 0 ; i < shopItem.size() ; i++) {
            int location = CommonlyUtil.randomNumber(0,shopItem.size()-1);
            String itemInfo = shopItem.get(i);
            shopItem.set(i,shopItem.get(location));
            shopItem.set(location,itemInfo);
        }

        // For each Level entry, its text before the first colon is matched against field 2 of
        // every item; items whose level is not listed are left out.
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
        // The next arrow shows only when entries remain past this page: on page 1 with 45 entries,
        // 45 > 45 fails and slot 53 stays filler; with 46 entries it shows.
        if (itemInfoList.size() > 45 + (page-1)*45) {
            inventory.setItem(53,next);
        } else {
            inventory.setItem(53,frame);
        }

        int location = 0;
        int size = itemInfoList.size() - 1;

        // Walks indices (p-1)*45 to (p-1)*45+44, stopping at the last entry; page 2 covers 45..89,
        // placed into slots from 0 upward.
        for (int index = (page-1)*45 ; index <= size && index <= 44 + (page-1)*45 ; index++) {
            // Entry format is id:data:level:amount:minMoney:maxMoney:number.
            String[] itemInfo = itemInfoList.get(index).split(":");
            String id = itemInfo[0];
            String itemData = itemInfo[1];
            String level = itemInfo[2];
            int amount = Integer.parseInt(itemInfo[3]);
            int minMoney = Integer.parseInt(itemInfo[4]);
            int maxMoney = Integer.parseInt(itemInfo[5]);
            int number = Integer.parseInt(itemInfo[6]);
            itemLocation.put(location,id);
            ItemStack itemStack = CommonlyUtil.displayItem(id,itemData);
            ItemMeta itemMeta = itemStack.getItemMeta();
            if (itemMeta.hasLore()) {
                lore.addAll(itemMeta.getLore());
            }
            List<String> loreList = ConfigUtil.message.getStringList("BuyListItemLore");
            // Ops get a blank line and a remove prompt appended to the template.
            if (player.isOp()) {
                loreList.add("");
                loreList.add(Lang.t("§e点击移除此物品","§eClick to remove this item"));
            }

            loreList = CommonlyUtil.listReplace(loreList,"[amount]",String.valueOf(amount));
            loreList = CommonlyUtil.listReplace(loreList,"[minMoney]",String.valueOf(minMoney));
            loreList = CommonlyUtil.listReplace(loreList,"[maxMoney]",String.valueOf(maxMoney));
            loreList = CommonlyUtil.listReplace(loreList,"[level]",level);
            // Counts of 99999999 or more display as the unlimited label instead of a number.
            if (number >= 99999999) {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",Lang.unlimited());
            }else {
                loreList = CommonlyUtil.listReplace(loreList,"[number]",String.valueOf(number));
            }

            // Colour codes are translated last, so an & inside substituted values is converted
            // too.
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
