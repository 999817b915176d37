/* Stand-in for the host's CommandSender: who runs a command. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String permission);

    String getName();
}
