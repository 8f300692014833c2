package net.syvotro.donutShop.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Base of every menu. The menu is the holder of its inventory, so GUIListener can route clicks
 * and closes back to it. Every click is cancelled before any handler runs.
 */
public class CustomGUI implements InventoryHolder {

    protected final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();
    private Consumer<InventoryClickEvent> defaultAction;

    public CustomGUI(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Places the item; a null handler leaves the slot without a click action.
     */
    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        inventory.setItem(slot, item);
        if (handler != null) {
            handlers.put(slot, handler);
        } else {
            handlers.remove(slot);
        }
    }

    /** Runs for clicks, in either inventory of the view, that no slot handler takes. */
    public void setDefaultAction(Consumer<InventoryClickEvent> action) {
        this.defaultAction = action;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    public void handleClick(InventoryClickEvent event) {
        event.setCancelled(true);
        Consumer<InventoryClickEvent> handler = event.getClickedInventory() == inventory
                ? handlers.get(event.getSlot()) : null;
        if (handler != null) {
            handler.accept(event);
        } else if (defaultAction != null) {
            defaultAction.accept(event);
        }
    }

    /** Does nothing by default. */
    public void handleClose(InventoryCloseEvent event) {
    }
}
