/*
 * Counts a player as premium only when their UUID is version 4 (random-based).
 */
package local.smp.authmeloginui;

import org.bukkit.entity.Player;

final class PremiumDetector {
    boolean isPremium(Player player) {
        return player.getUniqueId().version() == 4;
    }
}
