// Stand-in for the Bukkit API: whoever owns an inventory (a menu, a player).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
