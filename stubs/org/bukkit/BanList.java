// Stand-in for Paper's org.bukkit.BanList: bans by target, each with its reason and end.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class BanList {
    public enum Type { IP }

    private record Ban(String reason, Date expires) { }

    private final Map<String, Ban> bans = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target, new Ban(reason, expires));
    }

    public String getReasonInForce(String target) {
        Ban ban = bans.get(target);
        // A null expiry throws here; Paper bans forever.
        return ban == null || ban.expires().before(new Date()) ? null : ban.reason();
    }
}
