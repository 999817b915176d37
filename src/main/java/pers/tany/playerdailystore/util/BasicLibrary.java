/*
 * Items the interfaces are framed with: the 16 stained glass panes in colour order, white first.
 */
package pers.tany.playerdailystore.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BasicLibrary {
    public static final List<ItemStack> stainedglass = new ArrayList<>();

    static {
        for (short i = 0; i < 16; i++) {
            try {
                stainedglass.add(new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, i));
            } catch (Exception e) {
                stainedglass.add(new ItemStack(Material.valueOf("LEGACY_STAINED_GLASS_PANE"), 1, i));
            }
        }
    }
}
