// Stand-in for Paper's ItemStack: an item known by its type's name.
package org.bukkit.inventory;

/**
 * Unlike Bukkit's, this is equal by type alone.
 */
public record ItemStack(String type) {
}
