// Stand-in for the Bukkit API: an online player (standin.StandInPlayer implements it).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void chat(String message);

    boolean performCommand(String commandLine);

    Spigot spigot();

    /** Chat components for the player, e.g. the action bar. */
    abstract class Spigot {
        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
