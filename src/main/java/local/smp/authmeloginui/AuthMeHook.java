/*
 * Passes AuthMe's authentication check the player itself, but looks registration up by the
 * player's name.
 */
package local.smp.authmeloginui;

import fr.xephi.authme.api.v3.AuthMeApi;
import org.bukkit.entity.Player;

final class AuthMeHook {
    boolean isAuthenticated(Player player) {
        return AuthMeApi.getInstance().isAuthenticated(player);
    }

    boolean isRegistered(Player player) {
        return AuthMeApi.getInstance().isRegistered(player.getName());
    }
}
