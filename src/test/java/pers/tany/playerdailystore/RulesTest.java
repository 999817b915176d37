/*
 * Checks the rules beneath the jobs, again with a fresh StandIn per test. It covers how a roll
 * picks and orders entries, how unlimited entries skip the count, which add inputs are refused,
 * how window rows come from config and permissions, and how trades stop when the economy or the
 * item data is missing. Some tests write pool or count entries straight into ConfigUtil.data to
 * reach cases the commands cannot set up.
 */
package pers.tany.playerdailystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.ItemData;

/** The rules the jobs rest on: rolls, limits, refusals, rows and trade error paths. */
public class RulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandIn s;

    @Before
    public void start() throws Exception {
        s = new StandIn(folder.getRoot());
    }

    private String diamond() {
        // One plain diamond in ItemData form, used to build pool entries by hand.
        return ItemData.write(new ItemStack(Material.DIAMOND), false);
    }

    @Test
    public void rollKeepsLevelOrderDropsZeroChanceAndCapsAt45() throws Exception {
        // Chances of 100 and 0 fix the outcome: first and second always qualify and never never
        // does.
        s.config("Level", Arrays.asList("first:100", "never:0", "second:100"));
        List<String> pool = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Pool entries use the shop form id:item:level:min:max:limit, and the 50 second-level
            // ones come first in the pool.
            pool.add("s" + i + ":" + diamond() + ":second:1:1:1");
        }
        for (int i = 0; i < 3; i++) {
            pool.add("f" + i + ":" + diamond() + ":first:1:1:1");
            pool.add("n" + i + ":" + diamond() + ":never:1:1:1");
            // An entry whose level is not listed under Level is never chosen.
            pool.add("u" + i + ":" + diamond() + ":unlisted:1:1:1");
        }
        ConfigUtil.data.set("ShopItem", pool);
        s.run("join Bob");
        List<String> today = s.data("TodayItem.Bob");
        // Fifty-three entries qualify, yet the roll keeps 45, ordered by the Level list rather
        // than by pool order, so the 3 first-level entries lead.
        assertEquals(45, today.size());
        for (int i = 0; i < 45; i++) {
            assertEquals(i < 3 ? "first" : "second", today.get(i).split(":")[2]);
        }
    }

    @Test
    public void unlimitedPurchasesAreNeverCounted() {
        // add common 1 stores the limit 99999999, which the window shows as Unlimited.
        s.run("join Admin op money=100", "hold Admin diamond", "cmd Admin pds add common 1", "console pds break");
        assertTrue(s.run("cmd Admin pds shop", "show Admin").contains("Left: Unlimited"));
        assertTrue(s.run("click Admin 0", "chat Admin 5").contains("Purchase complete."));
        assertEquals(95, s.server.economy.getBalance("Admin"), 0);
        // An unlimited purchase writes no count under PlayerBuyInfo.
        assertTrue(ConfigUtil.data.getConfigurationSection("PlayerBuyInfo").getKeys(false).isEmpty());
        s.run("hold Admin stone", "cmd Admin pds buyadd common 16 5", "console pds break");
        // Counts written by hand for unlimited entries are still ignored by both windows.
        ConfigUtil.data.set("PlayerBuyInfo.Admin." + s.data("TodayItem.Admin").get(0).split(":")[0], 1);
        ConfigUtil.data.set("BuyPlayerBuyInfo.Admin." + s.data("BuyTodayItem.Admin").get(0).split(":")[0], 1);
        assertTrue(s.run("cmd Admin pds shop", "show Admin").contains("Left: Unlimited"));
        assertTrue(s.run("cmd Admin pds buyshop", "show Admin").contains("Left: Unlimited"));
    }

    @Test
    public void addRefusesBadInput() {
        s.run("join Admin op", "join Bob");
        assertTrue(s.run("cmd Admin pds add common 10").contains("Hold the item"));
        s.run("hold Admin diamond", "hold Bob diamond");
        assertTrue(s.run("cmd Bob pds add common 10").contains("You do not have permission"));
        // Level names are matched case-sensitively.
        assertTrue(s.run("cmd Admin pds add Common 10").contains("That rarity level does not exist."));
        assertTrue(s.run("cmd Admin pds add common 0").contains("greater than 0"));
        // A non-number price and a negative limit get the same greater-than-0 reply as a zero
        // price.
        assertTrue(s.run("cmd Admin pds add common abc 5").contains("greater than 0"));
        assertTrue(s.run("cmd Admin pds add common 5 9 -1").contains("greater than 0"));
        assertTrue(s.run("cmd Admin pds add common 20 10").contains("cannot be greater"));
        assertTrue(s.run("cmd Admin pds buyadd common 0 5").contains("greater than 0"));
        // For buyadd the third number is the minimum price, so 9 over a maximum of 5 is refused.
        assertTrue(s.run("cmd Admin pds buyadd common 16 9 5 2").contains("cannot be greater"));
        // No refused input leaves an entry behind.
        assertTrue(s.data("ShopItem").isEmpty());
        assertTrue(s.data("BuyShopItem").isEmpty());
    }

    @Test
    public void rowsAreClampedAndTakenFromTheHighestPermission() throws Exception {
        // rows clamps the configured size to 1 through 5 and falls back to 2 for a missing key.
        s.config("ShopSize", 9);
        assertEquals(5, ConfigUtil.rows("ShopSize"));
        s.config("ShopSize", 0);
        assertEquals(1, ConfigUtil.rows("ShopSize"));
        assertEquals(2, ConfigUtil.rows("Missing"));
        // Bob's highest counted grant is 4: the minus-prefixed 5 does not count and .max is no
        // number. Carl's 7 is clamped to 5, and Dan with no grant gets the default passed in.
        s.run("join Bob pds.size.2 pds.size.4 -pds.size.5 pds.size.max", "join Carl pds.size.7", "join Dan");
        assertEquals(4, ConfigUtil.permissionRows(player("Bob"), "pds.size.", 1));
        assertEquals(5, ConfigUtil.permissionRows(player("Carl"), "pds.size.", 1));
        assertEquals(3, ConfigUtil.permissionRows(player("Dan"), "pds.size.", 3));
    }

    private Player player(String name) {
        return s.server.server.getPlayerExact(name);
    }

    @Test
    public void tradesStopWithoutEconomyOrReadableItem() {
        s.run("join Admin op money=100", "hold Admin diamond", "cmd Admin pds add common 1 1 5", "console pds break");
        // Registering null as the Economy provider leaves the trade with no economy to use.
        s.server.server.getServicesManager().register(Economy.class, null);
        String out = s.run("cmd Admin pds shop", "click Admin 0", "chat Admin 1");
        assertTrue(out.contains("economy could not process"));
        assertTrue(out.contains("Vault or an economy plugin was not found"));
        s.server.server.getServicesManager().register(Economy.class, s.server.economy);

        // replaceFirst swaps the first field between colons, the item data, for text that ItemData
        // cannot read.
        String entry = s.data("TodayItem.Admin").get(0).replaceFirst(":[^:]+:", ":broken:");
        ConfigUtil.data.set("TodayItem.Admin", Arrays.asList(entry));
        assertTrue(s.run("cmd Admin pds shop", "show Admin").contains("0: BARRIER x1 \"This item's data cannot be read"));
        // An unreadable item is shown as a barrier and refused, and the money is untouched.
        assertTrue(s.run("click Admin 0", "chat Admin 1").contains("cannot be traded"));
        assertEquals(100, s.server.economy.getBalance("Admin"), 0);
    }

    @Test
    public void quantityPromptAsksAgainAndAllowsOneAtATime() {
        s.run("join Admin op money=100", "hold Admin diamond", "cmd Admin pds add common 1", "console pds break");
        s.run("cmd Admin pds shop", "click Admin 0");
        // A second click while a prompt is waiting is refused.
        assertTrue(s.run("click Admin 0").contains("Enter the quantity for the previous item in chat first."));
        // Neither a non-number nor 0 completes a purchase, and the prompt stays open for the next
        // chat line.
        assertFalse(s.run("chat Admin abc", "chat Admin 0").contains("Purchase complete."));
        assertTrue(s.run("chat Admin 2").contains("Purchase complete."));
        assertEquals(98, s.server.economy.getBalance("Admin"), 0);
        // With the prompt done and one item on one page, clicks on slots 49 and 45 and on the
        // empty slot 20 print nothing.
        assertTrue(s.run("click Admin 49", "click Admin 45", "click Admin 20").isEmpty());
    }
}
