package net.syvotro.donutShop.sell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemLoreManager;
import net.syvotro.donutShop.utils.TextFormatter;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Full-screen place & withdraw sell menu.
 *
 * <p>Items can be moved in and out freely while the menu is open; everything is settled when it
 * closes. Plain sellable items are priced and paid out; everything else is handed back to the
 * player with any DonutShop worth-lore stripped.
 */
public class SellGUI extends CustomGUI {

    /** A sellable stack valued up front, carrying its resolved payout for the settlement pass. */
    private static final class PricedStack {
        final int slot;
        final ItemStack item;
        final String category;
        final double payout;

        PricedStack(int slot, ItemStack item, String category, double payout) {
            this.slot = slot;
            this.item = item;
            this.category = category;
            this.payout = payout;
        }
    }

    public SellGUI() {
        super(getSellTitle(), getSellSize());
        // Place & withdraw freely; everything is settled (or returned) in one pass on close.
        setDefaultAction(event -> event.setCancelled(false));
    }

    /**
     * Title is re-read from Sell.yml each time a menu is built, so edits take effect on the next
     * open. Without the file the fixed title is used; with it, a missing Title key falls back to
     * its own default.
     */
    private static String getSellTitle() {
        File f = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Sell.yml");
        if (f.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
            return TextFormatter.colorize(cfg.getString("Title", "Place items here to sell"));
        }
        return "Sell Items";
    }

    /** {@code Size} from Sell.yml; must be one to six rows (9..54). Anything else falls back to 36. */
    private static int getSellSize() {
        File f = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Sell.yml");
        if (f.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
            int size = cfg.getInt("Size", 36);
            if (size >= 9 && size <= 54 && size % 9 == 0) {
                return size;
            }
            DonutShop.getInstance().getLogger().warning("Sell/Gui's/Sell.yml has an invalid Size of "
                    + size + " (must be 9-54 and a multiple of 9). Using 36.");
            return 36;
        }
        return 36;
    }

    /**
     * True only for a stack that is plain — no enchantments, no durability damage, and (for
     * containers) no stored items. Anything else is returned to the player, never sold.
     */
    private static boolean isPlainSellable(ItemStack item) {
        if (!item.hasItemMeta()) {
            return true;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return true;
        }
        if (meta.hasEnchants()) {
            return false;
        }
        // Any durability loss at all disqualifies the item, so a worn tool is returned rather than
        // sold at full price.
        if (meta instanceof Damageable damageable && damageable.hasDamage()) {
            return false;
        }
        if (meta instanceof BlockStateMeta blockState
                && blockState.hasBlockState()
                && blockState.getBlockState() instanceof Container container) {
            // Containers are only sold when nothing is stored inside.
            // Every stored slot is checked, and a single non-air stack keeps the whole container
            // out of the sale.
            for (ItemStack stored : container.getInventory().getContents()) {
                if (stored != null && stored.getType() != Material.AIR) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Closing the menu is the only settlement trigger. Whatever is still in the menu at that
     * moment is either paid for or handed back.
     */
    @Override
    public void handleClose(InventoryCloseEvent event) {
        settle((Player) event.getPlayer());
    }

    /**
     * Values every eligible stack once, pays the player in one deposit, then removes the sold
     * stacks. If the economy refuses the deposit, nothing is removed and every item goes back.
     * Whatever remains in the menu is returned (minus worth-lore).
     */
    public void settle(Player player) {
        // Any exception sends everything still in the menu back to the player. A failure can
        // therefore leave items in the player's inventory, but never silently kept by the menu.
        try {
            settleOrThrow(player);
        } catch (Exception e) {
            // Fail closed: hand back everything still in the menu.
            DonutShop.getInstance().getLogger()
                    .severe("Sell settlement failed for " + player.getName() + "; returning their items. " + e);
            returnEverything(player);
        }
    }

    private void settleOrThrow(Player player) {
        SellManager sellManager = DonutShop.getInstance().getSellManager();

        // Pass 1 — value every eligible stack. No inventory side effects yet, so a throw or an
        // economy refusal below leaves the menu untouched and everything is safely returned.
        List<PricedStack> priced = new ArrayList<>();
        // Keyed by category name. Every item in a category comes from the same file, so they all
        // share one base multiplier and the first lookup is valid for the rest.
        Map<String, Double> multiplierCache = new HashMap<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            // The menu is priced from slot 0 upward, which fixes the order of the ledger entries
            // written later.
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            SellManager.SellItemData data = sellManager.getSellItemData(item.getType());
            // Stacks skipped here stay in their slots and are given back by the final return pass.
            if (data == null || !isPlainSellable(item)) {
                continue;
            }
            // One multiplier lookup per category, not per stack.
            double multiplier = multiplierCache.computeIfAbsent(data.getCategory(),
                    category -> sellManager.calculateMultiplier(player.getUniqueId(), category, data.getBaseMultiplier()));
            // The stack is cloned so the ledger records the type and amount that were valued,
            // regardless of what later happens to the slot. For example, a price of 2.5 for 64
            // items at multiplier 1.2 pays 192.0.
            priced.add(new PricedStack(i, item.clone(), data.getCategory(),
                    data.getPricePerUnit() * item.getAmount() * multiplier));
        }

        // Pass 2 — pay everything in ONE deposit, then empty the eligible slots.
        double totalEarned = 0;
        for (PricedStack stack : priced) {
            totalEarned += stack.payout;
        }
        // No deposit is attempted when the total is zero, which happens with an empty menu or
        // zero-priced items. In that case paid stays false and every item is simply returned.
        boolean paid = totalEarned > 0 && DonutShop.getInstance().getEconomyManager().depositPlayer(player, totalEarned, false);

        // This check must come before any slot is cleared. Returning early here is what keeps a
        // refused deposit from costing the player their items.
        if (totalEarned > 0 && !paid) {
            // Refused payout: nothing is sold, every item goes back.
            DonutShop.getInstance().getLogger().warning("Payout of " + totalEarned + " to " + player.getName()
                    + " was refused; returning their items.");
            returnEverything(player);
            return;
        }

        if (paid) {
            // Only now is it safe to remove the eligible items.
            for (PricedStack stack : priced) {
                // Only the slots that were valued are cleared. Ineligible stacks in other slots
                // are left in place for the return pass.
                inventory.setItem(stack.slot, null);
            }
            // Ledger reflects exactly what was cleared, so the two stay in lockstep.
            recordSale(player, priced);
            announce(player, totalEarned);
        }

        // Ineligible leftovers go back. Eligible slots are now empty, so this returns only what
        // was never sold.
        returnEverything(player);
    }

    /** Persists sell-history and multiplier progress for the sold stacks. */
    private void recordSale(Player player, List<PricedStack> priced) {
        // Each map totals several stacks of the same material or category, so one sale writes a
        // single history row per material and one progress increment per category.
        Map<Material, Integer> soldAmounts = new LinkedHashMap<>();
        Map<Material, Double> soldPrices = new LinkedHashMap<>();
        Map<String, Double> categoryEarned = new LinkedHashMap<>();
        for (PricedStack stack : priced) {
            Material type = stack.item.getType();
            // For example, two stacks of 64 and 32 of the same material become one history row
            // with an amount of 96 and their summed payout.
            soldAmounts.merge(type, stack.item.getAmount(), Integer::sum);
            soldPrices.merge(type, stack.payout, Double::sum);
            categoryEarned.merge(stack.category, stack.payout, Double::sum);
        }
        for (var entry : soldAmounts.entrySet()) {
            DonutShop.getInstance().getDatabaseManager().addSellHistory(
                    player.getUniqueId(), entry.getKey().name(), entry.getValue(), soldPrices.get(entry.getKey()));
        }
        for (var entry : categoryEarned.entrySet()) {
            DonutShop.getInstance().getDatabaseManager().addMultiplierSpent(
                    player.getUniqueId(), entry.getKey(), entry.getValue());
        }
    }

    /**
     * The chat text comes from messages.sold-total with %amount% filled in. The action bar and the
     * sound are sent as well.
     */
    private void announce(Player player, double totalEarned) {
        FileConfiguration sellConfig = DonutShop.getInstance().getConfigManager().getSellConfig();
        String msg = sellConfig.getString("messages.sold-total", "&a+$%amount%");
        player.sendMessage(TextFormatter.colorize(msg.replace("%amount%", TextFormatter.formatNumber(totalEarned))));

        try {
            // A failure to send the action bar is ignored so that it cannot abort settlement after
            // the player has already been paid.
            String actionBarMsg = TextFormatter.colorize("&2+$" + TextFormatter.formatNumber(totalEarned));
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(actionBarMsg));
        } catch (Exception ignored) {
        }

        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }

    /** Returns every remaining stack, stripped of any worth-lore, to the player's inventory. */
    private void returnEverything(Player player) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            // The slot is emptied before the item is handed over, so a second pass or a later
            // close cannot give the same stack back twice.
            inventory.setItem(i, null);
            giveBack(player, item);
        }
    }

    private void giveBack(Player player, ItemStack item) {
        // Never hand back a stack still carrying worth-lore; what doesn't fit is dropped at the player.
        ItemLoreManager.stripWorthLore(item);
        // addItem returns whatever did not fit, keyed by argument index. Each leftover stack is
        // dropped at the player's feet instead of being lost.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        for (ItemStack left : leftover.values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }
}
