/*
 * Counts wrong password attempts per IP address and punishes repeats. Each call to onWrongPassword
 * bumps a counter in a concurrent map, which starts over when the previous attempt is older than
 * the reset window. Once the count reaches the configured limit, the IP goes on the server's IP
 * ban list for a set number of minutes and the player is kicked. Below the limit the player is
 * only kicked if kickOnWrongPassword is on, and reset clears the counter for a player's IP.
 */
package local.smp.authmeloginui;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class WrongPasswordGuard {
    private final Plugin plugin;

    private final Map<String, AttemptState> attemptsByIp = new ConcurrentHashMap<>();

    WrongPasswordGuard(Plugin plugin) {
        this.plugin = plugin;
    }

    void onWrongPassword(Player player) {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("security.enabled", true)) {
            return;
        }

        String ip = getIp(player);
        // Without a resolvable IP nothing can be counted, so the player is kicked at once even
        // when kickOnWrongPassword is off.
        if (ip == null || ip.isBlank()) {
            player.kick(TextUtil.colorize(cfg.getString("security.messages.kickOnWrongPassword", "&cWrong password!")));
            return;
        }

        long now = System.currentTimeMillis();
        int resetMinutes = Math.max(1, cfg.getInt("security.tempIpBan.resetMinutes", 3));
        long resetWindowMs = resetMinutes * 60_000L;

        // Start a fresh count once the reset window since the last attempt has passed
        AttemptState state = attemptsByIp.compute(ip, (k, s) -> {
            // With a 3-minute window, wrong passwords at 0:00, 2:00 and 4:00 reach a count of 3,
            // while any gap over 3 minutes restarts the count at 1.
            if (s == null || (now - s.lastAttemptAtMs) > resetWindowMs) {
                s = new AttemptState();
            }
            s.count += 1;
            s.lastAttemptAtMs = now;
            return s;
        });

        boolean tempBanEnabled = cfg.getBoolean("security.tempIpBan.enabled", true);
        // At least two attempts are needed before a ban; with the default of 3, the third wrong
        // password inside the window triggers it.
        int tempBanAttempts = Math.max(2, cfg.getInt("security.tempIpBan.attempts", 3));
        int tempBanMinutes = Math.max(1, cfg.getInt("security.tempIpBan.durationMinutes", 3));

        if (tempBanEnabled && state.count >= tempBanAttempts) {
            String msg = cfg.getString(
                    "security.messages.ipBanned",
                    "&cToo many wrong passwords. IP temp-banned for %minutes% minute(s)."
            ).replace("%minutes%", Integer.toString(tempBanMinutes));

            Date expires = new Date(now + (tempBanMinutes * 60_000L));
            Bukkit.getBanList(BanList.Type.IP).addBan(ip, msg, expires, "SmartAuthMeLoginUI");

            // The counter is dropped after banning, so once the ban expires the IP starts again
            // from zero.
            attemptsByIp.remove(ip);
            player.kick(TextUtil.colorize(msg));
            return;
        }

        if (cfg.getBoolean("security.kickOnWrongPassword", true)) {
            String msg = cfg.getString("security.messages.kickOnWrongPassword", "&cWrong password!");
            player.kick(TextUtil.colorize(msg));
        }
    }

    void reset(Player player) {
        String ip = getIp(player);
        if (ip == null || ip.isBlank()) {
            return;
        }
        attemptsByIp.remove(ip);
    }

    private static String getIp(Player player) {
        InetSocketAddress addr = player.getAddress();
        if (addr == null || addr.getAddress() == null) {
            return null;
        }
        return addr.getAddress().getHostAddress();
    }

    /**
     * Mutated only inside the map's compute call for its IP, which keeps count and timestamp
     * updates atomic per address.
     */
    private static final class AttemptState {
        int count;
        long lastAttemptAtMs;
    }
}
