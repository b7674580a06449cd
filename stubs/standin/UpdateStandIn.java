package standin;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the browser's own servers at mm.browser-cn.example and mm.browser-intl.example:
 * the update check (/browser/update.jsp) answers the version it offers as key=value lines and
 * serves that version's package; the vote service (/browser/vote.php) keeps which devices (imei)
 * have voted: a query answers 1 for a device that has, else 0, and status=1 records the vote.
 */
public final class UpdateStandIn implements StubServer.Handler {
    private int offeredVersion;
    private String changelog = "";
    private byte[] apk = new byte[0];
    private final Set<String> voted = new HashSet<String>();

    public UpdateStandIn registerOn(StubServer server) {
        for (String host : new String[] {"mm.browser-cn.example", "mm.browser-intl.example"}) {
            server.register(host, "/browser/", this);
        }
        return this;
    }

    /** The version code offered from now on, its change log and its package bytes. */
    public synchronized UpdateStandIn offer(int versionCode, String changelog, byte[] apk) {
        this.offeredVersion = versionCode;
        this.changelog = changelog;
        this.apk = apk;
        return this;
    }

    public synchronized boolean hasVoted(String imei) {
        return voted.contains(imei);
    }

    @Override
    public synchronized StubServer.Response handle(StubServer.Request request) {
        String path = request.uri.getPath();
        if (path.endsWith("/update.jsp")) {
            String base = "http://" + request.uri.getHost() + "/browser/";
            return StubServer.Response.text("new_version=" + offeredVersion + "\n"
                    + "new_version_url=" + base + "browser_" + offeredVersion + ".apk\n"
                    + "new_version_changelog=" + changelog.replace("\n", "\\n") + "\n");
        }
        if (path.endsWith(".apk")) {
            StubServer.Response r = StubServer.Response.bytes(apk, "application/vnd.android.package-archive");
            return path.endsWith("browser_" + offeredVersion + ".apk") ? r : StubServer.Response.status(404);
        }
        if (path.endsWith("/vote.php")) {
            String imei = request.query.get("imei");
            if ("1".equals(request.query.get("status"))) {
                voted.add(imei);
            }
            return StubServer.Response.text(voted.contains(imei) ? "1" : "0");
        }
        return StubServer.Response.status(404);
    }
}
