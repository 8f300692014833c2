/*
 * Handles /sellhistory. After the license gate, the Modules.sell.enabled switch (true when absent)
 * and the player-only check, it opens the history menu at page 1, sorted by date.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.SellHistoryGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SellHistoryCommand implements CommandExecutor {
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A true result from enforce means the sender was stopped, so nothing else runs.
        if (DonutShop.getInstance().getLicenseManager().enforce(sender)) return true;
        
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.sell.enabled", true)) {
            String disabledMsg = DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.");
            sender.sendMessage(TextFormatter.colorize(disabledMsg));
            return true;
        }
        
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        
        // Arguments are ignored, so the menu always starts on the first page with date sorting.
        new SellHistoryGUI(player, 1, SellHistoryGUI.SortType.DATE).open(player);
        return true;
    }
}
