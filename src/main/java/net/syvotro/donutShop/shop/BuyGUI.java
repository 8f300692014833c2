/*
 * Lets a player pick how many of one configured shop item to buy, then buys it. The constructor
 * reads the price and quantity cap from the item's section and calls render, which rebuilds the
 * 27-slot inventory from the shop config. That inventory holds up to six quantity buttons, decline
 * and accept buttons, and a preview in slot 13. Quantity buttons change the quantity field and
 * re-render. Accept runs processPurchase, which checks balance, material, space and withdrawal in
 * that order before giving items. Decline reopens the category screen named by categoryFile.
 */
package net.syvotro.donutShop.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.ItemLoreManager;
import net.syvotro.donutShop.utils.TextFormatter;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BuyGUI extends CustomGUI {

    private final String categoryFile;
    private final String itemKey;
    private final ConfigurationSection itemSection;
    /**
     * Amount to buy, kept between 1 and maxStack by the quantity buttons and read at click time by
     * render and processPurchase.
     */
    private int quantity = 1;
    /**
     * Price of one unit; every total is unitPrice times quantity, e.g. 2.5 × 16 = 40.
     */
    private final double unitPrice;
    /**
     * Upper bound for quantity from the item's max-stack key, 64 when unset; it is separate from
     * the material's own stack size.
     */
    private final int maxStack;
    /**
     * True when the category file name contains "shard" in any letter case; passed as the flag
     * argument to the economy manager's balance check and withdrawal.
     */
    private final boolean isShard;

    public BuyGUI(String categoryFile, String itemKey, ConfigurationSection itemSection) {
        // The title comes from the item's own section, with a fallback when
        // purchase-inventory-title is missing.
        super(TextFormatter.colorize(itemSection.getString("purchase-inventory-title", "Buying Item")), 27);
        this.categoryFile = categoryFile;
        this.itemKey = itemKey;
        this.itemSection = itemSection;

        this.unitPrice = itemSection.getDouble("price");
        this.maxStack = itemSection.getInt("max-stack", 64);
        this.isShard = categoryFile.toLowerCase().contains("shard");

        // Must run after the fields are assigned, since render reads unitPrice, quantity and
        // itemSection.
        render();
    }

    private void render() {
        // Each render starts from an empty inventory, because every quantity change calls render
        // again.
        inventory.clear();
        FileConfiguration shopConfig = DonutShop.getInstance().getConfigManager().getShopConfig();
        ConfigurationSection buttons = shopConfig.getConfigurationSection("purchase-inventory.buttons");
        // Buttons absent from the config are skipped inside setupQuantityButton, so any subset of
        // the six may be defined.
        if (buttons != null) {
            setupQuantityButton(buttons, "minus-64", -64);
            setupQuantityButton(buttons, "minus-16", -16);
            setupQuantityButton(buttons, "minus-1", -1);
            setupQuantityButton(buttons, "plus-1", 1);
            setupQuantityButton(buttons, "plus-16", 16);
            setupQuantityButton(buttons, "plus-64", 64);
        }
        ConfigurationSection mainItems = shopConfig.getConfigurationSection("main-inventory.items");
        if (mainItems != null) {
            if (mainItems.contains("decline")) {
                ConfigurationSection decline = mainItems.getConfigurationSection("decline");
                setItem(decline.getInt("slot"), ItemBuilder.fromConfig(decline).build(), e -> {
                    new CategoryShopGUI(categoryFile).open((Player) e.getWhoClicked());
                });
            }

            if (mainItems.contains("accept")) {
                ConfigurationSection accept = mainItems.getConfigurationSection("accept");
                setItem(accept.getInt("slot"), ItemBuilder.fromConfig(accept).build(), e -> {
                    processPurchase((Player) e.getWhoClicked());
                });
            }
        }
        List<String> priceLore = shopConfig.getStringList("Price-Lore");
        List<String> coloredLore = new ArrayList<>();
        // The lore prices the whole quantity, e.g. 10 units at 5.0 show 50.
        double totalCost = unitPrice * quantity;
        for (String line : priceLore) {
            coloredLore.add(line.replace("%price%", TextFormatter.formatNumber(totalCost)));
        }
        // The preview's stack count is capped at 64, so a quantity of 128 shows 64 items while the
        // lore still prices all 128.
        ItemStack displayItem = ItemBuilder.fromConfig(itemSection)
                .amount(Math.min(quantity, 64))
                .lore(coloredLore)
                .build();
        // Slot 13 is the centre of the three nine-slot rows; the null handler makes the preview
        // unclickable.
        setItem(13, displayItem, null);
    }
    /**
     * The click handler adds amountChange to the current quantity and clamps it to 1..maxStack.
     * With quantity 10, minus-16 gives -6, which becomes 1. With quantity 60 and maxStack 64,
     * plus-16 gives 76, which becomes 64.
     */
    private void setupQuantityButton(ConfigurationSection buttons, String key, int amountChange) {
        if (!buttons.contains(key)) return;
        ConfigurationSection btn = buttons.getConfigurationSection(key);
        int slot = btn.getInt("slot");

        setItem(slot, ItemBuilder.fromConfig(btn).build(), e -> {
            int newQuantity = quantity + amountChange;
            if (newQuantity < 1) {
                newQuantity = 1;
            }
            if (newQuantity > maxStack) {
                newQuantity = maxStack;
            }
            // Re-renders only when the clamped value differs, so pressing minus at 1 leaves the
            // screen unchanged.
            if (newQuantity != quantity) {
                this.quantity = newQuantity;
                render();
            }
        });
    }

    /**
     * Money is withdrawn only after the balance, the material and the free space have all been
     * checked. Every failure sends a config message and a villager sound, except an unknown
     * material, which returns silently.
     */
    private void processPurchase(Player player) {
        double totalCost = unitPrice * quantity;
        if (DonutShop.getInstance().getEconomyManager().hasMoney(player, totalCost, isShard)) {
            // Gives the plain material named by the material key (STONE when unset), not the
            // configured display item with its name or lore.
            Material material = Material.matchMaterial(itemSection.getString("material", "STONE").toUpperCase());
            if (material == null) return;
            if (hasInventorySpace(player, material, quantity)) {
                if (DonutShop.getInstance().getEconomyManager().withdrawPlayer(player, totalCost, isShard)) {
                    int remaining = quantity;
                    // Hands out stacks of the material's max stack size, e.g. 100 of a 64-stack
                    // item as 64 then 36. Anything addItem cannot place is dropped at the player's
                    // feet.
                    while (remaining > 0) {
                        int amount = Math.min(remaining, material.getMaxStackSize());
                        Map<Integer, ItemStack> leftover = player.getInventory().addItem(new ItemStack(material, amount));
                        for (ItemStack item : leftover.values()) {
                            player.getWorld().dropItem(player.getLocation(), item);
                        }
                        remaining -= amount;
                    }
                    String itemName = TextFormatter.properCase(material.toString());
                    String formatPrice = TextFormatter.formatNumber(totalCost);
                    String msg = DonutShop.getInstance().getConfigManager().getShopConfig().getString("messages.buying", "&aYou bought %amount% %item-name%");
                    // Fills the %amount%, %item-name% and %price% placeholders of the configured
                    // message.
                    msg = msg.replace("%amount%", String.valueOf(quantity)).replace("%item-name%", itemName).replace("%price%", formatPrice);
                    player.sendMessage(TextFormatter.colorize(msg));
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f);
                } else {
                    String failMsg = TextFormatter.colorize(DonutShop.getInstance().getConfigManager().getShopConfig().getString("messages.not-enough-balance", "&cYou don't have enough money."));
                    player.sendMessage(failMsg);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                }
            } else {
                String errorMsg = TextFormatter.colorize(DonutShop.getInstance().getConfigManager().getShopConfig().getString("messages.not-enough-space", "&cYou do not have enough space in your inventory."));
                player.sendMessage(errorMsg);
                // Any exception from the action-bar call is swallowed, so the chat message and
                // sound above and below still reach the player.
                try {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(errorMsg));
                } catch (Exception ignored) {}
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            }
        } else {
            String errorMsg = TextFormatter.colorize(DonutShop.getInstance().getConfigManager().getShopConfig().getString("messages.not-enough-balance", "&cYou don't have enough money."));
            player.sendMessage(errorMsg);
            try {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(errorMsg));
            } catch (Exception ignored) {}
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
        }
    }
    /**
     * Simulates whether amount items fit in the storage slots. Each empty slot offers a full
     * stack, and each matching stack offers its missing room. Example: 100 of a 64-stack item with
     * one stack of 40 yields 24, then two empty slots take remaining from 76 to 12 to -52,
     * returning true.
     */
    private boolean hasInventorySpace(Player player, Material itemType, int amount) {
        // Uses the material's stack size here; this local shadows the quantity-cap field of the
        // same name.
        int maxStack = itemType.getMaxStackSize();
        int remaining = amount;
        ItemStack plain = new ItemStack(itemType);
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType() == Material.AIR) {
                remaining -= maxStack;
            } else if (item.getType() == itemType
                    && ItemLoreManager.isSimilarWithoutWorth(item, plain)) {
                remaining -= Math.max(0, maxStack - item.getAmount());
            }
            if (remaining <= 0) return true;
        }
        return remaining <= 0;
    }
}
