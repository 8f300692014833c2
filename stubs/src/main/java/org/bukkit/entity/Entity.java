// Stand-in for the Bukkit API: something that stands in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);
}
