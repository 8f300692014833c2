/*
 * Builds a paged 54-slot inventory that ranks players by shard balance, 45 per page, with its
 * layout read from Shards/Gui/Leaderboard.yml in the plugin data folder. The constructor works out
 * the title statically, loads the layout file, then calls render, which places the filler, the
 * player heads and the navigation items. Page counts come from the shard manager's
 * registered-player count. The previous and next buttons open a new instance for the neighbouring
 * page instead of redrawing this one.
 */
package net.syvotro.donutShop.shard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LeaderboardGUI extends CustomGUI {

    private final Player player;
    private final int page;
    /**
     * Layout file contents, or an empty configuration when the file is absent; in that case every
     * lookup falls back to its default, giving slots 0 to 44, no lore, and no navigation items
     * because each section lookup returns null.
     */
    private final FileConfiguration config;

    /**
     * Also serves as the size of each fetched page, so the offset, the page count and the default
     * slot list all depend on it.
     */
    private static final int PLAYERS_PER_PAGE = 45;

    public LeaderboardGUI(Player player, int page) {
        // The title must exist before super runs, so a static method computes it and reloads the
        // file itself rather than using the config field.
        super(getTitle(page), 54);
        this.player = player;
        this.page = page;

        File file = new File(DonutShop.getInstance().getDataFolder(), "Shards/Gui/Leaderboard.yml");
        if (file.exists()) {
            this.config = YamlConfiguration.loadConfiguration(file);
        } else {
            this.config = new YamlConfiguration(); // Empty fallback
        }

        render();
    }

    private static String getTitle(int page) {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Shards/Gui/Leaderboard.yml");
        String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
        int totalPlayers = DonutShop.getInstance().getShardManager().getRegisteredPlayersCount();
        // Rounds up so a partial last page counts: 100 players gives ceil(100/45) = 3 pages, and
        // zero players still gives 1.
        int maxPage = Math.max(1, (int) Math.ceil((double) totalPlayers / PLAYERS_PER_PAGE));

        if (file.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            String title = cfg.getString("Title", "&d%currency% Leaderboard &8(&7%page%/%max%&8)");
            return TextFormatter.colorize(title
                    .replace("%currency%", currency)
                    .replace("%page%", String.valueOf(page))
                    .replace("%max%", String.valueOf(maxPage)));
        }
        return TextFormatter.colorize("&d" + currency + " Leaderboard &8(&7" + page + "/" + maxPage + "&8)");
    }

    private void render() {
        inventory.clear();

        // Fill background
        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        // Load configurations
        String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
        // Slots are matched by index to the ranked players, so the first listed slot holds the top
        // player on the page.
        List<Integer> slots = config.getIntegerList("Players-Display-Slot");

        if (slots.isEmpty()) {
            slots = new ArrayList<>();
            for (int i = 0; i < PLAYERS_PER_PAGE; i++) {
                slots.add(i);
            }
        }

        // Get data from Shard Manager
        int offset = (page - 1) * PLAYERS_PER_PAGE;
        // The offset skips earlier pages: page 1 starts at rank 0 and page 3 at (3 - 1) * 45 = 90.
        List<ShardManager.ShardLeaderboardEntry> topPlayers = DonutShop.getInstance().getShardManager().getTopPlayers(PLAYERS_PER_PAGE, offset);
        int totalPlayers = DonutShop.getInstance().getShardManager().getRegisteredPlayersCount();
        int maxPage = Math.max(1, (int) Math.ceil((double) totalPlayers / PLAYERS_PER_PAGE));

        // Get Head settings
        String displayNameFormat = config.getString("Head-config.Player-Display-Name", "&5&l%player%");
        List<String> loreFormat = config.getStringList("Head-config.Player-Lore");

        // Render Player Heads
        for (int i = 0; i < topPlayers.size() && i < slots.size(); i++) {
            // The loop ends at the shorter of the two lists, so a slot list with fewer than 45
            // entries shows only that many of the fetched players.
            ShardManager.ShardLeaderboardEntry entry = topPlayers.get(i);
            // The stored id must be a valid UUID string, because UUID.fromString throws on
            // anything else.
            UUID uuid = UUID.fromString(entry.getUuid());
            OfflinePlayer target = Bukkit.getOfflinePlayer(uuid);
            // A player the server has never seen can have a null name, hence the Unknown fallback.
            String name = target.getName() != null ? target.getName() : "Unknown";

            List<String> lore = new ArrayList<>();
            for (String line : loreFormat) {
                lore.add(TextFormatter.colorize(line
                        .replace("%currency%", currency)
                        .replace("%shard%", String.valueOf(entry.getBalance()))));
            }

            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                    .skullOwner(target)
                    .name(TextFormatter.colorize(displayNameFormat.replace("%player%", name)))
                    .lore(lore)
                    .build();

            setItem(slots.get(i), head, null);
        }

        // Render Next/Previous/Current buttons
        if (page > 1) {
            ConfigurationSection prevSec = config.getConfigurationSection("Items.Previous-Page");
            if (prevSec != null) {
                int slot = prevSec.getInt("slot", 48);
                setItem(slot, ItemBuilder.fromConfig(prevSec).build(), event ->
                        new LeaderboardGUI(player, page - 1).open(player));
            }
        }

        if (page < maxPage) {
            ConfigurationSection nextSec = config.getConfigurationSection("Items.Next-Page");
            if (nextSec != null) {
                int slot = nextSec.getInt("slot", 50);
                setItem(slot, ItemBuilder.fromConfig(nextSec).build(), event ->
                        new LeaderboardGUI(player, page + 1).open(player));
            }
        }

        ConfigurationSection currentSec = config.getConfigurationSection("Items.Current-Page");
        if (currentSec != null) {
            int slot = currentSec.getInt("slot", 49);
            ItemStack currentItem = ItemBuilder.fromConfig(currentSec).build();
            ItemMeta meta = currentItem.getItemMeta();
            // The page numbers are known only here, so %page% and %max% are substituted into the
            // lore after the item is built from config; an item without lore is placed unchanged.
            if (meta != null && meta.hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : meta.getLore()) {
                    lore.add(line.replace("%page%", String.valueOf(page)).replace("%max%", String.valueOf(maxPage)));
                }
                meta.setLore(lore);
                currentItem.setItemMeta(meta);
            }
            setItem(slot, currentItem, null);
        }
    }
}
