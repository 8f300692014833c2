/*
 * Handles /sellprice <price>, an admin command that sets the sell price for the type of item held
 * in the main hand. The checks run in order: license gate, the sell module switch, player only,
 * donutshop.admin, an argument count and a parsable number. It then reads any existing price,
 * stores the new one through SellManager, and reports the old and new values.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.sell.SellManager;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SellPriceCommand implements CommandExecutor {
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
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
        
        // Checked after the player check, so the console gets the player-only message rather than
        // a permission error.
        if (!player.hasPermission("donutshop.admin")) {
            player.sendMessage(TextFormatter.colorize("&cYou do not have permission."));
            return true;
        }
        
        // Only the first argument is used; extra arguments are ignored.
        if (args.length < 1) {
            player.sendMessage(TextFormatter.colorize("&cUsage: /sellprice <price>"));
            return true;
        }
        
        double newPrice;
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "2.5" or
            // "1e3". Anything it cannot parse is answered with the invalid-price message.
            newPrice = Double.parseDouble(args[0]);
        } catch (NumberFormatException e) {
            player.sendMessage(TextFormatter.colorize("&cInvalid price. Please enter a valid number."));
            return true;
        }
        
        ItemStack item = player.getInventory().getItemInMainHand();
        // An empty main hand shows up as AIR, so it is rejected along with null.
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(TextFormatter.colorize("&cYou must be holding an item in your hand."));
            return true;
        }
        
        // Prices are keyed by Material alone, so every item of that type shares the price,
        // whatever its name or enchantments.
        Material mat = item.getType();
        
        // Remember the current price, if any, to show it afterwards
        SellManager.SellItemData oldData = DonutShop.getInstance().getSellManager().getSellItemData(mat);
        // -1 stands for no existing sell entry for this material.
        double oldPrice = oldData != null ? oldData.getPricePerUnit() : -1;
        
        DonutShop.getInstance().getSellManager().setSellPrice(mat, newPrice);
        
        player.sendMessage(TextFormatter.colorize("&aPrice for &f" + TextFormatter.properCase(mat.name()) + " &aupdated successfully!"));
        // The old price is shown only when it is above zero. With no previous entry (-1) or a
        // previous price of 0, only the new price is printed.
        if (oldPrice > 0) {
            player.sendMessage(TextFormatter.colorize("&7Old Price: &c$" + TextFormatter.formatNumber(oldPrice)));
        }
        player.sendMessage(TextFormatter.colorize("&7New Price: &a$" + TextFormatter.formatNumber(newPrice)));
        
        return true;
    }
}
