/*
 * Builds each player's daily shop lists when they join and handles every click in the plugin's
 * four inventory views. On join, two lists are drawn from the stored listing pools and saved in
 * ConfigUtil.data under the player's name: one for the storefront where the player buys, one for
 * the storefront where the player sells. Each list is filtered by the per-level chances in the
 * config and capped at 45 entries. Clicks on the two list views page through them and let OPs
 * delete listings. Clicks on the two storefronts ask for a quantity in chat on an async task, then
 * run the trade on the player's entity scheduler. Every read and write of ConfigUtil.data here
 * happens while holding ConfigUtil.LOCK, and the asking set allows only one pending quantity
 * prompt per player name.
 */
package pers.tany.playerdailystore.listenevent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import pers.tany.playerdailystore.Main;
import pers.tany.playerdailystore.gui.BuyListInterface;
import pers.tany.playerdailystore.gui.BuyShopInterface;
import pers.tany.playerdailystore.gui.ListInterface;
import pers.tany.playerdailystore.gui.ShopInterface;
import pers.tany.playerdailystore.util.CommonlyUtil;
import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.EconomyHook;
import pers.tany.playerdailystore.util.ItemUtil;
import pers.tany.playerdailystore.util.Lang;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.realizationpart.player.Ask;

/**
 * Both public handlers only take ConfigUtil.LOCK and delegate. Join-time list building, OP
 * deletions and the trades scheduled later all use that same lock, so their reads and writes of
 * ConfigUtil.data never interleave.
 */
public class Events implements Listener {

    /**
     * 商品物品数据无法读取时发给玩家的默认消息。
     */
    private static final String ITEM_LOAD_FAILED = "&c该商品的物品数据无法读取，暂时不能交易，请联系管理员。";
    /**
     * Default text passed with the "EconomyFailed" key to CommonlyUtil.message. It is used when no
     * economy provider is available and when a single withdraw or deposit reports failure.
     */
    private static final String ECONOMY_FAILED = "&c经济系统处理失败，本次交易已取消。";
    /**
     * Default text for the "ShopChanged" key, sent when the clicked entry is no longer in the
     * player's current daily list.
     */
    private static final String SHOP_CHANGED = "&c商品信息已更新，请重新选择。";

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent evt) {
        synchronized (ConfigUtil.LOCK) {
            prepareShop(evt);
        }
    }

    /**
     * 为玩家生成今日的商店(买)与回收(卖)商品列表，并写入 data。
     */
    private void prepareShop(PlayerJoinEvent evt) {
        Player player = evt.getPlayer();
        // A buy list is built only when nothing is stored at TodayItem.<name>. Rejoining while an
        // entry exists keeps the same list and the same per-item purchase counts.
        if (ConfigUtil.data.getString("TodayItem." + player.getName()) == null) {
            List<String> shopItem = ConfigUtil.data.getStringList("ShopItem");
            // 随机打乱商品顺序
            for (int i = 0; i < shopItem.size(); i++) {
                int location = CommonlyUtil.randomNumber(0, shopItem.size() - 1);
                String itemInfo = shopItem.get(i);
                shopItem.set(i, shopItem.get(location));
                shopItem.set(location, itemInfo);
            }
            ArrayList<String> itemInfoList = new ArrayList<>();
            // Levels are walked in config order, and each Level entry has the form
            // "levelName:chance". Every pool entry "id:data:level:min:max:limit" whose third field
            // matches the level gets one percentageChance roll. On a hit its price is fixed once
            // within [min, max]. For example, with Level "rare:10", "D1:x:rare:100:200:3" has a
            // 10% chance and might become "D1:x:rare:150:3". Listings whose level is not in the
            // config are never picked.
            int number = 45;
            for (String l : ConfigUtil.config.getStringList("Level")) {
                for (String i : shopItem) {
                    if (i.split(":")[2].equals(l.split(":")[0])) {
                        if (itemInfoList.size() < number) {
                            if (CommonlyUtil.percentageChance(l.split(":")[1])) {
                                String[] itemInfo = i.split(":");
                                String id = itemInfo[0],
                                        itemData = itemInfo[1],
                                        level = itemInfo[2];
                                int minMoney = Integer.parseInt(itemInfo[3]),
                                        maxMoney = Integer.parseInt(itemInfo[4]),
                                        n = Integer.parseInt(itemInfo[5]),
                                        money = CommonlyUtil.randomNumber(minMoney, maxMoney);
                                String s = id + ":" + itemData + ":" + level + ":" + money + ":" + n;
                                itemInfoList.add(s);
                            }
                        } else {
                            // The break leaves only the pool loop for the current level. Each
                            // later level then breaks at its first matching listing, so the list
                            // can never exceed 45 entries.
                            break;
                        }
                    }
                }
            }
            // The day's list is stored and this player's PlayerBuyInfo counts are removed.
            // Purchase limits therefore start from zero with every new list.
            ConfigUtil.data.set("TodayItem." + player.getName(), itemInfoList);
            ConfigUtil.data.set("PlayerBuyInfo." + player.getName(), null);
            CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
            if (ConfigUtil.config.getBoolean("DailyResetMessage")) {
                // The success or failure message depends only on whether at least one listing
                // passed its roll.
                if (itemInfoList.size() >= 1) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("DailyResetMessage")));
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("FailureDailyResetMessage")));
                }
            }
        }
        // This is the same procedure for the sell storefront, using pool entries shaped
        // "id:data:level:amount:min:max:limit". Here amount is the number of items taken per sale,
        // and the stored entry becomes "id:data:level:amount:price:limit".
        if (ConfigUtil.data.getString("BuyTodayItem." + player.getName()) == null) {
            List<String> buyShopItem = ConfigUtil.data.getStringList("BuyShopItem");
            for (int i = 0; i < buyShopItem.size(); i++) {
                int location = CommonlyUtil.randomNumber(0, buyShopItem.size() - 1);
                String itemInfo = buyShopItem.get(i);
                buyShopItem.set(i, buyShopItem.get(location));
                buyShopItem.set(location, itemInfo);
            }
            ArrayList<String> itemInfoList = new ArrayList<>();
            int number = 45;
            for (String l : ConfigUtil.config.getStringList("Level")) {
                for (String i : buyShopItem) {
                    if (i.split(":")[2].equals(l.split(":")[0])) {
                        if (itemInfoList.size() < number) {
                            if (CommonlyUtil.percentageChance(l.split(":")[1])) {
                                String[] itemInfo = i.split(":");
                                String id = itemInfo[0],
                                        itemData = itemInfo[1],
                                        level = itemInfo[2];
                                int amount = Integer.parseInt(itemInfo[3]),
                                        minMoney = Integer.parseInt(itemInfo[4]),
                                        maxMoney = Integer.parseInt(itemInfo[5]),
                                        n = Integer.parseInt(itemInfo[6]),
                                        money = CommonlyUtil.randomNumber(minMoney, maxMoney);
                                String s = id + ":" + itemData + ":" + level + ":" + amount + ":" + money + ":" + n;
                                itemInfoList.add(s);
                            }
                        } else {
                            // As above, this break ends only the current level's pool loop, and
                            // the 45-entry cap still holds.
                            break;
                        }
                    }
                }
            }
            ConfigUtil.data.set("BuyTodayItem." + player.getName(), itemInfoList);
            // Sale counts for this player are cleared together with the new sell list.
            ConfigUtil.data.set("BuyPlayerBuyInfo." + player.getName(), null);
            CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
            if (ConfigUtil.config.getBoolean("BuyDailyResetMessage")) {
                if (itemInfoList.size() >= 1) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyDailyResetMessage")));
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyFailureDailyResetMessage")));
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent evt) {
        // The click handler takes the same lock as join handling and scheduled trades, so OP
        // deletions cannot overlap list building or a trade.
        synchronized (ConfigUtil.LOCK) {
            handleClick(evt);
        }
    }

    private void handleClick(InventoryClickEvent evt) {
        // evt.getInventory() is the top inventory. Its holder identifies which plugin view is
        // open. A null clicked inventory means the click landed outside the window.
        if (evt.getWhoClicked() instanceof Player && evt.getClickedInventory() != null && evt.getInventory().getHolder() != null) {
            InventoryHolder inventoryHolder = evt.getInventory().getHolder();
            if (inventoryHolder instanceof ListInterface) {
                Player player = (Player) evt.getWhoClicked();
                ListInterface listInterface = (ListInterface) inventoryHolder;
                int page = listInterface.getPage();
                // Every click is cancelled while a list view is open, including clicks in the
                // player's own inventory, so no item can be moved in or out.
                evt.setCancelled(true);
                // Only non-empty items in the list view itself are acted on. The intro item does
                // nothing, and the page buttons reopen a fresh view at page - 1 or page + 1.
                if (evt.getClickedInventory().getHolder() instanceof ListInterface && !ItemUtil.isEmpty(evt.getCurrentItem())) {
                    if (evt.getCurrentItem().hasItemMeta() && evt.getCurrentItem().getItemMeta().hasDisplayName()) {
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.introName())) {
                            return;
                        }
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.previousPageName())) {
                            Inventory inventory = new ListInterface(player, --page).getInventory();
                            player.openInventory(inventory);
                            return;
                        }
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.nextPageName())) {
                            Inventory inventory = new ListInterface(player, ++page).getInventory();
                            player.openInventory(inventory);
                            return;
                        }
                    }
                    // 仅 OP 可通过点击删除商品
                    if (player.isOp()) {
                        // getItemLocation maps a raw slot to the listing id shown there. Slots
                        // without a listing, such as buttons without display names, yield null and
                        // are ignored.
                        int slot = evt.getRawSlot();
                        String id = listInterface.getItemLocation().get(slot);
                        if (id == null) {
                            return;
                        }
                        List<String> itemList = ConfigUtil.data.getStringList("ShopItem");
                        // Every ShopItem pool entry whose first field equals the id is removed,
                        // and the change is saved at once. TodayItem lists already built for
                        // players are left as they are.
                        itemList.removeIf(itemInfo -> itemInfo.split(":")[0].equals(id));
                        ConfigUtil.data.set("ShopItem", itemList);
                        CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                        player.sendMessage(Lang.t("§a删除成功", "§aItem removed."));
                        // Each online player viewing a ListInterface gets it rebuilt on their own
                        // scheduler via atPlayer, on the page they were on. This way no one keeps
                        // showing the deleted listing.
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            CommonlyUtil.atPlayer(p, () -> {
                                if (p.getOpenInventory().getTopInventory().getHolder() instanceof ListInterface) {
                                    Inventory inventory = new ListInterface(p, ((ListInterface) p.getOpenInventory().getTopInventory().getHolder()).getPage()).getInventory();
                                    p.openInventory(inventory);
                                }
                            });
                        }
                    }
                }
                return;
            }

            // This mirrors the buy list view for the sell storefront's pool. Deletions here edit
            // BuyShopItem and refresh BuyListInterface viewers.
            if (inventoryHolder instanceof BuyListInterface) {
                Player player = (Player) evt.getWhoClicked();
                BuyListInterface buyListInterface = (BuyListInterface) inventoryHolder;
                int page = buyListInterface.getPage();
                evt.setCancelled(true);
                if (evt.getClickedInventory().getHolder() instanceof BuyListInterface && !ItemUtil.isEmpty(evt.getCurrentItem())) {
                    if (evt.getCurrentItem().hasItemMeta() && evt.getCurrentItem().getItemMeta().hasDisplayName()) {
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.introName())) {
                            return;
                        }
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.previousPageName())) {
                            Inventory inventory = new BuyListInterface(player, --page).getInventory();
                            player.openInventory(inventory);
                            return;
                        }
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(Lang.nextPageName())) {
                            Inventory inventory = new BuyListInterface(player, ++page).getInventory();
                            player.openInventory(inventory);
                            return;
                        }
                    }
                    if (player.isOp()) {
                        int slot = evt.getRawSlot();
                        String id = buyListInterface.getItemLocation().get(slot);
                        if (id == null) {
                            return;
                        }
                        List<String> itemList = ConfigUtil.data.getStringList("BuyShopItem");
                        // Entries are matched on the first field only, so every sell listing with
                        // that id is dropped from the pool.
                        itemList.removeIf(itemInfo -> itemInfo.split(":")[0].equals(id));
                        ConfigUtil.data.set("BuyShopItem", itemList);
                        CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                        player.sendMessage(Lang.t("§a删除成功", "§aItem removed."));
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            CommonlyUtil.atPlayer(p, () -> {
                                if (p.getOpenInventory().getTopInventory().getHolder() instanceof BuyListInterface) {
                                    Inventory inventory = new BuyListInterface(p, ((BuyListInterface) p.getOpenInventory().getTopInventory().getHolder()).getPage()).getInventory();
                                    p.openInventory(inventory);
                                }
                            });
                        }
                    }
                }
                return;
            }
            if (inventoryHolder instanceof ShopInterface) {
                Player player = (Player) evt.getWhoClicked();
                ShopInterface shopInterface = (ShopInterface) inventoryHolder;
                // Clicks are cancelled before any checks, so even decoration clicks never move
                // items.
                evt.setCancelled(true);
                if (evt.getClickedInventory().getHolder() instanceof ShopInterface && !ItemUtil.isEmpty(evt.getCurrentItem())) {
                    if (evt.getCurrentItem().hasItemMeta() && evt.getCurrentItem().getItemMeta().hasDisplayName()) {
                        // Clicks on the skull, on any item whose name starts with the translated
                        // MoneyNames text, or on the frame are ignored. The frame name is compared
                        // without colour-code translation.
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("SkullName")))
                                || evt.getCurrentItem().getItemMeta().getDisplayName().startsWith(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("MoneyNames")))
                                || evt.getCurrentItem().getItemMeta().getDisplayName().equals(ConfigUtil.message.getString("ShopFrameName"))
                        ) {
                            return;
                        }
                    }

                    // Set.add returns false when the name is already present. A second storefront
                    // click while a quantity prompt is still pending is refused rather than
                    // starting another prompt.
                    if (!asking.add(player.getName())) {
                        player.sendMessage(Lang.t("§c请先在聊天栏输入上一件商品的交易数量", "§cEnter the quantity for the previous item in chat first."));
                        return;
                    }
                    // The chat prompt loop runs as an async task, off the click handler. The
                    // finally block frees the player's name once the loop ends, whether it was
                    // answered, timed out or threw.
                    IScheduler.runAsync(Main.plugin, new Runnable() {
                        @Override public void run() {
                            try { askAndTrade(); } finally { asking.remove(player.getName()); }
                        }
                        private void askAndTrade() {
                            player.sendMessage(Lang.t("§c请在聊天栏输入交易数量（大于0的整数）", "§cEnter the quantity in chat (a whole number greater than 0)."));
                            while (true) {
                                Ask ask = new Ask(player, 5);
                                // Any reason other than a real answer ends the loop, and the
                                // cancellation message follows.
                                if (!ask.getReason().equals(Ask.Reason.answer)) {
                                    break;
                                }
                                String answer = ask.getAnswer();
                                try {
                                    // Answers that are not integers, and integers of zero or less,
                                    // both fall into the empty catch, so the player is simply
                                    // asked again. For example, "abc" or "0" re-prompts, while "3"
                                    // gives useNumber 3.
                                    int useNumber = Integer.parseInt(answer);
                                    if (useNumber <= 0) {
                                        throw new NumberFormatException();
                                    }
                                    // The slot comes from the original click and is resolved later
                                    // against the same ShopInterface object. buyItems rechecks
                                    // that the entry still exists before trading.
                                    int slot = evt.getRawSlot();
                                    // The trade is handed to the player's entity scheduler and
                                    // takes the lock there, because it changes the player's
                                    // inventory and the shared data.
                                    IScheduler.runAtEntity(Main.plugin, player, new Runnable() {
                                        @Override public void run() {
                                            synchronized (ConfigUtil.LOCK) {
                                                buyItems(player, shopInterface, slot, useNumber);
                                            }
                                        }
                                    });
                                    // Returning here skips the time-up message, which is reached
                                    // only when the loop breaks.
                                    return;
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            player.sendMessage(Lang.t("§c时间已到，已取消", "§cTime is up. The trade has been cancelled."));
                        }
                    });
                }
            }
            if (inventoryHolder instanceof BuyShopInterface) {
                Player player = (Player) evt.getWhoClicked();
                BuyShopInterface buyShopInterface = (BuyShopInterface) inventoryHolder;
                // The sell storefront follows the same flow. Decoration names come from
                // BuySkullName and BuyShopFrameName, and the trade calls sellItems.
                evt.setCancelled(true);
                if (evt.getClickedInventory().getHolder() instanceof BuyShopInterface && !ItemUtil.isEmpty(evt.getCurrentItem())) {
                    if (evt.getCurrentItem().hasItemMeta() && evt.getCurrentItem().getItemMeta().hasDisplayName()) {
                        if (evt.getCurrentItem().getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuySkullName")))
                                || evt.getCurrentItem().getItemMeta().getDisplayName().startsWith(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("MoneyNames")))
                                || evt.getCurrentItem().getItemMeta().getDisplayName().equals(ConfigUtil.message.getString("BuyShopFrameName"))
                        ) {
                            return;
                        }
                    }

                    // This shares the asking set with the buy storefront, so a player can have
                    // only one pending prompt across both storefronts.
                    if (!asking.add(player.getName())) {
                        player.sendMessage(Lang.t("§c请先在聊天栏输入上一件商品的交易数量", "§cEnter the quantity for the previous item in chat first."));
                        return;
                    }
                    IScheduler.runAsync(Main.plugin, new Runnable() {
                        @Override public void run() {
                            try { askAndTrade(); } finally { asking.remove(player.getName()); }
                        }
                        private void askAndTrade() {
                            player.sendMessage(Lang.t("§c请在聊天栏输入交易数量（大于0的整数）", "§cEnter the quantity in chat (a whole number greater than 0)."));
                            while (true) {
                                Ask ask = new Ask(player, 5);
                                // A non-answer reason ends prompting and sends the cancellation
                                // message.
                                if (!ask.getReason().equals(Ask.Reason.answer)) {
                                    break;
                                }
                                String answer = ask.getAnswer();
                                try {
                                    // Invalid or non-positive input re-prompts the same way as in
                                    // the buy flow.
                                    int useNumber = Integer.parseInt(answer);
                                    if (useNumber <= 0) {
                                        throw new NumberFormatException();
                                    }
                                    int slot = evt.getRawSlot();
                                    // The sale runs on the player's entity scheduler under
                                    // ConfigUtil.LOCK, just like a purchase.
                                    IScheduler.runAtEntity(Main.plugin, player, new Runnable() {
                                        @Override public void run() {
                                            synchronized (ConfigUtil.LOCK) {
                                                sellItems(player, buyShopInterface, slot, useNumber);
                                            }
                                        }
                                    });
                                    return;
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            player.sendMessage(Lang.t("§c时间已到，已取消", "§cTime is up. The trade has been cancelled."));
                        }
                    });
                }
            }
        }
    }

    /**
     * 正在聊天栏等待输入交易数量的玩家名。
     */
    private static final Set<String> asking = Collections.synchronizedSet(new HashSet<>());

    /**
     * Tells the player with the configurable ItemLoadFailed text and logs a warning naming the
     * player and listing id. Both storefronts use it when an entry's item data cannot be rebuilt.
     */
    private static void rejectBrokenItem(Player player, String id) {
        player.sendMessage(CommonlyUtil.message("ItemLoadFailed", ITEM_LOAD_FAILED));
        Main.plugin.getLogger().warning(
                Lang.t("玩家 " + player.getName() + " 交易商品 " + id + " 被拒绝：物品数据无法读取",
                        "Rejected a trade of listing " + id + " by " + player.getName() + ": the item data could not be read."));
    }

    /**
     * Must run with ConfigUtil.LOCK held. It buys up to useNumber single units of the clicked
     * entry, stopping at the first unit that fails a check. Units already bought stay bought.
     */
    private static void buyItems(Player player, ShopInterface shopInterface, int slot, int useNumber) {
        if (!player.isOnline()) {
            return;
        }
        // info is the whole daily entry "id:data:level:price:limit", not just the id.
        String info = shopInterface.getItemLocation().get(slot);
        if (info == null) {
            return;
        }
        // 确认商品仍在玩家今日商店中，防止通过过期界面交易
        if (!ConfigUtil.data.getStringList("TodayItem." + player.getName()).contains(info)) {
            player.sendMessage(CommonlyUtil.message("ShopChanged", SHOP_CHANGED));
            return;
        }
        String[] itemInfo = info.split(":");
        String id = itemInfo[0];
        // The price comes from field 3 and the limit from field 4 of the daily entry.
        int money = Integer.parseInt(itemInfo[3]);
        // A null result means the stored item data could not be rebuilt, and the trade stops
        // before any money moves.
        ItemStack itemStack = CommonlyUtil.readShopItem(id, itemInfo[1]);
        if (itemStack == null) {
            rejectBrokenItem(player, id);
            return;
        }
        Economy economy = EconomyHook.get();
        if (economy == null) {
            player.sendMessage(CommonlyUtil.message("EconomyFailed", ECONOMY_FAILED));
            return;
        }
        boolean success = false;
        for (int i = 0; i < useNumber; i++) {
            // Remaining = limit minus units bought so far (getInt gives 0 when unset). It is
            // recomputed each unit because the count grows inside the loop. For example, with
            // limit 3, 1 already bought and 5 requested, two units are bought and the third pass
            // sees 0 and sends NoNumber.
            int number = Integer.parseInt(itemInfo[4]) - ConfigUtil.data.getInt("PlayerBuyInfo." + player.getName() + "." + id);
            if (number <= 0) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("NoNumber")));
                break;
            }
            // Each unit is checked and charged separately, so running short of money leaves a
            // partial purchase. With balance 250, price 100 and 5 requested, two units are bought.
            if (economy.getBalance(player.getName()) < money) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("NoSpendMoney")));
                break;
            }
            // 扣款失败时不给物品
            if (!economy.withdrawPlayer(player.getName(), money).transactionSuccess()) {
                player.sendMessage(CommonlyUtil.message("EconomyFailed", ECONOMY_FAILED));
                break;
            }
            success = true;
            // The count grows only while remaining is below 99999999. A limit at or above that
            // value never raises the count, so it never runs out.
            if (number < 99999999) {
                ConfigUtil.data.set("PlayerBuyInfo." + player.getName() + "." + id, ConfigUtil.data.getInt("PlayerBuyInfo." + player.getName() + "." + id) + 1);
            }
            // Each unit gets its own clone, so no given stack shares an ItemStack with the
            // template or with another unit.
            CommonlyUtil.giveItem(player, itemStack.clone());
        }
        // If at least one unit was bought, the counts are saved once and every open ShopInterface
        // is rebuilt for its viewer. Remaining numbers shown to all players then stay current.
        if (success) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("Success")));
            // 保存购买计数并刷新所有打开商店界面的玩家
            CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
            for (Player p : Bukkit.getOnlinePlayers()) {
                CommonlyUtil.atPlayer(p, () -> {
                    if (p.getOpenInventory().getTopInventory().getHolder() instanceof ShopInterface) {
                        p.openInventory(new ShopInterface(p).getInventory());
                    }
                });
            }
        }
    }

    /**
     * Must run with ConfigUtil.LOCK held. It sells up to useNumber units, and each unit takes
     * amount matching items from the main inventory and pays the entry's price.
     */
    private static void sellItems(Player player, BuyShopInterface buyShopInterface, int slot, int useNumber) {
        if (!player.isOnline()) {
            return;
        }
        String info = buyShopInterface.getItemLocation().get(slot);
        if (info == null) {
            return;
        }
        // 确认商品仍在玩家今日回收列表中，防止通过过期界面交易
        if (!ConfigUtil.data.getStringList("BuyTodayItem." + player.getName()).contains(info)) {
            player.sendMessage(CommonlyUtil.message("ShopChanged", SHOP_CHANGED));
            return;
        }
        String[] itemInfo = info.split(":");
        String id = itemInfo[0];
        // Field 3 is the number of items per sale and field 4 the payment per sale. The limit is
        // read from field 5 inside the loop.
        int amount = Integer.parseInt(itemInfo[3]);
        int money = Integer.parseInt(itemInfo[4]);
        ItemStack itemStack = CommonlyUtil.readShopItem(id, itemInfo[1]);
        if (itemStack == null) {
            rejectBrokenItem(player, id);
            return;
        }
        Economy economy = EconomyHook.get();
        if (economy == null) {
            player.sendMessage(CommonlyUtil.message("EconomyFailed", ECONOMY_FAILED));
            return;
        }
        boolean success = false;
        for (int i = 0; i < useNumber; i++) {
            // Remaining sales = limit minus sales counted so far, re-read on each pass. For
            // example, with limit 2, 0 sold and 4 requested, two sales happen and then BuyNoNumber
            // is sent.
            int number = Integer.parseInt(itemInfo[5]) - ConfigUtil.data.getInt("BuyPlayerBuyInfo." + player.getName() + "." + id);
            if (number <= 0) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyNoNumber")));
                break;
            }
            // The player must hold at least amount matching items in the main inventory before
            // each sale. With amount 16 and 40 held, two sales succeed and the third stops with
            // NoSpendItem.
            if (ItemUtil.countMainInventory(player.getInventory(), itemStack) < amount) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("NoSpendItem")));
                break;
            }
            // 付款失败时不收走物品
            if (!economy.depositPlayer(player.getName(), money).transactionSuccess()) {
                player.sendMessage(CommonlyUtil.message("EconomyFailed", ECONOMY_FAILED));
                break;
            }
            // Items are removed only after a successful deposit, so a failed payment leaves the
            // inventory unchanged.
            ItemUtil.takeMainInventory(player.getInventory(), itemStack, amount);
            success = true;
            // The same 99999999 threshold applies: limits at or above it never raise the sale
            // count.
            if (number < 99999999) {
                ConfigUtil.data.set("BuyPlayerBuyInfo." + player.getName() + "." + id, ConfigUtil.data.getInt("BuyPlayerBuyInfo." + player.getName() + "." + id) + 1);
            }
        }
        // After any successful sale, the counts are saved once and every open BuyShopInterface is
        // rebuilt on its viewer's scheduler.
        if (success) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuySuccess")));
            CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
            for (Player p : Bukkit.getOnlinePlayers()) {
                CommonlyUtil.atPlayer(p, () -> {
                    if (p.getOpenInventory().getTopInventory().getHolder() instanceof BuyShopInterface) {
                        p.openInventory(new BuyShopInterface(p).getInventory());
                    }
                });
            }
        }
    }
}
