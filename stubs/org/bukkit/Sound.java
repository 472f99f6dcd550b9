// Stand-in for Paper's org.bukkit.Sound: the sounds that config.yml names.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP }
