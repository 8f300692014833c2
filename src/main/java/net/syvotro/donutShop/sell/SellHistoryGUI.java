/*
 * Shows one player's sell_history rows as a paged 54-slot menu, 45 records per page in slots 0–44,
 * with previous, next and sort buttons taken from SellHistory.yml. The constructor loads that
 * config and then calls render, which queries one row more than a page holds to learn whether a
 * next page exists. Each button opens a new SellHistoryGUI with the page or sort type changed
 * instead of redrawing this one. The sort type picks the SQL ordering, and pages are capped at 10.
 */
package net.syvotro.donutShop.sell;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class SellHistoryGUI extends CustomGUI {

    /**
     * The player whose rows are queried, and the player every navigation click reopens a menu for.
     */
    private final Player player;
    /**
     * A 1-based page number, capped at 10 by the constructor.
     */
    private int page;
    private final SortType sortType;
    /**
     * Loaded once per menu. When the file is missing, an empty configuration stands in, so every
     * section lookup returns null and the navigation and sort buttons are simply not placed.
     */
    private final FileConfiguration config;

    /**
     * Five full rows of the 54-slot menu. The bottom row is left for the buttons, whose default
     * slots are 45, 49 and 53.
     */
    private static final int ITEMS_PER_PAGE = 45;

    public enum SortType {
        DATE("Date"),
        AMOUNT("Amount"),
        NAME("Name");

        private final String display;

        SortType(String display) {
            this.display = display;
        }

        public String getDisplay() {
            return display;
        }

        /**
         * Cycles by ordinal, DATE to AMOUNT to NAME and back to DATE, so reordering the constants
         * changes the cycle.
         */
        public SortType next() {
            int nextOrdinal = (this.ordinal() + 1) % values().length;
            return values()[nextOrdinal];
        }
    }

    public SellHistoryGUI(Player player, int page, SortType sortType) {
        // The title is built from the page argument, because super must run before any field is
        // set.
        super(getTitle(page), 54);
        this.player = player;
        // With 45 records a page, the cap means at most 450 records can ever be reached.
        this.page = Math.min(page, 10);
        this.sortType = sortType;

        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/SellHistory.yml");
        if (file.exists()) {
            this.config = YamlConfiguration.loadConfiguration(file);
        } else {
            this.config = new YamlConfiguration();
        }

        // Runs last, because render reads player, page, sortType and config.
        render();
    }

    private static String getTitle(int page) {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/SellHistory.yml");
        if (file.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            String title = cfg.getString("Title", "ѕᴇʟʟ ʜɪѕᴛᴏʀʏ (page %page%)");
            return TextFormatter.colorize(title.replace("%page%", String.valueOf(page)));
        }
        return TextFormatter.colorize("ѕᴇʟʟ ʜɪѕᴛᴏʀʏ (page " + page + ")");
    }

    private void render() {
        inventory.clear();

        // For example, page 3 gives offset 90, so the query starts at the 91st row.
        int offset = (page - 1) * ITEMS_PER_PAGE;
        // Asks for 46 rows. The 46th is never drawn and only shows that a further page exists.
        List<HistoryRecord> records = getHistoryRecords(offset, ITEMS_PER_PAGE + 1);

        // On page 10 there is never a next button, even when more rows remain.
        boolean hasNext = records.size() > ITEMS_PER_PAGE && page < 10;
        int displayCount = Math.min(records.size(), ITEMS_PER_PAGE);

        List<String> spentLore = config.getStringList("Spent-Lore");

        // Timestamps are read as epoch milliseconds through new Date(long) and printed in the
        // server's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < displayCount; i++) {
            HistoryRecord record = records.get(i);

            List<String> lore = new ArrayList<>();
            for (String line : spentLore) {
                lore.add(TextFormatter.colorize(line
                        .replace("%spent%", TextFormatter.formatNumber(record.spent))
                        .replace("%amount%", String.valueOf(record.amount))));
            }
            // The sale time is always the last lore line, after the configured Spent-Lore lines.
            lore.add(TextFormatter.colorize("&8" + sdf.format(new Date(record.timestamp))));

            // A stored name that no longer matches a material is shown as paper instead.
            Material mat = Material.matchMaterial(record.itemName);
            if (mat == null) mat = Material.PAPER;

            ItemStack item = new ItemBuilder(mat)
                    .name("&a" + TextFormatter.properCase(record.itemName))
                    .lore(lore)
                    .build();

            setItem(i, item, null);
        }

        // Prev page
        if (page > 1) {
            ConfigurationSection prev = config.getConfigurationSection("Navigation.Prev-Page");
            if (prev != null) {
                // Only drawn past page 1 and when the section exists. The default slot is 45.
                setItem(prev.getInt("slot", 45), ItemBuilder.fromConfig(prev).build(),
                        event -> new SellHistoryGUI(player, page - 1, sortType).open(player));
            }
        }

        // Next page
        if (hasNext) {
            ConfigurationSection next = config.getConfigurationSection("Navigation.Next-Page");
            if (next != null) {
                // Only drawn when the extra row was found. The default slot is 53.
                setItem(next.getInt("slot", 53), ItemBuilder.fromConfig(next).build(),
                        event -> new SellHistoryGUI(player, page + 1, sortType).open(player));
            }
        }

        // Sort button
        ConfigurationSection sort = config.getConfigurationSection("Items.Sort");
        if (sort != null) {
            ItemStack sortItem = ItemBuilder.fromConfig(sort).build();
            // Only the lore has %sort-type% replaced. The display name is left as configured.
            if (sortItem.hasItemMeta() && sortItem.getItemMeta().hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : sortItem.getItemMeta().getLore()) {
                    lore.add(line.replace("%sort-type%", sortType.getDisplay()));
                }
                ItemMeta meta = sortItem.getItemMeta();
                meta.setLore(lore);
                sortItem.setItemMeta(meta);
            }
            // Clicking keeps the current page and moves to the next sort type. The default slot is
            // 49.
            setItem(sort.getInt("slot", 49), sortItem,
                    event -> new SellHistoryGUI(player, page, sortType.next()).open(player));
        }
    }

    private List<HistoryRecord> getHistoryRecords(int offset, int limit) {
        List<HistoryRecord> records = new ArrayList<>();
        Connection conn = DonutShop.getInstance().getDatabaseManager().getConnection();
        // With no connection the list is empty, so the page shows only the buttons that do not
        // depend on records.
        if (conn == null) return records;

        // An ORDER BY column cannot be bound as a statement parameter, so the clause is always one
        // of these three fixed strings.
        String orderBy = "timestamp DESC";
        if (sortType == SortType.AMOUNT) orderBy = "amount DESC";
        else if (sortType == SortType.NAME) orderBy = "item_name ASC";

        String sql = "SELECT id, item_name, amount, spent, timestamp FROM sell_history WHERE uuid = ? ORDER BY " + orderBy + " LIMIT ? OFFSET ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, player.getUniqueId().toString());
            ps.setInt(2, limit);
            ps.setInt(3, offset);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    records.add(new HistoryRecord(
                            rs.getInt("id"),
                            rs.getString("item_name"),
                            rs.getInt("amount"),
                            rs.getDouble("spent"),
                            rs.getLong("timestamp")
                    ));
                }
            }
        } catch (SQLException e) {
            // Rows read before the error are kept, so a partial page can still be shown.
            e.printStackTrace();
        }
        return records;
    }

    private static class HistoryRecord {
        int id;
        String itemName;
        int amount;
        double spent;
        long timestamp;
        public HistoryRecord(int id, String itemName, int amount, double spent, long timestamp) {
            this.id = id;
            this.itemName = itemName;
            this.amount = amount;
            this.spent = spent;
            this.timestamp = timestamp;
        }
    }
}
