/*
 * Checks the sell side through the menus and managers, past the licence gate. Each test builds a
 * player inventory and fills the sell menu with shift clicks. It then closes or settles the menu.
 * Finally it checks three things: the economy balance, the sell_history rows read back over the
 * plugin's JDBC connection, and the multiplier spend and level. The remaining tests drive
 * WorthGUI, SellMultiGUI and SellHistoryGUI by clicking their button slots. They also write prices
 * into the YAML files under the data folder and watch the worth lore follow stacks in the
 * inventory.
 */
package net.syvotro.donutShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.syvotro.donutShop.sell.SellGUI;
import net.syvotro.donutShop.sell.SellHistoryGUI;
import net.syvotro.donutShop.sell.SellMultiGUI;
import net.syvotro.donutShop.sell.WorthGUI;
import net.syvotro.donutShop.shop.MainShopGUI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.ContainerState;
import standin.StandInPlayer;

/** The sell side behind the licence gate: the menus that /sell, /worth, /sellmulti and /sellhistory open. */
class SellTest extends PluginTest {
    /**
     * The sell menu's top inventory holds 36 slots, so in these tests raw slot SELL_SIZE + i
     * reaches the player's own slot i. The first test shows this: slot 0 is empty after its shift
     * click.
     */
    static final int SELL_SIZE = 36;

    /**
     * Joins "Steve", puts the given stacks in his first slots, opens a new sell menu and
     * shift-clicks each one across. The menu stays open, so the caller decides when the sale
     * settles.
     */
    StandInPlayer seller(ItemStack... items) {
        StandInPlayer steve = server.join("Steve", false);
        for (int i = 0; i < items.length; i++) {
            steve.getInventory().setItem(i, items[i]);
        }
        new SellGUI().open(steve);
        // Shift clicks merge like stacks: 10 and 5 diamonds end up as one stack of 15 in menu slot
        // 0, and the arrows land in slot 2 rather than 3.
        for (int i = 0; i < items.length; i++) {
            server.click(steve, SELL_SIZE + i, true);
        }
        return steve;
    }

    /**
     * Reads the player's sell_history rows in insertion order (by id) as "name amount spent". For
     * example, 15 diamonds sold for 1500 give "DIAMOND 15 1500.0".
     */
    List<String> history(StandInPlayer player) throws Exception {
        List<String> rows = new ArrayList<>();
        // The connection belongs to the database manager, so only the statement and result set are
        // closed here.
        try (PreparedStatement ps = plugin.getDatabaseManager().getConnection()
                .prepareStatement("SELECT item_name, amount, spent FROM sell_history WHERE uuid = ? ORDER BY id")) {
            ps.setString(1, player.getUniqueId().toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getDouble(3));
                }
            }
        }
        return rows;
    }

    /**
     * Builds a one-item stack and lets the caller change its meta. The meta is written back
     * afterwards, because getItemMeta hands out a copy.
     */
    static ItemStack with(Material type, java.util.function.Consumer<ItemMeta> change) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        change.accept(meta);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void sellingPaysOnceWithTheMultiplierRecordsEachMaterialAndHandsUnpricedItemsBack() throws Exception {
        StandInPlayer steve = seller(new ItemStack(Material.DIAMOND, 10), new ItemStack(Material.DIRT, 64),
                new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.ARROW, 3));
        assertEquals("Place items here to sell", title(steve));
        assertNull(steve.getInventory().getItem(0));
        assertEquals(15, slot(steve, 0).getAmount());
        assertEquals(Material.ARROW, slot(steve, 2).getType());

        // Closing the menu is what settles the sale: 15 diamonds at $100 make 1500, and 64 dirt
        // make 16, for 1516 in one payment.
        steve.closeInventory();

        assertEquals(1516.0, server.getEconomy().getBalance(steve));
        assertTrue(said(steve).contains("You sold your items for $1,516"), said(steve));
        // One row per material, with the two diamond stacks merged. Only priced materials are
        // recorded, so the arrows leave no row.
        assertEquals(List.of("DIAMOND 15 1500.0", "DIRT 64 16.0"), history(steve));
        // The first sale runs at the base multiplier, so the full 1500 counts toward the ores
        // spend. That spend already reaches level 1.
        assertEquals(1500.0, plugin.getDatabaseManager().getMultiplierSpent(steve.getUniqueId(), "ores"));
        assertEquals(1, plugin.getSellManager().getLevel(steve.getUniqueId(), "ores"));
        assertEquals(new ItemStack(Material.ARROW, 3), steve.getInventory().getItem(0));
    }

    @Test
    void enchantedDamagedFilledAndUnpricedStacksComeBackWithoutWorthLore() {
        // A shulker box state with one dirt inside, used to make a filled box. The box built in
        // slot 4 gets an empty state instead.
        ContainerState filled = new ContainerState();
        filled.getInventory().setItem(0, new ItemStack(Material.DIRT));
        StandInPlayer steve = server.join("Steve", false);
        steve.getInventory().setItem(0, with(Material.DIAMOND_CHESTPLATE, meta -> meta.addEnchant(Enchantment.PROTECTION, 1, true)));
        steve.getInventory().setItem(1, with(Material.IRON_HELMET, meta -> ((Damageable) meta).setDamage(3)));
        steve.getInventory().setItem(2, with(Material.SHULKER_BOX, meta -> ((BlockStateMeta) meta).setBlockState(filled)));
        steve.getInventory().setItem(3, new ItemStack(Material.ARROW, 2));
        steve.getInventory().setItem(4, with(Material.SHULKER_BOX, meta -> ((BlockStateMeta) meta).setBlockState(new ContainerState())));
        // Closing the inventory refreshes the worth lore. The enchanted chestplate still shows $40
        // here, even though the sale below refuses it.
        steve.closeInventory();
        assertTrue(lore(steve.getInventory().getItem(0)).contains("Worth: $40"));
        new SellGUI().open(steve);
        for (int i = 0; i < 5; i++) {
            server.click(steve, SELL_SIZE + i, true);
        }

        ((SellGUI) menu(steve)).settle(steve);

        // Five stacks went in and four come back, leaving one shulker box sold, so the $50 is that
        // single accepted stack.
        assertEquals(50.0, server.getEconomy().getBalance(steve));
        List<ItemStack> back = Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).toList();
        assertEquals(List.of(Material.DIAMOND_CHESTPLATE, Material.IRON_HELMET, Material.SHULKER_BOX, Material.ARROW),
                back.stream().map(ItemStack::getType).toList());
        // Every returned stack must have lost the worth lore it carried in the player's inventory.
        back.forEach(item -> assertEquals("", lore(item), item::toString));
        assertTrue(Arrays.stream(menu(steve).getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void aRefusedPayoutHandsEverythingBackAndRecordsNothing() throws Exception {
        // With no economy registered the payout fails. The sale must then return the diamonds,
        // write no history and log a line containing "was refused".
        server.getServicesManager().unregister(server.getEconomy());
        StandInPlayer steve = seller(new ItemStack(Material.DIAMOND, 2));
        steve.closeInventory();
        assertEquals(Material.DIAMOND, steve.getInventory().getItem(0).getType());
        assertEquals(List.of(), history(steve));
        assertTrue(server.getLog().stream().anyMatch(line -> line.contains("was refused")));
    }

    @Test
    void theMultiplierRisesATenthPerLevelReachedAndOnlyTheBaseAppliesWhenDisabled() throws Exception {
        StandInPlayer steve = server.join("Steve", false);
        // A prior spend of 2500 on ores gives a 1.2x multiplier on the next sale: 10 diamonds ×
        // $100 × 1.2 = 1200.
        plugin.getDatabaseManager().addMultiplierSpent(steve.getUniqueId(), "ores", 2500);
        // Steve leaves first so that seller can join him again under the same unique id and find
        // the stored spend.
        server.quit(steve);
        steve = seller(new ItemStack(Material.DIAMOND, 10));
        steve.closeInventory();
        assertEquals(1200.0, server.getEconomy().getBalance(steve));

        // A spend of ten million puts the player at level 20. getNextLevelPrice returns -1 there,
        // so there is no level beyond it.
        plugin.getDatabaseManager().addMultiplierSpent(steve.getUniqueId(), "ores", 1.0e7);
        assertEquals(20, plugin.getSellManager().getLevel(steve.getUniqueId(), "ores"));
        assertEquals(-1, plugin.getSellManager().getNextLevelPrice(20));

        // With the multiplier switched off in the sell config, calculateMultiplier returns only
        // the base value passed in.
        plugin.getConfigManager().getSellConfig().set("sell-multiplier.enabled", false);
        assertEquals(1.0, plugin.getSellManager().calculateMultiplier(steve.getUniqueId(), "ores", 1.0));
    }

    @Test
    void menuClicksAreCancelledByDefaultRunTheSlotHandlerOrTheDefaultAction() {
        StandInPlayer steve = server.join("Steve", false);
        steve.getInventory().setItem(0, new ItemStack(Material.DIRT, 5));
        new MainShopGUI().open(steve);
        // A click on raw slot 27 of the main shop is cancelled and leaves nothing on the cursor.
        // The next click, on slot 10, runs that slot's handler and opens the End Shop.
        InventoryClickEvent own = server.click(steve, 27, false);
        assertTrue(own.isCancelled());
        assertNull(steve.getCursor());
        click(steve, 10);
        assertEquals("End Shop", title(steve));

        ItemStack dirt = steve.getInventory().getItem(0);
        new SellGUI().open(steve);
        // The sell menu does not cancel shift clicks from the player's side, so the dirt moves
        // into menu slot 0.
        assertFalse(server.click(steve, SELL_SIZE, true).isCancelled());
        assertEquals(dirt, slot(steve, 0));
        // Plain clicks also go through: picking the dirt up from slot 0 and dropping it on raw
        // slot SELL_SIZE + 7 puts it back in the player's slot 7.
        click(steve, 0);
        click(steve, SELL_SIZE + 7);
        assertEquals(dirt, steve.getInventory().getItem(7));
    }

    @Test
    void worthListsPricedMaterialsSortedAndFilteredByCategory() {
        StandInPlayer steve = server.join("Steve", false);
        // Page 1 sorted by name over all categories. The 31 priced materials fit on one page, and
        // BLAZE_POWDER comes first.
        new WorthGUI(steve, 1, WorthGUI.SortType.NAME, "ALL").open(steve);
        assertEquals("Item Prices (page 1)", title(steve));
        assertEquals(Material.BLAZE_POWDER, slot(steve, 0).getType());
        assertEquals("Worth: $5\nCategory: Potions", lore(slot(steve, 0)));
        assertEquals(31, Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).limit(45)
                .filter(Objects::nonNull).count());

        // Button 48 changes the order so that DIAMOND leads. Button 50 narrows the list to the
        // three armour pieces. Button 49 keeps DIAMOND_CHESTPLATE first.
        click(steve, 48);
        assertEquals(Material.DIAMOND, slot(steve, 0).getType());
        click(steve, 50);
        assertEquals(List.of(Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE, Material.IRON_HELMET),
                Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).limit(45)
                        .filter(Objects::nonNull).map(ItemStack::getType).toList());
        click(steve, 49);
        assertEquals(Material.DIAMOND_CHESTPLATE, slot(steve, 0).getType());
    }

    @Test
    void worthPagesHoldFortyFiveItemsWithNextAndPreviousButtons() throws Exception {
        YamlConfiguration custom = new YamlConfiguration();
        // Prices 20 materials that have no sell data yet at 1 each, in a new custom.yml. AIR is
        // skipped. loadData rereads the files, which gives 31 + 20 = 51 priced materials.
        Arrays.stream(Material.values()).filter(type -> type != Material.AIR
                        && plugin.getSellManager().getSellItemData(type) == null).limit(20)
                .forEach(type -> custom.set("allowed-types." + type.name() + ".price-per-unit", 1));
        custom.save(data("Sell/Gui's/Multiplier/custom.yml"));
        plugin.getSellManager().loadData();
        StandInPlayer steve = server.join("Steve", false);
        new WorthGUI(steve, 1, WorthGUI.SortType.NAME, "ALL").open(steve);
        // 51 items fill all 45 item slots on page 1 and leave 6 for page 2. Slot 45 (previous) is
        // empty on the first page, and slot 53 (next) is empty on the last.
        assertTrue(Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).limit(45).allMatch(Objects::nonNull));
        assertNull(slot(steve, 45));
        click(steve, 53);
        assertEquals("Item Prices (page 2)", title(steve));
        assertEquals(6, Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).limit(45)
                .filter(Objects::nonNull).count());
        assertNull(slot(steve, 53));
        click(steve, 45);
        assertEquals("Item Prices (page 1)", title(steve));
    }

    @Test
    void sellMultiShowsEachCategoryWithItsMultiplierAndOpensItsLevelPath() {
        StandInPlayer steve = server.join("Steve", false);
        // With 2500 spent on ores, the ores button in slot 20 reads 1.2x among the nine items in
        // the menu.
        plugin.getDatabaseManager().addMultiplierSpent(steve.getUniqueId(), "ores", 2500);
        new SellMultiGUI(steve).open(steve);
        assertEquals("Sell Multipliers", title(steve));
        assertEquals(9, Arrays.stream(steve.getOpenInventory().getTopInventory().getContents()).filter(Objects::nonNull).count());
        assertTrue(lore(slot(steve, 20)).contains("Multiplier: 1.2x"), lore(slot(steve, 20)));

        click(steve, 20);
        assertEquals("Ores Progress", title(steve));
        // The progress path colours levels as lime once reached, yellow for the current one (2500
        // of the 5000 needed) and red for those still ahead. Slot 45 leads back to the category
        // list.
        assertEquals(Material.LIME_STAINED_GLASS_PANE, slot(steve, 19).getType());
        assertEquals(Material.YELLOW_STAINED_GLASS_PANE, slot(steve, 28).getType());
        assertTrue(lore(slot(steve, 28)).contains("Sold: $2,500 / $5,000"), lore(slot(steve, 28)));
        assertEquals(Material.RED_STAINED_GLASS_PANE, slot(steve, 7).getType());
        click(steve, 45);
        assertEquals("Sell Multipliers", title(steve));
    }

    @Test
    void sellHistoryListsOnlyThePlayersSalesSortedByDateAmountOrName() throws Exception {
        StandInPlayer steve = server.join("Steve", false);
        StandInPlayer alex = server.join("Alex", false);
        // Each row holds a player, a material, an amount and a timestamp. spent is written as
        // twice the amount, so 64 coal show as $128 earned. Alex's emerald must never appear in
        // Steve's list.
        Object[][] rows = {{steve, "DIAMOND", 5, 1000L}, {steve, "COAL", 64, 3000L}, {steve, "BONE", 10, 2000L},
                {alex, "EMERALD", 1, 4000L}};
        for (Object[] row : rows) {
            try (PreparedStatement ps = plugin.getDatabaseManager().getConnection().prepareStatement(
                    "INSERT INTO sell_history (uuid, item_name, amount, spent, timestamp) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, ((StandInPlayer) row[0]).getUniqueId().toString());
                ps.setString(2, (String) row[1]);
                ps.setInt(3, (Integer) row[2]);
                ps.setDouble(4, 2.0 * (Integer) row[2]);
                ps.setLong(5, (Long) row[3]);
                ps.executeUpdate();
            }
        }
        // Date order is newest first: COAL (3000), BONE (2000), DIAMOND (1000).
        new SellHistoryGUI(steve, 1, SellHistoryGUI.SortType.DATE).open(steve);
        assertEquals("Sell History (page 1)", title(steve));
        assertEquals(List.of(Material.COAL, Material.BONE, Material.DIAMOND), shown(steve));
        assertTrue(lore(slot(steve, 0)).startsWith("Sold: 64\nEarned: $128"), lore(slot(steve, 0)));
        // Button 49 cycles the sort. Amount order (64, 10, 5) happens to give the same list, so
        // the button's lore is checked instead. The next click sorts by name: BONE, COAL, DIAMOND.
        click(steve, 49);
        assertEquals(List.of(Material.COAL, Material.BONE, Material.DIAMOND), shown(steve));
        assertTrue(lore(slot(steve, 49)).contains("Amount"));
        click(steve, 49);
        assertEquals(List.of(Material.BONE, Material.COAL, Material.DIAMOND), shown(steve));
    }

    /**
     * Materials in the first 45 slots of the open menu, in slot order, with empty slots skipped.
     */
    static List<Material> shown(StandInPlayer player) {
        return Arrays.stream(player.getOpenInventory().getTopInventory().getContents()).limit(45)
                .filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    @Test
    void sellPriceWritesIntoTheMaterialsCategoryFileOrANewCustomFile() {
        // A priced material's new price goes into its existing category file, here ores.yml. The
        // in-memory data is updated as well.
        plugin.getSellManager().setSellPrice(Material.DIAMOND, 120);
        assertEquals(120.0, YamlConfiguration.loadConfiguration(data("Sell/Gui's/Multiplier/ores.yml"))
                .getDouble("allowed-types.DIAMOND.price-per-unit"));
        assertEquals(120.0, plugin.getSellManager().getSellItemData(Material.DIAMOND).getPricePerUnit());

        // An unpriced material is placed in the "custom" category. That category then gets its own
        // Custom Items button in slot 26 of the multiplier menu.
        plugin.getSellManager().setSellPrice(Material.ARROW, 2);
        assertEquals("custom", plugin.getSellManager().getSellItemData(Material.ARROW).getCategory());
        StandInPlayer steve = server.join("Steve", false);
        new SellMultiGUI(steve).open(steve);
        assertEquals("Custom Items", name(slot(steve, 26)));
    }

    @Test
    void worthLoreFollowsTheStackAndIsStrippedWhenThePlayerLeaves() {
        StandInPlayer steve = server.join("Steve", false);
        steve.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        // Worth lore is computed from the stack's amount: 3 diamonds × $100 = $300, and after
        // changing to 5 and closing again, $500.
        steve.closeInventory();
        assertEquals("Worth: $300", lore(steve.getInventory().getItem(0)));
        steve.getInventory().getItem(0).setAmount(5);
        steve.closeInventory();
        assertEquals("Worth: $500", lore(steve.getInventory().getItem(0)));
        // A picked-up stack is tagged after one tick, not at once: 4 coal at $2 give $8 in slot 1.
        server.pickup(steve, new ItemStack(Material.COAL, 4));
        server.tick(1);
        assertEquals("Worth: $8", lore(steve.getInventory().getItem(1)));

        // Leaving the server strips the worth lore from every stack, so none is stored with the
        // items.
        server.quit(steve);
        assertEquals("", lore(steve.getInventory().getItem(0)));
        assertEquals("", lore(steve.getInventory().getItem(1)));
    }
}
