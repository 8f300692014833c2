/*
 * Runs the shard currency command, where the first argument picks a subcommand and each branch
 * checks player-only or admin rules before doing its work. Subcommands that change or read
 * balances call the plugin's economy manager, always with a trailing true flag. Other subcommands
 * open shop or leaderboard GUIs or go to the AFK manager. Player names for balance, see, give,
 * take and set go through resolvePlayer, which can also find offline players, whereas pay looks up
 * online players only through Bukkit.getPlayer. Reply text comes from messages.yml, with a
 * built-in default used when that file is unavailable or lacks the key, and placeholders such as
 * %target%, %amount% and %currency% are replaced before TextFormatter.colorize is applied.
 */
package net.syvotro.donutShop.commands;

import java.util.List;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.shard.LeaderboardGUI;
import net.syvotro.donutShop.shard.ShardCategoryGUI;
import net.syvotro.donutShop.shard.ShardShopGUI;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Every path through onCommand returns true, so Bukkit never prints the command's registered usage
 * text, even for bad arguments; usage and error replies are sent by the handlers themselves.
 */
public class ShardCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // When the license check returns true the command stops before any argument is read, and
        // true is still returned so Bukkit adds no usage message.
        if (net.syvotro.donutShop.DonutShop.getInstance().getLicenseManager().enforce(sender)) return true;
        // With no arguments at all, the sender gets the help list rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Subcommand matching ignores case because the first argument is lower-cased before the
        // switch; "BAL", "Bal" and "bal" all reach the balance branch.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "shop":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can open the shop.");
                    return true;
                }
                openShardShop((Player) sender);
                break;
            case "balance":
            case "bal":
                // An admin who names a player sees that player's balance. A player without admin
                // permission who adds a name is shown their own balance, because the name is
                // ignored. The console gets usage text when it gives no name or lacks permission.
                if (args.length > 1 && sender.hasPermission("donutshop.admin")) {
                    showOtherBalance(sender, args[1]);
                } else if (sender instanceof Player) {
                    showBalance((Player) sender);
                } else {
                    sender.sendMessage("Usage: /shard balance <player>");
                }
                break;
            case "see":
                // Unlike balance, see refuses non-admins outright and always needs a player name.
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(TextFormatter.colorize("&cUsage: /shard see <player>"));
                    return true;
                }
                showOtherBalance(sender, args[1]);
                break;
            case "give":
                // The give, take and set branches share the same admin gate, and each handler
                // checks its own argument count.
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleGive(sender, args);
                break;
            case "take":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleTake(sender, args);
                break;
            case "set":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleSet(sender, args);
                break;
            case "pay":
                // Paying needs a sender balance to charge, so the console is refused here before
                // handlePay runs.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can pay shards.");
                    return true;
                }
                handlePay((Player) sender, args);
                break;
            case "leaderboard":
            case "top":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can open the leaderboard.");
                    return true;
                }
                // The leaderboard opens on page 1, and the same player is passed both to the GUI
                // and as the viewer.
                new LeaderboardGUI((Player) sender, 1)
                        .open((Player) sender);
                break;
            case "setafk":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                // The admin check comes first, so a console sender without permission gets the
                // no-permission reply, not the player-only one.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can set the AFK location.");
                    return true;
                }
                // The admin's current location is stored as the AFK location, and it is then
                // confirmed with the afk-set message or its default.
                DonutShop.getInstance().getAFKManager().setAFKLocation(((Player) sender).getLocation());
                
                FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
                String msg = "&aAFK location has been set successfully.";
                if (msgConfig != null) {
                    msg = msgConfig.getString("afk-set", msg);
                }
                sender.sendMessage(TextFormatter.colorize(msg));
                break;
            case "afk":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can teleport to AFK area.");
                    return true;
                }
                // The player is not moved here; the AFK manager's teleport countdown handles it.
                DonutShop.getInstance().getAFKManager().startTeleportCountdown((Player) sender);
                break;
            case "reload":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                // Shard config files are reloaded first, then the AFK manager's reload runs, and
                // only then is success reported.
                DonutShop.getInstance().getConfigManager().loadConfigs();
                DonutShop.getInstance().getAFKManager().reload();
                sender.sendMessage(TextFormatter.colorize("&aShard configurations reloaded!"));
                break;
            // Any unknown subcommand shows the same help list as giving no arguments.
            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    /**
     * Sends nothing if messages.yml cannot be loaded. Admins get the admin-help list and everyone
     * else gets help, with %command% replaced by the cmd setting from the shard config (default
     * shard). A missing list key gives an empty list from getStringList, so nothing is sent then
     * either.
     */
    private void sendHelp(CommandSender sender) {
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        if (msgConfig == null) return;

        List<String> help;
        if (sender.hasPermission("donutshop.admin")) {
            help = msgConfig.getStringList("admin-help");
        } else {
            help = msgConfig.getStringList("help");
        }

        String command = DonutShop.getInstance().getConfigManager().getShardConfig().getString("cmd", "shard");
        for (String line : help) {
            sender.sendMessage(TextFormatter.colorize(line.replace("%command%", command)));
        }
    }

    /**
     * Sends the no-permission text from messages.yml, or the built-in default when the file or key
     * is missing.
     */
    private void sendNoPermission(CommandSender sender) {
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        String msg = "&cYou do not have permission.";
        if (msgConfig != null) {
            msg = msgConfig.getString("no-permission", msg);
        }
        sender.sendMessage(TextFormatter.colorize(msg));
    }

    /**
     * Shows the sender's own balance. The Currency name is read from the shard config only when
     * messages.yml loaded; otherwise both the message and the currency fall back to the built-in
     * "Shard" defaults.
     */
    private void showBalance(Player player) {
        int amount = DonutShop.getInstance().getEconomyManager().getBalance(player, true);
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        String msg = "&7Your current balance is &d%balance% %currency%(s)&7.";
        String currency = "Shard";
        if (msgConfig != null) {
            msg = msgConfig.getString("balance", msg);
            currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
        }
        player.sendMessage(TextFormatter.colorize(msg
                .replace("%balance%", String.valueOf(amount))
                .replace("%currency%", currency)));
    }

    /**
     * Resolve a player name to a player profile. An online player is matched by
     * exact name; otherwise Bukkit's known offline players are searched with a
     * case-insensitive name match. Returns null if nobody matches.
     */
    private static OfflinePlayer resolvePlayer(String name) {
        // An exact online match is tried first, so players who are online are found without
        // scanning the full list of known players.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        // Entries with a null name never match, because equalsIgnoreCase(null) returns false. If
        // two known names differ only in case, the first one in getOfflinePlayers order wins.
        for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(known.getName())) return known;
        }
        return null;
    }

    /**
     * %target% is filled with the name as typed, because no profile was found to take a name from.
     */
    private static void sendUnknownPlayer(CommandSender sender, String name) {
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager()
                .getShardRootConfig("messages.yml");
        String msg = "&cNo player named %target% has ever joined this server.";
        if (msgConfig != null) {
            msg = msgConfig.getString("player-not-found", msg);
        }
        sender.sendMessage(TextFormatter.colorize(msg.replace("%target%", name)));
    }

    /**
     * Shows a named player's balance to the sender. %target% echoes the typed name, not the stored
     * one: typing steve for a player stored as Steve shows steve.
     */
    private void showOtherBalance(CommandSender sender, String targetName) {
        OfflinePlayer target = resolvePlayer(targetName);
        if (target == null) {
            sendUnknownPlayer(sender, targetName);
            return;
        }
        int amount = DonutShop.getInstance().getEconomyManager().getBalance(target, true);
        
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        String msg = "&a%target% has %amount% %currency%(s).";
        String currency = "Shard";
        if (msgConfig != null) {
            msg = msgConfig.getString("see-target-shards", msg);
            currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
        }
        
        sender.sendMessage(TextFormatter.colorize(msg
                .replace("%target%", targetName)
                .replace("%amount%", String.valueOf(amount))
                .replace("%currency%", currency)));
    }

    /**
     * Expects args[1] as a player name and args[2] as an integer. Integer.parseInt throws
     * NumberFormatException for text or for values outside int range, such as 3000000000, which
     * the catch at the end turns into an "Invalid number" reply. Zero and negative values are
     * passed to depositPlayer as they are.
     */
    private void handleGive(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(TextFormatter.colorize("&cUsage: /shard give <player> <amount>"));
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            sendUnknownPlayer(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            // The success message is sent only after depositPlayer reports true, so a failed
            // credit never produces a "you gave" reply.
            if (!DonutShop.getInstance().getEconomyManager().depositPlayer(target, amount, true)) {
                // Report the failed credit instead of a success message.
                sender.sendMessage(TextFormatter.colorize("&cThe shards could not be credited - see the console."));
                return;
            }

            FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
            String msg = "&aYou gave %target% %amount% %currency%.";
            // Here the Currency name is always read from the shard config, whether or not
            // messages.yml loaded.
            String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
            if (msgConfig != null) {
                msg = msgConfig.getString("you-gave-target-shards", msg);
            }

            sender.sendMessage(TextFormatter.colorize(msg
                    .replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currency)));

            // Only an online target is notified, and getPlayer on an online profile gives the
            // Player to message. An offline target is credited without any message.
            if (target.isOnline()) {
                Player onlineTarget = target.getPlayer();
                String recMsg = "&aYou received %amount% %currency%.";
                if (msgConfig != null) {
                    recMsg = msgConfig.getString("received-shards", recMsg);
                }
                onlineTarget.sendMessage(TextFormatter.colorize(recMsg
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%currency%", currency)));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(TextFormatter.colorize("&cInvalid number."));
        }
    }

    /**
     * Follows the same argument rules as handleGive, but checks the balance before withdrawing,
     * and its invalid-number reply can be set through the invalid-number key.
     */
    private void handleTake(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(TextFormatter.colorize("&cUsage: /shard take <player> <amount>"));
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            sendUnknownPlayer(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            int balance = DonutShop.getInstance().getEconomyManager().getBalance(target, true);
            // A take larger than the balance is refused before any withdrawal. With balance 50,
            // amount 80 is refused, while amount 50 goes ahead because 50 < 50 is false.
            if (balance < amount) {
                FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
                String msg = "&c%target% does not have enough shards.";
                String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
                if (msgConfig != null) {
                    msg = msgConfig.getString("you-dont-have-enough-shards", msg);
                }
                sender.sendMessage(TextFormatter.colorize(msg.replace("%target%", args[1]).replace("%currency%", currency)));
                return;
            }

            // A failed withdrawal is reported and the success message is skipped.
            if (!DonutShop.getInstance().getEconomyManager().withdrawPlayer(target, amount, true)) {
                sender.sendMessage(TextFormatter.colorize("&cThe shards could not be taken - see the console."));
                return;
            }
            FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
            String msg = "&aYou took %amount% %currency% from %target%.";
            String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
            if (msgConfig != null) {
                msg = msgConfig.getString("you-took-target-shards", msg);
            }

            sender.sendMessage(TextFormatter.colorize(msg
                    .replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currency)));
        } catch (NumberFormatException e) {
            FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
            String msg = "&cInvalid number.";
            if (msgConfig != null) {
                msg = msgConfig.getString("invalid-number", msg);
            }
            sender.sendMessage(TextFormatter.colorize(msg));
        }
    }

    /**
     * Replaces the target's balance with the given amount rather than adding to it. The argument
     * and number rules match give and take, and a failed setBalance is reported in place of the
     * success text.
     */
    private void handleSet(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(TextFormatter.colorize("&cUsage: /shard set <player> <amount>"));
            return;
        }
        OfflinePlayer target = resolvePlayer(args[1]);
        if (target == null) {
            sendUnknownPlayer(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            if (!DonutShop.getInstance().getEconomyManager().setBalance(target, amount, true)) {
                sender.sendMessage(TextFormatter.colorize("&cThe balance could not be set - see the console."));
                return;
            }
            FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
            String msg = "&aYou set %target%'s %currency% to %amount%.";
            String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
            if (msgConfig != null) {
                msg = msgConfig.getString("you-set-target-shards", msg);
            }

            sender.sendMessage(TextFormatter.colorize(msg
                    .replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currency)));
        } catch (NumberFormatException e) {
            sender.sendMessage(TextFormatter.colorize("&cInvalid number."));
        }
    }

    /**
     * Messages, currency name and command label are read up front, because every branch below may
     * need them for its reply.
     */
    private void handlePay(Player player, String[] args) {
        FileConfiguration msgConfig = DonutShop.getInstance().getConfigManager().getShardRootConfig("messages.yml");
        String currency = DonutShop.getInstance().getConfigManager().getShardConfig().getString("Currency", "Shard");
        String command = DonutShop.getInstance().getConfigManager().getShardConfig().getString("cmd", "shard");
        if (args.length < 3) {
            // The default usage line embeds the configured command label, and a configured
            // shard-pay-usage text gets %command% and %currency% replaced.
            String msg = "&c/" + command + " pay <player> <amount>";
            if (msgConfig != null) {
                msg = msgConfig.getString("shard-pay-usage", msg);
            }
            player.sendMessage(TextFormatter.colorize(msg.replace("%command%", command).replace("%currency%", currency)));
            return;
        }

        // Unlike the admin handlers, pay only finds online players. Bukkit.getPlayer may also
        // match an online player whose name starts with the typed text.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            String msg = "&cPlayer not found.";
            if (msgConfig != null) {
                msg = msgConfig.getString("invalid-player", msg);
            }
            player.sendMessage(TextFormatter.colorize(msg));
            return;
        }

        // Paying yourself is refused before the amount is parsed, so "/shard pay <own name> abc"
        // gets the self-pay reply rather than "Invalid number".
        if (target.equals(player)) {
            String msg = "&cYou cannot pay yourself.";
            if (msgConfig != null) {
                msg = msgConfig.getString("cant-send-to-yourself", msg);
                msg = msg.replace("%currency%", currency);
            }
            player.sendMessage(TextFormatter.colorize(msg));
            return;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            // Zero and negative amounts are refused, so pay can only move shards from the sender
            // to the target.
            if (amount <= 0) {
                String msg = "&cAmount must be positive.";
                player.sendMessage(TextFormatter.colorize(msg));
                return;
            }

            // The sender's funds are checked first, and the not-enough reply at the end is sent
            // without charging anything.
            if (DonutShop.getInstance().getEconomyManager().hasMoney(player, amount, true)) {
                // Charge first, credit second, and refund the sender if the deposit fails.
                if (!DonutShop.getInstance().getEconomyManager().withdrawPlayer(player, amount, true)) {
                    String msg = "&cThe payment could not be completed. You have not been charged.";
                    if (msgConfig != null) {
                        msg = msgConfig.getString("shard-pay-failed", msg);
                    }
                    player.sendMessage(TextFormatter.colorize(msg.replace("%currency%", currency)));
                    return;
                }
                if (!DonutShop.getInstance().getEconomyManager().depositPlayer(target, amount, true)) {
                    // The refund credits the same amount back to the sender, which undoes the
                    // withdrawal above; when it fails too, the sender is told so.
                    boolean refunded = DonutShop.getInstance().getEconomyManager().depositPlayer(player, amount, true);
                    String msg = refunded ? "&cThe payment could not be delivered. Your %currency% has been returned."
                            : "&cThe payment could not be delivered, and your %currency% could not be returned.";
                    if (msgConfig != null) {
                        msg = msgConfig.getString(refunded ? "shard-pay-refunded" : "shard-pay-refund-failed", msg);
                    }
                    player.sendMessage(TextFormatter.colorize(msg.replace("%currency%", currency)));
                    return;
                }

                // Both sides are told. The sender's message names the target by its actual player
                // name, not the text typed, unlike the give, take and set replies.
                String sendMsg = "&aYou paid %amount% %currency% to %target%.";
                if (msgConfig != null) {
                    sendMsg = msgConfig.getString("you-sent-shards", sendMsg);
                }
                player.sendMessage(TextFormatter.colorize(sendMsg
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%currency%", currency)
                        .replace("%target%", target.getName())));

                String recMsg = "&aYou received %amount% %currency% from %from%.";
                if (msgConfig != null) {
                    recMsg = msgConfig.getString("you-received-shards", recMsg);
                }
                target.sendMessage(TextFormatter.colorize(recMsg
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%currency%", currency)
                        .replace("%from%", player.getName())));
            } else {
                // The %currency% placeholder is replaced only in the configured text; the built-in
                // default has none.
                String msg = "&cYou do not have enough shards.";
                if (msgConfig != null) {
                    msg = msgConfig.getString("no-enough-shard", msg);
                    msg = msg.replace("%currency%", currency);
                }
                player.sendMessage(TextFormatter.colorize(msg));
            }
        } catch (NumberFormatException e) {
            String msg = "&cInvalid number.";
            if (msgConfig != null) {
                msg = msgConfig.getString("invalid-number", msg);
            }
            player.sendMessage(TextFormatter.colorize(msg));
        }
    }

    /**
     * Opens the shard shop, or reports an error when the shop config is missing. With
     * MultiCategory true the multi-category ShardShopGUI opens. Otherwise the single category file
     * named by Category (default main.yml) opens directly in ShardCategoryGUI.
     */
    private void openShardShop(Player player) {
        FileConfiguration config = DonutShop.getInstance().getConfigManager().getShardShopConfig();
        if (config == null) {
            player.sendMessage(TextFormatter.colorize("&cShard shop configuration not found."));
            return;
        }

        boolean multiCategory = config.getBoolean("MultiCategory", false);
        if (multiCategory) {
            new ShardShopGUI().open(player);
        } else {
            String defaultCategory = config.getString("Category", "main.yml");
            new ShardCategoryGUI(defaultCategory).open(player);
        }
    }
}
