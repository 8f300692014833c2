package net.syvotro.donutShop.listeners;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.utils.TextFormatter;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Pays the Kill-Reward.amount from Shards/config.yml to a player who kills another player. A
 * non-positive amount turns the reward off; nothing is paid while the license blocks the plugin.
 */
public class ShardKillListener implements Listener {

    private static final String DEFAULT_MESSAGE = "&aYou received &d%amount% %currency% &afor killing &f%victim%&a.";

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        if (killer == null || killer.getUniqueId().equals(victim.getUniqueId())) return;

        DonutShop plugin = DonutShop.getInstance();
        if (plugin.getLicenseManager().isBlocked()) return;

        FileConfiguration config = plugin.getConfigManager().getShardConfig();
        if (config == null) return;
        int amount = config.getInt("Kill-Reward.amount", 0);
        if (amount <= 0) return;
        if (!plugin.getEconomyManager().depositPlayer(killer, amount, true)) return;

        String msg = DEFAULT_MESSAGE;
        FileConfiguration msgConfig = plugin.getConfigManager().getShardRootConfig("messages.yml");
        if (msgConfig != null) {
            msg = msgConfig.getString("kill-reward", msg);
        }
        killer.sendMessage(TextFormatter.colorize(msg
                .replace("%amount%", String.valueOf(amount))
                .replace("%currency%", config.getString("Currency", "Shard"))
                .replace("%victim%", victim.getName())));
    }
}
