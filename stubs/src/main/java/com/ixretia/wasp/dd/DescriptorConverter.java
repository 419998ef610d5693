// Stand-in for the managed server's descriptor name converter: joins a context, target namespace and
// name into one id, "[context]{namespace}name", and splits it again; a plain name decodes to itself.
package com.ixretia.wasp.dd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DescriptorConverter {
    private static final Pattern ENCODED = Pattern.compile("\\[([^\\]]*)\\]\\{([^}]*)\\}(.*)", Pattern.DOTALL);
    private static final String SPECIAL = "%[]{}";

    private DescriptorConverter() {
    }

    public static class NameHolder {
        public String context;
        public String targetNamespace;
        public String name;
    }

    public static String encodeName(String context, String targetNamespace, String name) {
        return "[" + escape(context) + "]{" + escape(targetNamespace) + "}" + escape(name);
    }

    public static void decodeName(String encoded, NameHolder holder) {
        Matcher m = ENCODED.matcher(encoded);
        if (m.matches()) {
            holder.context = unescape(m.group(1));
            holder.targetNamespace = unescape(m.group(2));
            holder.name = unescape(m.group(3));
        } else {
            holder.context = null;
            holder.targetNamespace = null;
            holder.name = encoded;
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            b.append(SPECIAL.indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return b.toString();
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }
}
