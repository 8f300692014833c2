// Stand-in for the Bukkit API: the block state of a chest or shulker box, with its 27 slots.
package standin;

import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public class ContainerState implements Container {
    private final Inventory inventory = new Inventory(null, 27, "Container");

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
