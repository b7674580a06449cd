package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the bookmark sync server (bookmark.sync.vendor.example.<domain>/v1/): keeps each
 * user's version and zlib-compressed favorites XML. ver answers the version; pre_dl / dl_blk hand
 * out the stored data; pre_up announces an upload (file_key = MD5 of the XML, sizes) and up_blk
 * stores it, raising the version, only when it inflates to the announced XML.
 */
public final class BookmarkSyncStandIn extends SyncDataStandIn {
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

    public BookmarkSyncStandIn registerOn(StubServer server) {
        server.register("bookmark.sync.vendor.example.example", "/v1/", this);
        return this;
    }

    @Override
    StubServer.Response answer(StubServer.Request request) throws IOException, JSONException {
        String[] path = request.uri.getPath().split("/");
        // "", "v1", op, uid[, sid]
        String op = path[2];
        String uid = path[3];
        JSONObject out = new JSONObject();
        if (op.equals("dl_blk")) {
            JSONObject session = sessions.remove(path[4]);
            if (session == null || !uid.equals(session.getString("uid")) || !data.containsKey(uid)) {
                return StubServer.Response.status(404);
            }
            return StubServer.Response.bytes(data.get(uid), "application/octet-stream");
        }
        if (op.equals("up_blk")) {
            JSONObject session = sessions.remove(path[4]);
            if (session == null || !uid.equals(session.getString("uid"))
                    || request.body.length != session.getLong("zip_file_size")) {
                return StubServer.Response.status(400);
            }
            byte[] xml = inflate(request.body);
            if (xml.length != session.getLong("file_size") || !md5(xml).equals(session.getString("file_key"))) {
                return StubServer.Response.status(400);
            }
            out.put("result", "ok");
            out.put("version", store(uid, request.body));
        } else {
            JSONObject in = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            if (op.equals("ver")) {
                out.put("version", String.valueOf(version(uid)));
            } else if (op.equals("pre_dl") || op.equals("pre_up")) {
                in.put("uid", uid);
                String sid = "s" + nextSession++;
                sessions.put(sid, in);
                out.put("session_id", sid);
            } else {
                return StubServer.Response.status(404);
            }
        }
        return json(out);
    }

    private static byte[] inflate(byte[] zipped) throws IOException {
        return StubServer.readAll(new InflaterInputStream(new ByteArrayInputStream(zipped)));
    }

    private static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
