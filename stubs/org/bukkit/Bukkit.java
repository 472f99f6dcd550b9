// Stand-in for Paper's org.bukkit.Bukkit: the one in-memory server, with one world.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final World WORLD = new World("world");
    private static final Map<UUID, Player> players = new HashMap<>();
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;
    private static BanList ipBans;

    /**
     * Not in Bukkit: gives each start an empty server, scheduler, plugin manager and ban list.
     */
    public static void reset() {
        players.clear();
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        ipBans = new BanList();
    }

    public static void join(Player player) {
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public static void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public static BukkitScheduler getScheduler() { return scheduler; }
    public static PluginManager getPluginManager() { return pluginManager; }
    public static Player getPlayer(UUID id) { return players.get(id); }

    public static Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public static World getWorld(String name) { return WORLD.name().equals(name) ? WORLD : null; }
    /**
     * The type is ignored; every call returns the one IP ban list.
     */
    public static BanList getBanList(BanList.Type type) { return ipBans; }
}
