// Stand-in for the mobile carrier's one-tap login service, which is not available here: issue()
// hands out a token and an access code for a phone (the quicklogin SDK stand-in calls it), and the
// back-end stand-in resolves the pair back to that phone, once.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Carrier {
    private static final Map<String, String> issued = new ConcurrentHashMap<>(); // token + " " + accessCode -> phone

    private Carrier() {
    }

    /** {token, accessCode} for this phone. */
    public static String[] issue(String phone) {
        String token = BackendServer.randomHex();
        String accessCode = BackendServer.randomHex();
        issued.put(token + " " + accessCode, phone);
        return new String[]{token, accessCode};
    }

    /** The phone the pair was issued for, or null; each pair resolves once. */
    static String resolve(String token, String accessCode) {
        return issued.remove(token + " " + accessCode);
    }
}
