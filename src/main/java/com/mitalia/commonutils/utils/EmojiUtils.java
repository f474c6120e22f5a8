package com.mitalia.commonutils.utils;

/**
 * The server stores text without 4-byte UTF-8 characters. encode writes every surrogate char
 * (emoji and other supplementary characters) as "\\uXXXX" (lower-case hex) and doubles each
 * backslash; decode reverses it, so decode(encode(s)) equals s for any text. A backslash not
 * followed by "\\" or "uXXXX" is kept as it is.
 */
public class EmojiUtils {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (Character.isSurrogate(c)) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decode(String text) {
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < n) {
                char next = text.charAt(i + 1);
                if (next == '\\') {
                    sb.append('\\');
                    i += 2;
                    continue;
                }
                if (next == 'u' && i + 6 <= n && isHex(text, i + 2, i + 6)) {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
