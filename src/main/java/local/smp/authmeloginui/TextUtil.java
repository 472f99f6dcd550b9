/*
 * Turns &-coded legacy text into Adventure components and fills the %time% placeholder with whole
 * seconds, so "in %time%s" with 60 gives "in 60s".
 */
package local.smp.authmeloginui;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

final class TextUtil {
    static Component colorize(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    static String replaceTime(String text, int seconds) {
        return text.replace("%time%", Integer.toString(seconds));
    }
}
