// Stand-in for the Dropbox Android SDK v1 (com.dropbox.client2), which no registry serves.
package com.dropbox.client2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL building for the Dropbox REST API. */
public class RESTUtility {

    /**
     * https://host:443/apiVersion/target?params, with target percent-encoded (slashes kept) and
     * params given as name, value pairs; pairs with a null value are left out.
     */
    public static String buildURL(String host, int apiVersion, String target, String[] params) {
        if (!target.startsWith("/")) {
            target = "/" + target;
        }
        StringBuilder url = new StringBuilder("https://").append(host).append(":443")
                .append(encode("/" + apiVersion + target).replace("%2F", "/"));
        if (params != null && params.length > 1) {
            char separator = '?';
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) {
                    continue;
                }
                url.append(separator).append(encode(params[i])).append('=').append(encode(params[i + 1]));
                separator = '&';
            }
        }
        return url.toString();
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
