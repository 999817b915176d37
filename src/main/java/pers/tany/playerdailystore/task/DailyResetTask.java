/*
 * Once a day, at the configured hour and minute, this builds a new random offer list for each
 * player recorded under TodayItem and under BuyTodayItem, then clears the matching purchase
 * records and saves data.yml. It draws the offers from the ShopItem and BuyShopItem pools, tells
 * online players whether they got any offers, and closes any open shop screen. run holds
 * ConfigUtil.LOCK for the whole check, redraw and save, so other code that takes the same lock
 * never sees a half-finished reset. The two passes use the same steps and differ only in their
 * data keys, message keys and the extra amount field in buy entries.
 */
package pers.tany.playerdailystore.task;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import pers.tany.playerdailystore.Main;
import pers.tany.playerdailystore.gui.BuyShopInterface;
import pers.tany.playerdailystore.gui.ShopInterface;
import pers.tany.playerdailystore.util.CommonlyUtil;
import pers.tany.playerdailystore.util.ConfigUtil;

/**
 * @description: 每日重置任务
 */
public class DailyResetTask implements Runnable {
    @Override
    public void run() {
        // The lock is taken before the time check, so even a run outside the reset minute briefly
        // blocks other holders of LOCK.
        synchronized (ConfigUtil.LOCK) {
            reset();
        }
    }

    private void reset() {
        String time = CommonlyUtil.getTime();
        // The text from CommonlyUtil.getTime is split on colons, and the parts at index 3 and 4
        // are read as hour and minute, so it needs at least five numeric parts.
        int hour = Integer.parseInt(time.split(":")[3]);
        int minute = Integer.parseInt(time.split(":")[4]);
        // Outside the configured minute nothing changes; each run that falls inside that minute
        // performs the whole redraw again.
        if (hour == ConfigUtil.config.getInt("DailyHour") && minute == ConfigUtil.config.getInt("DailyMinute")) {
            // Each key under TodayItem is taken as a player name and gets its own draw.
            for (String name : ConfigUtil.data.getConfigurationSection("TodayItem").getKeys(false)) {
                // The pool is read again for each player, so every shuffle starts from the stored
                // order; each position i is swapped with a random position.
                List<String> shopItem = ConfigUtil.data.getStringList("ShopItem");
                for (int i = 0; i < shopItem.size(); i++) {
                    int location = CommonlyUtil.randomNumber(0, shopItem.size() - 1);
                    String itemInfo = shopItem.get(i);
                    shopItem.set(i, shopItem.get(location));
                    shopItem.set(location, itemInfo);
                }
                ArrayList<String> itemInfoList = new ArrayList<>();
                // At most 45 offers are kept per player.
                int number = 45;
                // Level entries are read as level:chance and visited in config order, so earlier
                // levels get first claim on the 45 slots; within a level, a pool item whose part 2
                // equals the level name is kept only when percentageChance accepts that chance
                // text.
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    for (String i : shopItem) {
                        if (i.split(":")[2].equals(l.split(":")[0])) {
                            if (itemInfoList.size() < number) {
                                if (CommonlyUtil.percentageChance(l.split(":")[1])) {
                                    // Pool entries read as id:data:level:minMoney:maxMoney:n, and
                                    // the stored offer replaces the price range with one drawn
                                    // price; e.g. STONE:0:A:10:20:5 with a drawn price of 15
                                    // becomes STONE:0:A:15:5.
                                    String[] itemInfo = i.split(":");
                                    String id = itemInfo[0];
                                    String itemData = itemInfo[1];
                                    String level = itemInfo[2];
                                    int minMoney = Integer.parseInt(itemInfo[3]);
                                    int maxMoney = Integer.parseInt(itemInfo[4]);
                                    int n = Integer.parseInt(itemInfo[5]);
                                    int money = CommonlyUtil.randomNumber(minMoney, maxMoney);
                                    String s = id + ":" + itemData + ":" + level + ":" + money + ":" + n;
                                    itemInfoList.add(s);
                                }
                            } else {
                                // Once 45 offers are held, this break leaves only the current
                                // level's item loop; every later level breaks at its first
                                // matching item, so the list never grows past 45.
                                break;
                            }
                        }
                    }
                }
                // The new list replaces whatever this player had before.
                ConfigUtil.data.set("TodayItem." + name, itemInfoList);
                // Every key under PlayerBuyInfo is set to null; because this sits inside the
                // per-player loop it runs once per player, with later runs finding nothing left to
                // clear.
                if (ConfigUtil.data.getConfigurationSection("PlayerBuyInfo") != null) {
                    for (String s : ConfigUtil.data.getConfigurationSection("PlayerBuyInfo").getKeys(false)) {
                        ConfigUtil.data.set("PlayerBuyInfo." + s, null);
                    }
                }
                // Only players online now are told; an empty draw sends the failure text instead,
                // and DailyResetMessage set to false sends nothing.
                if (Bukkit.getPlayerExact(name) != null) {
                    Player player = Bukkit.getPlayerExact(name);
                    if (ConfigUtil.config.getBoolean("DailyResetMessage")) {
                        if (itemInfoList.size() >= 1) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("DailyResetMessage")));
                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("FailureDailyResetMessage")));
                        }
                    }
                }
            }
            // Same draw for the BuyShopItem pool into BuyTodayItem, clearing BuyPlayerBuyInfo and
            // using the Buy-prefixed config and message keys.
            for (String name : ConfigUtil.data.getConfigurationSection("BuyTodayItem").getKeys(false)) {
                List<String> buyShopItem = ConfigUtil.data.getStringList("BuyShopItem");
                for (int i = 0; i < buyShopItem.size(); i++) {
                    int location = CommonlyUtil.randomNumber(0, buyShopItem.size() - 1);
                    String itemInfo = buyShopItem.get(i);
                    buyShopItem.set(i, buyShopItem.get(location));
                    buyShopItem.set(location, itemInfo);
                }
                ArrayList<String> buyItemInfoList = new ArrayList<>();
                int buyNumber = 45;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    for (String i : buyShopItem) {
                        if (i.split(":")[2].equals(l.split(":")[0])) {
                            if (buyItemInfoList.size() < buyNumber) {
                                if (CommonlyUtil.percentageChance(l.split(":")[1])) {
                                    // Buy pool entries carry an extra amount,
                                    // id:data:level:amount:minMoney:maxMoney:n, which the offer
                                    // keeps; e.g. STONE:0:A:16:10:20:5 with a drawn price of 12
                                    // becomes STONE:0:A:16:12:5.
                                    String[] itemInfo = i.split(":");
                                    String id = itemInfo[0];
                                    String itemData = itemInfo[1];
                                    String level = itemInfo[2];
                                    int amount = Integer.parseInt(itemInfo[3]);
                                    int minMoney = Integer.parseInt(itemInfo[4]);
                                    int maxMoney = Integer.parseInt(itemInfo[5]);
                                    int n = Integer.parseInt(itemInfo[6]);
                                    int money = CommonlyUtil.randomNumber(minMoney, maxMoney);
                                    String s = id + ":" + itemData + ":" + level + ":" + amount + ":" + money + ":" + n;
                                    buyItemInfoList.add(s);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                ConfigUtil.data.set("BuyTodayItem." + name, buyItemInfoList);
                if (ConfigUtil.data.getConfigurationSection("BuyPlayerBuyInfo") != null) {
                    for (String s : ConfigUtil.data.getConfigurationSection("BuyPlayerBuyInfo").getKeys(false)) {
                        ConfigUtil.data.set("BuyPlayerBuyInfo." + s, null);
                    }
                }
                if (Bukkit.getPlayerExact(name) != null) {
                    Player player = Bukkit.getPlayerExact(name);
                    if (ConfigUtil.config.getBoolean("BuyDailyResetMessage")) {
                        if (buyItemInfoList.size() >= 1) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyDailyResetMessage")));
                        } else {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyFailureDailyResetMessage")));
                        }
                    }
                }
            }
            // For each online player, the check is handed to CommonlyUtil.atPlayer, and any open
            // ShopInterface or BuyShopInterface screen is closed so nobody keeps acting on the
            // lists just replaced.
            for (Player p : Bukkit.getOnlinePlayers()) {
                CommonlyUtil.atPlayer(p, () -> {
                    if (p.getOpenInventory().getTopInventory().getHolder() instanceof ShopInterface) {
                        p.closeInventory();
                    }
                    if (p.getOpenInventory().getTopInventory().getHolder() instanceof BuyShopInterface) {
                        p.closeInventory();
                    }
                });
            }
            // Saved once, after both passes, so the new lists and the cleared records are written
            // together.
            CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", true);
        }
    }
}
