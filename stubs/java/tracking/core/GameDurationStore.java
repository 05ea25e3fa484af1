package tracking.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the tracking SDK's page-time store: when each page (by class name) last resumed.
 */
public class GameDurationStore {
    public static final Map<String, Long> resumeTimes = new ConcurrentHashMap<>();
}
