/*
 * Runs the plugin end to end, one job per test. Before each test, @Before gives it a fresh
 * temporary folder and a new StandIn. The test drives it with console lines such as join, hold,
 * cmd, click, chat, tick and show, then checks both the printed output and the lists in data.yml
 * through s.data. Stored entries are colon-separated. As the assertions show, a shop entry is
 * id:item:level:minPrice:maxPrice:limit, a sell entry adds the item count per sale after the
 * level, and a rolled entry keeps one price in place of the range.
 */
package pers.tany.playerdailystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.LocalTime;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pers.tany.playerdailystore.util.ConfigUtil;
import pers.tany.playerdailystore.util.ItemData;

/** One test a job, through the stand-in server as a player or the console. */
public class JobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandIn s;

    @Before
    public void start() throws Exception {
        s = new StandIn(folder.getRoot());
    }

    @Test
    public void startsAndStops() {
        // run() with no lines returns what the plugin printed while StandIn loaded it, which
        // includes the enable message.
        assertTrue(s.run().contains("Plugin enabled."));
        assertTrue(new File(s.dataFolder, "data.yml").exists());
        // The English message file is written because StandIn switches config.yml to en_us before
        // loading.
        assertTrue(new File(s.dataFolder, "message_en_us.yml").exists());
        s.server.server.stop();
        // After stop, run() returns only what was printed since the previous call, so the disable
        // message is new output.
        assertTrue(s.run().contains("Plugin disabled."));
    }

    @Test
    public void helpDependsOnSender() {
        // The console sees reload but not shop, an OP sees the admin forms, and a plain player
        // sees buylist without add.
        String console = s.run("console pds");
        assertTrue(console.contains("/pds reload"));
        assertFalse(console.contains("/pds shop"));
        String op = s.run("join Admin op", "cmd Admin pds");
        assertTrue(op.contains("/pds add") && op.contains("/pds shop"));
        String player = s.run("join Bob", "cmd Bob pds");
        assertTrue(player.contains("/pds buylist"));
        assertFalse(player.contains("/pds add"));
    }

    @Test
    public void reloadSwitchesLanguage() throws Exception {
        s.run("join Bob");
        // s.config rewrites config.yml and sends pds reload, so the switch takes effect at once;
        // zh_cn uses message.yml rather than message_en_us.yml.
        s.config("Language", "zh_cn");
        assertTrue(new File(s.dataFolder, "message.yml").exists());
        assertTrue(s.run("cmd Bob pds shop").contains("今天的商店没有商品"));
        // Bob is not an OP, so reload is refused, now in the Chinese text.
        assertTrue(s.run("cmd Bob pds reload").contains("你没有权限执行此命令"));
    }

    @Test
    public void breakRestocksEveryoneOrOnePlayer() {
        s.run("join Admin op", "hold Admin diamond", "cmd Admin pds add common 10 10 2", "hold Admin stone", "cmd Admin pds buyadd common 16 5");
        // Admin joined while the pool was empty, and adding items afterwards does not fill his
        // list; only break does.
        assertTrue(s.data("TodayItem.Admin").isEmpty());
        // pds break without a name rolls both lists again for every online player.
        String out = s.run("console pds break");
        assertTrue(out.contains("Your daily shop has been restocked.") && out.contains("Your daily sell shop has been restocked."));
        assertTrue(s.data("TodayItem.Admin").get(0).endsWith(":common:10:2"));
        assertTrue(s.data("BuyTodayItem.Admin").get(0).endsWith(":common:16:5:99999999"));
        // A name that is not online still gets one rolled entry per list in data.yml.
        s.run("console pds break Ghost");
        assertEquals(1, s.data("TodayItem.Ghost").size());
        assertEquals(1, s.data("BuyTodayItem.Ghost").size());
    }

    @Test
    public void addAndBuyaddStoreEachForm() {
        // Each form fills what it omits: with no maximum the minimum serves as both, and with no
        // limit 99999999 is stored. buyadd reads the level, the item count per sale, then the
        // price range and the limit.
        s.run("join Admin op", "hold Admin diamond 2",
                "cmd Admin pds add common 10", "cmd Admin pds add common 10 20", "cmd Admin pds add common 10 20 3",
                "cmd Admin pds buyadd common 16 5", "cmd Admin pds buyadd common 16 5 9", "cmd Admin pds buyadd common 16 5 9 2");
        String[] shop = {":common:10:10:99999999", ":common:10:20:99999999", ":common:10:20:3"};
        String[] sell = {":common:16:5:5:99999999", ":common:16:5:9:99999999", ":common:16:5:9:2"};
        for (int i = 0; i < 3; i++) {
            assertTrue(s.data("ShopItem").get(i).endsWith(shop[i]));
            assertTrue(s.data("BuyShopItem").get(i).endsWith(sell[i]));
        }
        // The shop keeps the held amount; the sell shop keeps one item and asks for the amount.
        assertEquals(2, ItemData.read(s.data("ShopItem").get(0).split(":")[1]).getAmount());
        // Splitting on ':' is sound because ItemData.write puts no colon in its output, as
        // itemDataReadsBackWhatItWrote checks.
        assertEquals(1, ItemData.read(s.data("BuyShopItem").get(0).split(":")[1]).getAmount());
    }

    @Test
    public void shopWindowsShowRowsFromConfigAndPermission() throws Exception {
        s.run("join Admin op", "hold Admin diamond");
        // Twenty items in each pool overflow both one- and two-row windows, so the count shown
        // depends on the rows and not on the pool.
        for (int i = 0; i < 20; i++) {
            s.run("cmd Admin pds add common 1", "cmd Admin pds buyadd common 1 1");
        }
        // Bob has no size permission and gets the configured one row (9 slots); Carl's pds.size.2
        // and pds.buysize.2 give him 18.
        s.config("ShopSize", 1);
        s.config("BuyShopSize", 1);
        s.run("join Bob", "join Carl pds.size.2 pds.buysize.2");
        assertEquals(9, shown(s.run("cmd Bob pds shop", "show Bob")));
        assertEquals(18, shown(s.run("cmd Carl pds shop", "show Carl")));
        assertEquals(9, shown(s.run("cmd Bob pds buyshop", "show Bob")));
        assertEquals(18, shown(s.run("cmd Carl pds buyshop", "show Carl")));
    }

    private int shown(String show) {
        return s.count(show, "DIAMOND x1");
    }

    @Test
    public void listPagesAndOpDeletes() {
        s.run("join Admin op", "hold Admin diamond");
        // 46 items fill a first page of 45 slots and leave one for the second page.
        for (int i = 0; i < 46; i++) {
            s.run("cmd Admin pds add common 1");
        }
        s.run("cmd Admin pds buyadd common 1 1", "join Bob");
        String first = s.run("cmd Admin pds list", "show Admin");
        // Slot 53 holds the next-page pane, and on the second page slot 45 holds the previous-page
        // pane; each item carries a Purchase limit lore line, which the counts below rely on.
        assertTrue(first.contains("53: STAINED_GLASS_PANE x1 (14) \"Next Page\""));
        assertTrue(first.contains("Click to remove this item"));
        String second = s.run("click Admin 53", "show Admin");
        assertEquals(1, s.count(second, "Purchase limit"));
        assertTrue(second.contains("45: STAINED_GLASS_PANE x1 (11) \"Previous Page\""));
        assertEquals(45, s.count(s.run("click Admin 45", "show Admin"), "Purchase limit"));

        // Bob is not an OP, so his click on the sell list removes nothing; the same click by Admin
        // removes the item.
        s.run("cmd Bob pds buylist", "click Bob 0");
        assertEquals(1, s.data("BuyShopItem").size());
        assertTrue(s.run("cmd Admin pds buylist", "click Admin 0").contains("Item removed."));
        assertTrue(s.data("BuyShopItem").isEmpty());
        // Clicking slot 0 of the shop list deletes one entry, leaving 45 of the 46.
        s.run("cmd Admin pds list", "click Admin 0");
        assertEquals(45, s.data("ShopItem").size());
    }

    @Test
    public void firstJoinRollsBothListsOnce() {
        s.run("join Admin op", "hold Admin diamond", "cmd Admin pds add common 10 20 3", "hold Admin stone", "cmd Admin pds buyadd common 16 5 9 2");
        // The first join rolls both lists and reports each restock.
        String out = s.run("join Bob");
        assertTrue(out.contains("Your daily shop has been restocked.") && out.contains("Your daily sell shop has been restocked."));
        String[] today = s.data("TodayItem.Bob").get(0).split(":");
        int price = Integer.parseInt(today[3]);
        // A rolled price falls inside the pool range of 10 to 20, and the limits carry over: field
        // 4 of a shop roll, field 5 of a sell roll.
        assertTrue(price >= 10 && price <= 20);
        assertEquals("3", today[4]);
        assertEquals("2", s.data("BuyTodayItem.Bob").get(0).split(":")[5]);
        List<String> rolled = s.data("BuyTodayItem.Bob");
        s.run("console pds reload");
        assertEquals(today[3], s.data("TodayItem.Bob").get(0).split(":")[3]);
        assertEquals(rolled, s.data("BuyTodayItem.Bob"));
        // An existing TodayItem entry, even one that is no item, stops the join roll, so nothing
        // is printed and the entry stays.
        ConfigUtil.data.set("TodayItem.Bob", java.util.Arrays.asList("kept"));
        assertEquals("", s.run("join Bob"));
        assertEquals("kept", s.data("TodayItem.Bob").get(0));
    }

    @Test
    public void buyingTakesMoneyGivesItemsAndCountsTheLimit() {
        s.run("join Admin op", "hold Admin diamond", "cmd Admin pds add common 10 10 3", "join Bob money=25");
        // At 10 each, Bob asks for 5 with only 25. The output holds both the not-enough-money
        // reply and a completed purchase, and the balance ends at 5 with 2 diamonds given, so 2
        // were bought for 20.
        String out = s.run("cmd Bob pds shop", "click Bob 0", "chat Bob 5");
        assertTrue(out.contains("You do not have enough money.") && out.contains("Purchase complete."));
        assertEquals(5, s.server.economy.getBalance("Bob"), 0);
        assertEquals(2, s.server.server.getPlayerExact("Bob").getInventory().getItem(0).getAmount());
        // PlayerBuyInfo.<player>.<entry id> counts units bought against the limit of 3, which
        // leaves 1.
        assertEquals(2, ConfigUtil.data.getInt("PlayerBuyInfo.Bob." + s.data("TodayItem.Bob").get(0).split(":")[0]));
        assertTrue(s.run("show Bob").contains("Left: 1"));

        s.server.economy.setBalance("Bob", 100);
        // With 100 and 1 left, asking for 5 buys only 1 for 10 and reports the limit used up.
        assertTrue(s.run("click Bob 0", "chat Bob 5").contains("You have used up the purchase limit of this item."));
        assertEquals(90, s.server.economy.getBalance("Bob"), 0);

        // Left unanswered for 100 ticks, which is 5 seconds at 20 ticks per second, the prompt
        // ends with the time-up reply.
        assertTrue(s.run("click Bob 0", "tick 100").contains("Time is up."));
        s.run("click Bob 0");
        // Emptying Bob's list while a prompt is open leaves the answer no matching entry, so the
        // trade is refused as a changed shop.
        ConfigUtil.data.set("TodayItem.Bob", new java.util.ArrayList<String>());
        assertTrue(s.run("chat Bob 1").contains("The shop has changed"));
    }

    @Test
    public void sellingTakesItemsAndPays() {
        s.run("join Admin op", "hold Admin stone", "cmd Admin pds buyadd common 16 5 5 2", "join Bob money=0", "hold Bob stone 40");
        // One sale is 16 stone for 5, with a limit of 2: asking for 3 sells 2, which pays 10 and
        // takes 32 of the 40 stone.
        String out = s.run("cmd Bob pds buyshop", "click Bob 0", "chat Bob 3");
        assertTrue(out.contains("Sale complete.") && out.contains("You have used up the sale limit of this item."));
        assertEquals(10, s.server.economy.getBalance("Bob"), 0);
        assertEquals(8, s.server.server.getPlayerExact("Bob").getInventory().getItem(0).getAmount());

        // pds break Bob rolls his sell list again; he has 8 stone, fewer than the 16 one sale
        // needs, so it fails and the balance stays 10.
        s.run("console pds break Bob", "cmd Bob pds buyshop");
        assertTrue(s.run("click Bob 0", "chat Bob 1").contains("You do not have enough of this item."));
        assertEquals(10, s.server.economy.getBalance("Bob"), 0);
    }

    @Test
    public void dailyRestockRunsOnlyAtTheConfiguredMinute() throws Exception {
        s.run("join Admin op", "hold Admin diamond", "cmd Admin pds add common 10 10 3");
        // A minute set 30 minutes ahead does not match the wall clock during a run of 1200 ticks,
        // so nothing restocks.
        LocalTime other = LocalTime.now().plusMinutes(30);
        s.config("DailyHour", other.getHour());
        s.config("DailyMinute", other.getMinute());
        assertFalse(s.run("tick 1200").contains("restocked"));
        assertTrue(s.data("TodayItem.Admin").isEmpty());

        String out;
        LocalTime now;
        // The loop repeats if the wall-clock minute changed while the config was written and
        // ticked, so the final check runs inside the configured minute.
        do {
            now = LocalTime.now();
            s.config("DailyHour", now.getHour());
            s.config("DailyMinute", now.getMinute());
            out = s.run("tick 1200");
        } while (LocalTime.now().getMinute() != now.getMinute());
        // No sell items were ever added, so the sell side reports an empty day.
        assertTrue(out.contains("Your daily shop has been restocked.") && out.contains("Your daily sell shop got no items today."));
        assertEquals(1, s.data("TodayItem.Admin").size());
    }

    @Test
    public void itemDataReadsBackWhatItWrote() {
        ItemStack item = new ItemStack(Material.DIAMOND, 5);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§bGem");
        meta.setLore(java.util.Arrays.asList("a:b", "c"));
        item.setItemMeta(meta);
        String data = ItemData.write(item, false);
        // Even with a colon in the lore, the written data has none.
        assertFalse(data.contains(":"));
        ItemStack back = ItemData.read(data);
        assertTrue(item.isSimilar(back));
        assertEquals(5, back.getAmount());
        // With alone set to true the stored amount is 1, and write leaves the given stack's amount
        // as it was.
        assertEquals(1, ItemData.read(ItemData.write(item, true)).getAmount());
        assertEquals(5, item.getAmount());
        // The text null reads back as a null item rather than an exception.
        assertNull(ItemData.read("null"));
    }
}
