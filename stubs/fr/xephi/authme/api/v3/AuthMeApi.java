// Stand-in for AuthMe's API v3: accounts and logins in memory, and its register and login commands.
package fr.xephi.authme.api.v3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import fr.xephi.authme.events.FailedLoginEvent;
import fr.xephi.authme.events.LoginEvent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class AuthMeApi {
    private static AuthMeApi instance = new AuthMeApi();
    private final Map<String, String> passwords = new HashMap<>();
    private final Set<Player> loggedIn = new HashSet<>();

    public static AuthMeApi getInstance() { return instance; }
    /**
     * Not in AuthMe's API: Main.start calls it so each start begins with no accounts or logins.
     */
    public static void reset() { instance = new AuthMeApi(); }
    public boolean isAuthenticated(Player player) { return loggedIn.contains(player); }
    public boolean isRegistered(String name) { return passwords.containsKey(name.toLowerCase()); }

    public void register(Player player, String password) {
        passwords.put(player.getName().toLowerCase(), password);
        logIn(player);
    }

    public void login(Player player, String password) {
        String known = passwords.get(player.getName().toLowerCase());
        if (known == null) {
            say(player, "not registered");
        } else if (known.equals(password)) {
            logIn(player);
        } else {
            say(player, "wrong password");
            // Fired synchronously inside login here.
            Bukkit.getPluginManager().callEvent(new FailedLoginEvent(player));
        }
    }

    public void logout(Player player) { loggedIn.remove(player); }

    private void logIn(Player player) {
        loggedIn.add(player);
        say(player, "logged in");
        Bukkit.getPluginManager().callEvent(new LoginEvent(player));
    }

    private static void say(Player player, String what) { System.out.println(player.getName() + " authme: " + what); }
}
