/*
 * Stand-in for the publisher's account server (api.sdkvendor.example MemberV3/..., api-sdk.sdkvendor.example
 * Open/GetMaintainStatusV3 and Log/SetLog). Accounts live in memory, keyed by account name. Ids of other services
 * (Google, Facebook, a used transfer code) are bound to them by channel; OpenID and FBConnection bind an id to the
 * account whose GameUID is sent as NPUID, or without NPUID log in to the account the id is bound to. Transfer codes
 * (GetAccountMigrate) are 12 characters, valid for 7 days and once.
 * Test routes: /standin/auth/maintenance (body {"title","content"} turns maintenance on, an empty body off, any
 * other text is answered as it is, as a page that is no reply),
 * /standin/auth/log (the SetLog entries received, one a line).
 */
package standin;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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

    /** A transfer code: the account it moves, the role it was asked for, until when, and whether it was used. */
    static final class Migration {
        final Account account;
        final String roleInfo;
        final long expires;
        boolean used;

        Migration(Account account, String roleInfo, long expires) {
            this.account = account;
            this.roleInfo = roleInfo;
            this.expires = expires;
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Migration> migrations = new ConcurrentHashMap<>();
    private static final String MIGRATE_CHANNEL = "AccountMigrate";
    private static final String FACEBOOK_CHANNEL = "Facebook";
    private static final long MIGRATION_LIFETIME = 7L * 24 * 3600 * 1000;
    private static final AtomicInteger next = new AtomicInteger(1);
    private static final List<String> log = new ArrayList<>();
    private static volatile String maintenance = "";

    private AuthArea() {
    }

    static void register() {
        PublisherServer.route("/api/MemberV3/MakeLogin", AuthArea::makeLogin);
        PublisherServer.route("/api/MemberV3/OpenIDQuery", request ->
                queryBinding(request.param("OpenIDChannel"), request.param("OpenID")));
        PublisherServer.route("/api/MemberV3/OpenID", request ->
                openId(request, request.param("OpenIDChannel"), request.param("OpenID")));
        PublisherServer.route("/api/MemberV3/QueryFBConnection", request ->
                queryBinding(FACEBOOK_CHANNEL, request.param("FBUserID")));
        PublisherServer.route("/api/MemberV3/FBConnection", request ->
                openId(request, FACEBOOK_CHANNEL, request.param("FBUserID")));
        PublisherServer.route("/api/MemberV3/GetAccountMigrate", AuthArea::getAccountMigrate);
        PublisherServer.route("/api/MemberV3/QueryAccountMigrate", AuthArea::queryAccountMigrate);
        PublisherServer.route("/api/MemberV3/UseAccountMigrate", AuthArea::useAccountMigrate);
        PublisherServer.route("/api/Open/GetMaintainStatusV3", request ->
                maintenance.isEmpty() ? "{\"code\":0}" : !maintenance.startsWith("{") ? maintenance
                        : new JSONObject(maintenance).put("code", 1).toString());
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
                .put("IsGooglePlayBinding", account.bindings.containsKey("GooglePlay"));
    }

    static Account byGameUid(String gameUid) {
        for (Account account : accounts.values()) {
            if (account.gameUid.equals(gameUid)) {
                return account;
            }
        }
        return null;
    }

    static Account byBinding(String channel, String id) {
        for (Account account : accounts.values()) {
            if (!id.isEmpty() && id.equals(account.bindings.get(channel))) {
                return account;
            }
        }
        return null;
    }

    /** Whether an id is bound: the GameUID of its account, "" when it is free. */
    private static String queryBinding(String channel, String id) throws Exception {
        if (id.isEmpty()) {
            return "{\"Status\":0,\"Message\":\"no id\"}";
        }
        Account account = byBinding(channel, id);
        return new JSONObject().put("Status", 1).put("GameUID", account == null ? "" : account.gameUid).toString();
    }

    /** With NPUID: binds the id to that account (refused when it is bound to another); else logs in by the id. */
    private static String openId(PublisherServer.Request request, String channel, String id) throws Exception {
        Account bound = byBinding(channel, id);
        if (id.isEmpty()) {
            return "{\"Status\":0,\"Message\":\"no id\"}";
        }
        if (request.param("NPUID").isEmpty()) {
            if (bound == null) {
                return "{\"Status\":0,\"Message\":\"id not bound\"}";
            }
            bound.token = UUID.randomUUID().toString();
            return loginReply(bound).toString();
        }
        Account account = byGameUid(request.param("NPUID"));
        if (account == null) {
            return "{\"Status\":0,\"Message\":\"no such account\"}";
        }
        if (bound != null && bound != account) {
            return "{\"Status\":2,\"Message\":\"id bound to another account\"}";
        }
        account.bindings.put(channel, id);
        return loginReply(account).toString();
    }

    private static String getAccountMigrate(PublisherServer.Request request) throws Exception {
        Account account = byGameUid(request.param("NPUID"));
        if (account == null) {
            return "{\"Status\":0,\"Message\":\"no such account\"}";
        }
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT);
        Migration migration = new Migration(account, request.param("GameRoleInfo"),
                System.currentTimeMillis() + MIGRATION_LIFETIME);
        migrations.put(token, migration);
        return new JSONObject().put("Status", 1).put("AccountTransferToken", token)
                .put("ExpireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(migration.expires)))
                .toString();
    }

    private static Migration validMigration(String token) {
        Migration migration = migrations.get(token);
        return migration == null || migration.used || migration.expires < System.currentTimeMillis() ? null : migration;
    }

    private static String queryAccountMigrate(PublisherServer.Request request) throws Exception {
        Migration migration = validMigration(request.param("AccountTransferToken"));
        if (migration == null) {
            return "{\"Status\":0,\"Message\":\"wrong or used transfer code\"}";
        }
        return new JSONObject().put("Status", 1).put("GameUID", migration.account.gameUid)
                .put("GameRoleInfo", migration.roleInfo).toString();
    }

    /** Uses the code up and binds it to its account, so that AccountMigrateLogin (OpenID) logs in with it. */
    private static String useAccountMigrate(PublisherServer.Request request) throws Exception {
        String token = request.param("AccountTransferToken");
        Migration migration = validMigration(token);
        if (migration == null || !migration.account.gameUid.equals(request.param("GameUID"))) {
            return "{\"Status\":0,\"Message\":\"wrong or used transfer code\"}";
        }
        migration.used = true;
        migration.account.bindings.put(MIGRATE_CHANNEL, token);
        return "{\"Status\":1}";
    }
}
