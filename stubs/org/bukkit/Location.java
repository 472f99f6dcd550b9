// Stand-in for Paper's org.bukkit.Location.
package org.bukkit;

/**
 * Immutable, unlike Bukkit's Location.
 */
public record Location(World world, double x, double y, double z, float yaw, float pitch) {
    public World getWorld() { return world; }

    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
}
