// Stand-in for the managed server's Base64 utility: standard base64 in 64-character lines, each ending in "\n".
package org.idoox.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        String text = java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(data);
        return (text.isEmpty() ? text : text + "\n").getBytes(StandardCharsets.US_ASCII);
    }
}
