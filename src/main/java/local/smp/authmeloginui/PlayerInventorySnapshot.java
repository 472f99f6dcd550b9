/*
 * Records a player's main contents, armour and off-hand item so that restore can put back the
 * inventory as it stood at capture, for example after it was hidden until login.
 */
package local.smp.authmeloginui;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

record PlayerInventorySnapshot(ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
    static PlayerInventorySnapshot capture(Player player) {
        PlayerInventory inv = player.getInventory();
        return new PlayerInventorySnapshot(inv.getContents(), inv.getArmorContents(), inv.getItemInOffHand());
    }

    /**
     * All three parts are overwritten, so anything picked up since capture is replaced.
     */
    void restore(Player player) {
        PlayerInventory inv = player.getInventory();
        inv.setContents(contents);
        inv.setArmorContents(armor);
        inv.setItemInOffHand(offHand);
    }
}
