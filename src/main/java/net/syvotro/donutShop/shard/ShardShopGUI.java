/*
 * Shows the top-level shard shop menu from the shard shop config: an optional filler across every
 * slot, a close button, and one button per category that opens a ShardCategoryGUI for that
 * category's file. Title and size are looked up statically because the base constructor needs them
 * first.
 */
package net.syvotro.donutShop.shard;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShardShopGUI extends CustomGUI {

    public ShardShopGUI() {
        super(getTitle(), getSize());
        render();
    }

    private static String getTitle() {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardShopConfig();
        return config != null ? TextFormatter.colorize(config.getString("shop.title", "&5Shards Shop")) : "Shards Shop";
    }

    private static int getSize() {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardShopConfig();
        return config != null ? config.getInt("shop.size", 36) : 36;
    }

    private void render() {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardShopConfig();
        if (config == null) return;

        // Filler
        ConfigurationSection fillerSec = config.getConfigurationSection("navigation.filler");
        // The filler goes down first so the close and category buttons placed afterwards replace
        // it in their slots.
        if (fillerSec != null) {
            ItemStack filler = ItemBuilder.fromConfig(fillerSec).build();
            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, filler);
            }
        }

        // Close Button
        ConfigurationSection closeSec = config.getConfigurationSection("navigation.close");
        if (closeSec != null) {
            // The close button defaults to slot 31, the middle of the bottom row of the default
            // 36-slot menu.
            setItem(closeSec.getInt("slot", 31), ItemBuilder.fromConfig(closeSec).build(), event ->
                    event.getWhoClicked().closeInventory()
            );
        }

        // Categories
        ConfigurationSection cats = config.getConfigurationSection("categories");
        // Without a categories section, the menu shows only the filler and the close button.
        if (cats == null) return;

        for (String key : cats.getKeys(false)) {
            ConfigurationSection sec = cats.getConfigurationSection(key);
            if (sec == null) continue;

            setItem(sec.getInt("slot"), ItemBuilder.fromConfig(sec).build(), event -> {
                // The category's file key is read at click time and becomes the config name for
                // the new ShardCategoryGUI.
                String file = sec.getString("file");
                new ShardCategoryGUI(file).open((Player) event.getWhoClicked());
            });
        }
    }
}
