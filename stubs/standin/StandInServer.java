// Stand-in for the app's outside HTTP services: the ad server (appservestar.com: /adserver/ads, impression.gif, click.gif, beacons), the SDK statistics host (/trackcnt/), the install tracking server (/at, /app/at) and the feedback service (support.example: /rest/feedback/post); one plain server on 127.0.0.1:80 that records what arrives.
package standin;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fixed hosts resolve to 127.0.0.1 (the test JVM's hosts file), so this one server on port 80
 * answers them all. The ad server answers a placement key with the response chain set for it by
 * {@link #fill} (no fill, HTTP 204, when none is set).
 */
public class StandInServer implements HttpHandler {
    /** Own campaign: the ad server serves the creative itself (AdResponseHandler.isOwnAppNetwork). */
    public static final String OWN = "EPOM_APP";

    /** The parameter keys each network's adapter reads from AD_NETWORK_PARAMETERS. */
    private static final Map<String, List<String>> NETWORK_KEYS = new HashMap<String, List<String>>();
    static {
        NETWORK_KEYS.put("AD_MOB", Arrays.asList("APPLICATION_ID", "PUBLISHER_ID"));
        NETWORK_KEYS.put("FACEBOOK", Arrays.asList("PLACEMENT_ID"));
        NETWORK_KEYS.put("SMAATO", Arrays.asList("PUBLISHER_ID", "ADSPASE_ID"));
    }

    private final HttpServer server;
    private final Map<String, List<String>> chains = new ConcurrentHashMap<String, List<String>>();
    /** "METHOD /path?query" of each request, in order of arrival. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The text of each report posted to the feedback service. */
    public final List<String> reports = new CopyOnWriteArrayList<String>();
    private int nextBannerId = 1;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The ad server answers the placement key with these networks in turn (OWN for its own campaign). */
    public void fill(String placementKey, String... networks) {
        chains.put(placementKey, Arrays.asList(networks));
    }

    /** Whether a request whose path and query start with the prefix has arrived. */
    public boolean received(String prefix) {
        for (String request : requests) {
            if (request.substring(request.indexOf(' ') + 1).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        try {
            if (path.equals("/adserver/ads")) {
                Map<String, String> params = parse(query);
                String chain = chain(params.get("key"), params.get("type"), exchange.getRequestHeaders().getFirst("Host"));
                answer(exchange, chain == null ? 204 : 200, chain == null ? "" : chain);
            } else if (path.equals("/impression.gif") || path.equals("/click.gif") || path.startsWith("/beacon/")
                    || path.startsWith("/trackcnt/") || path.equals("/at") || path.equals("/app/at")) {
                answer(exchange, 200, "");
            } else if (path.equals("/rest/feedback/post")) {
                String form = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
                reports.add(parse(form).get("text"));
                answer(exchange, 200, "{\"ok\": true}");
            } else {
                answer(exchange, 404, "");
            }
        } catch (JSONException e) {
            answer(exchange, 500, e.getMessage());
        }
    }

    /** The response chain for the placement key and ad type, or null for no fill. */
    private synchronized String chain(String key, String type, String host) throws JSONException {
        List<String> networks = key == null ? null : chains.get(key);
        if (networks == null) {
            return null;
        }
        JSONArray chain = new JSONArray();
        for (String network : networks) {
            int bannerId = nextBannerId++;
            JSONObject parameters = new JSONObject().put("PLACEMENT_KEY", key).put("SERVE_DOMAIN", host);
            JSONObject entry = new JSONObject().put("CAMPAIGN_ID", 1).put("COUNTRY", "XX").put("BANNER_ID", bannerId)
                    .put("PLACEMENT_ID", Math.abs(key.hashCode() % 1000)).put("AD_NETWORK", network)
                    .put("AD_NETWORK_PARAMETERS", parameters);
            if (OWN.equals(network)) {
                String hash = Integer.toHexString((key + bannerId).hashCode());
                entry.put("BANNER_TYPE", "HTML")
                        .put("MARKUP", "<a href=\"http://" + host + "/landing/" + bannerId + "\">Ad " + bannerId + " (" + type + ")</a>")
                        .put("HASH", hash).put("SIGNATURE", Integer.toHexString((hash + "signed").hashCode()))
                        .put("IMPRESSION_BEACONS", new JSONArray().put("http://" + host + "/beacon/impression/" + bannerId))
                        .put("CLICK_BEACONS", new JSONArray().put("http://" + host + "/beacon/click/" + bannerId));
            } else {
                entry.put("BANNER_TYPE", "AD_NETWORK");
                List<String> keys = NETWORK_KEYS.get(network);
                for (String k : keys == null ? Arrays.asList("PLACEMENT_ID") : keys) {
                    parameters.put(k, network.toLowerCase() + "-" + k.toLowerCase() + "-" + bannerId);
                }
            }
            chain.put(entry);
        }
        return new JSONObject().put("CHANNEL", "standin").put("RESPONSE_CHAIN", chain).toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
