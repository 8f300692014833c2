package net.syvotro.donutShop.utils;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays sounds named in config files.
 */
public class Sounds {

    /**
     * A null name, or one that is not a Sound in any letter case, plays nothing.
     */
    public static void play(Player player, String soundName, float volume, float pitch) {
        if (soundName == null) return;
        Sound sound;
        try {
            sound = Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
