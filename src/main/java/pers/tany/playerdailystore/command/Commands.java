/*
 * Runs the /pds command for two per-player daily shops: a stock the player buys from, and a sell
 * shop that asks for items. Pools, each player's stock and each player's purchase records all live
 * in the shared ConfigUtil.data file. onCommand takes ConfigUtil.LOCK and hands off to handle,
 * which branches first on argument count and then on the subcommand word. break rolls new stock
 * from the pools and clears purchase records, add and buyadd append an entry built from the held
 * item to a pool, and each path that writes saves the data file before it returns.
 */
package pers.tany.playerdailystore.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pers.tany.playerdailystore.Main;
import pers.tany.playerdailystore.gui.BuyListInterface;
import pers.tany.playerdailystore.gui.BuyShopInterface;
import pers.tany.playerdailystore.gui.ListInterface;
import pers.tany.playerdailystore.gui.ShopInterface;
import pers.tany.playerdailystore.util.CommonlyUtil;
import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.Lang;

/**
 * Bukkit command executor with no fields of its own. Everything it reads or writes is reached
 * through ConfigUtil's config, data and message sections, so a change to those key names must be
 * made here as well.
 */
public class Commands implements CommandExecutor {

    /**
     * 玩家执行命令后
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The whole command body runs while holding ConfigUtil.LOCK, so a reload, restock or pool
        // edit cannot interleave with other code that synchronizes on the same object. handle
        // takes no lock itself, so it relies on being called from inside this block.
        synchronized (ConfigUtil.LOCK) {
            return handle(sender, cmd, label, args);
        }
    }

    /**
     * Branches on args.length before looking at args[0]. break and reload are tested before the
     * console check, so the console can run them, while every branch after that check treats the
     * sender as a Player. Every path returns true, so Bukkit never falls back to its own usage
     * message for this command.
     */
    private boolean handle(CommandSender sender, Command cmd, String label, String[] args) {

        if (args.length == 1) {
            /**
             * 输入 /pds reload 指令
             */
            if (args[0].equalsIgnoreCase("reload")) {
                // A true result from opUseCommand means the sender is refused. The same gate
                // guards every form of break, add and buyadd.
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 重载文件
                 */
                ConfigUtil.load();
                // Sent after ConfigUtil.load has run. Stock already rolled under TodayItem and
                // BuyTodayItem stays as it is; only later rolls and checks see the new values.
                sender.sendMessage(Lang.t("§a重载成功", "§aConfiguration reloaded."));
                return true;
            }

            /**
             * 输入 /pds break 指令
             */
            if (args[0].equalsIgnoreCase("break")) {
                // break with no player name restocks only names that already have a key under
                // TodayItem, and separately names with a key under BuyTodayItem. A player missing
                // from a section is skipped for that shop.
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 设置每日商店的物品
                 */
                for (String name : ConfigUtil.data.getConfigurationSection("TodayItem").getKeys(false)) {
                    // The pool is read again for each player, so every player gets a separate
                    // shuffle and separate price rolls from the same ShopItem entries. A missing
                    // ShopItem key reads as an empty list and leaves the player with empty stock.
                    List<String> shopItem = ConfigUtil.data.getStringList("ShopItem");
                    /**
                     * 打乱所有商品
                     */
                    for (int i = 0; i < shopItem.size(); i++) {
                        // Swaps each position with a position drawn by randomNumber over the whole
                        // list, a one-pass shuffle. With an empty pool the loop does not run.
                        // Example with three entries: i=0 may swap with 2, i=1 with itself (no
                        // change), then i=2 with 0.
                        int location = CommonlyUtil.randomNumber(0, shopItem.size() - 1);
                        String itemInfo = shopItem.get(i);
                        shopItem.set(i, shopItem.get(location));
                        shopItem.set(location, itemInfo);
                    }
                    // Stock is capped at 45 entries. Levels are walked in their configured order,
                    // so entries of earlier levels get the first chance to fill the cap.
                    ArrayList<String> itemInfoList = new ArrayList<>();
                    int number = 45;
                    for (String l : ConfigUtil.config.getStringList("Level")) {
                        for (String i : shopItem) {
                            // Each pool entry needs at least three colon fields and each Level
                            // entry at least one, or this split index throws. The entry's third
                            // field must equal the level's first field exactly.
                            if (i.split(":")[2].equals(l.split(":")[0])) {
                                // Once the cap is reached, the break leaves only the inner loop.
                                // Each later level then stops at its first matching entry without
                                // rolling it.
                                if (itemInfoList.size() < number) {
                                    // Each matching entry gets its own roll. The level's second
                                    // field is passed to percentageChance as the raw string from
                                    // the Level list.
                                    if (CommonlyUtil.percentageChance(l.split(":")[1])) {
                                        // A pool entry reads id:data:level:min:max:limit. The
                                        // stock entry keeps id, data, level and limit, and
                                        // replaces the range with one price from randomNumber.
                                        // Example: "id:data:common:10:20:5" with 14 drawn becomes
                                        // "id:data:common:14:5".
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
                                    break;
                                }
                            }
                        }
                    }
                    // Replaces this player's whole stock list. Entries from the previous roll are
                    // not kept.
                    ConfigUtil.data.set("TodayItem." + name, itemInfoList);
                    /**
                     * 重置玩家购买信息
                     */
                    if (ConfigUtil.data.getConfigurationSection("PlayerBuyInfo") != null) {
                        for (String s : ConfigUtil.data.getConfigurationSection("PlayerBuyInfo").getKeys(false)) {
                            ConfigUtil.data.set("PlayerBuyInfo." + s, null);
                        }
                    }
                    /**
                     * 设置成功后发送消息
                     */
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
                /**
                 * 设置每日收购商店的物品
                 */
                for (String name : ConfigUtil.data.getConfigurationSection("BuyTodayItem").getKeys(false)) {
                    // Sell pool entries carry an extra amount field:
                    // id:data:level:amount:min:max:limit. The shuffle and the 45-entry level walk
                    // below work the same way as for the buy stock.
                    List<String> buyShopItem = ConfigUtil.data.getStringList("BuyShopItem");
                    /**
                     * 打乱所有商品
                     */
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
                                        // Because amount sits at index 3, the price range moves to
                                        // indexes 4 and 5 and the limit to 6. Example:
                                        // "id:data:rare:16:5:9:2" with 7 drawn becomes
                                        // "id:data:rare:16:7:2". Sell pool entries therefore need
                                        // seven fields.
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
                    // Replaces this player's sell shop stock under BuyTodayItem.
                    ConfigUtil.data.set("BuyTodayItem." + name, buyItemInfoList);
                    /**
                     * 重置玩家购买信息
                     */
                    if (ConfigUtil.data.getConfigurationSection("BuyPlayerBuyInfo") != null) {
                        if (ConfigUtil.data.getConfigurationSection("BuyPlayerBuyInfo") != null) {
                            for (String s : ConfigUtil.data.getConfigurationSection("BuyPlayerBuyInfo").getKeys(false)) {
                                ConfigUtil.data.set("BuyPlayerBuyInfo." + s, null);
                            }
                        }
                    }
                    /**
                     * 设置成功后发送消息
                     */
                    if (Bukkit.getPlayerExact(name) != null) {
                        Player player = Bukkit.getPlayerExact(name);
                        // Gated by BuyDailyResetMessage, independently of the buy stock switch. An
                        // empty roll sends BuyFailureDailyResetMessage.
                        if (ConfigUtil.config.getBoolean("BuyDailyResetMessage")) {
                            if (buyItemInfoList.size() >= 1) {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyDailyResetMessage")));
                            } else {
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyFailureDailyResetMessage")));
                            }
                        }
                    }
                }
                /**
                 * 关闭打开的商店
                 */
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
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                return true;
            }
        }

        // break with a name restocks that one name whether or not it is online or already has
        // keys. Entries are written under the name as typed, and only that name's purchase records
        // are cleared.
        if (args.length == 2) {
            /**
             * 输入 /pds break 指令
             */
            if (args[0].equalsIgnoreCase("break")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 设置每日商店的物品
                 */
                String name = args[1];
                // Same shuffle and 45-entry level walk as the no-name form, run once for the named
                // player.
                List<String> shopItem = ConfigUtil.data.getStringList("ShopItem");
                /**
                 * 打乱所有商品
                 */
                for (int i = 0; i < shopItem.size(); i++) {
                    int location = CommonlyUtil.randomNumber(0, shopItem.size() - 1);
                    String itemInfo = shopItem.get(i);
                    shopItem.set(i, shopItem.get(location));
                    shopItem.set(location, itemInfo);
                }
                ArrayList<String> itemInfoList = new ArrayList<>();
                int number = 45;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    for (String i : shopItem) {
                        if (i.split(":")[2].equals(l.split(":")[0])) {
                            if (itemInfoList.size() < number) {
                                if (CommonlyUtil.percentageChance(l.split(":")[1])) {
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
                                break;
                            }
                        }
                    }
                }
                // Unlike the no-name form, this creates a TodayItem key for a name that had none.
                // That name is then included in later break runs without a name.
                ConfigUtil.data.set("TodayItem." + name, itemInfoList);
                /**
                 * 重置玩家购买信息
                 */
                ConfigUtil.data.set("PlayerBuyInfo." + name, null);
                /**
                 * 设置成功后发送消息
                 */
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
                /**
                 * 设置每日收购商店的物品
                 */
                List<String> buyShopItem = ConfigUtil.data.getStringList("BuyShopItem");
                /**
                 * 打乱所有商品
                 */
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
                // As with TodayItem, this creates the BuyTodayItem key for a new name.
                ConfigUtil.data.set("BuyTodayItem." + name, buyItemInfoList);
                /**
                 * 重置玩家购买信息
                 */
                ConfigUtil.data.set("BuyPlayerBuyInfo." + name, null);
                /**
                 * 设置成功后发送消息
                 */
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
                /**
                 * 关闭打开的商店
                 */
                if (Bukkit.getPlayerExact(name) != null) {
                    Player target = Bukkit.getPlayerExact(name);
                    CommonlyUtil.atPlayer(target, target::closeInventory);
                }
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                return true;
            }
        }

        /**
         * 控制台使用
         */
        if (CommonlyUtil.consoleUse(sender)) {
            /**
             * 控制台发送信息
             */
            sender.sendMessage(Lang.t("§a/pds break [玩家名]  §2重新刷新今日商店", "§a/pds break [player]  §2Restock today's shops"));
            /**
             * 控制台发送信息
             */
            sender.sendMessage(Lang.t("§a/pds reload  §2重载", "§a/pds reload  §2Reload the configuration"));
            // The senders consoleUse picks out get the two admin lines and stop here. None of the
            // player subcommands below runs for them.
            return true;
        }

        /**
         * 玩家使用
         */
        Player player = (Player) sender;

        // From here player is the sender cast to Player. Only senders for which consoleUse
        // returned false reach it.
        if (args.length == 1) {
            /**
             * 输入 /pds list 指令
             */
            if (args[0].equalsIgnoreCase("list")) {
                // list and buylist check the permission nodes pds.list and pds.buylist. Each opens
                // its GUI at page 1, built for this player.
                if (!player.hasPermission("pds.list")) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                Inventory inventory = new ListInterface(player, 1).getInventory();
                player.openInventory(inventory);
                return true;
            }

            /**
             * 输入 /pds buylist 指令
             */
            if (args[0].equalsIgnoreCase("buylist")) {
                if (!player.hasPermission("pds.buylist")) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                Inventory inventory = new BuyListInterface(player, 1).getInventory();
                player.openInventory(inventory);
                return true;
            }

            /**
             * 输入 /pds shop 指令
             */
            if (args[0].equalsIgnoreCase("shop")) {
                // shop and buyshop check pds.shop and pds.buyshop. The stock shown is this
                // player's list under TodayItem or BuyTodayItem, keyed by the current name.
                if (!player.hasPermission("pds.shop")) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 商店为空则不打开
                 */
                if (ConfigUtil.data.getStringList("TodayItem." + player.getName()).size() <= 0) {
                    // A missing key reads as an empty list, so a player never restocked also gets
                    // NoItem. ShopInterface is built only when there is at least one entry.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("NoItem")));
                    return true;
                }
                /**
                 * 打开商店
                 */
                player.openInventory(new ShopInterface(player).getInventory());
                return true;
            }

            /**
             * 输入 /pds buyshop 指令
             */
            if (args[0].equalsIgnoreCase("buyshop")) {
                if (!player.hasPermission("pds.buyshop")) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 商店为空则不打开
                 */
                if (ConfigUtil.data.getStringList("BuyTodayItem." + player.getName()).size() <= 0) {
                    // Same rule for the sell shop, using the BuyNoItem message.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString("BuyNoItem")));
                    return true;
                }
                /**
                 * 打开商店
                 */
                player.openInventory(new BuyShopInterface(player).getInventory());
                return true;
            }
        }

        // add with three arguments takes the level and a minimum price only. Prices are read from
        // args[2] onward.
        if (args.length == 3) {
            /**
             * 输入 /pds add 指令
             */
            if (args[0].equalsIgnoreCase("add")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    // Checked before any parsing, so a player with an empty hand gets this message
                    // even when the other arguments are also wrong.
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand();
                // The level must equal the first field of some Level entry exactly, and the test
                // is case-sensitive. With a Level entry "rare:10", "rare" passes and "Rare" is
                // refused.
                String level = args[1];
                int minMoney = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    // Bad text and non-positive numbers share one catch: "0" or "-3" throw the
                    // same NumberFormatException as "abc". A value beyond int range also fails in
                    // parseInt, so every case gets one message.
                    minMoney = Integer.parseInt(args[2]);
                    if (minMoney <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                // Builds id:data:level:min:max:limit in the order break splits it. The id is an
                // 8-character string from createRandomString, and getItemData(itemStack, false)
                // supplies the data field. Here min fills both price slots and 99999999 the limit
                // slot.
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + minMoney +
                        ":" + minMoney +
                        ":" + 99999999;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("ShopItem");
                // Appends to the pool and writes the list back, then saves. Players' rolled stock
                // does not change until the next break.
                list.add(info);
                ConfigUtil.data.set("ShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }
        }

        // With four arguments, add reads level, min and max, while buyadd reads level, amount and
        // min.
        if (args.length == 4) {
            /**
             * 输入 /pds add 指令
             */
            if (args[0].equalsIgnoreCase("add")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand();
                String level = args[1];
                int minMoney = 0;
                int maxMoney = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    // Both prices must be positive whole numbers before the order check below.
                    minMoney = Integer.parseInt(args[2]);
                    maxMoney = Integer.parseInt(args[3]);
                    if (minMoney <= 0 || maxMoney <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                /**
                 * 判断最小值是否大于最大值
                 */
                if (minMoney > maxMoney) {
                    /**
                     * 最小值大于最大值则发送信息
                     */
                    player.sendMessage(Lang.t("§c最小值不能大于最大值！", "§cThe minimum price cannot be greater than the maximum price."));
                    // Refused when min exceeds max. Example: "add rare 20 10" is refused; "add
                    // rare 10 10" passes and stores a fixed price.
                    return true;
                }
                // Prices come from the command. The limit slot is filled with 99999999 because
                // this form takes no limit.
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + minMoney +
                        ":" + maxMoney +
                        ":" + 99999999;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("ShopItem");
                list.add(info);
                ConfigUtil.data.set("ShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }

            /**
             * 输入 /pds buyadd 指令
             */
            if (args[0].equalsIgnoreCase("buyadd")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand().clone();
                itemStack.setAmount(1);
                String level = args[1];
                int amount = 0;
                int minMoney = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    // The amount is read before the price, matching the argument order in the help
                    // line.
                    amount = Integer.parseInt(args[2]);
                    minMoney = Integer.parseInt(args[3]);
                    if (amount <= 0 || minMoney <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                // Builds id:data:level:amount:min:max:limit, the layout break reads with amount at
                // index 3. min fills both price slots, and the limit is 99999999.
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + amount +
                        ":" + minMoney +
                        ":" + minMoney +
                        ":" + 99999999;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("BuyShopItem");
                // Goes to the sell pool, BuyShopItem, not ShopItem. It takes effect only at the
                // next break.
                list.add(info);
                ConfigUtil.data.set("BuyShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }
        }

        // With five arguments, add reads level, min, max and limit, while buyadd reads level,
        // amount, min and max.
        if (args.length == 5) {
            /**
             * 输入 /pds add 指令
             */
            if (args[0].equalsIgnoreCase("add")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand();
                String level = args[1];
                int minMoney = 0;
                int maxMoney = 0;
                int number = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    minMoney = Integer.parseInt(args[2]);
                    maxMoney = Integer.parseInt(args[3]);
                    // The limit must also be positive. Zero is refused along with non-numbers.
                    number = Integer.parseInt(args[4]);
                    if (minMoney <= 0 || maxMoney <= 0 || number <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                /**
                 * 判断最小值是否大于最大值
                 */
                if (minMoney > maxMoney) {
                    /**
                     * 最小值大于最大值则发送信息
                     */
                    player.sendMessage(Lang.t("§c最小值不能大于最大值！", "§cThe minimum price cannot be greater than the maximum price."));
                    return true;
                }
                // All six fields come from the command, limit included. Example: "add rare 5 9 3"
                // stores "id:data:rare:5:9:3".
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + minMoney +
                        ":" + maxMoney +
                        ":" + number;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("ShopItem");
                list.add(info);
                ConfigUtil.data.set("ShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }

            /**
             * 输入 /pds buyadd 指令
             */
            if (args[0].equalsIgnoreCase("buyadd")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand().clone();
                itemStack.setAmount(1);
                String level = args[1];
                int amount = 0;
                int minMoney = 0;
                int maxMoney = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    // Three positive whole numbers: amount, min and max.
                    amount = Integer.parseInt(args[2]);
                    minMoney = Integer.parseInt(args[3]);
                    maxMoney = Integer.parseInt(args[4]);
                    if (amount <= 0 || minMoney <= 0 || maxMoney <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                /**
                 * 判断最小值是否大于最大值
                 */
                if (minMoney > maxMoney) {
                    /**
                     * 最小值大于最大值则发送信息
                     */
                    player.sendMessage(Lang.t("§c最小值不能大于最大值！", "§cThe minimum price cannot be greater than the maximum price."));
                    return true;
                }
                // The limit slot is 99999999 because this form takes no limit.
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + amount +
                        ":" + minMoney +
                        ":" + maxMoney +
                        ":" + 99999999;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("BuyShopItem");
                list.add(info);
                ConfigUtil.data.set("BuyShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }
        }

        // Only buyadd takes six arguments, with every field supplied.
        if (args.length == 6) {
            /**
             * 输入 /pds buyadd 指令
             */
            if (args[0].equalsIgnoreCase("buyadd")) {
                if (CommonlyUtil.opUseCommand(sender)) {
                    sender.sendMessage(Lang.t("§c你没有权限执行此命令", "§cYou do not have permission to use this command."));
                    return true;
                }
                /**
                 * 判断手上是否有物品
                 */
                if (CommonlyUtil.emptyItem(player)) {
                    player.sendMessage(Lang.t("§c不能空手！", "§cHold the item you want to add in your main hand."));
                    return true;
                }
                /**
                 * 获取手上物品，等级，以及物品价格
                 */
                ItemStack itemStack = player.getItemInHand().clone();
                itemStack.setAmount(1);
                String level = args[1];
                int amount = 0;
                int minMoney = 0;
                int maxMoney = 0;
                int number = 0;
                /**
                 * 判断等级是否存在
                 */
                boolean hasLevel = false;
                for (String l : ConfigUtil.config.getStringList("Level")) {
                    if (l.split(":")[0].equals(level)) {
                        hasLevel = true;
                        break;
                    }
                }
                if (!hasLevel) {
                    /**
                     * 等级不存在则发送信息
                     */
                    player.sendMessage(Lang.t("§c没有这个等级！", "§cThat rarity level does not exist."));
                    return true;
                }
                /**
                 * 尝试将输入的价格变成数字
                 */
                try {
                    amount = Integer.parseInt(args[2]);
                    minMoney = Integer.parseInt(args[3]);
                    maxMoney = Integer.parseInt(args[4]);
                    // The limit is the last argument and must be positive like the others.
                    number = Integer.parseInt(args[5]);
                    if (amount <= 0 || minMoney <= 0 || maxMoney <= 0 || number <= 0) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    /**
                     * 输入的字符含有中文或非正整数则发送信息
                     */
                    player.sendMessage(Lang.t("§c请输入大于0的整数！", "§cEnter a whole number greater than 0."));
                    return true;
                }
                /**
                 * 判断最小值是否大于最大值
                 */
                if (minMoney > maxMoney) {
                    /**
                     * 最小值大于最大值则发送信息
                     */
                    player.sendMessage(Lang.t("§c最小值不能大于最大值！", "§cThe minimum price cannot be greater than the maximum price."));
                    return true;
                }
                // Example: "buyadd rare 16 5 9 2" stores "id:data:rare:16:5:9:2". break later
                // turns it into one price from 5 to 9.
                String info = CommonlyUtil.createRandomString(8) +
                        ":" + CommonlyUtil.getItemData(itemStack, false) +
                        ":" + level +
                        ":" + amount +
                        ":" + minMoney +
                        ":" + maxMoney +
                        ":" + number;
                /**
                 * 添加物品
                 */
                List<String> list = ConfigUtil.data.getStringList("BuyShopItem");
                list.add(info);
                ConfigUtil.data.set("BuyShopItem", list);
                /**
                 * 保存文件
                 */
                CommonlyUtil.saveConfig(Main.plugin, ConfigUtil.data, "data", false);
                /**
                 * 打印信息
                 */
                player.sendMessage(Lang.t("§a成功添加！", "§aItem added."));
                return true;
            }
        }

        /**
         * 判断是否为OP
         */
        if (player.isOp()) {
            /**
             * 玩家发送信息
             */
            sender.sendMessage(Lang.t("§a/pds break [玩家名]  §2重新刷新今日商店", "§a/pds break [player]  §2Restock today's shops"));
            // Operators are shown break, add, buyadd and reload in addition to the player
            // commands.
            player.sendMessage(Lang.t("§a/pds shop  §2打开今天的商店", "§a/pds shop  §2Open today's shop"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds list  §2查看每日商店会刷新的列表", "§a/pds list  §2View every item the shop can stock"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds add 等级 最少价格 [最多价格] [购买次数]  §2添加手上物品到随机商店列表里", "§a/pds add <level> <min price> [max price] [purchase limit]  §2Add the item in your hand to the shop pool"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds buyshop  §2打开今天的收购商店", "§a/pds buyshop  §2Open today's sell shop"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds buylist  §2查看每日收购商店会刷新的列表", "§a/pds buylist  §2View every item the sell shop can request"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds buyadd 等级 收购数量 最少价格 [最多价格] [收购次数]  §2添加手上物品到随机收购商店列表里", "§a/pds buyadd <level> <amount> <min price> [max price] [sale limit]  §2Add the item in your hand to the sell shop pool"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds reload  §2重载", "§a/pds reload  §2Reload the configuration"));
        } else {
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds shop  §2打开今天的商店", "§a/pds shop  §2Open today's shop"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds list  §2查看每日商店会刷新的列表", "§a/pds list  §2View every item the shop can stock"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds buyshop  §2打开今天的收购", "§a/pds buyshop  §2Open today's sell shop"));
            /**
             * 玩家发送信息
             */
            player.sendMessage(Lang.t("§a/pds buylist  §2查看每日收购商店会刷新的列表", "§a/pds buylist  §2View every item the sell shop can request"));
        }

        // Any input that matched no branch ends here after the help listing. For example, a
        // player's "/pds shop extra" has two arguments; no player form takes two, so it shows
        // help. Operators see the admin lines; others see only the four player commands.
        return true;
    }

}
