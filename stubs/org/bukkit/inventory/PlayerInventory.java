// Stand-in for Paper's PlayerInventory: contents, armour and off-hand, where null empties.
package org.bukkit.inventory;

import java.util.Arrays;

public final class PlayerInventory {
    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;

    public ItemStack[] getContents() { return contents.clone(); }
    public void setContents(ItemStack[] items) { contents = copy(items, 36); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setArmorContents(ItemStack[] items) { armor = copy(items, 4); }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    /**
     * Empties only the 36 main slots; Bukkit's clear also empties armour and off-hand.
     */
    public void clear() { contents = new ItemStack[36]; }

    private static ItemStack[] copy(ItemStack[] items, int size) {
        return items == null ? new ItemStack[size] : Arrays.copyOf(items, size);
    }
}
