package games.my.mrgs.analytics.internal.events;

import java.util.Map;

/**
 * An event sent to AppsFlyer: its name-value pairs come from toMap().
 */
public abstract class AppsFlyerEvent {
    public abstract Map<String, Object> toMap();
}
