/*
 * Plugin entry point that ties Bukkit and AuthMe events to the login screen and the wrong-password
 * guard. onEnable builds one premium detector, which the UI manager and the welcome step share,
 * registers itself for events, and then starts the UI manager, which onDisable stops. A join may
 * open a screen and a quit ends it. A successful login ends the screen, resets the guard for that
 * player and shows a welcome picked by premium status.
 */
package local.smp.authmeloginui;

import fr.xephi.authme.events.FailedLoginEvent;
import fr.xephi.authme.events.LoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SmartAuthMeLoginUI extends JavaPlugin implements Listener {
    private PremiumDetector premiumDetector;
    private UiManager uiManager;
    private WrongPasswordGuard guard;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so edited settings are kept.
        saveDefaultConfig();
        premiumDetector = new PremiumDetector();
        uiManager = new UiManager(this, new AuthMeHook(), premiumDetector);
        guard = new WrongPasswordGuard(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        uiManager.start();
    }

    @Override
    public void onDisable() {
        uiManager.stop();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        uiManager.beginIfNeeded(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        uiManager.endSession(event.getPlayer());
    }

    @EventHandler
    public void onLogin(LoginEvent event) {
        Player player = event.getPlayer();
        uiManager.endSession(player);
        guard.reset(player);
        uiManager.showWelcome(player, premiumDetector.isPremium(player));
    }

    @EventHandler
    public void onFailedLogin(FailedLoginEvent event) {
        // AuthMe fires this off the main thread; a player is kicked only on it
        Bukkit.getScheduler().runTask(this, () -> guard.onWrongPassword(event.getPlayer()));
    }
}
