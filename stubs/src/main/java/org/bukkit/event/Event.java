/* Stand-in for the host's Event: what the server hands to @EventHandler methods. */
package org.bukkit.event;

public abstract class Event {
}
