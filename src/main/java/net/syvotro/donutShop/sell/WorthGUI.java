/*
 * Shows a paged list of every sellable material with its unit price and category, taken from the
 * sell manager's data. The list can be narrowed to one category and sorted by name or price. Page,
 * sort and filter are fixed for each instance: every navigation, sort, filter or refresh click
 * builds a new instance with the changed values and opens it. Layout, lore text and control
 * buttons come from Sell/Gui's/Worth.yml in the plugin's data folder. When that file is absent,
 * only the built-in texts apply and no control buttons are placed.
 */
package net.syvotro.donutShop.sell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WorthGUI extends CustomGUI {
    private final Player player;
    private final int page;
    private final SortType sortType;
    private final String filterCategory;
    private final FileConfiguration config;
    /**
     * Items use slots 0 to 44, the first five rows, leaving the bottom row for controls.
     */
    private static final int ITEMS_PER_PAGE = 45;

    public enum SortType {
        NAME("Name"),
        PRICE_HIGH("Price (High to Low)"),
        PRICE_LOW("Price (Low to High)");

        private final String display;

        SortType(String display) { this.display = display; }
        public String getDisplay() { return display; }

        /**
         * Wraps around, so clicking cycles NAME, PRICE_HIGH, PRICE_LOW and back to NAME.
         */
        public SortType next() {
            int nextOrdinal = (this.ordinal() + 1) % values().length;
            return values()[nextOrdinal];
        }
    }

    public WorthGUI(Player player, int page, SortType sortType, String filterCategory) {
        // The title must be known before the fields are set, because the super call comes first,
        // so the static helper reads the file on its own.
        super(getTitle(page), 54);
        this.player = player;
        this.page = page;
        this.sortType = sortType;
        this.filterCategory = filterCategory;

        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Worth.yml");
        if (file.exists()) {
            this.config = YamlConfiguration.loadConfiguration(file);
        } else {
            this.config = new YamlConfiguration();
        }

        render();
    }

    /**
     * Substitutes the page number into the configured title; without the file, the built-in title
     * has the number appended directly.
     */
    private static String getTitle(int page) {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Worth.yml");
        if (file.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            String title = cfg.getString("Title", "&8\u026a\u1d1b\u1d07\u1d0d \u1d18\u0280\u026a\u1d04\u1d07\u0455 &8(Page: &8%page%&8)");
            return TextFormatter.colorize(title.replace("%page%", String.valueOf(page)));
        }
        return TextFormatter.colorize("&8\u026a\u1d1b\u1d07\u1d0d \u1d18\u0280\u026a\u1d04\u1d07\u0455 &8(Page: " + page + ")");
    }

    private void render() {
        inventory.clear();
        Map<Material, SellManager.SellItemData> sellItems = DonutShop.getInstance().getSellManager().getSellItems();
        // Filtering and sorting work on this list of entries, so removeIf drops entries only from
        // the list and leaves the manager's map untouched.
        List<Map.Entry<Material, SellManager.SellItemData>> list = new ArrayList<>(sellItems.entrySet());

        // Apply Filtering
        if (!filterCategory.equalsIgnoreCase("ALL")) {
            // Category matching ignores case, and "ALL" in any case skips filtering.
            list.removeIf(entry -> !entry.getValue().getCategory().equalsIgnoreCase(filterCategory));
        }

        // Apply Sorting
        if (sortType == SortType.NAME) {
            list.sort(Comparator.comparing(entry -> entry.getKey().name()));
        } else if (sortType == SortType.PRICE_HIGH) {
            // The arguments are compared in reverse order to give a descending price order.
            list.sort((e1, e2) -> Double.compare(e2.getValue().getPricePerUnit(), e1.getValue().getPricePerUnit()));
        } else if (sortType == SortType.PRICE_LOW) {
            list.sort(Comparator.comparingDouble(entry -> entry.getValue().getPricePerUnit()));
        }

        // Determine current page items
        int offset = (page - 1) * ITEMS_PER_PAGE;
        // With 100 items, page 2 has offset 45 and 100 > 90, so a next page exists; page 3 has
        // offset 90, shows 10 items and has no next page.
        boolean hasNext = list.size() > offset + ITEMS_PER_PAGE;
        // If the page lies past the end of the list, this count is negative and no items are
        // placed.
        int displayCount = Math.min(list.size() - offset, ITEMS_PER_PAGE);

        String worthLoreFormat = config.getString("WorthLore", "&fDefault worth: &#00f986$%unit_price%");

        for (int i = 0; i < displayCount; i++) {
            Map.Entry<Material, SellManager.SellItemData> entry = list.get(offset + i);
            Material mat = entry.getKey();
            SellManager.SellItemData data = entry.getValue();

            List<String> lore = new ArrayList<>();
            lore.add(TextFormatter.colorize(worthLoreFormat.replace("%unit_price%", TextFormatter.formatNumber(data.getPricePerUnit()))));
            lore.add(TextFormatter.colorize("&7Category: &b" + TextFormatter.properCase(data.getCategory())));

            ItemStack item = new ItemBuilder(mat)
                    .name("&a" + TextFormatter.properCase(mat.name()))
                    .lore(lore)
                    .build();
            // The position in the page maps directly to the slot, so item i goes in slot i.
            setItem(i, item, null);
        }

        // Navigation
        if (page > 1) {
            ConfigurationSection prev = config.getConfigurationSection("Navigation.Prev-Page");
            if (prev != null) {
                // The previous button appears only after page 1 and defaults to slot 45.
                setItem(prev.getInt("slot", 45), ItemBuilder.fromConfig(prev).build(), e -> new WorthGUI(player, page - 1, sortType, filterCategory).open(player));
            }
        }
        
        if (hasNext) {
            ConfigurationSection next = config.getConfigurationSection("Navigation.Next-Page");
            if (next != null) {
                // Defaults to slot 53, and appears only when items remain beyond this page.
                setItem(next.getInt("slot", 53), ItemBuilder.fromConfig(next).build(), e -> new WorthGUI(player, page + 1, sortType, filterCategory).open(player));
            }
        }

        // Sort Button
        ConfigurationSection sortSec = config.getConfigurationSection("Items.Sort");
        if (sortSec != null) {
            ItemStack sortItem = ItemBuilder.fromConfig(sortSec).build();
            ItemMeta meta = sortItem.getItemMeta();
            if (meta != null) {
                // The current sort name is appended after any configured lore lines.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(TextFormatter.colorize("&7Current: &d" + sortType.getDisplay()));
                meta.setLore(lore);
                sortItem.setItemMeta(meta);
            }
            // Changing the sort keeps the current page and filter.
            setItem(sortSec.getInt("slot", 48), sortItem, e -> new WorthGUI(player, page, sortType.next(), filterCategory).open(player));
        }

        // Filter Button
        ConfigurationSection filterSec = config.getConfigurationSection("Items.Filter");
        if (filterSec != null) {
            ItemStack filterItem = ItemBuilder.fromConfig(filterSec).build();
            ItemMeta meta = filterItem.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(TextFormatter.colorize("&7Current: &d" + TextFormatter.properCase(filterCategory)));
                meta.setLore(lore);
                filterItem.setItemMeta(meta);
            }
            
            // To cycle categories, we get set of unique categories
            Set<String> categories = new HashSet<>();
            for (SellManager.SellItemData d : sellItems.values()) {
                // Categories are upper-cased, so names that differ only in case collapse into one
                // entry.
                categories.add(d.getCategory().toUpperCase());
            }
            List<String> catList = new ArrayList<>(categories);
            Collections.sort(catList);
            // The cycle order is "ALL" first, then the categories in alphabetical order.
            catList.add(0, "ALL");

            setItem(filterSec.getInt("slot", 50), filterItem, e -> {
                // If the current filter is not in the list, for example a category no longer
                // present, indexOf gives -1 and the next filter is "ALL". With [ALL, FARMING,
                // MINING] and filter "mining", index 2 wraps to 0.
                int index = catList.indexOf(filterCategory.toUpperCase());
                int nextIndex = (index + 1) % catList.size();
                String nextFilter = catList.get(nextIndex);
                // A new filter always restarts at page 1, since the old page may not exist in the
                // new list.
                new WorthGUI(player, 1, sortType, nextFilter).open(player);
            });
        }

        // Refresh Button
        ConfigurationSection refreshSec = config.getConfigurationSection("Items.Refresh");
        if (refreshSec != null) {
            setItem(refreshSec.getInt("slot", 49), ItemBuilder.fromConfig(refreshSec).build(), e -> {
                // Sell data is reloaded before rebuilding, so the rebuilt view reflects the
                // reloaded data.
                DonutShop.getInstance().getSellManager().loadData();
                new WorthGUI(player, page, sortType, filterCategory).open(player);
            });
        }
    }
}
