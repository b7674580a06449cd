package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the addon store on the browser's servers (mm.browser-cn.example and
 * mm.browser-intl.example, path /addons/): it keeps the addons published to it and serves their
 * list as XML (/addons/list.xml), their icons (/addons/icons/&lt;package&gt;.png) and package files
 * (/addons/apk/&lt;package&gt;-&lt;vcode&gt;.apk, only the version on offer).
 */
public final class AddonStoreStandIn implements StubServer.Handler {

    private static final class Entry {
        String name;
        String packageName;
        int versionCode;
        String versionName;
        byte[] icon;
        byte[] apk;
    }

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

    public AddonStoreStandIn registerOn(StubServer server) {
        for (String host : new String[] {"mm.browser-cn.example", "mm.browser-intl.example"}) {
            server.register(host, "/addons/", this);
        }
        return this;
    }

    /** Offers that version of the addon from now on, in place of an earlier one. */
    public synchronized AddonStoreStandIn publish(String name, String packageName, int versionCode,
            String versionName, byte[] icon, byte[] apk) {
        Entry e = new Entry();
        e.name = name;
        e.packageName = packageName;
        e.versionCode = versionCode;
        e.versionName = versionName;
        e.icon = icon;
        e.apk = apk;
        entries.put(packageName, e);
        return this;
    }

    @Override
    public synchronized StubServer.Response handle(StubServer.Request request) {
        String path = request.uri.getPath();
        String base = "http://" + request.uri.getHost() + "/addons/";
        if (path.equals("/addons/list.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<addons>\n");
            for (Entry e : entries.values()) {
                xml.append("<addon name=\"").append(escape(e.name))
                        .append("\" package=\"").append(escape(e.packageName))
                        .append("\" vname=\"").append(escape(e.versionName))
                        .append("\" vcode=\"").append(e.versionCode)
                        .append("\" icon=\"").append(base).append("icons/").append(e.packageName).append(".png")
                        .append("\" detail=\"").append(base).append("detail/").append(e.packageName).append(".html")
                        .append("\" download=\"/addons/apk/").append(e.packageName).append('-').append(e.versionCode)
                        .append(".apk\"/>\n");
            }
            StubServer.Response r = StubServer.Response.text(xml.append("</addons>\n").toString());
            r.contentType = "text/xml; charset=utf-8";
            return r;
        }
        // Each list entry links a detail page, but only icons and package files are served, so a
        // request for a detail page matches nothing below and ends in 404.
        String file = path.substring(path.lastIndexOf('/') + 1);
        for (Entry e : entries.values()) {
            if (path.startsWith("/addons/icons/") && file.equals(e.packageName + ".png") && e.icon != null) {
                return StubServer.Response.bytes(e.icon, "image/png");
            }
            if (path.startsWith("/addons/apk/") && file.equals(e.packageName + "-" + e.versionCode + ".apk")) {
                return StubServer.Response.bytes(e.apk, "application/vnd.android.package-archive");
            }
        }
        return StubServer.Response.status(404);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
