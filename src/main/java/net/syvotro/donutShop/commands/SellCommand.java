/*
 * Handles /sell. The command passes the license gate, the Modules.sell.enabled switch and a
 * player-only check, in that order. "/sell worth" opens the worth menu at page 1, sorted by name,
 * with the "ALL" filter; any other or no argument opens a new sell menu.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.SellGUI;
import net.syvotro.donutShop.sell.WorthGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SellCommand implements CommandExecutor {
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A true result from enforce means the sender was stopped, so the command ends without
        // doing anything else.
        if (DonutShop.getInstance().getLicenseManager().enforce(sender)) return true;
        
        // The module counts as enabled when the key is missing. The same check and fallback
        // message appear in the other sell commands.
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.sell.enabled", true)) {
            String disabledMsg = DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.");
            sender.sendMessage(TextFormatter.colorize(disabledMsg));
            return true;
        }
        
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        
        // Matched case-insensitively on the first argument only; any other argument falls through
        // to the sell menu.
        if (args.length > 0 && args[0].equalsIgnoreCase("worth")) {
            new WorthGUI(player, 1, WorthGUI.SortType.NAME, "ALL").open(player);
            return true;
        }
        
        new SellGUI().open(player);
        return true;
    }
}
