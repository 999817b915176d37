/*
 * Loads config.yml, data.yml and the message file for the chosen language into shared static YAML
 * objects that the rest of the plugin reads and edits. It also turns row counts from config or
 * from permissions into the range 1 to MAX_ROWS. load must run before anything else here is used.
 * It reads config first because the Language value decides which message file loadMessage opens.
 */
package pers.tany.playerdailystore.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

import pers.tany.playerdailystore.Main;

/**
 * @description: 配置文件工具类
 */
public class ConfigUtil {
    /** 商店界面允许的最大行数 */
    public static final int MAX_ROWS = 5;

    /**
     * Reused for each file that load reads, so after load it points at the message file, not
     * config.yml.
     */
    public static File file;
    public static FileConfiguration config;
    /**
     * The daily reset edits and saves this while holding LOCK.
     */
    public static FileConfiguration data;
    /** 每日重置任务使用的同步锁 */
    public static final Object LOCK = new Object();
    public static FileConfiguration message;

    public static void load() {
        file = new File(Main.plugin.getDataFolder(), "config.yml");
        config = YamlConfiguration.loadConfiguration(file);
        String language = config.getString("Language", "zh_cn");
        // An unknown Language value still loads, as Chinese, with only a warning.
        if (!Lang.use(language)) {
            Main.plugin.getLogger().warning("Language 只能填 zh_cn 或 en_us，当前为 " + language + "，按 zh_cn 处理 / Language must be zh_cn or en_us; using zh_cn.");
        }

        file = new File(Main.plugin.getDataFolder(), "data.yml");
        data = YamlConfiguration.loadConfiguration(file);

        loadMessage();

        // Out-of-range sizes are only reported here; rows clamps them each time they are read.
        checkRows("ShopSize");
        checkRows("BuyShopSize");
    }

    /**
     * 按当前语言加载消息文件，不存在时从 jar 中释放。
     */
    private static void loadMessage() {
        String name = Lang.english() ? "message_en_us.yml" : "message.yml";
        file = new File(Main.plugin.getDataFolder(), name);
        // The jar copy is written out only when no file exists, so an edited message file is kept.
        if (!file.exists()) {
            Main.plugin.saveResource(name, false);
        }
        message = YamlConfiguration.loadConfiguration(file);
        // 用 jar 内同名文件作为默认值，配置缺项时兜底
        YamlConfiguration defaults = readResource(name);
        if (defaults != null) {
            // Keys missing from the file on disk fall back to the jar copy's values.
            message.setDefaults(defaults);
        }
    }

    private static YamlConfiguration readResource(String name) {
        // Reads the whole resource into memory and parses it as UTF-8 text; a missing resource, a
        // read error or invalid YAML each give null, leaving the messages without defaults.
        try (InputStream in = Main.plugin.getResource(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.loadFromString(new String(out.toByteArray(), StandardCharsets.UTF_8));
            return yaml;
        } catch (IOException | InvalidConfigurationException e) {
            return null;
        }
    }

    /** 把行数钳到 1..MAX_ROWS */
    public static int clampRows(int rows) {
        // E.g. 0 becomes 1, 7 becomes 5, and 3 stays 3.
        return Math.max(1, Math.min(MAX_ROWS, rows));
    }

    /** 读取配置行数（默认 2）并钳制 */
    public static int rows(String path) {
        // A missing key counts as 2.
        return clampRows(config.getInt(path, 2));
    }

    private static void checkRows(String path) {
        int rows = config.getInt(path, 2);
        if (rows != clampRows(rows)) {
            Main.plugin.getLogger().warning(Lang.t(path + " 只能填 1 至 " + MAX_ROWS + "，当前为 " + rows + "，按 " + clampRows(rows) + " 处理", path + " must be between 1 and " + MAX_ROWS + "; found " + rows + ", using " + clampRows(rows) + " instead."));
        }
    }

    /**
     * 在玩家拥有的形如 `<prefix><N>` 的权限中取 N 的最大值并钳制；无则返回默认值。
     * 权限名先转小写再与前缀比较。
     */
    public static int permissionRows(Player player, String prefix, int def) {
        // MIN_VALUE marks that no matching permission has been seen yet.
        int best = Integer.MIN_VALUE;
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            // Permissions set to false are skipped, so a negated node grants no rows.
            if (!info.getValue()) {
                continue;
            }
            // Only the permission name is lowercased, so the prefix must already be lowercase to
            // match.
            String permission = info.getPermission().toLowerCase(Locale.ROOT);
            if (!permission.startsWith(prefix)) {
                continue;
            }
            try {
                // E.g. prefix shop.rows. with shop.rows.3 and shop.rows.9 gives 9, which is
                // clamped to 5; a non-numeric tail such as shop.rows.max is ignored.
                best = Math.max(best, Integer.parseInt(permission.substring(prefix.length())));
            } catch (NumberFormatException ignored) {
            }
        }
        // The default is returned as given, without clamping.
        return best == Integer.MIN_VALUE ? def : clampRows(best);
    }
}
