/* Stand-in economy provider the stand-in server registers for Vault's Economy: balances in memory. */
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public synchronized void setBalance(String playerName, double amount) {
        balances.put(playerName, amount);
    }

    public synchronized double getBalance(String playerName) {
        return balances.getOrDefault(playerName, 0D);
    }

    public synchronized EconomyResponse withdrawPlayer(String playerName, double amount) {
        if (amount < 0 || getBalance(playerName) < amount) {
            // Vault's EconomyResponse also carries the amount, new balance and an error message;
            // here only success is given.
            return new EconomyResponse(false);
        }
        balances.put(playerName, getBalance(playerName) - amount);
        return new EconomyResponse(true);
    }

    public synchronized EconomyResponse depositPlayer(String playerName, double amount) {
        if (amount < 0) {
            return new EconomyResponse(false);
        }
        balances.put(playerName, getBalance(playerName) + amount);
        return new EconomyResponse(true);
    }
}
