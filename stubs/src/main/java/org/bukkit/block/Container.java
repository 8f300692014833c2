// Stand-in for the Bukkit API: a block state that stores items (chest, shulker box); standin.ContainerState implements it.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Container extends BlockState {
    Inventory getInventory();
}
