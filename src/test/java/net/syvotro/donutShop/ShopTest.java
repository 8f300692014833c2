package net.syvotro.donutShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.syvotro.donutShop.shop.BuyGUI;
import net.syvotro.donutShop.shop.CategoryShopGUI;
import net.syvotro.donutShop.shop.MainShopGUI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** /shop behind the licence gate: what the command opens once enforce lets it through. */
class ShopTest extends PluginTest {

    static int count(StandInPlayer player, Material type) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    StandInPlayer buyer(double money) {
        StandInPlayer steve = server.join("Steve", false);
        server.getEconomy().depositPlayer(steve, money);
        new MainShopGUI().open(steve);
        return steve;
    }

    @Test
    void shopGoesFromCategoryToBuyMenuBuysAQuantityWithMoneyAndGoesBack() {
        StandInPlayer steve = buyer(1000);
        assertEquals("Shop", title(steve));
        click(steve, 12);
        assertEquals("Food Shop", title(steve));
        click(steve, 10);
        assertTrue(menu(steve) instanceof BuyGUI);
        assertEquals("Buying Bread", title(steve));
        click(steve, 7);
        assertEquals(17, slot(steve, 13).getAmount());
        assertEquals("Price: $85", lore(slot(steve, 13)));

        click(steve, 15);
        assertEquals(915.0, server.getEconomy().getBalance(steve));
        assertEquals(17, count(steve, Material.BREAD));
        assertTrue(said(steve).contains("You bought 17x Bread for $85."), said(steve));

        click(steve, 11);
        assertEquals("Food Shop", title(steve));
        click(steve, 18);
        assertEquals("Shop", title(steve));
    }

    @Test
    void buyingIsRefusedWithoutEnoughMoneyOrRoomAndChargesNothing() {
        StandInPlayer steve = buyer(4);
        click(steve, 12);
        click(steve, 10);
        click(steve, 15);
        assertTrue(said(steve).contains("You don't have enough money."));
        assertEquals(0, count(steve, Material.BREAD));

        server.getEconomy().depositPlayer(steve, 100);
        for (int i = 0; i < 36; i++) {
            steve.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        click(steve, 15);
        assertTrue(said(steve).contains("You do not have enough space in your inventory."));
        assertEquals(104.0, server.getEconomy().getBalance(steve));
    }

    @Test
    void withdrawalsPastTheBalanceAreRefusedForMoneyAndShards() {
        StandInPlayer steve = buyer(5);
        plugin.getEconomyManager().depositPlayer(steve, 5, true);
        assertFalse(plugin.getEconomyManager().withdrawPlayer(steve, 6, false));
        assertFalse(plugin.getEconomyManager().withdrawPlayer(steve, 6, true));
        assertEquals(5.0, server.getEconomy().getBalance(steve));
        assertEquals(5, plugin.getEconomyManager().getBalance(steve, true));
    }

    @Test
    void theQuantityStaysBetweenOneAndTheItemsMaxStack() {
        StandInPlayer steve = buyer(0);
        click(steve, 12);
        click(steve, 10);
        click(steve, 1);
        assertEquals(1, slot(steve, 13).getAmount());
        click(steve, 8);
        click(steve, 8);
        assertEquals(64, slot(steve, 13).getAmount());
        assertEquals("Price: $320", lore(slot(steve, 13)));

        new CategoryShopGUI("gear-shop.yml").open(steve);
        click(steve, 10);
        click(steve, 6);
        assertEquals("Price: $100", lore(slot(steve, 13)));
    }

    @Test
    void aMainMenuEntryWithCommandsRunsThemAsThePlayer() throws Exception {
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(data("Shop/config.yml"));
        shop.set("main-inventory.categories.rules.material", "BOOK");
        shop.set("main-inventory.categories.rules.slot", 22);
        shop.set("main-inventory.categories.rules.commands", List.of("shard"));
        shop.save(data("Shop/config.yml"));
        plugin.getConfigManager().loadConfigs();

        StandInPlayer steve = buyer(0);
        click(steve, 22);
        assertTrue(said(steve).contains("DONUTSHOP LOCKED"));
    }

    @Test
    void shopReloadRereadsTheConfigsTheSellPricesAndTheAfkTimer() throws Exception {
        YamlConfiguration shop = YamlConfiguration.loadConfiguration(data("Shop/config.yml"));
        shop.set("main-inventory.Title", "&8Market");
        shop.save(data("Shop/config.yml"));
        YamlConfiguration ores = YamlConfiguration.loadConfiguration(data("Sell/Gui's/Multiplier/ores.yml"));
        ores.set("allowed-types.DIAMOND.price-per-unit", 150);
        ores.save(data("Sell/Gui's/Multiplier/ores.yml"));

        plugin.getConfigManager().loadConfigs();
        plugin.getSellManager().loadData();
        plugin.getAFKManager().reload();

        StandInPlayer steve = buyer(0);
        assertEquals("Market", title(steve));
        assertEquals(150.0, plugin.getSellManager().getSellItemData(Material.DIAMOND).getPricePerUnit());
    }

    @Test
    void aCategoryWhoseFileIsMissingOpensEmptyWithTheDefaultTitle() {
        StandInPlayer steve = server.join("Steve", false);
        assertNull(plugin.getConfigManager().getCategoryConfig("missing.yml"));
        new CategoryShopGUI("missing.yml").open(steve);
        assertEquals("Shop", title(steve));
        assertTrue(Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).allMatch(Objects::isNull));
    }
}
