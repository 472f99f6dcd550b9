// Stand-in for AuthMe's LoginEvent.
package fr.xephi.authme.events;

import org.bukkit.entity.Player;

public record LoginEvent(Player player) {
    public Player getPlayer() { return player; }
}
