/*
 * Builds the material-to-price table from the .yml files in Sell/Gui's/Multiplier, where each file
 * is one category with a base multiplier and allowed-types prices. It also works out a player's
 * per-category sell multiplier from the level-prices thresholds in the sell config. loadData must
 * run before any lookup. The constructor calls it, and setSellPrice writes to a category file and
 * then calls it again. A player's level is the number of leading thresholds their spent total in
 * that category has reached, and each level adds 0.1 to the base multiplier.
 */
package net.syvotro.donutShop.sell;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syvotro.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SellManager {

    private final DonutShop plugin;
    /**
     * Holds one entry per material. When two files list the same material, the file loaded later
     * replaces the earlier entry.
     */
    private final Map<Material, SellItemData> sellItems = new HashMap<>();
    /**
     * Levels are counted from the start of this list and counting stops at the first threshold not
     * reached, so a list that is not ascending caps levels early.
     */
    private List<Long> levelPrices;

    public SellManager(DonutShop plugin) {
        this.plugin = plugin;
        loadData();
    }

    public void loadData() {
        // Clearing first means materials or files removed since the last load stop being sellable.
        sellItems.clear();
        FileConfiguration sellConfig = plugin.getConfigManager().getSellConfig();
        levelPrices = sellConfig.getLongList("level-prices");

        File multipliersDir = new File(plugin.getDataFolder(), "Sell/Gui's/Multiplier");
        if (multipliersDir.exists() && multipliersDir.isDirectory()) {
            File[] files = multipliersDir.listFiles();
            if (files != null) {
                // listFiles gives no guaranteed order, so sorting by name makes the winner of a
                // duplicate material the same on every load.
                Arrays.sort(files, Comparator.comparing(File::getName));
                for (File file : files) {
                    if (file.getName().endsWith(".yml")) {
                        loadCategory(file);
                    }
                }
            }
        }
    }

    private void loadCategory(File file) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // For example, ores.yml becomes ores. That string is the category key for the stored
        // multiplier progress.
        String categoryName = file.getName().replace(".yml", "");
        double baseMultiplier = config.getDouble("base-multiplier", 1.0);

        ConfigurationSection allowed = config.getConfigurationSection("allowed-types");
        if (allowed != null) {
            for (String matKey : allowed.getKeys(false)) {
                Material mat = Material.matchMaterial(matKey);
                if (mat == null) {
                    plugin.getLogger().warning("Unknown material '" + matKey + "' in " + file.getName() + " - skipped.");
                    continue;
                }
                // A missing price-per-unit reads as 0.0, so the material is still listed but is
                // valued at zero.
                double price = allowed.getDouble(matKey + ".price-per-unit");
                SellItemData previous = sellItems.put(mat, new SellItemData(categoryName, price, baseMultiplier));
                if (previous != null && !previous.getCategory().equals(categoryName)) {
                    // Two categories share this item; files load alphabetically, so the later one wins.
                    plugin.getLogger().warning(matKey + " is listed in both '" + previous.getCategory()
                            + "' and '" + categoryName + "'; using '" + categoryName
                            + "'. Remove the duplicate so the price is not ambiguous.");
                }
            }
        }
    }

    public void setSellPrice(Material material, double price) {
        File multipliersDir = new File(plugin.getDataFolder(), "Sell/Gui's/Multiplier");
        File targetFile = null;

        if (multipliersDir.exists() && multipliersDir.isDirectory()) {
            File[] files = multipliersDir.listFiles();
            if (files != null) {
                // Last name first, so the price lands in the file that loadData lets win.
                Arrays.sort(files, Comparator.comparing(File::getName).reversed());
                for (File file : files) {
                    if (file.getName().endsWith(".yml")) {
                        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                        // The price is written into the last file by name that already lists the
                        // material. Only when no file lists it does the price go into custom.yml.
                        if (cfg.contains("allowed-types." + material.name())) {
                            targetFile = file;
                            break;
                        }
                    }
                }
            }
        }

        if (targetFile == null) {
            // The fallback file is created with icon, slot and base-multiplier defaults, so
            // SellMultiGUI can place it at slot 26.
            targetFile = new File(multipliersDir, "custom.yml");
            if (!targetFile.exists()) {
                try {
                    // Creates the Multiplier folder when it does not exist yet.
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();
                    FileConfiguration cfg = YamlConfiguration.loadConfiguration(targetFile);
                    cfg.set("progress-icon.display-name", "&aCustom Items");
                    cfg.set("progress-icon.material", "PAPER");
                    cfg.set("progress-icon.amount", 1);
                    cfg.set("categories-icon.display-name", "&aCustom Items");
                    cfg.set("categories-icon.material", "PAPER");
                    cfg.set("categories-icon.amount", 1);
                    cfg.set("categories-icon.lore", Collections.singletonList("&fCustom added items"));
                    cfg.set("base-multiplier", 1.0);
                    cfg.set("inventory-slot", 26);
                    cfg.set("progress-title", "Custom Items Progress");
                    cfg.save(targetFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reloads the target so its existing keys are kept and only this material's price is
        // changed.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(targetFile);
        cfg.set("allowed-types." + material.name() + ".price-per-unit", price);
        try { cfg.save(targetFile); } catch (Exception e) { e.printStackTrace(); }

        // Reloads so the new price and any change to level-prices take effect right away.
        loadData();
    }

    public SellItemData getSellItemData(Material material) {
        return sellItems.get(material);
    }

    public Map<Material, SellItemData> getSellItems() {
        return sellItems;
    }

    public double calculateMultiplier(UUID uuid, String category, double baseMultiplier) {
        // When the multiplier feature is off, the base value is returned without reading the
        // database.
        if (!plugin.getConfigManager().getSellConfig().getBoolean("sell-multiplier.enabled", true)) {
            return baseMultiplier;
        }
        // This is the running per-category total that recordSale in the sell menu adds each payout
        // to.
        double spent = plugin.getDatabaseManager().getMultiplierSpent(uuid, category);
        int level = 0;
        for (Long price : levelPrices) {
            if (spent >= price) level++;
            else break;
        }
        // With level-prices of 1000, 5000 and 20000 and a spent total of 6000, the level is 2, so
        // a base of 1.0 becomes 1.2.
        return baseMultiplier + (level * 0.1);
    }

    /**
     * Counts levels the same way as calculateMultiplier, but does not check whether the multiplier
     * feature is enabled.
     */
    public int getLevel(UUID uuid, String category) {
        double spent = plugin.getDatabaseManager().getMultiplierSpent(uuid, category);
        int level = 0;
        for (Long price : levelPrices) {
            if (spent >= price) level++;
            else break;
        }
        return level;
    }

    /**
     * The threshold for the next level sits at the index equal to the current level. With three
     * thresholds, level 2 gives the third price and level 3 gives -1, meaning the top level is
     * reached.
     */
    public double getNextLevelPrice(int currentLevel) {
        if (currentLevel < levelPrices.size()) {
            return levelPrices.get(currentLevel);
        }
        return -1;
    }

    public static class SellItemData {
        private final String category;
        private final double pricePerUnit;
        private final double baseMultiplier;

        public SellItemData(String category, double pricePerUnit, double baseMultiplier) {
            this.category = category;
            this.pricePerUnit = pricePerUnit;
            this.baseMultiplier = baseMultiplier;
        }

        public String getCategory() { return category; }
        public double getPricePerUnit() { return pricePerUnit; }
        public double getBaseMultiplier() { return baseMultiplier; }
    }
}
