/*
 * Checks the shard currency through the ShardCommand handlers, which are called by reflection with
 * a player or the console as sender. It also covers the shard shop menus, the paged leaderboard,
 * the AFK teleport countdown, the kill reward and the PlaceholderAPI expansion. Balances are read
 * and written through the plugin's economy manager. Messages are read back without colours from
 * the player or the console. Config changes are made by rewriting text in the data folder's YAML
 * files and reloading the configs. Time-based behaviour is driven by ticking the server.
 */
package net.syvotro.donutShop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;
import net.syvotro.donutShop.commands.ShardCommand;
import net.syvotro.donutShop.shard.LeaderboardGUI;
import net.syvotro.donutShop.shard.ShardCategoryGUI;
import net.syvotro.donutShop.shard.ShardShopGUI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/** Jobs 11-16, 18, 20 and 21: the /shard commands, shard shop, leaderboard, AFK teleport, kill reward and placeholders. */
class ShardTest extends PluginTest {
    /**
     * One command object serves every test, since its handlers are looked up and invoked by name.
     */
    private final ShardCommand shard = new ShardCommand();

    /**
     * The String varargs reach handler as one array, so the handler called takes two parameters:
     * the sender and the whole argument list, with the subcommand word first.
     */
    private void run(String method, Object sender, String... args) throws Exception {
        handler(shard, method, sender, args);
    }

    private static int balance(OfflinePlayer player) {
        return DonutShop.getInstance().getEconomyManager().getBalance(player, true);
    }

    private static void setBalance(OfflinePlayer player, int amount) {
        assertTrue(DonutShop.getInstance().getEconomyManager().setBalance(player, amount, true));
    }

    private String console() {
        return plain(String.join("\n", server.getConsole().getMessages()));
    }

    private void edit(String path, String from, String to) throws Exception {
        File file = data(path);
        String text = Files.readString(file.toPath());
        // Fails when the expected text is missing, so a changed default file cannot turn the edit
        // into a silent no-op.
        assertTrue(text.contains(from), path + " holds " + from);
        Files.writeString(file.toPath(), text.replace(from, to));
        plugin.getConfigManager().loadConfigs();
    }

    private static boolean holds(StandInPlayer player, Material material) {
        return Arrays.stream(player.getInventory().getContents())
                .anyMatch(item -> item != null && item.getType() == material);
    }

    private static void assertAt(StandInPlayer player, double x, double y, double z) {
        Location at = player.getLocation();
        // Compares all three coordinates as one string, so a failure shows the whole position at
        // once.
        assertEquals(x + "," + y + "," + z, at.getX() + "," + at.getY() + "," + at.getZ());
    }

    private void openShop(StandInPlayer player) throws Exception {
        handler(shard, "openShardShop", player);
    }

    // Job 11
    @Test
    void helpListsPlayerOrAdminLinesAndBalancesAreShown() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        // The second argument makes Admin an operator, which unlocks the give, take, set and
        // reload help lines.
        StandInPlayer admin = server.join("Admin", true);
        handler(shard, "sendHelp", alice);
        handler(shard, "sendHelp", admin);
        assertTrue(said(alice).contains("/shard pay <player> <amount> - pay a player"), said(alice));
        assertFalse(said(alice).contains("give|take|set"), said(alice));
        assertTrue(said(admin).contains("/shard give|take|set <player> <amount> - change a balance"), said(admin));
        assertTrue(said(admin).contains("/shard reload - reload the shard files"), said(admin));

        setBalance(alice, 12);
        handler(shard, "showBalance", alice);
        assertTrue(said(alice).endsWith("Your balance is 12 Shard(s)."), said(alice));
        handler(shard, "showOtherBalance", admin, "alice");
        assertTrue(said(admin).endsWith("alice has 12 Shard(s)."), said(admin));
    }

    // Job 12, with the balance kept across a restart
    @Test
    void consoleGivesTakesAndSetsShardsThatSurviveARestart() throws Exception {
        StandInPlayer bob = server.join("Bob", false);
        // Give, take and set chain as 25, 25 − 10 = 15, then 40. Each sends a confirmation to the
        // console, and give also tells Bob.
        run("handleGive", server.getConsole(), "give", "Bob", "25");
        assertEquals(25, balance(bob));
        assertTrue(console().contains("You gave Bob 25 Shard."), console());
        assertTrue(said(bob).contains("You received 25 Shard."), said(bob));

        run("handleTake", server.getConsole(), "take", "Bob", "10");
        assertEquals(15, balance(bob));
        assertTrue(console().contains("You took 10 Shard from Bob."), console());

        run("handleSet", server.getConsole(), "set", "Bob", "40");
        assertEquals(40, balance(bob));
        assertTrue(console().contains("You set Bob's Shard to 40."), console());

        // Restarts the plugin on the same data folder, so the balance of 40 must come back from
        // storage.
        server.disable();
        server = new StandInServer(folder.toFile(), false);
        server.enable();
        plugin = DonutShop.getInstance();
        assertEquals(40, balance(server.join("Bob", false)));
    }

    // Job 13
    @Test
    void payMovesShardsBetweenOnlinePlayers() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        StandInPlayer bob = server.join("Bob", false);
        setBalance(alice, 50);
        // 50 − 30 leaves Alice 20 and gives Bob 30, with a message to each side.
        run("handlePay", alice, "pay", "Bob", "30");
        assertEquals(20, balance(alice));
        assertEquals(30, balance(bob));
        assertTrue(said(alice).contains("You sent 30 Shard to Bob."), said(alice));
        assertTrue(said(bob).contains("You received 30 Shard from Alice."), said(bob));
    }

    // Job 14
    @Test
    void shardShopSellsTheDiamondAndOpensFromTheCategoryList() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        setBalance(alice, 60);
        // With MultiCategory false the shop opens straight into the single category. The diamond
        // costs 50, leaving 60 − 50 = 10.
        openShop(alice);
        assertInstanceOf(ShardCategoryGUI.class, menu(alice));
        assertEquals("Shard Shop", title(alice));
        assertEquals(Material.DIAMOND, slot(alice, 11).getType());
        click(alice, 11);
        assertEquals(10, balance(alice));
        assertTrue(holds(alice, Material.DIAMOND));
        assertTrue(said(alice).contains("You purchased Diamond for 50 Shard!"), said(alice));

        // Turning MultiCategory on adds a category list in front: "Main" in slot 13 and a barrier
        // in slot 22. Clicking Main opens the same item list.
        edit("Shards/shop.yml", "MultiCategory: false", "MultiCategory: true");
        openShop(alice);
        assertInstanceOf(ShardShopGUI.class, menu(alice));
        assertEquals("Main", name(slot(alice, 13)));
        assertEquals(Material.BARRIER, slot(alice, 22).getType());
        click(alice, 13);
        assertInstanceOf(ShardCategoryGUI.class, menu(alice));
        assertEquals("Diamond", name(slot(alice, 11)));
    }

    // Job 15
    @Test
    void leaderboardListsHeadsHighestBalanceFirst() {
        StandInPlayer alice = server.join("Alice", false);
        setBalance(alice, 5);
        setBalance(server.join("Bob", false), 30);
        setBalance(server.join("Carl", false), 12);
        // Heads are ordered by balance, highest first: Bob 30, Carl 12, Alice 5. Gray panes fill
        // the empty slots, and slot 49 shows the page count.
        new LeaderboardGUI(alice, 1).open(alice);
        assertEquals("Shard Leaderboard (1/1)", title(alice));
        String[] names = {"Bob", "Carl", "Alice"};
        String[] shards = {"30", "12", "5"};
        for (int i = 0; i < 3; i++) {
            assertEquals(Material.PLAYER_HEAD, slot(alice, i).getType());
            assertEquals(names[i], name(slot(alice, i)));
            assertEquals("Shard: " + shards[i], lore(slot(alice, i)));
        }
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(alice, 3).getType());
        assertEquals("Page 1 of 1", lore(slot(alice, 49)));
    }

    // Job 16
    @Test
    void afkCountdownTeleportsAfterFiveSeconds() {
        StandInPlayer alice = server.join("Alice", false);
        plugin.getAFKManager().setAFKLocation(new Location(server.getWorld(), 100, 70, -20));
        // The first message comes after one tick, and then one second passes every 20 ticks. Tick
        // 81 shows "1 seconds", Alice is still at spawn on tick 100, and she moves on tick 101.
        plugin.getAFKManager().startTeleportCountdown(alice);
        server.tick(1);
        assertTrue(said(alice).endsWith("Teleporting to AFK in 5 seconds..."), said(alice));
        server.tick(80);
        assertTrue(said(alice).endsWith("Teleporting to AFK in 1 seconds..."), said(alice));
        server.tick(19);
        assertAt(alice, 0, 64, 0);
        server.tick(1);
        assertAt(alice, 100, 70, -20);
        assertTrue(said(alice).endsWith("You have been teleported to the AFK Area."), said(alice));
    }

    // Job 18
    @Test
    void reloadRereadsTheCurrencyName() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        // Renames the currency from Shard to Gem. The AFK manager's reload is what makes the
        // balance message pick up the new name.
        edit("Shards/config.yml", "Currency: Shard", "Currency: Gem");
        plugin.getAFKManager().reload();
        handler(shard, "showBalance", alice);
        assertEquals("Your balance is 0 Gem(s).", said(alice));
    }

    // Job 20
    @Test
    void killRewardPaysNothingWhileTheLicenceIsBlocked() {
        StandInPlayer killer = server.join("Killer", false);
        StandInPlayer victim = server.join("Victim", false);
        // The licence gate is closed, so a kill must pay the killer nothing and send no message.
        assertTrue(plugin.getLicenseManager().isBlocked());
        server.kill(victim, killer);
        assertEquals(0, balance(killer));
        assertEquals("", said(killer));
    }

    // Job 21
    @Test
    void placeholderGivesTheShardBalance() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        run("handleGive", server.getConsole(), "give", "Alice", "25");
        assertEquals("25", PlaceholderAPI.setPlaceholders(alice, "%donutshop_shards%"));
        // An unknown placeholder is left as it was written, not replaced by an empty value.
        assertEquals("%donutshop_unknown%", PlaceholderAPI.setPlaceholders(alice, "%donutshop_unknown%"));
    }

    @Test
    void takeRefusesOverdraftUnknownPlayerAndInvalidNumber() throws Exception {
        StandInPlayer bob = server.join("Bob", false);
        setBalance(bob, 10);
        // Taking 11 from a balance of 10 is refused. So are an unknown name and a non-number, and
        // the balance stays at 10 throughout. Taking exactly 10 is allowed and leaves 0.
        run("handleTake", server.getConsole(), "take", "Bob", "11");
        assertTrue(console().endsWith("Bob does not have enough Shard."), console());
        run("handleTake", server.getConsole(), "take", "Nobody", "1");
        assertTrue(console().endsWith("No player named Nobody has ever joined this server."), console());
        run("handleTake", server.getConsole(), "take", "Bob", "ten");
        assertTrue(console().endsWith("Invalid number."), console());
        assertEquals(10, balance(bob));
        run("handleTake", server.getConsole(), "take", "Bob", "10");
        assertEquals(0, balance(bob));
    }

    @Test
    void giveTakeAndSetRefuseNegativeAmounts() throws Exception {
        StandInPlayer bob = server.join("Bob", false);
        setBalance(bob, 10);
        // Negative amounts fail inside the economy call, so each subcommand reports its own
        // failure text. Bob's balance stays 10 and he receives no message.
        run("handleGive", server.getConsole(), "give", "Bob", "-5");
        assertTrue(console().endsWith("The shards could not be credited - see the console."), console());
        run("handleTake", server.getConsole(), "take", "Bob", "-5");
        assertTrue(console().endsWith("The shards could not be taken - see the console."), console());
        run("handleSet", server.getConsole(), "set", "Bob", "-5");
        assertTrue(console().endsWith("The balance could not be set - see the console."), console());
        assertEquals(10, balance(bob));
        assertEquals("", said(bob));
    }

    @Test
    void payRefusesSelfNonPositiveOverdraftAndOfflineTarget() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        StandInPlayer bob = server.join("Bob", false);
        setBalance(alice, 20);
        // Checked in this order: paying yourself, a zero amount, more than the 20 held, and a
        // target who has left. None of them moves a shard.
        run("handlePay", alice, "pay", "Alice", "5");
        assertTrue(said(alice).endsWith("You cannot send Shard to yourself."), said(alice));
        run("handlePay", alice, "pay", "Bob", "0");
        assertTrue(said(alice).endsWith("Amount must be positive."), said(alice));
        run("handlePay", alice, "pay", "Bob", "21");
        assertTrue(said(alice).endsWith("You do not have enough Shard."), said(alice));
        server.quit(bob);
        run("handlePay", alice, "pay", "Bob", "5");
        assertTrue(said(alice).endsWith("Player not found."), said(alice));
        assertEquals(20, balance(alice));
        assertEquals(0, balance(bob));
        assertEquals("", said(bob));
    }

    @Test
    void shopPurchaseWithoutEnoughShardsTellsTheMissingAmount() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        setBalance(alice, 30);
        openShop(alice);
        // A balance of 30 against a price of 50 reports the 20 missing and gives nothing.
        click(alice, 11);
        assertEquals("You need 50 Shard but you're missing 20 Shard.", said(alice));
        assertEquals(30, balance(alice));
        assertFalse(holds(alice, Material.DIAMOND));
    }

    @Test
    void shopRefundsWhenTheItemCommandFails() throws Exception {
        StandInPlayer alice = server.join("Alice", false);
        setBalance(alice, 60);
        // The purchase command is replaced with one that fails. The 50 taken must then be refunded
        // and no purchase message sent.
        edit("Shards/Categories/main.yml", "give %player% diamond 1", "nosuchcommand %player%");
        openShop(alice);
        click(alice, 11);
        assertEquals(60, balance(alice));
        assertFalse(holds(alice, Material.DIAMOND));
        assertTrue(said(alice).endsWith("That purchase failed, so your Shard has been refunded."), said(alice));
        assertFalse(said(alice).contains("purchased"), said(alice));
    }

    @Test
    void afkCountdownIsCancelledByMoveOrDamageAndRefusedWhenUnsetOrRunning() {
        StandInPlayer alice = server.join("Alice", false);
        // With no AFK location set, the countdown is refused and never starts.
        plugin.getAFKManager().startTeleportCountdown(alice);
        assertEquals("The AFK location has not been set yet.", said(alice));

        plugin.getAFKManager().setAFKLocation(new Location(server.getWorld(), 100, 70, -20));
        plugin.getAFKManager().startTeleportCountdown(alice);
        plugin.getAFKManager().startTeleportCountdown(alice);
        assertTrue(said(alice).endsWith("You are already being teleported."), said(alice));
        server.tick(1);
        // Turning the head without changing position does not cancel the countdown, which goes on
        // to "4 seconds". The step to x = 1 then cancels it.
        server.move(alice, new Location(server.getWorld(), 0, 64, 0, 90f, 10f));
        server.tick(20);
        assertTrue(said(alice).endsWith("Teleporting to AFK in 4 seconds..."), said(alice));
        server.move(alice, new Location(server.getWorld(), 1, 64, 0));
        assertTrue(said(alice).endsWith("Teleportation cancelled."), said(alice));
        // After a cancel, 200 more ticks pass without the teleport taking place.
        server.tick(200);
        assertAt(alice, 1, 64, 0);

        plugin.getAFKManager().startTeleportCountdown(alice);
        server.tick(1);
        // Damage cancels a running countdown the same way a move does.
        server.damage(alice);
        assertTrue(said(alice).endsWith("Teleportation cancelled."), said(alice));
        server.tick(200);
        assertAt(alice, 1, 64, 0);
        assertFalse(said(alice).contains("teleported to the AFK Area"), said(alice));
    }

    @Test
    void leaderboardPagesPastFortyFivePlayers() {
        StandInPlayer viewer = null;
        // 47 players, P01 to P47, hold 10 to 470 shards. The first to join, P01, views the board.
        for (int i = 1; i <= 47; i++) {
            StandInPlayer player = server.join(String.format("P%02d", i), false);
            setBalance(player, i * 10);
            viewer = viewer == null ? player : viewer;
        }
        new LeaderboardGUI(viewer, 1).open(viewer);
        assertEquals("Shard Leaderboard (1/2)", title(viewer));
        // Page 1 holds the top 45, P47 down to P03. Slot 50 is the next-page arrow, and slot 48 is
        // a filler pane because there is no earlier page.
        for (int i = 0; i < 45; i++) {
            assertEquals(String.format("P%02d", 47 - i), name(slot(viewer, i)));
        }
        ItemStack next = slot(viewer, 50);
        assertEquals(Material.ARROW, next.getType());
        assertEquals("Next page", name(next));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(viewer, 48).getType());

        click(viewer, 50);
        assertEquals("Shard Leaderboard (2/2)", title(viewer));
        // Page 2 holds the last two, P02 with 20 shards and P01. The pane in slot 50 shows there
        // is no next page, and slot 48 turns back to page 1.
        assertEquals("P02", name(slot(viewer, 0)));
        assertEquals("Shard: 20", lore(slot(viewer, 0)));
        assertEquals("P01", name(slot(viewer, 1)));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(viewer, 2).getType());
        assertEquals("Previous page", name(slot(viewer, 48)));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(viewer, 50).getType());
        assertEquals("Page 2 of 2", lore(slot(viewer, 49)));
        click(viewer, 48);
        assertEquals("Shard Leaderboard (1/2)", title(viewer));
    }
}
