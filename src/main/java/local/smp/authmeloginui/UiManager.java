/*
 * Shows a login screen to players who are not yet authenticated and removes it once they are.
 * beginIfNeeded creates at most one UiSession per player UUID, and creating one shows a boss bar
 * and title, applies blindness, and can teleport the player and stash their inventory. A repeating
 * task started by start() counts each session down once per second and refreshes the boss bar and
 * title. That task ends a session when the player leaves, authenticates or runs out of time, and
 * kicks on timeout if configured. endSession reverses the effects, and showWelcome plays a
 * rate-limited welcome title and sound, with every setting read from the plugin config on each
 * use.
 */
package local.smp.authmeloginui;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

final class UiManager {
    private final Plugin plugin;
    private final AuthMeHook authMe;
    private final PremiumDetector premiumDetector;

    /**
     * Keyed by player UUID, with one entry per player currently on the login screen; an entry's
     * presence is what hasSession reports.
     */
    private final Map<UUID, UiSession> sessions = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last welcome title shown to each player, used by showWelcome to
     * drop repeats within 2.5 seconds.
     */
    private final Map<UUID, Long> lastWelcomeAtMs = new ConcurrentHashMap<>();
    /**
     * Non-null only while the countdown task is scheduled, so start never schedules it twice and
     * stop knows whether to cancel.
     */
    private BukkitTask tickTask;

    UiManager(Plugin plugin, AuthMeHook authMe, PremiumDetector premiumDetector) {
        this.plugin = plugin;
        this.authMe = authMe;
        this.premiumDetector = premiumDetector;
    }

    void start() {
        if (tickTask != null) {
            return;
        }
        // Runs tick on the main thread after a 20-tick delay and then every 20 ticks, which at the
        // normal 20 ticks per second is one countdown step per second.
        tickTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    void stop() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        // Ends every session so online players get their boss bar, blindness, inventory and
        // location reset; endSession removes entries during this loop, which the concurrent map's
        // key set tolerates.
        for (UUID uuid : sessions.keySet()) {
            endSession(uuid);
        }
        sessions.clear();
    }

    void beginIfNeeded(Player player) {
        // Premium players skip the login screen only when the bypass option is on (default true);
        // otherwise they go through the same checks as everyone else.
        if (premiumDetector.isPremium(player)) {
            if (plugin.getConfig().getBoolean("premium.bypassAuthme", true)) {
                return;
            }
        }

        if (authMe.isAuthenticated(player)) {
            return;
        }

        // computeIfAbsent calls createSession only when no session exists yet, so repeated calls
        // for the same player never stack boss bars, blindness or teleports.
        sessions.computeIfAbsent(player.getUniqueId(), uuid -> createSession(player));
    }

    void endSession(Player player) {
        endSession(player.getUniqueId());
    }

    private void endSession(UUID uuid) {
        // The session is removed before any cleanup, so a second call for the same UUID returns
        // here and does nothing.
        UiSession session = sessions.remove(uuid);
        if (session == null) {
            return;
        }

        Player player = Bukkit.getPlayer(uuid);
        // For an offline player the session is simply discarded, without hiding the boss bar,
        // restoring inventory or teleporting back.
        if (player == null || !player.isOnline()) {
            return;
        }

        player.hideBossBar(session.bossBar);
        // An empty title with a 50 ms stay replaces whatever login title is still on screen.
        player.showTitle(Title.title(
            Component.empty(),
            Component.empty(),
            Title.Times.times(Duration.ZERO, Duration.ofMillis(50L), Duration.ZERO)
        ));

        if (plugin.getConfig().getBoolean("darkness.enabled", true)) {
            player.removePotionEffect(PotionEffectType.BLINDNESS);
        }

        // A snapshot exists only if hideInventoryUntilLogin was on when the session was created.
        if (session.inventorySnapshot != null) {
            session.inventorySnapshot.restore(player);
        }

        boolean locationEnabled = plugin.getConfig().getBoolean("location.enabled", false);
        boolean returnAfterAuth = plugin.getConfig().getBoolean("location.returnAfterAuth", true);
        // Returns the player to where they stood before the login teleport, but only if location
        // handling is enabled at this moment and the saved world still exists.
        if (locationEnabled && returnAfterAuth && session.preAuthLocation != null && session.preAuthLocation.getWorld() != null) {
            player.teleport(session.preAuthLocation);
        }
    }

    boolean hasSession(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    /**
     * Prefers the registered flag captured at session creation and asks the authMe hook only when
     * the player has no session.
     */
    boolean isSessionRegistered(Player player) {
        UiSession s = sessions.get(player.getUniqueId());
        if (s != null) {
            return s.registered;
        }
        return authMe.isRegistered(player);
    }

    void showWelcome(Player player, boolean premiumAccount) {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("welcome.enabled", true)) {
            return;
        }

        if (player == null || !player.isOnline()) {
            return;
        }

        final UUID id = player.getUniqueId();
        final long now = System.currentTimeMillis();
        final long prev = lastWelcomeAtMs.getOrDefault(id, 0L);
        // A call at 3000 ms after one at 1000 ms is skipped because 2000 < 2500; the first call
        // for a player always passes because prev defaults to 0.
        if (now - prev < 2500L) {
            return;
        }
        lastWelcomeAtMs.put(id, now);

        // Keys for the account type win, and a missing or blank value falls back to the generic
        // welcome.title or welcome.subtitle.
        String prefix = premiumAccount ? "welcome.premium." : "welcome.cracked.";
        String title = cfg.getString(prefix + "title");
        String sub = cfg.getString(prefix + "subtitle");
        if (title == null || title.isBlank()) {
            title = cfg.getString("welcome.title", "&aWelcome!");
        }
        if (sub == null || sub.isBlank()) {
            sub = cfg.getString("welcome.subtitle", "&7You are authenticated.");
        }

        title = replacePlayer(title, player);
        sub = replacePlayer(sub, player);

        // Negative tick counts are clamped to zero and each tick becomes 50 ms, so the defaults
        // 10, 40 and 10 give 500 ms, 2000 ms and 500 ms.
        int fadeIn = Math.max(0, cfg.getInt("welcome.fadeInTicks", 10));
        int stay = Math.max(0, cfg.getInt("welcome.stayTicks", 40));
        int fadeOut = Math.max(0, cfg.getInt("welcome.fadeOutTicks", 10));

        Title.Times times = Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L)
        );

        player.showTitle(Title.title(TextUtil.colorize(title), TextUtil.colorize(sub), times));
        playWelcomeSound(player, cfg);
    }

    private UiSession createSession(Player player) {
        FileConfiguration cfg = plugin.getConfig();
        // Clamped to at least one second, which keeps totalSeconds positive for the progress ratio
        // that tick divides by it.
        int totalSeconds = Math.max(1, cfg.getInt("countdown.seconds", 60));
        // Registration status is read once here and decides between login and register texts for
        // the whole life of the session.
        boolean registered = authMe.isRegistered(player);

        boolean bossEnabled = cfg.getBoolean("ui.bossbar.enabled", true);
        String colorStr = cfg.getString("ui.bossbar.color", "YELLOW");
        String styleStr = cfg.getString("ui.bossbar.style", "SOLID");

        BossBar.Color color = parseBossBarColor(colorStr);
        BossBar.Overlay overlay = parseBossBarOverlay(styleStr);

        String textKey = registered ? "ui.bossbar.loginText" : "ui.bossbar.registerText";
        String raw = cfg.getString(textKey, "&eRemain time to authorization is %time%s");
        Component name = TextUtil.colorize(TextUtil.replaceTime(raw, totalSeconds));

        BossBar bossBar = BossBar.bossBar(name, 1.0f, color, overlay);
        // The location is cloned before any teleport below, so preAuthLocation holds the position
        // that endSession can send the player back to.
        UiSession session = new UiSession(bossBar, totalSeconds, registered, player.getLocation().clone());

        // The bar is built even when it is not shown, so the session always has one for tick to
        // update and endSession to hide.
        if (bossEnabled) {
            player.showBossBar(bossBar);
        }

        if (cfg.getBoolean("darkness.enabled", true)) {
            int amp = Math.max(0, cfg.getInt("darkness.amplifier", 0));
            // Blindness with an effectively unlimited duration and with the ambient, particle and
            // icon flags off; it stays until endSession removes it.
            PotionEffect blindness = new PotionEffect(
                    PotionEffectType.BLINDNESS,
                    Integer.MAX_VALUE,
                    amp,
                    false,
                    false,
                    false
            );
            player.addPotionEffect(blindness);
        }

        if (cfg.getBoolean("location.enabled", false)) {
            Location target = readConfiguredLoginLocation(cfg);
            if (target != null) {
                player.teleport(target);
            }
        }

        if (cfg.getBoolean("optional.hideInventoryUntilLogin", false)) {
            // The snapshot is taken before clearing so endSession can put the items back; armor
            // and off-hand are cleared separately from the main contents.
            session.inventorySnapshot = PlayerInventorySnapshot.capture(player);
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            player.getInventory().setItemInOffHand(null);
        }

        // Shows the first title immediately instead of waiting for the first tick a second later.
        sendTitle(player, session.remainingSeconds, registered);
        return session;
    }

    private static BossBar.Color parseBossBarColor(String raw) {
        if (raw == null) {
            return BossBar.Color.YELLOW;
        }
        try {
            // Config values are matched against enum constant names after upper-casing, and an
            // unknown name falls back to YELLOW instead of throwing.
            return BossBar.Color.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return BossBar.Color.YELLOW;
        }
    }

    private static BossBar.Overlay parseBossBarOverlay(String raw) {
        if (raw == null) {
            return BossBar.Overlay.PROGRESS;
        }
        // Accepts both SEGMENTED_n and NOTCHED_n spellings, treats SOLID as the continuous
        // PROGRESS overlay, and maps anything else to PROGRESS.
        return switch (raw.toUpperCase()) {
            case "SOLID", "PROGRESS" -> BossBar.Overlay.PROGRESS;
            case "SEGMENTED_6", "NOTCHED_6" -> BossBar.Overlay.NOTCHED_6;
            case "SEGMENTED_10", "NOTCHED_10" -> BossBar.Overlay.NOTCHED_10;
            case "SEGMENTED_12", "NOTCHED_12" -> BossBar.Overlay.NOTCHED_12;
            case "SEGMENTED_20", "NOTCHED_20" -> BossBar.Overlay.NOTCHED_20;
            default -> BossBar.Overlay.PROGRESS;
        };
    }

    private void tick() {
        if (sessions.isEmpty()) {
            return;
        }

        FileConfiguration cfg = plugin.getConfig();
        boolean kickOnTimeout = cfg.getBoolean("countdown.kickOnTimeout", true);
        String kickMsg = cfg.getString("countdown.kickMessage", "&cAuthentication timeout!");

        boolean titleEnabled = cfg.getBoolean("ui.title.enabled", true);
        boolean smoothRefresh = cfg.getBoolean("optional.smoothTitleRefresh", true);
        // With smooth refresh the title is resent every second; otherwise only when the remaining
        // seconds are a multiple of 10, for example at 50, 40 and 30.
        int titleResendEverySeconds = smoothRefresh ? 1 : 10;

        for (UUID uuid : sessions.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            // Checks run in order: players who left are cleaned up, authenticated players are
            // released, and only the rest count down.
            if (player == null || !player.isOnline()) {
                endSession(uuid);
                continue;
            }

            if (authMe.isAuthenticated(player)) {
                endSession(player);
                continue;
            }

            UiSession session = sessions.get(uuid);
            // Guards against the entry having been removed between iterating the key set and this
            // lookup.
            if (session == null) {
                continue;
            }

            // The decrement comes before the check, so a 60-second session times out on the 60th
            // tick.
            session.remainingSeconds--;
            if (session.remainingSeconds <= 0) {
                // The session is ended before the kick so inventory and location are restored
                // while the player is still online.
                endSession(player);
                if (kickOnTimeout) {
                    player.kick(TextUtil.colorize(kickMsg));
                }
                continue;
            }

            // Fraction of time left, clamped to 0..1; with 60 total and 45 remaining the bar shows
            // 0.75.
            float progress = Math.max(0.0f, Math.min(1.0f, (float) session.remainingSeconds / session.totalSeconds));
            String textKey = session.registered ? "ui.bossbar.loginText" : "ui.bossbar.registerText";
            String raw = cfg.getString(textKey, "&eRemain time to authorization is %time%s");
            Component name = TextUtil.colorize(TextUtil.replaceTime(raw, session.remainingSeconds));
            session.updateBossBarText(name, progress);

            if (titleEnabled && (session.remainingSeconds % titleResendEverySeconds == 0)) {
                sendTitle(player, session.remainingSeconds, session.registered);
            }
        }
    }

    private void sendTitle(Player player, int remainingSeconds, boolean registered) {
        FileConfiguration cfg = plugin.getConfig();
        // Checked here as well because createSession calls this method without looking at
        // ui.title.enabled itself.
        if (!cfg.getBoolean("ui.title.enabled", true)) {
            return;
        }

        String titleKey = registered ? "ui.title.login.text" : "ui.title.register.text";
        String subKey = registered ? "ui.title.login.subtitle" : "ui.title.register.subtitle";

        String rawTitle = cfg.getString(titleKey, "&eYou need to use");
        String rawSub = cfg.getString(subKey, "&6/login <password>");

        int fadeIn = Math.max(0, cfg.getInt("ui.title.fadeInTicks", 10));
        int stay = Math.max(0, cfg.getInt("ui.title.stayTicks", 40));
        int fadeOut = Math.max(0, cfg.getInt("ui.title.fadeOutTicks", 10));

        Title.Times times = Title.Times.times(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L)
        );

        // replaceTime receives the remaining seconds for both lines, so either line can show the
        // countdown.
        Component title = TextUtil.colorize(TextUtil.replaceTime(rawTitle, remainingSeconds));
        Component sub = TextUtil.colorize(TextUtil.replaceTime(rawSub, remainingSeconds));
        player.showTitle(Title.title(title, sub, times));
    }

    private static String replacePlayer(String text, Player player) {
        // A null template becomes an empty string, and every %player% is replaced with the
        // player's name.
        if (text == null) {
            return "";
        }
        return text.replace("%player%", player.getName());
    }

    private static Location readConfiguredLoginLocation(FileConfiguration cfg) {
        String worldName = cfg.getString("location.world", "");
        // A blank world name or a world that is not loaded yields null, and createSession then
        // skips the teleport; missing coordinates default to 0, 64, 0 with yaw and pitch 0.
        if (worldName == null || worldName.isBlank()) {
            return null;
        }
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }

        double x = cfg.getDouble("location.x", 0.0);
        double y = cfg.getDouble("location.y", 64.0);
        double z = cfg.getDouble("location.z", 0.0);
        float yaw = (float) cfg.getDouble("location.yaw", 0.0);
        float pitch = (float) cfg.getDouble("location.pitch", 0.0);
        return new Location(world, x, y, z, yaw, pitch);
    }

    private static void playWelcomeSound(Player player, FileConfiguration cfg) {
        if (!cfg.getBoolean("welcome.sound.enabled", true)) {
            return;
        }

        String soundRaw = cfg.getString("welcome.sound.name", "ENTITY_PLAYER_LEVELUP");
        float volume = (float) cfg.getDouble("welcome.sound.volume", 1.0);
        float pitch = (float) cfg.getDouble("welcome.sound.pitch", 1.0);

        try {
            // An unknown sound name is caught and ignored, so a bad config value only silences the
            // sound.
            Sound sound = Sound.valueOf(soundRaw.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
