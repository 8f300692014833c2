/*
 * Builds the sell-category menu, placing one icon for each category .yml that sets inventory-slot
 * and has a categories-icon section. The player's multiplier and progress toward their next level
 * are written into the icon's lore. Clicking an icon opens SellMultiProgressGUI for that category
 * with the file's loaded config. The menu title and size come from the Multiplier-Menu keys in the
 * sell config.
 */
package net.syvotro.donutShop.sell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SellMultiGUI extends CustomGUI {

    public SellMultiGUI(Player player) {
        super(TextFormatter.colorize(DonutShop.getInstance().getConfigManager().getSellConfig().getString("Multiplier-Menu.Title", "Sell Categories")),
                DonutShop.getInstance().getConfigManager().getSellConfig().getInt("Multiplier-Menu.Size", 27));

        File multipliersDir = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Multiplier");
        if (multipliersDir.exists() && multipliersDir.isDirectory()) {
            File[] files = multipliersDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".yml")) {
                        loadCategoryIcon(player, file);
                    }
                }
            }
        }
    }

    private void loadCategoryIcon(Player player, File file) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        String categoryName = file.getName().replace(".yml", "");
        // Without an inventory-slot the category gets no icon, but its items are still loaded by
        // SellManager.
        int slot = config.getInt("inventory-slot", -1);
        if (slot == -1) return;

        ConfigurationSection iconSection = config.getConfigurationSection("categories-icon");
        if (iconSection == null) return;

        double baseMultiplier = config.getDouble("base-multiplier", 1.0);
        // Multiplier, level and spent are each looked up separately. The level selects the next
        // threshold below.
        double multiplier = DonutShop.getInstance().getSellManager().calculateMultiplier(player.getUniqueId(), categoryName, baseMultiplier);
        int level = DonutShop.getInstance().getSellManager().getLevel(player.getUniqueId(), categoryName);
        double spent = DonutShop.getInstance().getDatabaseManager().getMultiplierSpent(player.getUniqueId(), categoryName);
        double nextPrice = DonutShop.getInstance().getSellManager().getNextLevelPrice(level);
        double progressPercent = 100.0;
        // At the top level nextPrice is -1, so progress stays at 100 and the bar is full.
        if (nextPrice > 0) {
            // Progress is the whole spent total against the next threshold, not progress within
            // the current level. For example, 6000 spent toward 20000 gives 30.0.
            progressPercent = (spent / nextPrice) * 100;
        }

        StringBuilder progressBar = new StringBuilder("&7[");
        // Each bar stands for 10 percent, rounded down. 30 percent gives 3 green bars and 7 red
        // ones, and anything at or above 100 fills all ten.
        int filled = (int) (progressPercent / 10.0);
        for (int i = 0; i < 10; i++) {
            if (i < filled) progressBar.append("&a|");
            else progressBar.append("&c|");
        }
        progressBar.append("&7]");

        ItemStack icon = ItemBuilder.fromConfig(iconSection).build();
        ItemMeta meta = icon.getItemMeta();
        if (meta != null && meta.hasLore()) {
            List<String> newLore = new ArrayList<>();
            for (String line : meta.getLore()) {
                // Values are shown to one decimal place, for example 1.2 and 30.0. Only the
                // progress bar is colorized here, because its color codes are built in this
                // method.
                newLore.add(line.replace("%multiplier%", String.format("%.1f", multiplier))
                        .replace("%progress-bar%", TextFormatter.colorize(progressBar.toString()))
                        .replace("%progress%", String.format("%.1f", progressPercent)));
            }
            meta.setLore(newLore);
            icon.setItemMeta(meta);
        }

        setItem(slot, icon, event -> new SellMultiProgressGUI(player, categoryName, config).open(player));
    }
}
