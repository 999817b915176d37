/*
 * Small helpers shared by the commands, the interfaces, the listener and the daily task.
 */
package pers.tany.playerdailystore.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import pers.tany.playerdailystore.Main;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class CommonlyUtil {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** 非 OP 玩家使用管理命令时为 true；控制台可以使用 */
    public static boolean opUseCommand(CommandSender sender) {
        return sender instanceof Player && !sender.isOp();
    }

    /**
     * True for every sender that is not a Player, so the console and any other non-player sender
     * count as console.
     */
    public static boolean consoleUse(CommandSender sender) {
        return !(sender instanceof Player);
    }

    /** min 到 max 之间的随机整数，包含两端 */
    public static int randomNumber(int min, int max) {
        // nextInt excludes its upper bound, hence max + 1: randomNumber(10, 20) can give any of 10
        // through 20. A max below min makes nextInt throw IllegalArgumentException, and a max of
        // Integer.MAX_VALUE wraps max + 1 negative and throws as well.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /** 按百分比（如 "10" 或 "12.5"）判断是否命中 */
    public static boolean percentageChance(String percent) {
        // nextDouble(100) lies in [0, 100), so "100" always hits, "0" never does, and "12.5" hits
        // when the draw is below 12.5; text that is not a number throws NumberFormatException from
        // parseDouble.
        return ThreadLocalRandom.current().nextDouble(100) < Double.parseDouble(percent);
    }

    /** 把配置写入数据文件夹下的 name.yml；async 为 true 时在异步任务中写盘 */
    public static void saveConfig(Plugin plugin, FileConfiguration config, String name, boolean async) {
        // The text is taken now, so a later change to config cannot reach an async write half way.
        String text = config.saveToString();
        // The file sits directly in the plugin's data folder; the name "data" gives data.yml
        // there.
        File file = new File(plugin.getDataFolder(), name + ".yml");
        Runnable write = () -> {
            try {
                // Files.write creates the file or truncates an existing one; the data folder
                // itself must already exist, or the write throws.
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write is only logged as a warning; the caller is never told.
                plugin.getLogger().warning(Lang.t("保存 " + file.getName() + " 失败：", "Failed to save " + file.getName() + ": ") + e);
            }
        };
        // With async false the write is finished before this method returns; with true it is only
        // handed to IScheduler and may end later.
        if (async) {
            IScheduler.runAsync(plugin, write);
        } else {
            write.run();
        }
    }

    /** 在玩家所在的线程执行 */
    public static void atPlayer(Player player, Runnable runnable) {
        IScheduler.runAtEntity(Main.plugin, player, runnable);
    }

    /**
     * Builds a new list and leaves the input as it was; String.replace swaps every occurrence, so
     * "Price: %p" with %p to 10 gives "Price: 10".
     */
    public static List<String> listReplace(List<String> list, String from, String to) {
        List<String> replaced = new ArrayList<>();
        for (String s : list) {
            replaced.add(s.replace(from, to));
        }
        return replaced;
    }

    /** 商店界面展示用的物品；数据无法读取时用屏障代替，名字为 ItemLoadFailed */
    public static ItemStack displayItem(String id, String itemData) {
        ItemStack itemStack = readShopItem(id, itemData);
        if (itemStack == null) {
            itemStack = new ItemStack(Material.BARRIER);
            ItemMeta itemMeta = itemStack.getItemMeta();
            // A configured ItemLoadFailed text replaces the default as a whole, so the id shows
            // only when the key is absent from the messages.
            itemMeta.setDisplayName(message("ItemLoadFailed", "&c" + id));
            itemStack.setItemMeta(itemMeta);
        }
        return itemStack;
    }

    /** 读取商品物品；无法读取时返回 null */
    public static ItemStack readShopItem(String id, String itemData) {
        try {
            // ItemData.read can itself return null, as it does for "null", and any
            // RuntimeException it throws also becomes null, so callers check for one failure
            // value.
            return ItemData.read(itemData);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getItemData(ItemStack itemStack, boolean alone) {
        return ItemData.write(itemStack, alone);
    }

    public static String createRandomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARACTERS through randomNumber(0,
            // 61); a length of 0 or less gives an empty string.
            builder.append(CHARACTERS.charAt(randomNumber(0, CHARACTERS.length() - 1)));
        }
        return builder.toString();
    }

    public static boolean emptyItem(Player player) {
        // getItemInHand is the main hand; a null or AIR stack counts as empty.
        return ItemUtil.isEmpty(player.getItemInHand());
    }

    /** 放入背包，放不下的掉落在玩家脚下 */
    public static void giveItem(Player player, ItemStack itemStack) {
        // addItem returns the stacks it could not fit; each is dropped at the player's feet, so
        // nothing given is lost when the inventory is full.
        for (ItemStack left : player.getInventory().addItem(itemStack).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    /** 当前时间 年:月:日:时:分:秒 */
    public static String getTime() {
        // A new SimpleDateFormat is made per call, since one instance is not thread-safe to share;
        // the fields are zero-padded and 24-hour, so these strings sort in time order.
        return new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(new Date());
    }

    public static String message(String key, String defaultText) {
        // Looks the key up in ConfigUtil.message, uses defaultText when it is absent, then turns &
        // colour codes into section signs.
        return ChatColor.translateAlternateColorCodes('&', ConfigUtil.message.getString(key, defaultText));
    }
}
