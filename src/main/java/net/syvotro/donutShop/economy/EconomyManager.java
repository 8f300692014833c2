package net.syvotro.donutShop.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.shard.ShardManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * One face for both currencies: shards = true goes to the ShardManager, false to the Vault
 * economy. Shard amounts are whole numbers, so doubles are cast to int. Writes return true only
 * when the change was made; negative amounts are refused.
 */
public class EconomyManager {

    private final DonutShop plugin;
    private boolean warnedNoEconomy;

    public EconomyManager(DonutShop plugin) {
        this.plugin = plugin;
    }

    /** Looked up at call time: onEnable builds this manager before the ShardManager. */
    private ShardManager shards() {
        return plugin.getShardManager();
    }

    /** The registered Vault economy, or null (warned once) when there is none. */
    private Economy economy() {
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        Economy economy = registration != null ? registration.getProvider() : null;
        if (economy == null && !warnedNoEconomy) {
            warnedNoEconomy = true;
            plugin.getLogger().warning("No Vault economy is registered; money purchases and payouts will fail.");
        }
        return economy;
    }

    public int getBalance(OfflinePlayer player, boolean shards) {
        if (shards) return shards().getBalance(player.getUniqueId());
        Economy economy = economy();
        return economy != null ? (int) economy.getBalance(player) : 0;
    }

    public boolean hasMoney(OfflinePlayer player, double amount, boolean shards) {
        if (shards) return shards().getBalance(player.getUniqueId()) >= (int) amount;
        Economy economy = economy();
        return economy != null && economy.has(player, amount);
    }

    public boolean depositPlayer(OfflinePlayer player, double amount, boolean shards) {
        if (amount < 0) return false;
        if (shards) return shards().addBalance(player.getUniqueId(), (int) amount);
        Economy economy = economy();
        return economy != null && succeeded(economy.depositPlayer(player, amount), "deposit", player);
    }

    /** Fails when the balance is short. */
    public boolean withdrawPlayer(OfflinePlayer player, double amount, boolean shards) {
        if (amount < 0) return false;
        if (shards) return shards().removeBalance(player.getUniqueId(), (int) amount);
        Economy economy = economy();
        return economy != null && economy.has(player, amount)
                && succeeded(economy.withdrawPlayer(player, amount), "withdrawal", player);
    }

    /** For money, the difference to the current balance is withdrawn or deposited. */
    public boolean setBalance(OfflinePlayer player, int amount, boolean shards) {
        if (amount < 0) return false;
        if (shards) return shards().setBalance(player.getUniqueId(), amount);
        Economy economy = economy();
        if (economy == null) return false;
        double difference = amount - economy.getBalance(player);
        if (difference > 0) return depositPlayer(player, difference, false);
        if (difference < 0) return withdrawPlayer(player, -difference, false);
        return true;
    }

    private boolean succeeded(EconomyResponse response, String action, OfflinePlayer player) {
        if (response != null && response.transactionSuccess()) return true;
        plugin.getLogger().warning("Economy " + action + " for " + player.getName() + " failed: "
                + (response != null ? response.errorMessage : "no response"));
        return false;
    }
}
