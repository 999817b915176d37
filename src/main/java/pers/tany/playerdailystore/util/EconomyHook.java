/*
 * Looks up the Economy service registered with Bukkit on every call and returns null when none is
 * available, logging one warning per stretch of absence.
 */
package pers.tany.playerdailystore.util;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

import pers.tany.playerdailystore.Main;

/**
 * @description: 经济插件查找工具。无经济插件时（Vault 缺失 / 未注册 Economy）返回 null，
 * 由调用方自行处理。
 */
public final class EconomyHook {
    /**
     * Cleared whenever a provider is found, so a provider that later goes missing triggers a new
     * warning.
     */
    private static boolean missingReported;

    private EconomyHook() {
    }

    /** 返回经济插件；找不到时记录一次日志并返回 null。 */
    public static Economy get() {
        // NoClassDefFoundError is caught because touching Economy fails when Vault's classes are
        // not on the classpath.
        try {
            RegisteredServiceProvider<Economy> provider =
                    Bukkit.getServicesManager().getRegistration(Economy.class);
            if (provider != null && provider.getProvider() != null) {
                missingReported = false;
                return provider.getProvider();
            }
        } catch (NoClassDefFoundError ignored) {
            // Vault 类缺失：按未注册处理
        }
        if (!missingReported) {
            missingReported = true;
            Main.plugin.getLogger().warning(Lang.t("没有找到 Vault 或经济插件，商店暂时无法买卖", "Vault or an economy plugin was not found; buying and selling are unavailable."));
        }
        return null;
    }
}
