package net.syvotro.donutShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.List;

import net.syvotro.donutShop.gui.CustomGUI;
import net.syvotro.donutShop.sell.SellGUI;
import net.syvotro.donutShop.utils.LicenseManager;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class LifecycleAndLicenceTest extends PluginTest {

    @Test
    void enableCopiesTheDefaultFilesRegistersTheCommandsAndChecksTheLicenceAtOnce() {
        for (String file : List.of("config.yml", "Shop/config.yml", "Shop/categories/end-shop.yml",
                "Shop/categories/food-shop.yml", "Shop/categories/gear-shop.yml", "Shop/categories/nether-shop.yml",
                "Sell/config.yml", "Sell/Gui's/Sell.yml", "Sell/Gui's/SellHistory.yml", "Sell/Gui's/Worth.yml",
                "Sell/Gui's/Multiplier/armor.yml", "Sell/Gui's/Multiplier/blocks.yml", "Sell/Gui's/Multiplier/book.yml",
                "Sell/Gui's/Multiplier/crops.yml", "Sell/Gui's/Multiplier/fish.yml", "Sell/Gui's/Multiplier/mob.yml",
                "Sell/Gui's/Multiplier/natural.yml", "Sell/Gui's/Multiplier/ores.yml",
                "Sell/Gui's/Multiplier/potions.yml", "Shards/config.yml", "Shards/messages.yml", "Shards/shop.yml",
                "Shards/sounds.yml", "Shards/Gui/Leaderboard.yml", "Shards/Categories/main.yml")) {
            assertTrue(data(file).isFile(), file);
        }
        assertTrue(server.getLog().stream().noneMatch(line -> line.contains("Could not save resource")
                || line.contains("Unknown material") || line.contains("listed in both")), server.getLog()::toString);
        for (String command : List.of("shop", "sell", "sellmulti", "sellhistory", "sellprice", "shard", "link", "worth")) {
            assertTrue(plugin.getCommand(command).getExecutor() != null, command);
        }
        assertEquals(LicenseManager.State.REJECTED, plugin.getLicenseManager().getState());
        assertTrue(server.getLog().stream().anyMatch(line -> line.contains("DONUTSHOP LOCKED")));
    }

    @Test
    void disableStripsWorthLoreSettlesAnOpenSellMenuAndClosesBothDatabases() throws Exception {
        StandInPlayer steve = server.join("Steve", false);
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 2));
        steve.closeInventory();
        assertTrue(lore(steve.getInventory().getItem(0)).contains("Worth: $200"));
        plugin.getEconomyManager().depositPlayer(steve, 7, true);
        new SellGUI().open(steve);
        menu(steve).getInventory().setItem(0, new ItemStack(Material.DIRT, 4));
        Connection sales = plugin.getDatabaseManager().getConnection();

        server.disable();

        assertEquals(1.0, server.getEconomy().getBalance(steve));
        assertEquals("", lore(steve.getInventory().getItem(0)));
        assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof CustomGUI);
        assertTrue(sales.isClosed());
        assertNull(plugin.getDatabaseManager().getConnection());
        assertEquals(0, plugin.getShardManager().getBalance(steve.getUniqueId()));
    }

    @Test
    void linkShowsTheStatusToAnyoneAndSavesAKeyThatTheLicenceServerRefuses() {
        server.dispatchCommand(server.getConsole(), "link");
        String status = plain(String.join("\n", server.getConsole().getMessages()));
        assertTrue(status.contains("License status: not active (No license key is set in config.yml.)"), status);
        assertTrue(status.contains("Activate with /link <your-key>."));

        StandInPlayer admin = server.join("Admin", true);
        server.dispatchCommand(admin, "link NOT-A-REAL-KEY");
        assertTrue(said(admin).contains("Validating NO****EY..."), said(admin));
        server.awaitAsync();

        assertTrue(said(admin).contains("That key was not accepted: The licensing server rejected this key."), said(admin));
        assertEquals("NOT-A-REAL-KEY", YamlConfiguration.loadConfiguration(data("config.yml")).getString("license-key"));
        assertTrue(plugin.getLicenseManager().isBlocked());
    }

    @Test
    void linkRefusesAMissingPermissionTwoWordsAnEmptyKeyAndMasksShortKeys() {
        StandInPlayer steve = server.join("Steve", false);
        server.dispatchCommand(steve, "link");
        assertFalse(said(steve).contains("Activate with"));
        server.dispatchCommand(steve, "link SOMETHING");
        assertTrue(said(steve).contains("You do not have permission to set the license key."));

        StandInPlayer admin = server.join("Admin", true);
        admin.getMessages().clear();
        server.dispatchCommand(admin, "link two words");
        assertTrue(said(admin).contains("Usage: /link <key>"));
        server.dispatchCommand(admin, "link ");
        assertTrue(said(admin).contains("That key is empty."));
        server.dispatchCommand(admin, "link ABCD");
        assertTrue(said(admin).contains("Validating ****..."));
        server.awaitAsync();
    }

    @Test
    void theGateLocksEveryGatedCommandTellsAdminsOnJoinAndStopsTheAfkPayout() {
        StandInPlayer admin = server.join("Admin", true);
        assertTrue(said(admin).contains("DONUTSHOP LOCKED"));
        StandInPlayer steve = server.join("Steve", false);
        assertEquals("", said(steve));

        for (String command : List.of("shop", "sell", "sellmulti", "sellhistory", "sellprice 5", "shard", "worth")) {
            steve.getMessages().clear();
            server.dispatchCommand(steve, command);
            assertTrue(said(steve).contains("DONUTSHOP LOCKED"), command);
            assertFalse(steve.getOpenInventory().getTopInventory().getHolder() instanceof CustomGUI, command);
        }

        plugin.getAFKManager().setAFKLocation(steve.getLocation());
        server.tick(60 * 20 + 1);
        assertEquals(0, plugin.getEconomyManager().getBalance(steve, true));
    }
}
