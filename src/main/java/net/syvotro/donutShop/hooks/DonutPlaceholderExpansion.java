package net.syvotro.donutShop.hooks;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.syvotro.donutShop.DonutShop;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion: %donutshop_shards% gives the player's shard balance.
 */
public class DonutPlaceholderExpansion extends PlaceholderExpansion {

    private final DonutShop plugin;

    public DonutPlaceholderExpansion(DonutShop plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "donutshop";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** Kept across PlaceholderAPI reloads. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return null;
        if (params.equals("shards")) {
            return String.valueOf(plugin.getEconomyManager().getBalance(player, true));
        }
        return null;
    }
}
