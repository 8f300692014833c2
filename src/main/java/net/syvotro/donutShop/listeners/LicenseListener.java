package net.syvotro.donutShop.listeners;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.utils.LicenseManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells an admin who joins while the plugin is locked how to activate it.
 */
public class LicenseListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        LicenseManager license = DonutShop.getInstance().getLicenseManager();
        if ((player.isOp() || player.hasPermission("donutshop.admin")) && license.isBlocked()) {
            license.sendErrorMessage(player);
        }
    }
}
