/* Stand-in for the host's SkullMeta: a head's owner beside the display meta. */
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    private String owner;

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public String toString() {
        return super.toString() + (owner != null ? " head of " + owner : "");
    }
}
