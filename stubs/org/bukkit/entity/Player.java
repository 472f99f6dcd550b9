// Stand-in for Paper's Player: keeps and prints what the player is shown and undergoes.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Player implements Audience, BossBar.Listener {
    public final Set<BossBar> bossBars = new LinkedHashSet<>();
    public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    public Title title;
    public Sound sound;
    public Component kickMessage;
    private final String name;
    private final UUID id;
    private final InetSocketAddress address;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;

    public Player(String name, UUID id, InetSocketAddress address, Location location) {
        this.name = name;
        this.id = id;
        this.address = address;
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public InetSocketAddress getAddress() { return address; }
    /**
     * Online only while the stub server maps this UUID to this same object; a rejoin replaces it.
     */
    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }
    public Location getLocation() { return location; }
    public PlayerInventory getInventory() { return inventory; }

    /**
     * Always moves and returns nothing; Paper's teleport returns whether it succeeded.
     */
    public void teleport(Location to) { location = to; print("moved", to.x() + " " + to.y() + " " + to.z()); }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
        print("effect", effect.type().name());
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        print("effect removed", type.name());
    }

    public void playSound(Location at, Sound played, float volume, float pitch) {
        sound = played;
        print("sound", played + " " + volume + " " + pitch);
    }

    /**
     * Skips the PlayerKickEvent that Paper fires, and quits the player at once through
     * Bukkit.quit.
     */
    public void kick(Component message) {
        kickMessage = message;
        print("kicked", text(message));
        Bukkit.quit(this);
    }

    @Override
    public void showTitle(Title shown) {
        title = shown;
        print("title", text(shown.title()) + " / " + text(shown.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        bar.addListener(this);
        print("bossbar", text(bar.name()) + " " + bar.progress());
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
        bar.removeListener(this);
        print("bossbar", "hidden");
    }

    /**
     * Not in Paper: logs each progress change of a shown bossbar.
     */
    @Override
    public void bossBarProgressChanged(BossBar bar, float oldProgress, float newProgress) {
        print("bossbar", text(bar.name()) + " " + newProgress);
    }

    private static String text(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    private void print(String what, String detail) { System.out.println(name + " " + what + ": " + detail); }
}
