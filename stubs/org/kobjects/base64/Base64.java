// Stand-in: replaces org.kobjects.base64.Base64 of the kobjects library (not served by a registry);
// hands on to the JDK's java.util.Base64.
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
