// Stand-in for Paper's org.bukkit.World: a world known by its name.
package org.bukkit;

public record World(String name) {
}
