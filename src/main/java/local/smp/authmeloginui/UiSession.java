/*
 * Holds the state of one player's login screen: the boss bar, a countdown where totalSeconds is
 * fixed and remainingSeconds is lowered by UiManager's tick, the registration flag chosen at
 * creation, the position before any teleport, and an optional inventory snapshot restored at the
 * end.
 */
package local.smp.authmeloginui;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;

final class UiSession {
    final BossBar bossBar;
    final int totalSeconds;
    int remainingSeconds;
    PlayerInventorySnapshot inventorySnapshot;
    final boolean registered;
    final Location preAuthLocation;

    UiSession(BossBar bossBar, int totalSeconds, boolean registered, Location preAuthLocation) {
        this.bossBar = bossBar;
        this.totalSeconds = totalSeconds;
        this.remainingSeconds = totalSeconds;
        this.registered = registered;
        this.preAuthLocation = preAuthLocation;
    }

    void updateBossBarText(Component name, float progress) {
        bossBar.name(name);
        bossBar.progress(progress);
    }
}
