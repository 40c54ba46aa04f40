/*
 * Sends a result back to the page in Home's WebView by loading a javascript URL that calls
 * wigame_response with the name, status 200 and the result. Both strings are escaped first.
 */
package com.wiyun.game;

final class HomeJsResponder implements Runnable {
  final Home owner;
  private final String name;
  private final int statusCode;
  private final String result;

  HomeJsResponder(final Home owner, final String name, final String result) {
    this.owner = owner;
    this.name = name;
    this.statusCode = 200;
    this.result = result;
  }

  public final void run() {
    final StringBuffer b = new StringBuffer();
    b.append("javascript:wigame_response('")
        .append(escapeJsString(name)).append("'").append(",").append(statusCode)
        .append(",'").append(escapeJsString(result)).append("')");
    owner.webView.loadUrl(b.toString());
  }

  private static String escapeJsString(final String value) {
    final String s = String.valueOf(value);
    final StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      final char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
          || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '.'
          || c == ',' || c == ':' || c == '-') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
}
