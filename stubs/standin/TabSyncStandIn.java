package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the tab sync server (addons.sync.vendor.example.<domain>/v3/<app>/<user key>/<data
 * name>/): keeps each user's tab data (the zip the app uploads) and its version. ver, pre_up,
 * up_blk (form field "file": the zip in base64), end_up (stores it, version + 1), pre_dl (size and
 * block size), dl_blk (the bytes begin..end) and end_dl.
 */
public final class TabSyncStandIn extends SyncDataStandIn {
    public static final int MAX_BLOCK_SIZE = 64 * 1024;

    private final Map<String, String> sessionUsers = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    public TabSyncStandIn registerOn(StubServer server) {
        server.register("addons.sync.vendor.example.example", "/v3/", this);
        return this;
    }

    @Override
    StubServer.Response answer(StubServer.Request request) throws IOException, JSONException {
        // "", "v3", app, user key, data name, op[, session id]
        String[] path = request.uri.getPath().split("/");
        if (path.length < 6) {
            return StubServer.Response.status(404);
        }
        String user = path[3];
        String op = path[5];
        String sid = path.length > 6 ? path[6] : null;
        if (sid != null && !user.equals(sessionUsers.get(sid))) {
            return StubServer.Response.status(404);
        }
        JSONObject out = new JSONObject();
        if (op.equals("ver")) {
            out.put("version", version(user));
        } else if (op.equals("pre_up") || op.equals("pre_dl")) {
            sid = "t" + nextSession++;
            sessionUsers.put(sid, user);
            out.put("session_id", sid);
            if (op.equals("pre_dl")) {
                out.put("file_size", data.containsKey(user) ? data.get(user).length : 0);
                out.put("max_block_size", MAX_BLOCK_SIZE);
            }
        } else if (op.equals("up_blk")) {
            String file = request.form().get("file");
            try {
                uploads.put(sid, Base64.getDecoder().decode(file));
            } catch (RuntimeException e) {
                out.put("result", "bad data");
            }
        } else if (op.equals("end_up")) {
            byte[] upload = uploads.remove(sid);
            if (upload != null) {
                out.put("version", store(user, upload));
            }
        } else if (op.equals("dl_blk")) {
            byte[] all = data.get(user);
            int begin = Integer.parseInt(request.query.get("begin"));
            int end = Math.min(Integer.parseInt(request.query.get("end")), all.length - 1);
            return StubServer.Response.bytes(Arrays.copyOfRange(all, begin, Math.max(begin, end + 1)),
                    "application/octet-stream");
        } else if (op.equals("end_dl")) {
            sessionUsers.remove(sid);
        } else {
            return StubServer.Response.status(404);
        }
        return json(out);
    }
}
