// Stand-in for a Minecraft player: keeps the messages it receives, its
// location, its inventory, the view it has open and the stack on its cursor.
package standin;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player, InventoryHolder {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory crafting = new Inventory(this, 5, "Crafting");
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private boolean op;
    private boolean online;
    private Location location;
    private InventoryView openView;
    private ItemStack cursor;
    private Player killer;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // An offline-mode server derives the id from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    void setOnline(boolean online, boolean op) {
        this.online = online;
        this.op = op;
    }

    /** Every chat message received so far, colour codes kept. */
    public List<String> getMessages() {
        return messages;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    void setKiller(Player killer) {
        this.killer = killer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.echo("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                server.echo("[" + name + " " + position + "] " + BaseComponent.toPlainText(components));
            }
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** A message that starts with '/' runs as a command; any other goes to every online player. */
    @Override
    public void chat(String message) {
        if (message.startsWith("/")) {
            performCommand(message.substring(1));
        } else {
            server.getOnlinePlayers().forEach(player -> player.sendMessage("<" + name + "> " + message));
        }
    }

    @Override
    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** With no menu open, the player's own inventory view. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, inventory, this);
    }

    /** Opening a menu closes the one already open first, as a real server does. */
    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeInventory();
        }
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    /** Fires the close event, then puts the stack on the cursor back into the inventory. */
    @Override
    public void closeInventory() {
        InventoryView view = getOpenInventory();
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (cursor != null) {
            ItemStack held = cursor;
            cursor = null;
            inventory.addItem(held).values().forEach(rest -> getWorld().dropItem(getLocation(), rest));
        }
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
