// Stand-in for the Bukkit API: the sounds that the plug-in and its shipped sounds.yml name.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ENDERMAN_TELEPORT,
    BLOCK_NOTE_BLOCK_PLING,
    UI_BUTTON_CLICK
}
