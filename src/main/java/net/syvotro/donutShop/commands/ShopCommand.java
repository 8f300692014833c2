/*
 * Opens the main shop GUI for players and also offers an admin-only reload subcommand. After the
 * license check, the Modules.shop.enabled flag in the main config (default true) gates everything,
 * reload included. Reload runs the config files first, then sell manager data, then the AFK
 * manager when one exists, and its confirmation text comes from the shop config.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.shop.MainShopGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShopCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (net.syvotro.donutShop.DonutShop.getInstance().getLicenseManager().enforce(sender)) return true;
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.shop.enabled", true)) {
            String disabledMsg = DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.");
            sender.sendMessage(TextFormatter.colorize(disabledMsg));
            return true;
        }
        // Only "reload" is treated as a subcommand, and case is ignored. Any other arguments are
        // ignored and the shop GUI opens.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("donutshop.admin")) {
                sender.sendMessage(TextFormatter.colorize("&cYou do not have permission."));
                return true;
            }
            DonutShop.getInstance().getConfigManager().loadConfigs();
            DonutShop.getInstance().getSellManager().loadData();
            // The AFK manager is reloaded only when one exists, because a null here would
            // otherwise throw during reload.
            if (DonutShop.getInstance().getAFKManager() != null) {
                DonutShop.getInstance().getAFKManager().reload();
            }
            String msg = DonutShop.getInstance().getConfigManager().getShopConfig()
                    .getString("messages.command-reload", "&aConfiguration reloaded.");
            sender.sendMessage(TextFormatter.colorize(msg));
            return true;
        }

        // The pattern binds the sender as player; the console is refused because a GUI needs a
        // player to show it to.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        new MainShopGUI().open(player);
        return true;
    }
}
