package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the vendor's static file hosts: the skin host (skin icons and skin packages named in
 * res/raw/skins.xml, http://skin.vendor.example/skins/) and the quick-dial icon host
 * (http://mm.vendor.example/webapp/quickdail/). It serves the files of one folder by the request
 * path below its prefix, and answers 404 for a file it does not hold.
 */
public final class StaticFileHost implements StubServer.Handler {
    private final String prefix;
    private final File root;

    public StaticFileHost(String prefix, File root) {
        this.prefix = prefix;
        this.root = root;
    }

    /** Serves root's files at http://host + prefix + name on the server. */
    public static StaticFileHost register(StubServer server, String host, String prefix, File root) {
        StaticFileHost files = new StaticFileHost(prefix, root);
        server.register(host, prefix, files);
        return files;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        File file = new File(root, request.uri.getPath().substring(prefix.length()));
        if (!file.isFile()) {
            return StubServer.Response.status(404);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".xml") ? "text/xml" : "application/octet-stream";
        return StubServer.Response.bytes(Files.readAllBytes(file.toPath()), type);
    }
}
