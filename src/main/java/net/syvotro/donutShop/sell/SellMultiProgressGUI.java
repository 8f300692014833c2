/*
 * Builds a six-row view of one player's upgrade progress in a single sell category. Every slot is
 * first filled with a gray pane, then the category icon, a back button and up to twenty level
 * items are placed over it. Each level item's look comes from the status section matching its
 * state relative to the player's current level: complete, working or incomplete. Lore placeholders
 * are then filled with that level's multiplier, a ten-segment bar, the percentage and the amounts
 * spent and required.
 */
package net.syvotro.donutShop.sell;

import java.util.ArrayList;
import java.util.List;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SellMultiProgressGUI extends CustomGUI {
    public SellMultiProgressGUI(Player player, String categoryName, FileConfiguration categoryConfig) {
        // The title comes from the category's own config, falling back to "Progress"; 54 slots
        // gives six rows of nine.
        super(TextFormatter.colorize(categoryConfig.getString("progress-title", "Progress")), 54);

        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            // Filler goes in first so every later setItem call overwrites a pane, and any slot
            // left unused still shows glass.
            setItem(i, filler, null);
        }

        FileConfiguration sellConfig = DonutShop.getInstance().getConfigManager().getSellConfig();

        // Place central category icon at slot 4
        ConfigurationSection progressIconSec = categoryConfig.getConfigurationSection("progress-icon");
        if (progressIconSec != null) {
            ItemStack icon = ItemBuilder.fromConfig(progressIconSec).build();
            setItem(4, icon, null);
        }

        // Place back button at slot 45
        ConfigurationSection backBtn = sellConfig.getConfigurationSection("progress-items.Back-Button");
        if (backBtn != null) {
            // Clicking back builds a fresh multiplier menu for the same player instead of
            // reopening an earlier instance.
            setItem(45, ItemBuilder.fromConfig(backBtn).build(), e -> {
                 new SellMultiGUI(player).open(player);
            });
        }

        List<Long> levelPrices = sellConfig.getLongList("level-prices");
        // The level counts completed levels, which makes it the zero-based index of the level in
        // progress; the spent amount is progress toward that level only.
        int level = DonutShop.getInstance().getSellManager().getLevel(player.getUniqueId(), categoryName);
        double spent = DonutShop.getInstance().getDatabaseManager().getMultiplierSpent(player.getUniqueId(), categoryName);
        double baseMult = categoryConfig.getDouble("base-multiplier", 1.0);

        // 20 levels visual slots
        int[] slots = {
            10, 19, 28, 37, 38,
            39, 30, 21, 12, 13,
            14, 23, 32, 41, 42,
            43, 34, 25, 16, 7
        };

        // The loop stops at whichever runs out first, the configured prices or the twenty path
        // slots, so extra prices are never shown.
        for (int i = 0; i < levelPrices.size() && i < slots.length; i++) {
            long levelPrice = levelPrices.get(i);
            // Each level adds 0.1 over the base: with base 1.0, index 0 shows 1.1 and index 19
            // shows 3.0.
            double levelMult = baseMult + (0.1 * (i + 1));

            String status = "INCOMPLETE";
            if (i < level) {
                status = "COMPLETE";
            } else if (i == level) {
                status = "WORKING";
            }

            ConfigurationSection statusSection = sellConfig.getConfigurationSection("progress-items." + status);
            if (statusSection != null) {
                // Completed levels keep the 100 default; only the working level is computed, and
                // later levels are zero.
                double progressPercent = 100;
                if (i == level) {
                    // For example, 2,500 spent toward a 10,000 price gives 25.0.
                    progressPercent = (spent / levelPrice) * 100.0;
                } else if (i > level) {
                    progressPercent = 0.0;
                }

                // Progress bar string
                StringBuilder bar = new StringBuilder("&7[");
                // Truncation gives whole segments: 25% fills 2 of 10, 99% fills 9, and anything at
                // or above 100% fills all ten.
                int filledBars = (int) (progressPercent / 10.0);
                for (int b = 0; b < 10; b++) {
                    if (b < filledBars) {
                        bar.append("&a|");
                    } else {
                        bar.append("&c|");
                    }
                }
                bar.append("&7]");

                ItemStack levelItem = ItemBuilder.fromConfig(statusSection).build();
                ItemMeta meta = levelItem.getItemMeta();
                // Placeholders are replaced only when the configured item has lore; otherwise the
                // item is placed as configured.
                if (meta != null && meta.hasLore()) {
                    List<String> newLore = new ArrayList<>();
                    for (String line : meta.getLore()) {
                        newLore.add(line.replace("%multiplier%", String.format("%.1f", levelMult))
                                           .replace("%progress-bar%", TextFormatter.colorize(bar.toString()))
                                           .replace("%progress%", String.format("%.1f", progressPercent))
                                           .replace("%current-spent%", TextFormatter.formatNumber(spent))
                                           .replace("%needing-spent%", TextFormatter.formatNumber(levelPrice)));
                    }
                    meta.setLore(newLore);
                    levelItem.setItemMeta(meta);
                }
                setItem(slots[i], levelItem, null);
            }
        }
    }
}
