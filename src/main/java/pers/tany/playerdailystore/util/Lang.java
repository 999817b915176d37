/*
 * Holds the plugin-wide language choice and picks between a Chinese and an English text for
 * display.
 */
package pers.tany.playerdailystore.util;

/** 项目语言开关：只接受 zh_cn / en_us，默认 zh_cn。 */
public final class Lang {
    /**
     * volatile, so a value set by load is seen by other threads.
     */
    private static volatile boolean english;

    private Lang() {}

    static boolean use(String code) {
        // Any value other than en_us, compared trimmed and case-insensitively, selects Chinese;
        // the result is false only for a non-null code that is neither en_us nor zh_cn.
        english = code != null && code.trim().equalsIgnoreCase("en_us");
        return english || code == null || code.trim().equalsIgnoreCase("zh_cn");
    }

    public static boolean english() { return english; }
    public static String t(String zh, String en) { return english ? en : zh; }

    /** 切页导航键与「介绍」键的展示名（语言相关）。 */
    public static String introName() { return t("§2介绍", "§2Info"); }
    public static String previousPageName() { return t("§3上一页", "§3Previous Page"); }
    public static String nextPageName() { return t("§6下一页", "§6Next Page"); }
    public static String unlimited() { return t("无限", "Unlimited"); }
}
