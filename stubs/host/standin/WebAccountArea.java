/*
 * Stand-in for the publisher's web-account server (MemberV3/GetWebAccountLogin on api.9splay.com and
 * api.gameportal.example): gives the player's account and login code for the game's web site, from the accounts
 * AuthArea made at login, once the account has a Google account bound (Status -11 until then).
 * Test route: /standin/webaccount/bind (body: a GameUID) binds a Google id to that account.
 */
package standin;

import org.json.JSONObject;

final class WebAccountArea {

    private WebAccountArea() {
    }

    static void register() {
        PublisherServer.route("/api/MemberV3/GetWebAccountLogin", request -> {
            AuthArea.Account account = byGameUid(request.param("NPUID"));
            if (account == null) {
                return "{\"Status\":\"-1\",\"Message\":\"no such account\"}";
            }
            if (account.bindings.isEmpty()) {
                return "{\"Status\":\"-11\",\"Message\":\"no Google account bound\"}";
            }
            return new JSONObject()
                    .put("Status", "1")
                    .put("Account", account.name)
                    .put("Password", account.password)
                    .toString();
        });
        PublisherServer.route("/standin/webaccount/bind", request -> {
            AuthArea.Account account = byGameUid(request.text().trim());
            if (account == null) {
                return 404;
            }
            account.bindings.put("Google", "google-" + account.gameUid);
            return "ok";
        });
    }

    private static AuthArea.Account byGameUid(String gameUid) {
        for (AuthArea.Account account : AuthArea.accounts.values()) {
            if (account.gameUid.equals(gameUid)) {
                return account;
            }
        }
        return null;
    }
}
