/*
 * Process-wide static map from a key, built from the API name and its parameter strings, to a
 * cached response. put always stores, but get returns null until enable() is called. Both build
 * the key the same way: parameters are concatenated in order, skipping "call_id" and the value
 * after it, so calls that differ only in call id share an entry. E.g. ("/score", "id", "5",
 * "call_id", "9") gives "/scoreid5". removeByPrefix drops every key that starts with the API name,
 * which also matches longer names sharing that prefix.
 */
package com.wiyun.game.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ResultCache {
    private static Map entries = new HashMap();
    private static boolean enabled = false;

    public static String get(String apiName, String... params) {
        if (enabled) {
            StringBuffer key = new StringBuffer(apiName);
            if (params != null) {
                for (int i = 0; i < params.length; ++i) {
                    if ("call_id".equals(params[i])) {
                        i++;
                    } else {
                        key.append(params[i]);
                    }
                }
            }

            return (String) entries.get(key.toString());
        } else {
            return null;
        }
    }

    public static void enable() {
        enabled = true;
    }

    public static void removeByPrefix(String apiName) {
        final List<String> removals = new ArrayList<String>();
        // Keys are gathered before removal because removing from the map during iteration would
        // throw ConcurrentModificationException.
        for (Iterator<Entry<String, String>> iter = entries.entrySet().iterator(); iter.hasNext();) {
            final String key = iter.next().getKey();
            if (key.startsWith(apiName)) {
                removals.add(key);
            }
        }

        for (String k : removals) {
            entries.remove(k);
        }
    }

    public static void put(String response, String apiName, String... params) {
        StringBuffer key = new StringBuffer(apiName);
        if (params != null) {
            for (int i = 0; i < params.length; ++i) {
                if ("call_id".equals(params[i])) {
                    i++;
                } else {
                    key.append(params[i]);
                }
            }
        }

        entries.put(key.toString(), response);
    }

    public static void clear() {
        entries.clear();
    }
}
