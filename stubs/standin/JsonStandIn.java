package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The part the JSON stand-ins (sign-in, bookmark sync, tab sync) share: one request at a time,
 * answered by {@link #answer}, JSON replies; a request that does not parse is a server error.
 */
abstract class JsonStandIn implements StubServer.Handler {

    @Override
    public synchronized StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            return answer(request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    abstract StubServer.Response answer(StubServer.Request request) throws IOException, JSONException;

    static StubServer.Response json(JSONObject out) {
        StubServer.Response r = StubServer.Response.text(out.toString());
        r.contentType = "application/json";
        return r;
    }
}
