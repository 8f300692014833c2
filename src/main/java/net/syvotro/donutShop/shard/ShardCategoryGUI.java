/*
 * Shows one shard shop category from a named category config, where each configured item sells for
 * a shard price and runs commands on purchase. Title and size come from static lookups made before
 * the base constructor runs, and render then places a back button and the item buttons. Clicking
 * an item calls processPurchase, which checks the balance, withdraws first, runs the item's
 * commands through executeCommand, and refunds the price if any command fails. When the category
 * config cannot be found, the menu keeps its default title and size and stays empty.
 */
package net.syvotro.donutShop.shard;

import java.util.List;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.utils.ItemBuilder;
import net.syvotro.donutShop.utils.TextFormatter;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ShardCategoryGUI extends CustomGUI {
    /**
     * Name of the category config, kept so render can fetch it again after the superclass
     * constructor has run.
     */
    private final String categoryFile;

    public ShardCategoryGUI(String categoryFile) {
        super(getTitle(categoryFile), getSize(categoryFile));
        this.categoryFile = categoryFile;
        render();
    }

    private static String getTitle(String file) {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardCategoryConfig(file);
        return config != null ? TextFormatter.colorize(config.getString("category.title", "Shard Shop")) : "Shard Shop";
    }

    private static int getSize(String file) {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardCategoryConfig(file);
        return config != null ? config.getInt("category.size", 27) : 27;
    }

    private void render() {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardCategoryConfig(categoryFile);
        if (config == null) return;

        // Back Navigation Button
        ConfigurationSection backSec = config.getConfigurationSection("navigation.back");
        if (backSec != null) {
            setItem(backSec.getInt("slot"), ItemBuilder.fromConfig(backSec).build(), event -> {
                FileConfiguration shardConfig = DonutShop.getInstance().getConfigManager().getShardShopConfig();
                // With MultiCategory enabled in the shop config, back returns to the main shard
                // shop; otherwise it runs the section's own commands, or closes the menu when none
                // are listed.
                if (shardConfig != null && shardConfig.getBoolean("MultiCategory", false)) {
                    new ShardShopGUI().open((Player) event.getWhoClicked());
                } else {
                    if (backSec.contains("commands")) {
                        for (String cmd : backSec.getStringList("commands")) {
                            executeCommand((Player) event.getWhoClicked(), cmd);
                        }
                    } else {
                        event.getWhoClicked().closeInventory();
                    }
                }
            });
        }

        // Load Category items
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items == null) return;

        // Only direct children of items are read, and each must itself be a section; entries that
        // are plain values are skipped.
        for (String key : items.getKeys(false)) {
            ConfigurationSection sec = items.getConfigurationSection(key);
            if (sec == null) continue;

            int slot = sec.getInt("slot");
            // The click handler captures the section, so the price and commands are read from it
            // at click time.
            setItem(slot, ItemBuilder.fromConfig(sec).build(), event ->
                    processPurchase((Player) event.getWhoClicked(), sec)
            );
        }
    }

    private void processPurchase(Player player, ConfigurationSection itemSec) {
        double price = itemSec.getDouble("price");
        // The balance is an int and the price a double, so a price of 99.5 needs a balance of 100,
        // while 99 falls short.
        int balance = DonutShop.getInstance().getEconomyManager().getBalance(player, true);

        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");

        if (balance >= price) {
            // Withdraw first; refund if any command fails
            if (DonutShop.getInstance().getEconomyManager().withdrawPlayer(player, price, true)) {
                List<String> commands = itemSec.getStringList("commands");
                boolean success = true;
                // Commands run in order and the loop stops at the first failure; commands that
                // already ran are not reversed, and only the currency is returned below.
                for (String cmd : commands) {
                    if (!executeCommand(player, cmd)) {
                        DonutShop.getInstance().getLogger()
                                .severe("Shard shop command failed for " + player.getName() + " (\"" + cmd + "\"); refunding "
                                + (int) price + " " + currency + ".");
                        success = false;
                        break;
                    }
                }

                if (success) {
                    String successMsg = "&aYou purchased %product% &afor %price% %currency%!";
                    if (msgConfig != null) {
                        successMsg = msgConfig.getString("purchased-from-shop", successMsg);
                    }
                    // Uses the item's name key for %product%, or the section's key when no name is
                    // set.
                    String itemName = itemSec.getString("name", itemSec.getName());
                    // Prices are shown truncated to whole numbers, so 99.9 is displayed as 99.
                    player.sendMessage(TextFormatter.colorize(successMsg
                            .replace("%product%", itemName)
                            .replace("%price%", String.valueOf((int) price))
                            .replace("%currency%", currency)));
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f);

                    FileConfiguration shardShopConfig = DonutShop.getInstance().getConfigManager().getShardShopConfig();
                    // Closing after a purchase is opt-in; by default the menu stays open for
                    // further buying.
                    boolean closeGui = shardShopConfig != null && shardShopConfig.getBoolean("CloseGuiOnPurchase", false);
                    if (closeGui) {
                        player.closeInventory();
                    }
                } else {
                    // Refunds the full price that was withdrawn above; when that fails too, the player is told so.
                    boolean refunded = DonutShop.getInstance().getEconomyManager().depositPlayer(player, price, true);
                    String refundMsg = refunded ? "&cThat purchase failed, so your %currency% has been refunded."
                            : "&cThat purchase failed, and your %currency% could not be refunded.";
                    if (msgConfig != null) {
                        refundMsg = msgConfig.getString(refunded ? "purchase-refunded" : "purchase-refund-failed", refundMsg);
                    }
                    player.sendMessage(TextFormatter.colorize(refundMsg.replace("%currency%", currency)));
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                }
            } else {
                String failMsg = "&cThe purchase could not be completed. You have not been charged.";
                if (msgConfig != null) {
                    failMsg = msgConfig.getString("purchase-failed", failMsg);
                }
                player.sendMessage(TextFormatter.colorize(failMsg.replace("%currency%", currency)));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            }
        } else {
            String errorMsg = "&cYou need %price% %currency% but you're missing %missing% %currency%.";
            if (msgConfig != null) {
                errorMsg = msgConfig.getString("no-enough-shard-shop", errorMsg);
            }
            // For a price of 150 and a balance of 120 the message reports 30 missing; the cast
            // truncates a fractional price first.
            int missing = (int) price - balance;
            errorMsg = errorMsg.replace("%price%", String.valueOf((int) price))
                    .replace("%currency%", currency)
                    .replace("%missing%", String.valueOf(missing));
            player.sendMessage(TextFormatter.colorize(errorMsg));
            // The action bar copy is best effort: any exception from it is ignored so the sound
            // still plays after the chat message.
            try {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(TextFormatter.colorize(errorMsg)));
            } catch (Exception ignored) {}
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
        }
    }

    /**
     * Returns the command's own boolean result, or false after logging when it throws; the
     * purchase loop uses a false result to trigger a refund.
     */
    private boolean executeCommand(Player player, String command) {
        String cmd = command.replace("%player%", player.getName());
        try {
            // A leading [player] tag makes the player run the rest of the line themselves, and any
            // other command runs from the console; %player% is substituted before this check.
            if (cmd.startsWith("[player] ")) {
                return player.performCommand(cmd.substring("[player] ".length()));
            } else {
                return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }
        } catch (Exception e) {
            DonutShop.getInstance().getLogger().severe("Shard shop command threw: \"" + cmd + "\" - " + e);
            return false;
        }
    }
}
