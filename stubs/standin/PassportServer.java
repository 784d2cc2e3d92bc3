/*
 * Stand-in for the passport server (the account SDK's sign-in service, which can't be had here).
 * It answers GET <host>/mobile/<Action>?k=v&... as HttpContants.getUrl names them, checks each
 * request's signature the way SignMaker makes it, replies {code,msg,data} and encrypts the login
 * replies the way MtCore decrypts them. It keeps the apps it is given and the accounts, guests,
 * sessions and codes it hands out in memory and answers from them. A code or mail it "sends" by SMS
 * or mail stays in its outbox, where a test or a run reads it (lastMessage, lastCode).
 * Start: new PassportServer().app(pid, key).start(0) in-process; its URL goes into the system
 * property mtsdk.passport.server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PassportServer {

    /** The IV the client decrypts login replies with (MtCore.getDataFromLoginToken). */
    private static final byte[] IV = {(byte) 200, (byte) 221, (byte) 162, 7, 34, (byte) 135, 22, (byte) 190,
            99, (byte) 179, (byte) 186, (byte) 167, 40, (byte) 220, 82, (byte) 255};

    static final class Account {
        String uid, acc, pwd, phone = "", mail = "", guestOf;
        boolean guest;
    }

    static final class Session {
        Account account;
        String bk;
    }

    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> appKeys = new HashMap<>();
    private String announcement = "";
    private int initCode;
    private final Map<String, String> iks = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private int lastUid = 10000;

    /** An app the server knows: its pid and the key Init is signed with. */
    public PassportServer app(String pid, String key) {
        appKeys.put(pid, key);
        return this;
    }

    /** The announcement Init hands out ('|' breaks a line). */
    public PassportServer announcement(String text) {
        announcement = text;
        return this;
    }

    /** While code isn't 0, Init answers every app with it, as the server does for a game it has shut. */
    public synchronized PassportServer initCode(int code) {
        initCode = code;
        return this;
    }

    /** An account that exists before the run, as a user made it elsewhere; returns its uid. */
    public synchronized String account(String acc, String password, String phone, String mail) {
        Account account = create(acc, md5(password));
        account.phone = phone;
        account.mail = mail;
        return account.uid;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the base URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, this::answer, null));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS or mail sent to a phone number or address, or null. */
    public synchronized String lastMessage(String to) {
        return outbox.get(to);
    }

    /** The last code sent to a phone number or address, or null. */
    public synchronized String lastCode(String to) {
        return codes.get(to);
    }

    /** The uid signed in with this session key, or null. */
    public synchronized String uidOf(String lk) {
        Session session = sessions.get(lk);
        return session == null ? null : session.account.uid;
    }

    /** Whether a request carries the signature SignMaker gives it for this sign type (1: ik, 2: ik+bk). */
    public synchronized boolean signed(Map<String, String> query, int type) {
        String ik = iks.get(query.get("rid"));
        if (ik == null || query.get("signature") == null) return false;
        List<String> keys = new ArrayList<>(query.keySet());
        keys.remove("signature");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) text.append(key).append('=').append(query.get(key));
        text.append(ik);
        if (type == 2) {
            Session session = sessions.get(query.get("lk"));
            if (session == null) return false;
            text.append(session.bk);
        }
        return md5(text.toString()).equals(query.get("signature"));
    }

    /**
     * What the companion sign-in app hands back for an account on this device: a login reply for a
     * new session, encrypted as /mobile/login's is.
     */
    public synchronized String signInToken(String acc, String deviceId) throws Exception {
        return encrypt(loginReply(accounts.get(acc)), deviceId);
    }

    /** The reply of a server of the account SDK to a GET: its path and its query's values. */
    interface Answer {
        String answer(String path, Map<String, String> query) throws Exception;
    }

    /**
     * Answers a GET of the account SDK (this server's and BillingServer's) with answer, an error as
     * code -500; contentType is sent when not null (a login reply is encrypted, no JSON).
     */
    static void handle(HttpExchange exchange, Answer answer, String contentType) throws java.io.IOException {
        String reply;
        try {
            reply = answer.answer(exchange.getRequestURI().getPath(), YeSDKServer.parse(exchange.getRequestURI().getRawQuery()));
        } catch (Exception error) {
            reply = "{\"code\":-500,\"msg\":" + JSONObject.quote(String.valueOf(error)) + "}";
        }
        byte[] body = reply.getBytes("UTF-8");
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String answer(String path, Map<String, String> q) throws Exception {
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (action.equals("Init")) {
            if (initCode != 0) return result(initCode, "The game is closed", null);
            String key = appKeys.get(q.get("pid"));
            if (key == null || !md5(q.get("rid") + q.get("timestamp") + key).equals(q.get("sign"))) {
                return result(-9989, "unknown app or bad sign", null);
            }
            String ik = token(16);
            iks.put(q.get("rid"), ik);
            return result(0, "", new JSONObject().put("ik", ik).put("app_an", 1).put("app_gg", announcement));
        }
        if (!signed(q, 1)) return result(-9, "bad signature", null);
        Session session = sessions.get(q.get("lk"));
        Account account = accounts.get(q.get("acc"));
        String phone = q.get("phone"), code = q.get("code");
        switch (action) {
            case "login":
                if ("5".equals(q.get("lt"))) {
                    if (account == null) {
                        account = create(q.get("acc"), "");
                        account.guest = true;
                    }
                } else if (account == null || account.guest || !account.pwd.equals(q.get("pwd"))) {
                    return encrypt(result(-1, "Wrong account or password", null), q.get("info"));
                }
                return encrypt(loginReply(account), q.get("info"));
            case "Changelk":
                if (session == null) return encrypt(result(9997, "Session expired, please sign in again", null), q.get("info"));
                sessions.remove(q.get("lk"));
                return encrypt(loginReply(session.account), q.get("info"));
            case "AccountReg":
                if (account != null) return result(-1, "This account name is taken", null);
                create(q.get("acc"), q.get("pwd"));
                return result(0, "", null);
            case "regsms":
                if (accounts.containsKey(phone)) return result(-2, "This phone is registered already", null);
                return send(phone);
            case "checkregsms":
            case "checkphonecode":
                return codeMatches(q.get("acc"), code) ? result(0, "", null) : result(-3, "Wrong code", null);
            case "reg":
                if (!codeMatches(q.get("acc"), code) || account != null) return result(-3, "Wrong code", null);
                create(q.get("acc"), q.get("pwd")).phone = q.get("acc");
                return result(0, "", null);
            case "checkacc":
                if (account == null || account.guest) return result(-1, "No such account", null);
                return result(0, "", new JSONObject().put("uid", account.uid));
            case "checkemail":
                if (session != null) account = session.account;
                if (account == null || account.mail.isEmpty()) return result(-1, "No mail is bound", null);
                return result(0, "", new JSONObject().put("email", mask(account.mail)).put("realemail", account.mail));
            case "checkphone":
                if (account == null || account.phone.isEmpty()) return result(-1, "No phone is bound", null);
                return result(0, "", new JSONObject().put("fullphone", account.phone).put("phone", mask(account.phone)));
            case "sendemail":
                if (account == null || account.mail.isEmpty() || !account.mail.equals(q.get("email"))) {
                    return result(-1, "This mail is not bound to the account", null);
                }
                return send(account.mail);
            case "resetpwdsms":
                if (account == null || !account.phone.equals(phone)) return result(-1, "This phone is not bound to the account", null);
                return send(phone);
            case "resetpwd":
                if (account == null || !codeMatches(account.phone, code) && !codeMatches(account.mail, code)) {
                    return result(-3, "Wrong code", null);
                }
                account.pwd = q.get("pwd");
                return result(0, "", null);
            case "bindguest":
                if (session == null || !session.account.guest) return resultMessage(91003, "Only a guest can be bound");
                if (account == null || account.guest || !account.pwd.equals(q.get("pwd"))) {
                    return resultMessage(91002, "Wrong account or password");
                }
                for (Account other : accounts.values()) {
                    if (account.uid.equals(other.guestOf)) return resultMessage(91004, "This account has a guest bound already");
                }
                session.account.guestOf = account.uid;
                return resultMessage(0, "");
            default:
                return member(action, session, phone, code, q);
        }
    }

    /** The user centre's calls, each for the account signed in with lk. */
    private String member(String action, Session session, String phone, String code, Map<String, String> q) throws Exception {
        if (session == null) return result(-1, "Please sign in again", null);
        Account account = session.account;
        switch (action) {
            case "BindPhoneSms":
                for (Account other : accounts.values()) {
                    if (phone.equals(other.phone) || phone.equals(other.acc)) return result(-2, "This phone is bound to another account", null);
                }
                return send(phone);
            case "BindPhone":
                if (!codeMatches(phone, code)) return result(-3, "Wrong code", null);
                account.phone = phone;
                return result(0, "", null);
            case "UnBindPhoneSms":
                if (account.phone.isEmpty() || !account.phone.equals(phone)) return result(-1, "No phone is bound", null);
                return send(phone);
            case "UnBindPhone":
                if (!account.phone.equals(phone) || !codeMatches(phone, code)) return result(-3, "Wrong code", null);
                account.phone = "";
                return result(0, "", null);
            case "ResetPwdUseOldPwd":
                if (!account.pwd.equals(q.get("oldpwd"))) return result(-1, "The old password is wrong", null);
                account.pwd = q.get("newpwd");
                return result(0, "", null);
            case "BindEmail":
                for (Account other : accounts.values()) {
                    if (other != account && q.get("email").equals(other.mail)) return result(-2, "This mail is bound to another account", null);
                }
                account.mail = q.get("email");
                return result(0, "", null);
            case "UnBindEmail":
                if (account.mail.isEmpty()) return result(-1, "No mail is bound", null);
                account.mail = "";
                return result(0, "", null);
            default:
                return result(-404, "unknown action " + action, null);
        }
    }

    private Account create(String acc, String pwd) {
        Account account = new Account();
        account.uid = String.valueOf(++lastUid);
        account.acc = acc;
        account.pwd = pwd;
        accounts.put(acc, account);
        return account;
    }

    private String loginReply(Account account) throws Exception {
        Session session = new Session();
        session.account = account;
        session.bk = token(8);
        String lk = token(16);
        sessions.put(lk, session);
        return result(0, "", new JSONObject().put("lk", lk).put("bk", session.bk).put("uid", account.uid)
                .put("nickname", account.acc).put("bindmobile", mask(account.phone)).put("bindemail", mask(account.mail))
                .put("acc", account.acc));
    }

    private String send(String to) throws Exception {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(to, code);
        outbox.put(to, "Your code is " + code);
        return result(0, "", null);
    }

    private boolean codeMatches(String to, String code) {
        return to != null && !to.isEmpty() && code != null && code.equals(codes.get(to));
    }

    private static String mask(String value) {
        if (value.length() < 7) return value;
        int at = value.indexOf('@');
        return at > 0 ? value.charAt(0) + "***" + value.substring(at) : value.substring(0, 3) + "****" + value.substring(value.length() - 4);
    }

    /** A reply {code,msg,data} (the billing server's too). */
    static String result(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? new JSONObject() : data).toString();
    }

    /** bindguest tells its result in "message". */
    private static String resultMessage(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** Base64 of AES-256-CBC with the key made from the device id, as the client decrypts it. */
    private static String encrypt(String json, String deviceId) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(deviceId).getBytes("UTF-8"), "AES"), new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes("UTF-8")));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

}
