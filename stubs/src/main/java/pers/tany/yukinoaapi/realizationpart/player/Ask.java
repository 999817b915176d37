/* Stand-in for YukiNoaAPI's chat question (not the real library): waits for the player's next chat line. */
package pers.tany.yukinoaapi.realizationpart.player;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Ask {
    public enum Reason { answer, timeout }

    private final String answer;

    /** Blocks until the player answers in chat or the seconds pass on the server clock. */
    public Ask(Player player, int seconds) {
        answer = Bukkit.getServer().ask(player, seconds);
    }

    public Reason getReason() {
        return answer != null ? Reason.answer : Reason.timeout;
    }

    public String getAnswer() {
        return answer;
    }
}
