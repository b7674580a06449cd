package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service: account.vendor.example/v1/ login, account and
 * register answer from the accounts it was given or registered; the SNS request-token pages of
 * sns.cn.example and sns.global.example answer with a redirect to mx://account carrying a token
 * of the SNS account named after the command.
 */
public final class SignInStandIn extends JsonStandIn {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private int nextId = 1000;
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    public SignInStandIn addAccount(String user, String password) {
        passwords.put(user, password);
        ids.put(user, nextId++);
        return this;
    }

    public SignInStandIn registerOn(StubServer server) {
        server.register("account.vendor.example", "/v1/", this);
        server.register("sns.cn.example", "/v1/request_token", this);
        server.register("sns.global.example", "/v1/request_token", this);
        return this;
    }

    private boolean hasAccount(String user) {
        return passwords.containsKey(user);
    }

    @Override
    StubServer.Response answer(StubServer.Request request) throws IOException, JSONException {
        String path = request.uri.getPath();
        if (path.startsWith("/v1/request_token")) {
            // No SNS sign-in takes place: whatever command is given yields an account named after
            // it and a fresh token at once, and a request with no command gives the user sns_null.
            String user = "sns_" + request.query.get("command");
            if (!hasAccount(user)) {
                addAccount(user, UUID.randomUUID().toString());
            }
            StubServer.Response r = StubServer.Response.status(302);
            r.headers.put("Location", "mx://account?account=" + user + "&token=" + newToken(user));
            return r;
        }
        JSONObject in = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        String user = in.optString("account");
        if (path.equals("/v1/login")) {
            if (hasAccount(user) && passwords.get(user).equals(in.optString("password"))) {
                out.put("token", newToken(user));
            } else {
                out.put("error", "password");
            }
        } else if (path.equals("/v1/account")) {
            String owner = tokens.get(in.optString("token"));
            if (owner == null) {
                out.put("error", "token");
            } else {
                out.put("user_id", String.valueOf(ids.get(owner)));
                out.put("user_name", owner);
                out.put("user_key", "uk" + ids.get(owner));
                out.put("hash_key", "hk" + ids.get(owner));
                out.put("domain", "example");
            }
        } else if (path.equals("/v1/register")) {
            if (hasAccount(user)) {
                out.put("result", "exists");
            } else {
                addAccount(user, in.optString("password"));
                out.put("result", "ok");
            }
        } else {
            return StubServer.Response.status(404);
        }
        return json(out);
    }

    private String newToken(String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }
}
