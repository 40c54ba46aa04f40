package com.ralrorix.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to a URL with form parameters, posted when its connection runs. A null value is sent
 * as an empty one.
 */
public class HttpRequest {
    final String url;
    /**
     * A linked map keeps the order the params were added in; a repeated name replaces the earlier
     * value.
     */
    final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }
}
