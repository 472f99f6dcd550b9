// Stand-in for AuthMe's FailedLoginEvent.
package fr.xephi.authme.events;

import org.bukkit.entity.Player;

public record FailedLoginEvent(Player player) {
    public Player getPlayer() { return player; }
}
