// Stand-in for the Bukkit API: a player's 36 storage slots; slot 0 is the held item.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) {
        super(owner instanceof InventoryHolder holder ? holder : null, 36, "Inventory");
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /** Never null: an empty hand holds AIR. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
