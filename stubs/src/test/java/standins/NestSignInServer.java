// Stand-in for the Nest sign-in service (OAuth authorization page and token endpoint), on 127.0.0.1.
package standins;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * GET /authorize?client_id=... redirects a known client (302, Location) to its redirect URL with a
 * fresh code; POST /token (form: code, client_id, client_secret, grant_type) answers JSON
 * access_token and expires_in for a code it issued, with the right secret, once; else 400 JSON error.
 */
public class NestSignInServer extends NanoHTTPD {
	public static final long EXPIRES_IN = 315360000L;

	private final String clientId, clientSecret, redirectUrl;
	private final Set<String> codes = new HashSet<>();

	public NestSignInServer(String clientId, String clientSecret, String redirectUrl) throws IOException {
		super("127.0.0.1", 0);
		this.clientId = clientId; this.clientSecret = clientSecret; this.redirectUrl = redirectUrl;
		start(5000, true);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + getListeningPort() + path;
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		Map<String, String> params = new HashMap<>();
		try {
			if (session.getMethod() == Method.POST) session.parseBody(new HashMap<>());
		} catch (IOException | ResponseException e) {
			return error("invalid_request");
		}
		params.putAll(session.getParms());
		if ("/authorize".equals(session.getUri()) && clientId.equals(params.get("client_id"))) {
			String code = UUID.randomUUID().toString();
			codes.add(code);
			Response r = newFixedLengthResponse(Response.Status.FOUND, MIME_PLAINTEXT, "");
			r.addHeader("Location", redirectUrl + "?code=" + code);
			return r;
		}
		if ("/token".equals(session.getUri()) && session.getMethod() == Method.POST) {
			if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))
					|| !"authorization_code".equals(params.get("grant_type")) || !codes.remove(params.get("code"))) {
				return error("invalid_grant");
			}
			try {
				JSONObject token = new JSONObject().put("access_token", "c." + UUID.randomUUID()).put("expires_in", EXPIRES_IN);
				return newFixedLengthResponse(Response.Status.OK, "application/json", token.toString());
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
		}
		return error("invalid_client");
	}

	private static Response error(String error) {
		return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":\"" + error + "\"}");
	}
}
