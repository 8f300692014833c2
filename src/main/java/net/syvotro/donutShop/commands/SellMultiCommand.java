/*
 * Handles /sellmulti. After the license gate, the Modules.sell.enabled switch (true when absent)
 * and the player-only check, it opens a SellMultiGUI built for the player. Arguments are ignored.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.SellMultiGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SellMultiCommand implements CommandExecutor {
    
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
        
        // A new menu is built on every call, with the player passed both to the constructor and to
        // open.
        new SellMultiGUI(player).open(player);
        return true;
    }
}
