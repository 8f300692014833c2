/*
 * Sets up the plugin when the server enables it and tears it down on shutdown. onEnable stores the
 * static instance, copies bundled default files into the data folder and runs the first license
 * check. It then creates the managers, hooks PlaceholderAPI if it is loaded, binds each command to
 * its executor, registers the listeners and starts an hourly license re-check. onDisable cancels
 * those timers, removes plugin lore from online players, settles and closes any open sell menu,
 * and then closes both database handles. Commands and listeners reach the managers through
 * getInstance() and the getters.
 */
package net.syvotro.donutShop;

import java.io.File;

import net.syvotro.donutShop.commands.LinkCommand;
import net.syvotro.donutShop.commands.SellCommand;
import net.syvotro.donutShop.commands.SellHistoryCommand;
import net.syvotro.donutShop.commands.SellMultiCommand;
import net.syvotro.donutShop.commands.SellPriceCommand;
import net.syvotro.donutShop.commands.ShardCommand;
import net.syvotro.donutShop.commands.ShopCommand;
import net.syvotro.donutShop.commands.WorthCommand;
import net.syvotro.donutShop.config.ConfigManager;
import net.syvotro.donutShop.database.DatabaseManager;
import net.syvotro.donutShop.economy.EconomyManager;
import net.syvotro.donutShop.hooks.DonutPlaceholderExpansion;
import net.syvotro.donutShop.listeners.GUIListener;
import net.syvotro.donutShop.listeners.ItemLoreListener;
import net.syvotro.donutShop.listeners.LicenseListener;
import net.syvotro.donutShop.listeners.ShardKillListener;
import net.syvotro.donutShop.sell.SellGUI;
import net.syvotro.donutShop.sell.SellManager;
import net.syvotro.donutShop.shard.AFKManager;
import net.syvotro.donutShop.shard.ShardManager;
import net.syvotro.donutShop.utils.LicenseManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

public final class DonutShop extends JavaPlugin {
    
    /**
     * Holds the running plugin for getInstance(). It is null until onEnable assigns it, so static
     * callers must not run before the plugin is enabled.
     */
    private static DonutShop instance;
    private ConfigManager configManager;
    private EconomyManager economyManager;
    private DatabaseManager databaseManager;
    private SellManager sellManager;
    private ShardManager shardManager;
    private AFKManager afkManager;
    private LicenseManager licenseManager;
    
    @Override
    public void onEnable() {
        // Assigned before any other step, so code reached from the constructors below, or from
        // commands later, that calls getInstance() sees this plugin and not null.
        instance = this;
        
        // Save default resources
        saveDefaultResources();

        // Check the license key first, then re-check it on a timer below
        licenseManager = new LicenseManager();
        // The startup check passes true and the hourly timer below passes false.
        licenseManager.checkLicense(true);
        
        // Initialize managers
        configManager = new ConfigManager(this);
        // These run after saveDefaultResources(), so every bundled default file is already on disk
        // when the managers are built.
        economyManager = new EconomyManager(this);
        databaseManager = new DatabaseManager(this);
        sellManager = new SellManager(this);
        shardManager = new ShardManager(this);
        afkManager = new AFKManager(this);
        
        // Register placeholders
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new DonutPlaceholderExpansion(this).register();
        }
        
        // Register commands
        getCommand("shop").setExecutor(new ShopCommand());
        getCommand("sell").setExecutor(new SellCommand());
        getCommand("sellmulti").setExecutor(new SellMultiCommand());
        getCommand("sellhistory").setExecutor(new SellHistoryCommand());
        getCommand("sellprice").setExecutor(new SellPriceCommand());
        getCommand("shard").setExecutor(new ShardCommand());
        getCommand("link").setExecutor(new LinkCommand());
        getCommand("worth").setExecutor(new WorthCommand());
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new GUIListener(), this);
        getServer().getPluginManager().registerEvents(new ItemLoreListener(), this);
        getServer().getPluginManager().registerEvents(new ShardKillListener(), this);
        getServer().getPluginManager().registerEvents(new LicenseListener(), this);
        
        // Re-check the key every hour (72000 ticks), first run after one hour
        Bukkit.getScheduler().runTaskTimer(this,
                () -> licenseManager.checkLicense(false),
                72000L, 72000L);

        getLogger().info("DonutShop has been enabled!");
    }
    
    /**
     * Copies each bundled default file into the data folder without overwriting files that already
     * exist, so edited configs are kept.
     */
    private void saveDefaultResources() {
        // Save all default config files
        saveDefaultConfig();
        
        // Each path is both the resource path inside the jar and the target path under the data
        // folder. A newly bundled file is only copied if it is added to this list.
        String[] files = {
            "Shop/config.yml",
            "Shop/categories/end-shop.yml",
            "Shop/categories/food-shop.yml",
            "Shop/categories/gear-shop.yml",
            "Shop/categories/nether-shop.yml",
            "Sell/config.yml",
            "Sell/Gui's/Sell.yml",
            "Sell/Gui's/SellHistory.yml",
            "Sell/Gui's/Worth.yml",
            "Sell/Gui's/Multiplier/armor.yml",
            "Sell/Gui's/Multiplier/blocks.yml",
            "Sell/Gui's/Multiplier/book.yml",
            "Sell/Gui's/Multiplier/crops.yml",
            "Sell/Gui's/Multiplier/fish.yml",
            "Sell/Gui's/Multiplier/mob.yml",
            "Sell/Gui's/Multiplier/natural.yml",
            "Sell/Gui's/Multiplier/ores.yml",
            "Sell/Gui's/Multiplier/potions.yml",
            "Shards/config.yml",
            "Shards/messages.yml",
            "Shards/shop.yml",
            "Shards/sounds.yml",
            "Shards/Gui/Leaderboard.yml",
            "Shards/Categories/main.yml"
        };
        
        for (String file : files) {
            try {
                // Checking first skips files that already exist, so saveResource is not asked to
                // write over them. The try is per file, so one missing resource only logs a
                // warning and the rest are still copied.
                if (!new File(getDataFolder(), file).exists()) {
                    saveResource(file, false);
                }
            } catch (Exception e) {
                getLogger().warning("Could not save resource: " + file);
            }
        }
    }
    
    @Override
    public void onDisable() {
        // Cancel any pending timers (license re-check, etc.)
        Bukkit.getScheduler().cancelTasks(this);
        
        // Strip our lore from every online player's inventory, then settle and
        // close any open sell menu so its items are not lost.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Runs for every online player, whether or not a menu is open, so no plugin lore stays
            // on items when the plugin stops.
            ItemLoreListener.stripInventory(player);
            // The holder of the top inventory identifies an open sell menu. Any other open
            // inventory is left untouched.
            InventoryHolder holder = player.getOpenInventory().getTopInventory().getHolder();
            if (holder instanceof SellGUI sellGUI) {
                // Caught per player, so one failed settlement does not stop the other players'
                // menus or the database close below.
                try {
                    sellGUI.settle(player);
                } catch (Exception e) {
                    getLogger().severe("Failed to settle an open sell menu for " + player.getName() + ": " + e);
                }

                // Closes the menu even when settle threw, so the player is never left in a sell
                // menu after the plugin is gone.
                player.closeInventory();
            }
        }
        
        // Close database connection
        if (databaseManager != null) {
            // The null checks cover an enable that failed before these managers were created.
            // Closing happens after the menus are settled above.
            databaseManager.close();
        }
        
        // Close shard database connection
        if (shardManager != null) {
            shardManager.close();
        }
        
        getLogger().info("DonutShop has been disabled!");
    }
    
    /**
     * Returns null before onEnable has run.
     */
    public static DonutShop getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
    
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    public SellManager getSellManager() {
        return sellManager;
    }
    
    public ShardManager getShardManager() {
        return shardManager;
    }
    
    public AFKManager getAFKManager() {
        return afkManager;
    }
    
    public LicenseManager getLicenseManager() {
        return licenseManager;
    }
}
