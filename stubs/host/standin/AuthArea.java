/*
 * Stand-in for the publisher's account server (api.sdkvendor.example MemberV3/..., api-sdk.sdkvendor.example
 * Open/GetMaintainStatusV3 and Log/SetLog). Accounts live in memory, keyed by account name.
 * Test routes: /standin/auth/maintenance (body {"title","content"} turns maintenance on, an empty body off),
 * /standin/auth/log (the SetLog entries received, one a line).
 */
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class AuthArea {

    /** One player account: its password, GameUID, current token, and the ids bound to it (channel -> id). */
    static final class Account {
        final String name;
        final String password;
        final String gameUid;
        String token;
        final Map<String, String> bindings = new ConcurrentHashMap<>();

        Account(String name, String password, String gameUid) {
            this.name = name;
            this.password = password;
            this.gameUid = gameUid;
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final AtomicInteger next = new AtomicInteger(1);
    private static final List<String> log = new ArrayList<>();
    private static volatile String maintenance = "";

    private AuthArea() {
    }

    static void register() {
        PublisherServer.route("/api/MemberV3/MakeLogin", AuthArea::makeLogin);
        PublisherServer.route("/api/Open/GetMaintainStatusV3", request ->
                maintenance.isEmpty() ? "{\"code\":0}" : new JSONObject(maintenance).put("code", 1).toString());
        PublisherServer.route("/api/Log/SetLog", request -> {
            synchronized (log) {
                log.add(new JSONObject(request.params).toString());
            }
            return "{\"Status\":1}";
        });
        PublisherServer.route("/standin/auth/maintenance", request -> {
            maintenance = request.text().trim();
            return "ok";
        });
        PublisherServer.route("/standin/auth/log", request -> {
            synchronized (log) {
                return String.join("\n", log);
            }
        });
    }

    /** Makes a guest account when none is sent, else checks the sent account and password; a new token each time. */
    private static String makeLogin(PublisherServer.Request request) throws Exception {
        Account account;
        if (request.param("Account").isEmpty()) {
            int n = next.getAndIncrement();
            account = new Account("guest" + n, UUID.randomUUID().toString().substring(0, 8), String.valueOf(20000 + n));
            accounts.put(account.name, account);
        } else {
            account = accounts.get(request.param("Account"));
            if (account == null || !account.password.equals(request.param("Password"))) {
                return "{\"Status\":0,\"Message\":\"wrong account or password\"}";
            }
        }
        account.token = UUID.randomUUID().toString();
        return loginReply(account).toString();
    }

    /** The reply of every login: the account's credentials, GameUID and token. */
    static JSONObject loginReply(Account account) throws Exception {
        return new JSONObject()
                .put("Status", 1)
                .put("Account", account.name)
                .put("Password", account.password)
                .put("GameUID", account.gameUid)
                .put("Token", account.token)
                .put("IsGooglePlayBinding", !account.bindings.isEmpty());
    }
}
