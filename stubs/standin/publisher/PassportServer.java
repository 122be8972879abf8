package standin.publisher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the publisher's account passport, the CG-ID server and the VIP mall, part of
 * PublisherServer. The passport takes signed form POSTs at /passport/ and picks the operation by
 * the "method" parameter; accounts, sessions and codes live in memory. Replies are
 * {"status":1,"data":{...}}, or {"status":code,"msg":...} for an error (codes of CGError where it
 * has one).
 */
public class PassportServer {
    static final int WRONG_CREDENTIALS = 1120;
    static final int ALREADY_REGISTERED = 1121;
    static final int WRONG_CODE = 1122;
    static final int INVALID_SESSION = 1123;
    static final int UNKNOWN_ACCOUNT = 1124;
    static final int NOT_BOUND = 1125;
    static final int PARAMS_ERROR = 1002;
    static final int EMAIL_INVALID = 1105;

    static class Account {
        final String fpid;
        final long createdTs = System.currentTimeMillis() / 1000;
        String guid;
        String email;
        String password;
        String mobile;
        String csc;
        final Set<String> platformIds = new LinkedHashSet<>();
        final Map<String, String> platformNames = new ConcurrentHashMap<>();
        int age = -1;
        String guardianEmail;

        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> captchaTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> cgCodes = new ConcurrentHashMap<>();

    static void install() {
        PublisherServer.register("/passport/", PassportServer::passport);
        PublisherServer.register("/cgid/check_code", PassportServer::cgidCheckCode);
        PublisherServer.register("/vipmall/", PassportServer::vipMall);
    }

    private static PublisherServer.Reply ok(JSONObject data) throws Exception {
        return PublisherServer.Reply.json(new JSONObject().put("status", 1).put("data", data));
    }

    private static PublisherServer.Reply error(int status, String msg) throws Exception {
        return PublisherServer.Reply.json(new JSONObject().put("status", status).put("msg", msg));
    }

    private static synchronized PublisherServer.Reply passport(PublisherServer.Exchange request) throws Exception {
        if (!request.signed()) {
            return error(PARAMS_ERROR, "signature mismatch");
        }
        String method = String.valueOf(request.param("method"));
        switch (method) {
            case "login_guest":
                return loginGuest(request);
            case "login":
                return login(find("email", request.param("email")), request.param("password"));
            case "login_mobile":
                return login(findMobile(request.param("mobile"), request.param("csc")), request.param("password"));
            case "signup":
                return signup(request);
            case "login_social":
                return loginSocial(request);
            case "check_session":
                return checkSession(request);
            case "reset_password":
                Account forEmail = find("email", request.param("email"));
                return forEmail == null ? error(UNKNOWN_ACCOUNT, "no account with this email") : ok(new JSONObject().put("fpid", forEmail.fpid));
            case "sendSmsCode":
                return sendSmsCode(request);
            case "captchaValidation":
                return captchaValidation(request);
            case "resetPasswordMobile":
                return resetPasswordMobile(request);
            case "countryCallingCode":
                return countryCallingCode();
            case "checkSocialBindInfo":
                Account owner = findPlatform(request.param("platform_id"));
                return owner == null ? error(NOT_BOUND, "not bound") : ok(new JSONObject().put("fpid", owner.fpid));
            case "bindGooglePgs":
            case "get_account_info":
            case "reporting_age":
            case "send_accredit_email":
                return withSession(method, request);
            default:
                return error(PARAMS_ERROR, "unknown method " + method);
        }
    }

    /** The guest account of the device's guid, made on its first login. */
    private static PublisherServer.Reply loginGuest(PublisherServer.Exchange request) throws Exception {
        String guid = request.param("guid");
        if (guid == null || guid.isEmpty()) {
            return error(PARAMS_ERROR, "guid missing");
        }
        Account account = find("guid", guid);
        boolean isNew = account == null;
        if (isNew) {
            account = newAccount();
            account.guid = guid;
        }
        return session(account, isNew);
    }

    private static PublisherServer.Reply login(Account account, String password) throws Exception {
        if (account == null || account.password == null || !account.password.equals(password)) {
            return error(WRONG_CREDENTIALS, "wrong account or password");
        }
        return session(account, false);
    }

    /** Registers an email or mobile account, or with an fpid binds it to that account. */
    private static PublisherServer.Reply signup(PublisherServer.Exchange request) throws Exception {
        String email = request.param("email");
        String mobile = request.param("mobile");
        String password = request.param("password");
        if (password == null || password.length() < 6) {
            return error(1106, "password too short");
        }
        if (mobile != null) {
            String csc = request.param("csc");
            if (!(mobile + "|" + csc).equals(captchaTokens.remove(String.valueOf(request.param("token"))))) {
                return error(WRONG_CODE, "mobile not verified");
            }
            if (findMobile(mobile, csc) != null) {
                return error(ALREADY_REGISTERED, "mobile already registered");
            }
        } else if (email == null || !email.contains("@")) {
            return error(EMAIL_INVALID, "email invalid");
        } else if (find("email", email) != null) {
            return error(ALREADY_REGISTERED, "email already registered");
        }
        String fpid = request.param("fpid");
        Account account;
        if (fpid != null) {
            account = find("fpid", fpid);
            if (account == null) {
                return error(UNKNOWN_ACCOUNT, "no such account");
            }
        } else {
            account = newAccount();
        }
        if (mobile != null) {
            account.mobile = mobile;
            account.csc = request.param("csc");
        } else {
            account.email = email;
        }
        account.password = password;
        return session(account, fpid == null);
    }

    /**
     * Logs in with a platform id, making its account on first use; with an fpid it binds the
     * platform id to that account, unless it belongs to another, whose session is answered.
     */
    private static PublisherServer.Reply loginSocial(PublisherServer.Exchange request) throws Exception {
        String platformId = request.param("platform_id");
        String token = request.param("access_token");
        if (platformId == null || !platformId.contains(":") || token == null || token.isEmpty()) {
            return error(1108, "invalid platform token");
        }
        Account owner = findPlatform(platformId);
        String fpid = request.param("fpid");
        if (fpid != null && !fpid.isEmpty() && owner == null) {
            owner = find("fpid", fpid);
            if (owner == null) {
                return error(UNKNOWN_ACCOUNT, "no such account");
            }
            owner.platformIds.add(platformId);
        }
        boolean isNew = owner == null;
        if (isNew) {
            owner = newAccount();
            owner.platformIds.add(platformId);
        }
        if (request.param("platform_name") != null) {
            owner.platformNames.put(platformId, request.param("platform_name"));
        }
        return session(owner, isNew);
    }

    private static PublisherServer.Reply checkSession(PublisherServer.Exchange request) throws Exception {
        String fpid = sessions.get(String.valueOf(request.param("session_key")));
        return fpid == null ? error(INVALID_SESSION, "session invalid") : ok(new JSONObject().put("fpid", fpid));
    }

    /** The code goes out by SMS; here it is the last six digits of the number. */
    private static PublisherServer.Reply sendSmsCode(PublisherServer.Exchange request) throws Exception {
        String mobile = request.param("mobile");
        if (mobile == null || !mobile.matches("\\d{6,15}")) {
            return error(PARAMS_ERROR, "mobile invalid");
        }
        smsCodes.put(mobile + "|" + request.param("csc"), mobile.substring(mobile.length() - 6));
        return ok(new JSONObject().put("result", "code sent to +" + request.param("csc") + " " + mobile));
    }

    private static PublisherServer.Reply captchaValidation(PublisherServer.Exchange request) throws Exception {
        String key = request.param("mobile") + "|" + request.param("csc");
        String code = smsCodes.get(key);
        if (code == null || !code.equals(request.param("code"))) {
            return error(WRONG_CODE, "wrong code");
        }
        smsCodes.remove(key);
        String token = UUID.randomUUID().toString();
        captchaTokens.put(token, key);
        return ok(new JSONObject().put("token", token));
    }

    private static PublisherServer.Reply resetPasswordMobile(PublisherServer.Exchange request) throws Exception {
        String key = request.param("mobile") + "|" + request.param("csc");
        if (!key.equals(captchaTokens.remove(String.valueOf(request.param("token"))))) {
            return error(WRONG_CODE, "mobile not verified");
        }
        Account account = findMobile(request.param("mobile"), request.param("csc"));
        if (account == null) {
            return error(UNKNOWN_ACCOUNT, "no account with this mobile");
        }
        account.password = request.param("password");
        return ok(new JSONObject().put("fpid", account.fpid));
    }

    private static PublisherServer.Reply countryCallingCode() throws Exception {
        String[][] codes = {{"US", "1"}, {"GB", "44"}, {"DE", "49"}, {"FR", "33"}, {"JP", "81"}, {"KR", "82"}, {"CN", "86"}, {"IN", "91"}, {"BR", "55"}};
        JSONArray list = new JSONArray();
        for (String[] code : codes) {
            list.put(new JSONObject().put("country", code[0]).put("csc", code[1]).put("code", "+" + code[1]));
        }
        return ok(new JSONObject().put("data", list.toString()));
    }

    /** The calls that act on the logged-in account: its session_key must be its session. */
    private static PublisherServer.Reply withSession(String method, PublisherServer.Exchange request) throws Exception {
        Account account = find("fpid", request.param("fpid"));
        if (account == null || !account.fpid.equals(sessions.get(String.valueOf(request.param("session_key"))))) {
            return error(INVALID_SESSION, "session invalid");
        }
        switch (method) {
            case "bindGooglePgs":
                account.platformIds.add("google-pgs:" + request.param("player_id"));
                return ok(new JSONObject());
            case "get_account_info":
                return ok(accountInfo(account));
            case "reporting_age":
                String age = request.param("age");
                if (age == null || !age.matches("\\d{1,3}")) {
                    return error(PARAMS_ERROR, "age invalid");
                }
                account.age = Integer.parseInt(age);
                account.guardianEmail = request.param("guardian_email");
                return ok(accountInfo(account));
            default:
                String guardian = request.param("guardian_email");
                if (guardian == null || !guardian.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error(EMAIL_INVALID, "guardian email invalid");
                }
                account.guardianEmail = guardian;
                return ok(new JSONObject().put("guardian_email", guardian));
        }
    }

    private static JSONObject accountInfo(Account account) throws Exception {
        JSONArray socialDetail = new JSONArray();
        for (String platformId : account.platformIds) {
            String[] parts = platformId.split(":", 2);
            JSONObject detail = new JSONObject().put("social_id", parts[1])
                    .put("nick_name", account.platformNames.containsKey(platformId) ? account.platformNames.get(platformId) : "");
            socialDetail.put(new JSONObject().put(parts[0], detail));
        }
        JSONObject info = new JSONObject().put("fpid", account.fpid).put("social_detail", socialDetail)
                .put("email", account.email == null ? "" : account.email)
                .put("mobile", account.mobile == null ? "" : account.mobile)
                .put("created_ts", String.valueOf(account.createdTs))
                .put("account_remove_status", 0);
        if (account.age >= 0) {
            boolean minor = account.age < 18;
            info.put("compliance", new JSONObject().put("age_phase", minor ? 1 : 2).put("consent_status", minor && account.guardianEmail == null ? 0 : 1));
        }
        return info;
    }

    /** A new session of the account, with its bound ids; a CG-ID code when it has a CG-ID. */
    private static PublisherServer.Reply session(Account account, boolean isNew) throws Exception {
        String key = UUID.randomUUID().toString();
        sessions.put(key, account.fpid);
        JSONObject data = new JSONObject().put("fpid", account.fpid).put("session_key", key)
                .put("session_expire_in", 7 * 24 * 3600).put("created_ts", String.valueOf(account.createdTs))
                .put("is_new", isNew).put("platform_ids", new JSONArray(account.platformIds));
        if (account.email != null) {
            data.put("email", account.email);
        }
        if (account.mobile != null) {
            data.put("mobile", account.mobile).put("csc", account.csc);
        }
        for (String platformId : account.platformIds) {
            if (platformId.startsWith("cgid:")) {
                String cgCode = UUID.randomUUID().toString();
                cgCodes.put(cgCode, platformId.substring(5));
                data.put("cg_code", cgCode);
            }
        }
        return ok(data);
    }

    /** CG-ID server: a login code issued with a session names its CG-ID user. */
    private static synchronized PublisherServer.Reply cgidCheckCode(PublisherServer.Exchange request) throws Exception {
        String cgid = request.param("cg_social_id");
        if (cgid == null || !cgid.equals(cgCodes.remove(String.valueOf(request.param("cg_code"))))) {
            return error(WRONG_CODE, "cg_code invalid");
        }
        Account account = findPlatform("cgid:" + cgid);
        String name = account == null ? null : account.platformNames.get("cgid:" + cgid);
        JSONObject info = new JSONObject().put("cgid", cgid).put("nick_name", name == null ? "" : name).put("avatar", "")
                .put("notice_unread_count", 0).put("vipchat_unread_count", 0);
        return ok(new JSONObject().put("cgid_info", info));
    }

    /** VIP mall: takes the session of the account it is told about. */
    private static synchronized PublisherServer.Reply vipMall(PublisherServer.Exchange request) throws Exception {
        String fpid = request.param("fpid");
        if (fpid == null || !fpid.equals(sessions.get(String.valueOf(request.param("session_key"))))) {
            return error(INVALID_SESSION, "session invalid");
        }
        return ok(new JSONObject().put("fpid", fpid));
    }

    private static Account newAccount() {
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1));
        accounts.add(account);
        return account;
    }

    private static Account find(String field, String value) {
        if (value == null) {
            return null;
        }
        for (Account account : accounts) {
            String v = "email".equals(field) ? account.email : "guid".equals(field) ? account.guid : account.fpid;
            if (value.equals(v)) {
                return account;
            }
        }
        return null;
    }

    private static Account findMobile(String mobile, String csc) {
        for (Account account : accounts) {
            if (mobile != null && mobile.equals(account.mobile) && String.valueOf(csc).equals(account.csc)) {
                return account;
            }
        }
        return null;
    }

    private static Account findPlatform(String platformId) {
        for (Account account : accounts) {
            if (account.platformIds.contains(platformId)) {
                return account;
            }
        }
        return null;
    }
}
