// Stand-in for WeChat's login service, which is not available here: issueCode() gives an
// authorization code for a WeChat account (the WeChat SDK stand-in calls it), and the back-end
// stand-in trades the code, once, for that account, whose unionid stays the same for the account.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChat {
    private static final Map<String, String> codes = new ConcurrentHashMap<>(); // code -> account

    private WeChat() {
    }

    public static String issueCode(String account) {
        String code = BackendServer.randomHex();
        // Codes here stay valid until used; WeChat's lapse unused after a few minutes.
        codes.put(code, account);
        return code;
    }

    /** The account the code was issued for, or null; each code resolves once. */
    static String resolve(String code) {
        return code == null ? null : codes.remove(code);
    }

    /** The account's unionid, the same on every login. */
    static String unionid(String account) {
        return UUID.nameUUIDFromBytes(("wechat:" + account).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
