package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * What the two sync stand-ins (bookmarks, tabs) keep: each user's last uploaded data and its
 * version, which every stored upload raises by one, and the numbers of their sessions.
 */
abstract class SyncDataStandIn extends JsonStandIn {
    final Map<String, Integer> versions = new HashMap<String, Integer>();
    final Map<String, byte[]> data = new HashMap<String, byte[]>();
    int nextSession = 1;

    public synchronized int version(String user) {
        return versions.containsKey(user) ? versions.get(user) : 0;
    }

    /** Keeps the user's new data; the new version. */
    int store(String user, byte[] upload) {
        data.put(user, upload);
        versions.put(user, version(user) + 1);
        return version(user);
    }
}
