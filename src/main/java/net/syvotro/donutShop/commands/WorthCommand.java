/*
 * Opens the worth GUI for a player after the license check, but only while Modules.sell.enabled
 * (default true) is on; otherwise the module-disabled message is sent. Console senders are
 * refused, and any arguments are ignored.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.WorthGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WorthCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (net.syvotro.donutShop.DonutShop.getInstance().getLicenseManager().enforce(sender)) return true;
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.sell.enabled", true)) {
            String disabledMsg = DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.");
            sender.sendMessage(TextFormatter.colorize(disabledMsg));
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        // The GUI always starts on page 1, sorted by NAME, with "ALL" as its last argument.
        new WorthGUI(player, 1, WorthGUI.SortType.NAME, "ALL").open(player);
        return true;
    }
}
