package net.syvotro.donutShop;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import net.syvotro.donutShop.gui.CustomGUI;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and enables the plug-in from its plugin.yml before
 * each test, so onEnable builds and joins every part. The licence gate stays closed throughout.
 */
abstract class PluginTest {
    @TempDir
    Path folder;
    StandInServer server;
    DonutShop plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder.toFile(), false);
        server.enable();
        plugin = DonutShop.getInstance();
    }

    @AfterEach
    void stopServer() {
        if (plugin.isEnabled()) {
            server.disable();
        }
    }

    File data(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    static String plain(String text) {
        return text == null ? null : ChatColor.stripColor(text);
    }

    /** The player's messages without colour codes, joined by new lines. */
    static String said(StandInPlayer player) {
        return plain(String.join("\n", player.getMessages()));
    }

    static String lore(ItemStack item) {
        List<String> lore = item.getItemMeta().getLore();
        return lore == null ? "" : plain(String.join("\n", lore));
    }

    static String name(ItemStack item) {
        return plain(item.getItemMeta().getDisplayName());
    }

    /** Calls a command's private handler, which is what the command runs after the licence gate. */
    static void handler(Object command, String method, Object... args) throws Exception {
        for (Method candidate : command.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(command, args);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    CustomGUI menu(StandInPlayer player) {
        return (CustomGUI) player.getOpenInventory().getTopInventory().getHolder();
    }

    static String title(StandInPlayer player) {
        return plain(player.getOpenInventory().getTitle());
    }

    static ItemStack slot(StandInPlayer player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    void click(StandInPlayer player, int rawSlot) {
        server.click(player, rawSlot, false);
    }
}
