/*
 * Drives the plugin end to end on the in-memory server that Main runs. Each test restarts the
 * server, edits the live config and runs console lines such as join, register, login, wait and
 * quit, then checks what each Player recorded. Components are turned back into &-coded text so
 * they compare directly with config strings.
 */
package local.smp.authmeloginui;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmartAuthMeLoginUITest {
    private static final String WRONG = "&cWrong password!";
    private FileConfiguration cfg;

    @BeforeEach
    void startServer() throws Exception {
        // cfg is the new plugin's cached config, so later set calls change what it reads without
        // touching the file.
        cfg = Main.start().getConfig();
    }

    @Test
    void joinShowsRegisterOrLoginScreen() throws Exception {
        cfg.set("ui.bossbar.loginText", "&eLog in within %time%s");
        cfg.set("ui.title.register.subtitle", "&6/register");
        Player alex = join("join Alex");
        // Alex is not registered yet, so the bossbar shows the register text with the default 60
        // seconds, not the loginText set above.
        assertEquals("&eRemain time to authorization is 60s", text(bossBar(alex).name()));
        assertEquals("&6/register", text(alex.title.subtitle()));
        assertFalse(alex.effects.isEmpty());
        // Registering logs Alex in; quitting and rejoining then shows the login screen with the
        // edited text.
        Main.run("register Alex pw");
        Main.run("quit Alex");
        Player again = join("join Alex");
        assertEquals("&eLog in within 60s", text(bossBar(again).name()));
        assertEquals("&6/login <password>", text(again.title.subtitle()));
    }

    @Test
    void countdownShrinksAndKicksAtZero() throws Exception {
        cfg.set("countdown.seconds", 4);
        Player steve = join("join Steve");
        // wait 1 moves 20 ticks, so with 4 seconds, 3 remain and progress is 3/4 = 0.75.
        Main.run("wait 1");
        assertEquals("&eRemain time to authorization is 3s", text(bossBar(steve).name()));
        assertEquals(0.75f, bossBar(steve).progress());
        Main.run("wait 3");
        assertEquals("&cAuthentication timeout!", text(steve.kickMessage));
        assertFalse(steve.isOnline());
    }

    @Test
    void loginEndsScreenAndWelcomes() throws Exception {
        cfg.set("location.enabled", true);
        cfg.set("location.world", "world");
        cfg.set("location.x", 100.0);
        cfg.set("optional.hideInventoryUntilLogin", true);
        cfg.set("welcome.title", "&aHello %player%");
        Location spawn = new Location(Bukkit.getWorld("world"), 0, 64, 0, 0, 0);
        // A name-based UUID is version 3, so Steve is not premium and gets the full screen.
        UUID offline = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        Player steve = new Player("Steve", offline, new InetSocketAddress(25565), spawn);
        steve.getInventory().setItemInOffHand(new ItemStack("SHIELD"));
        Bukkit.join(steve);
        // Joining moved him to the configured x and hid his off-hand; registering must undo both.
        assertEquals(100.0, steve.getLocation().x());
        assertNull(steve.getInventory().getItemInOffHand());
        Main.run("register Steve pw");
        assertTrue(steve.bossBars.isEmpty());
        assertTrue(steve.effects.isEmpty());
        assertEquals(new ItemStack("SHIELD"), steve.getInventory().getItemInOffHand());
        assertEquals(spawn, steve.getLocation());
        assertEquals("&aHello Steve", text(steve.title.title()));
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, steve.sound);
    }

    @Test
    void premiumPlayerBypassesScreenOnlyWhenSetTo() throws Exception {
        cfg.set("welcome.premium.title", "&6Premium");
        // With the shipped config a premium join gets no screen title, and the premium welcome
        // follows registration.
        Player notch = join("join Notch 127.0.0.1 premium");
        assertNull(notch.title);
        Main.run("register Notch pw");
        assertEquals("&6Premium", text(notch.title.title()));
        cfg.set("premium.bypassAuthme", false);
        assertFalse(join("join Jeb 127.0.0.1 premium").bossBars.isEmpty());
    }

    @Test
    void wrongPasswordsKickThenBanTheIpUnlessLoggedInBetween() throws Exception {
        logInAndQuit("register");
        wrongLogin();
        wrongLogin();
        logInAndQuit("login");
        assertEquals(WRONG, text(wrongLogin().kickMessage));
        wrongLogin();
        assertEquals("&cToo many wrong passwords. IP temp-banned for 3 minute(s).", text(wrongLogin().kickMessage));
        assertNull(join("join Steve 127.0.0.2"));
    }

    @Test
    void securitySettingsTurnOffKickAndBan() throws Exception {
        logInAndQuit("register");
        cfg.set("security.enabled", false);
        for (int i = 0; i < 3; i++) {
            assertNull(wrongLogin().kickMessage);
        }
        Main.run("quit Steve");
        cfg.set("security.enabled", true);
        assertEquals(WRONG, text(wrongLogin().kickMessage));
        // With the temp ban off, the third wrong password since enabling still gives only the
        // plain kick.
        cfg.set("security.tempIpBan.enabled", false);
        wrongLogin();
        assertEquals(WRONG, text(wrongLogin().kickMessage));
    }

    @Test
    void stopEndsEveryScreen() throws Exception {
        Player alex = join("join Alex");
        Player steve = join("join Steve");
        Main.run("stop");
        // Stopping must remove the screens of all sessions, checked here through Alex's bossbar
        // and Steve's effects.
        assertTrue(alex.bossBars.isEmpty() && steve.effects.isEmpty());
    }

    private static void logInAndQuit(String command) throws Exception {
        join("join Steve 127.0.0.2");
        Main.run(command + " Steve right");
        Main.run("quit Steve");
    }

    private static Player wrongLogin() throws Exception {
        // Returns this join's player object, so a kick during the login can still be read.
        Player steve = join("join Steve 127.0.0.2");
        Main.run("login Steve wrong");
        return steve;
    }

    private static Player join(String line) throws Exception {
        Main.run(line);
        // Gives null when no player of that name is online after the line, such as after a refused
        // join.
        return Bukkit.getPlayerExact(line.split(" ")[1]);
    }

    private static BossBar bossBar(Player player) {
        return player.bossBars.iterator().next();
    }

    private static String text(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }
}
