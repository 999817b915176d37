/*
 * Stand-in server console (not a game server): loads a plugin jar into the stand-in Server with an
 * in-memory economy and reads console lines from standard input, one action each:
 *   join <player> [op] [money=N] [permission | -permission ...]
 *   cmd <player> <command line>      console <command line>
 *   hold <player> <MATERIAL> [amount] [name]
 *   click <player> <raw slot>        chat <player> <text>
 *   tick <n>                         show <player>           stop
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInServer {
    public final Server server;
    public final MemoryEconomy economy = new MemoryEconomy();

    /** A server whose plugins live in folder/plugins; bStats is switched off there, as there is no network. */
    public StandInServer(File folder, PrintStream out) throws IOException {
        File plugins = new File(folder, "plugins");
        server = new Server(plugins, out);
        Bukkit.setServer(server);
        // Registers the economy straight with the services manager, so Economy lookups get
        // MemoryEconomy with no Vault plugin loaded.
        server.getServicesManager().register(Economy.class, economy);
        File bStats = new File(plugins, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.write(bStats.toPath(), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: java -jar stand-in-server.jar <plugin jar>");
            return;
        }
        StandInServer standIn = new StandInServer(new File("."), System.out);
        standIn.server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && standIn.handle(line)) {
            System.out.flush();
        }
        standIn.server.stop();
    }

    /** Carries out one console line; false once it is stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        Player player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "":
                return true;
            case "stop":
                return false;
            case "join":
                join(words[1], rest.isEmpty() ? new String[0] : rest.split("\\s+"));
                return true;
            case "console":
                server.dispatchCommand(server.getConsoleSender(), line.trim().substring("console".length()));
                return true;
            case "tick":
                server.advance(Long.parseLong(words[1]));
                return true;
            default:
        }
        if (player == null) {
            server.print("[server] no such player or action: " + line);
            return true;
        }
        switch (words[0]) {
            case "cmd":
                server.dispatchCommand(player, rest);
                break;
            case "hold":
                String[] item = rest.split("\\s+", 3);
                ItemStack stack = new ItemStack(Material.valueOf(item[0].toUpperCase()), item.length > 1 ? Integer.parseInt(item[1]) : 1);
                if (item.length > 2) {
                    ItemMeta meta = stack.getItemMeta();
                    meta.setDisplayName(item[2]);
                    stack.setItemMeta(meta);
                }
                player.getInventory().setItemInHand(stack);
                break;
            case "click":
                server.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(rest)));
                break;
            case "chat":
                server.chat(player, rest);
                break;
            case "show":
                show(player);
                break;
            default:
                server.print("[server] unknown action: " + words[0]);
        }
        return true;
    }

    private void join(String name, String[] options) {
        boolean op = false;
        for (String option : options) {
            op |= option.equals("op");
        }
        Player player = new Player(server, name, op);
        for (String option : options) {
            if (option.startsWith("money=")) {
                economy.setBalance(name, Double.parseDouble(option.substring(6)));
            } else if (!option.equals("op")) {
                // Any option other than op or money= is a permission, granted as given or denied
                // when it starts with '-', so '-fly' sets fly to false.
                player.setPermission(option.replaceFirst("^-", ""), !option.startsWith("-"));
            }
        }
        server.join(player);
    }

    private void show(Player player) {
        Inventory open = player.getOpenInventory().getTopInventory();
        if (open != player.getInventory()) {
            server.print("[show] " + player.getName() + " sees \"" + open.getTitle() + "\"");
            print(open);
        }
        server.print("[show] " + player.getName() + " has");
        print(player.getInventory());
        server.print("[show] " + player.getName() + " balance " + economy.getBalance(player.getName()));
    }

    private void print(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                server.print("  " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
