package net.syvotro.donutShop.listeners;

import java.util.function.Predicate;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.utils.ItemLoreManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps the worth lore of the items in a player's inventory current, and strips it when the
 * player leaves.
 */
public class ItemLoreListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        updateInventory(event.getPlayer());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player player) {
            updateInventory(player);
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        // The item enters the inventory after this event, so the update runs one tick later.
        if (event.getEntity() instanceof Player player) {
            Bukkit.getScheduler().runTask(DonutShop.getInstance(), () -> {
                if (player.isOnline()) updateInventory(player);
            });
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        stripInventory(event.getPlayer());
    }

    private static void updateInventory(Player player) {
        apply(player, ItemLoreManager::updateLore);
    }

    /** Removes the worth lore from every item the player holds. */
    public static void stripInventory(Player player) {
        apply(player, ItemLoreManager::stripWorthLore);
    }

    /** Runs the change on every slot and writes back the items it changed. */
    private static void apply(Player player, Predicate<ItemStack> change) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (change.test(contents[i])) {
                inventory.setItem(i, contents[i]);
            }
        }
    }
}
