// Stand-in for the Bukkit API: an entity that can be damaged and killed.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    /** The player who dealt the killing blow, or null. */
    Player getKiller();
}
