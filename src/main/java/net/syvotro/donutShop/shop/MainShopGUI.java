/*
 * Builds the top-level shop screen from the shop config's main-inventory section, with its Title
 * and Size (27 slots by default). Each direct child of main-inventory.categories becomes an icon
 * at its slot. Clicking an icon opens the CategoryShopGUI for the file named by its category key.
 * Without that key, the player issues each listed command in order.
 */
package net.syvotro.donutShop.shop;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainShopGUI extends CustomGUI {
    public MainShopGUI() {
        super(TextFormatter.colorize(DonutShop.getInstance().getConfigManager().getShopConfig().getString("main-inventory.Title", "sʜᴏᴘ")),
                DonutShop.getInstance().getConfigManager().getShopConfig().getInt("main-inventory.Size", 27));

        ConfigurationSection categories = DonutShop.getInstance().getConfigManager().getShopConfig().getConfigurationSection("main-inventory.categories");
        if (categories != null) {
            // getKeys(false) yields only direct children, each one category entry.
            for (String key : categories.getKeys(false)) {
                ConfigurationSection section = categories.getConfigurationSection(key);
                if (section == null) continue;

                int slot = section.getInt("slot");
                ItemStack icon = ItemBuilder.fromConfig(section).build();

                setItem(slot, icon, e -> {
                    // category takes precedence over commands; an entry with neither key is only
                    // an icon.
                    if (section.contains("category")) {
                        String categoryFile = section.getString("category");
                        new CategoryShopGUI(categoryFile).open((Player) e.getWhoClicked());
                    } else if (section.contains("commands")) {
                        // Commands are sent as chat with a leading slash, so they run as the
                        // player, under the player's permissions.
                        for (String cmd : section.getStringList("commands")) {
                            ((Player) e.getWhoClicked()).chat("/" + cmd);
                        }
                    }
                });
            }
        }
    }
}
