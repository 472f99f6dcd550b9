// Stand-in for Paper's server console: enables the plugin in plugin.yml, then runs one command a line.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;

import fr.xephi.authme.api.v3.AuthMeApi;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Main {
    private static JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            run(line);
        }
        run("stop");
    }

    /**
     * Not in CraftBukkit: resets the stub server and AuthMe, then builds and enables the plugin
     * class named in plugin.yml.
     */
    public static JavaPlugin start() throws ReflectiveOperationException {
        Bukkit.reset();
        AuthMeApi.reset();
        Map<String, Object> yml = new Yaml().load(Main.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.init((String) yml.get("name"));
        plugin.onEnable();
        return plugin;
    }

    public static void run(String line) throws IOException {
        String[] a = line.trim().split("\\s+");
        Player player = a.length > 1 ? Bukkit.getPlayerExact(a[1]) : null;
        AuthMeApi authMe = AuthMeApi.getInstance();
        if (a[0].equals("join") && a.length > 1) {
            join(a);
        } else if (a[0].equals("register") && player != null && a.length > 2) {
            authMe.register(player, a[2]);
        } else if (a[0].equals("login") && player != null && a.length > 2) {
            authMe.login(player, a[2]);
        } else if (a[0].equals("wait") && a.length > 1 && a[1].matches("\\d+")) {
            Bukkit.getScheduler().advance(20L * Integer.parseInt(a[1]));
        } else if (a[0].equals("quit") && player != null) {
            authMe.logout(player);
            Bukkit.quit(player);
        } else if (a[0].equals("stop")) {
            plugin.onDisable();
        } else {
            System.out.println("commands: join <name> [ip] [premium], register <name> <password>,"
                    + " login <name> <password>, wait <seconds>, quit <name>, stop");
        }
        // Each command ends with one tick, so tasks queued with runTask run before the next
        // command.
        Bukkit.getScheduler().advance(1L);
    }

    private static void join(String[] a) throws IOException {
        boolean premium = a.length > 2 && a[a.length - 1].equals("premium");
        String ip = a.length > 2 && !a[2].equals("premium") ? a[2] : "127.0.0.1";
        String banned = Bukkit.getBanList(BanList.Type.IP).getReasonInForce(ip);
        if (banned != null) {
            System.out.println(a[1] + " refused: " + banned);
            return;
        }
        // Premium players get a fresh random UUID on each join here, not a fixed account UUID.
        UUID id = premium ? UUID.randomUUID() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes());
        System.out.println(a[1] + " joined: " + ip);
        Location spawn = new Location(Bukkit.getWorld("world"), 0, 64, 0, 0, 0);
        Bukkit.join(new Player(a[1], id, new InetSocketAddress(InetAddress.getByName(ip), 25565), spawn));
    }
}
