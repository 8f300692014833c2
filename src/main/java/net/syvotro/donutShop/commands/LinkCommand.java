/*
 * Handles /link, which shows how to get a license and reports the current status, or stores and
 * validates a new key. With no arguments any sender gets the info text, the status from describe()
 * and, if they are an admin, a usage hint. With exactly one non-empty argument an admin gets a
 * masked echo of the key, and LicenseManager.activate then reports the result through a callback.
 */
package net.syvotro.donutShop.commands;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.utils.LicenseManager;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LinkCommand implements CommandExecutor {
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LicenseManager license = DonutShop.getInstance().getLicenseManager();

        // The info branch comes before the permission check, so anyone may view the license
        // status.
        if (args.length == 0) {
            sender.sendMessage(TextFormatter.colorize("&d&lDonutShop &7» &fJoin our Discord to get your free license:"));
            sender.sendMessage(TextFormatter.colorize("&b&nchat.example/invite"));
            sender.sendMessage(TextFormatter.colorize("&7License status: " + describe(license)));
            if (sender.hasPermission("donutshop.admin")) {
                sender.sendMessage(TextFormatter.colorize("&7Activate with &a/link <your-key>&7."));
            }
            return true;
        }

        // Only setting a key needs donutshop.admin.
        if (!sender.hasPermission("donutshop.admin")) {
            sender.sendMessage(TextFormatter.colorize("&cYou do not have permission to set the license key."));
            return true;
        }

        // Bukkit splits arguments on spaces, so more than one argument means the key was typed
        // with spaces in it.
        if (args.length > 1) {
            sender.sendMessage(TextFormatter.colorize("&cUsage: /link <key>  &7(the key contains no spaces)"));
            return true;
        }

        // Surrounding whitespace is trimmed, and a key that is left empty is rejected before
        // activate is called.
        String key = args[0].trim();
        if (key.isEmpty()) {
            sender.sendMessage(TextFormatter.colorize("&cThat key is empty."));
            return true;
        }

        if (sender instanceof Player) {
            // A command typed in chat lands in the server log; warn about it.
            sender.sendMessage(TextFormatter.colorize(
                    "&7Note: a key typed in chat is written to the server log. Prefer the console for this."));
        }

        // Shown masked so the full key is not echoed back.
        sender.sendMessage(TextFormatter.colorize("&7Validating &f" + mask(key) + "&7..."));

        // The outcome arrives through the callback, so this method returns before the sender
        // learns whether the key was accepted. Going by these messages, the key is saved to
        // config.yml in both outcomes.
        license.activate(key, accepted -> {
            if (accepted) {
                sender.sendMessage(TextFormatter.colorize("&a&lDonutShop is now activated. Thank you!"));
                sender.sendMessage(TextFormatter.colorize("&7The key has been saved to config.yml."));
            } else {
                sender.sendMessage(TextFormatter.colorize("&cThat key was not accepted: &f" + license.getLastError()));
                sender.sendMessage(TextFormatter.colorize("&7It has still been saved to config.yml, so fix it there or run /link again."));
            }
        });
        return true;
    }

    /**
     * Shows the first two and last two characters, so "ABCD1234" becomes "AB****34". Keys of four
     * characters or fewer become plain "****", because for them the two ends together would reveal
     * the whole key.
     */
    private static String mask(String key) {
        if (key.length() <= 4) return "****";
        return key.substring(0, 2) + "****" + key.substring(key.length() - 2);
    }

    /**
     * VALID and REJECTED map straight to a status. Any other state falls back to
     * getLastValidatedAt(): 0 reads as still checking, and any other value as unconfirmed but
     * relying on the last successful check.
     */
    private static String describe(LicenseManager license) {
        switch (license.getState()) {
            case VALID:
                return "&aactive";
            case REJECTED:
                return "&cnot active &7(" + license.getLastError() + "&7)";
            default:
                return license.getLastValidatedAt() == 0
                        ? "&echecking..."
                        : "&eunconfirmed &7(using the last successful check)";
        }
    }
}
