// Stand-in for a Minecraft server (none can be had here): loads the plug-in named by the
// plugin.yml on the class path into plugins/<name>/ under a working folder, and runs it with one
// world, joining players, commands, events, inventories, a tick scheduler, Vault's economy
// (MemoryEconomy), PlaceholderAPI and the licence-server stand-in. Its public methods are the
// programmatic face that tests and the Console use.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final World world = new World("world");
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final StandInConsole console = new StandInConsole();
    private final JavaPlugin plugin;
    private final boolean echo;

    /** Starts a server in the folder and loads, but does not enable, the plug-in. */
    public StandInServer(File folder, boolean echo) throws IOException {
        this.echo = echo;
        LicenseServerStandIn.install();
        Bukkit.setServer(this);
        servicesManager.register(Economy.class, economy, null, ServicePriority.Normal);
        PlaceholderAPI placeholderApi = new PlaceholderAPI();
        load(placeholderApi, new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPI.class.getName()), folder);
        placeholderApi.setEnabled(true);
        URL descriptor = getClass().getClassLoader().getResource("plugin.yml");
        if (descriptor == null) {
            throw new IOException("No plugin.yml on the class path");
        }
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            PluginDescriptionFile description = new PluginDescriptionFile(reader);
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            load(plugin, description, folder);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot load the plug-in's main class", e);
        }
    }

    private void load(JavaPlugin loaded, PluginDescriptionFile description, File folder) {
        loaded.init(this, description, new File(folder, "plugins/" + description.getName()));
        Logger logger = loaded.getLogger();
        logger.setUseParentHandlers(false);
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] [" + logger.getName() + "] " + record.getMessage()
                        + (record.getThrown() != null ? " " + record.getThrown() : "");
                log.add(line);
                echo(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        pluginManager.addPlugin(loaded);
    }

    public void enable() {
        plugin.setEnabled(true);
    }

    /** Disables the plug-in, then drops its tasks and listeners, as a real server does. */
    public void disable() {
        plugin.setEnabled(false);
        scheduler.cancelTasks(plugin);
        // Services the plug-in registered stay in the ServicesManager here, while a real server
        // also unregisters them when it disables a plug-in.
        pluginManager.unregisterAll(plugin);
    }

    /** Every line the plug-ins logged. */
    public List<String> getLog() {
        return log;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    public World getWorld() {
        return world;
    }

    void echo(String line) {
        if (echo) {
            System.out.println(line);
        }
    }

    /** Ops hold what plugin.yml gives to ops and undeclared permissions; anyone holds "default: true". */
    boolean hasPermission(CommandSender sender, String permission) {
        // Only the main plug-in's plugin.yml is read: other plug-ins' declarations, child
        // permissions and permission attachments play no part, unlike a real server.
        Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
        String rule = declared == null ? "op" : String.valueOf(declared.getOrDefault("default", "op"));
        return switch (rule.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !sender.isOp();
            default -> sender.isOp();
        };
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = players.values().stream().filter(known -> known.getName().equals(name)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, name));
        players.put(player.getUniqueId(), player);
        player.setOnline(true, op);
        // Every join puts the player at 0, 64, 0 in the one world, where a real server restores
        // the saved position.
        player.setLocation(new Location(world, 0, 64, 0));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Closes what the player has open, then the player leaves. */
    public void quit(StandInPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false, player.isOp());
    }

    /**
     * Clicks a raw slot of the player's open view (below the top inventory's size: the top
     * inventory, else the player's own). Unless a listener cancels the click, a plain click picks
     * up, puts down, merges or swaps with the cursor, and a shift-click moves the stack to the
     * other inventory.
     */
    public InventoryClickEvent click(StandInPlayer player, int rawSlot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        pluginManager.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked == null) {
            return event;
        }
        int slot = event.getSlot();
        ItemStack item = clicked.getItem(slot);
        ItemStack cursor = player.getCursor();
        // Only a left click and a shift-click are imitated; right clicks, number keys, drops and
        // drags have no counterpart here.
        if (shift) {
            if (item != null) {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.setItem(slot, other.addItem(item).get(0));
            }
        } else if (item != null && cursor != null && item.isSimilar(cursor)) {
            int moved = Math.min(cursor.getAmount(), item.getMaxStackSize() - item.getAmount());
            item.setAmount(item.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            player.setCursor(cursor.getAmount() > 0 ? cursor : null);
        } else {
            clicked.setItem(slot, cursor);
            player.setCursor(item);
        }
        return event;
    }

    public void move(StandInPlayer player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, to);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // The player goes to the location passed in, and a destination a listener sets on the
            // event is not read back, while Bukkit moves the player to the event's final
            // destination.
            player.setLocation(to);
        }
    }

    public void damage(StandInPlayer player) {
        // Only the event is fired: no health is lost, so cancelling it changes nothing.
        pluginManager.callEvent(new EntityDamageEvent(player));
    }

    public void kill(StandInPlayer victim, StandInPlayer killer) {
        victim.setKiller(killer);
        // Only the event is fired: nothing is dropped or cleared from the victim's inventory and
        // no respawn follows.
        pluginManager.callEvent(new PlayerDeathEvent(victim));
    }

    /** The player picks the stack up from the ground unless a listener cancels it. */
    public void pickup(StandInPlayer player, ItemStack item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.getInventory().addItem(item).values().forEach(rest -> world.dropItem(player.getLocation(), rest));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Waits for the async tasks, then runs one tick so that what they handed back runs too. */
    public void awaitAsync() {
        scheduler.awaitAsync();
        tick(1);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        // A snapshot list, unlike CraftBukkit, whose collection follows players as they join and
        // leave.
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // The first prefix match in join order wins, while Bukkit picks the name closest in length
        // to the text.
        return getOnlinePlayers().stream()
                .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase()))
                .findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    /** A player who never joined has no name. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        if (known != null) {
            return known;
        }
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public boolean isOnline() {
                return false;
            }

            @Override
            public Player getPlayer() {
                return null;
            }
        };
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public StandInConsole getConsole() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    /**
     * Runs a command line (a leading '/' is dropped) through the plug-ins' commands, else the
     * vanilla give command; an unknown command is answered as a real server does.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.split(" ", -1);
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Only the main plug-in's own commands are looked up, so PlaceholderAPI's commands and
        // vanilla commands other than give are unknown here.
        PluginCommand command = plugin.getCommand(label);
        if (command != null) {
            return command.execute(sender, label, args);
        }
        if (label.equals("give") && sender.isOp()) {
            return give(sender, args);
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** The vanilla "give <player> <item> [count]". */
    private boolean give(CommandSender sender, String[] args) {
        // Only an exact online player name is taken as the target, with no selectors such as @p,
        // unlike the vanilla command.
        Player target = args.length > 1 ? getPlayerExact(args[0]) : null;
        Material material = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        int count;
        try {
            count = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (target == null || material == null || material == Material.AIR || count < 1) {
            sender.sendMessage("Usage: give <player> <item> [count]");
            return false;
        }
        for (int left = count; left > 0; left -= material.getMaxStackSize()) {
            target.getInventory().addItem(new ItemStack(material, Math.min(left, material.getMaxStackSize())))
                    .values().forEach(rest -> world.dropItem(target.getLocation(), rest));
        }
        sender.sendMessage("Gave " + count + " [" + material.name().toLowerCase() + "] to " + target.getName());
        return true;
    }

    /** The server console: it holds every permission and keeps what it is told. */
    public final class StandInConsole implements ConsoleCommandSender {
        private final List<String> messages = new CopyOnWriteArrayList<>();

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            echo("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Even permissions declared "default: false" are held, while a real console, being an
            // op, lacks those.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}
