// Stand-in for Paper's PotionEffectType: the effects that the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType { BLINDNESS }
