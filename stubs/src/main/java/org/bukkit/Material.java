/* Stand-in for the host's Material: a few item types, with the legacy names the plugin asks for. */
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, APPLE, BREAD, WHEAT,
    BARRIER, SKULL_ITEM, STAINED_GLASS_PANE
}
