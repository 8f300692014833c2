/*
 * Builds one category screen from its category config file, placing each entry under items as an
 * icon at its slot. Clicking the entry keyed back-page returns to the main shop, and clicking one
 * with a price opens a BuyGUI for it. Other entries do nothing. When the category defines no
 * back-page, a fallback taken from the shop config is added. Title and size come from static
 * helpers because they are needed before the super call.
 */
package net.syvotro.donutShop.shop;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CategoryShopGUI extends CustomGUI {
    public CategoryShopGUI(String categoryFileName) {
        super(getCategoryTitle(categoryFileName), getCategorySize(categoryFileName));

        FileConfiguration config = DonutShop.getInstance().getConfigManager().getCategoryConfig(categoryFileName);
        // A missing category config leaves an empty inventory, titled Shop with 54 slots through
        // the helpers' defaults.
        if (config == null) return;
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection itemSection = items.getConfigurationSection(key);
                if (itemSection == null) continue;
                int slot = itemSection.getInt("slot");
                // Each handler captures its own key and section, so a click resolves against the
                // entry it was created for.
                setItem(slot, ItemBuilder.fromConfig(itemSection).build(), e -> {
                    if (key.equals("back-page")) {
                        new MainShopGUI().open((Player) e.getWhoClicked());
                    } else {
                        // Entries without a price are decorative and ignore clicks.
                        if (itemSection.contains("price")) {
                            new BuyGUI(categoryFileName, key, itemSection).open((Player) e.getWhoClicked());
                        }
                    }
                });
            }
        }
        boolean hasBackPage = (items != null) && items.contains("back-page");
        if (!hasBackPage) {
            FileConfiguration shopConfig = DonutShop.getInstance().getConfigManager().getShopConfig();
            if (shopConfig != null) {
                ConfigurationSection backPageSec = shopConfig.getConfigurationSection("main-inventory.items.back-page");
                if (backPageSec != null) {
                    // The fallback back button sits at slot 18 when the shop config gives no slot.
                    int slot = backPageSec.getInt("slot", 18);
                    setItem(slot, ItemBuilder.fromConfig(backPageSec).build(), e ->
                            new MainShopGUI().open((Player) e.getWhoClicked()));
                }
            }
        }

    }

    /**
     * Colorized Title from the category config, or Shop when the file is missing.
     */
    private static String getCategoryTitle(String fileName) {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getCategoryConfig(fileName);
        return config != null ? TextFormatter.colorize(config.getString("Title", "Shop")) : "Shop";
    }

    /**
     * Size key from the category config, 54 when missing; the value goes straight to super as the
     * slot count.
     */
    private static int getCategorySize(String fileName) {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getCategoryConfig(fileName);
        return config != null ? config.getInt("Size", 54) : 54;
    }
}
