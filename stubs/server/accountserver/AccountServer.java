// Stand-in for the account server (and its SMS gateway) that the SDK posts to: a JDK HttpServer on
// 127.0.0.1 with in-memory users. It checks X-App-Sign like MLHttpUtils.Sign, decrypts passwords
// with the private key matching ML_PUBLIC_KEY, and prints each verification code instead of
// sending it.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

public final class AccountServer {

    /** PKCS#8, Base64: the private half of ML_PUBLIC_KEY. */
    static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCzu/PY80Q41/3sSTJkO1hW6ppLdiVQQcv7DYHsTKCKEWbjkVMTx7bEtJnrxjx8C6DCXBJc6IwLLclBKwHmtOIT5trbGTYa/hCP3N5HFIa5w5tDWY2YT6chxdtsknISjkC1/fGdf6qm/2WfPUTOyjLvOSL0/r5lGBcRLg88RJLODD+54wmcZIq6wLlYZ7IibvO+mOsN5FjMz4S66g/IpMi3f+s8Lv+PsHUyUFIQDe1aqCt3HDut8M+HtJ1JubL3CxBBNrkwuD/3BQV/JHNKhEoEab3eBYHNYtSJY/yvF//am7qBelPuxmZ54blCixdaoEYQHLDetvPwZLVsQla/NTFzAgMBAAECggEAI6SHwIPJiS5INEX1wMvGAoKGs6VL1AUgUvqEQ9yUT50Q1ts4aulFlO+twIRw9TaHHFQO7i7Nqt/bE9nYCCzh0omK6D0xLhwpI6ZszBLFfuxMC4ikXEqbfcaTc439IjHkolKoShAJwxFN0UzgqtONU0R06rnj/v9Of8EvE0gUBtkwzk5Yu0xKbbiz3CQipDKWPq7u9aZbL2iubZ8kgwvnHSy4duc1O0TaiAGMcGwrnGGwyw59ccJA78Lhwg4ir9HgeMNUjVig24wqHHVVFjZil+TK4ajhXr1q3eZK1+uchOSPUX7r8u6vv0Wu3SS4GWUdcvyn4Div571Orz085WTtkQKBgQDiEWD0wGPcLUKFpgeXDqIR6uVV0UWb0aqbPWkNQp/BzkGeVBEPm4ffzrK7L8sVbUtbzU7QXK7Flj0i8mtvJyQeaHZv3VNb0SjKtggJKMA5oJ37ajnU4vLns5hFjMXY0L1YPu3eu0OnuJab5WlLzmlspRSQc9d/5vaA58HHVZvsQwKBgQDLiBU2SIvAmvarwb1ZRBgoXl6Bk7Jt4UswD5H3hMfGLGLMHwzY1Ea5joPxs8ggbt5PR3xutdmKBtKPLCkDDp45qVK7YZy627VLTzkpj+9nEEzNlRlfQW0RHyqN+MKEygv/1HQ4kyjfCk3SCKCsKEYyYV41OHcm5IDNGq2lNxPrEQKBgQC0oagzx+nCipNlkITuCO4snOCD0oPo/f1wrv/abYqS44gAxzEepGpLxK+A6648P6kAACriR7wJ+oJ9AvAez0qH1XYU6eZqLdSHLC19jAcTxKeWtIji9jeaNSENKW8IT7mK4jVUS5LCV7ZXeFXLEXGhMsIcrcLZ2qTJ2OQ3rsq4WwKBgHEaT0daKyc+NiOeRx3LBG2ye2wgaoA7OXAcxu24gNe0pLZv7tCzrhXBh7sSP/0d/zYpMJHJRnk4b1wWmzfSsMS0PoBYryL7oxSVkttw3AX2/eckmvPfRL/GBPzeJyJpsR9arbceuBCyBirYloj03IV0rEiA913Kj3TrBWIRaGUxAoGBAJcT3dcCuNYkhsWLsv+D4l62Re/YXsgN8tdY8hLICMy9/od2IEngIApCkJ1dF29XfAcUuPiw/fR23STXIlcPk6ZOZ/SM3hkLNE0EZO9HZqjf5oXm6Ygt5da0jE14+laxtKou68lveZJp5soh/pC/MeOT1MfiWfK3FWP6w9FYT5L/";
    static final String CONFIG = "src/main/assets/ml_developer_config.properties";

    static final class User {
        String userID, userName, password, token = "", refreshToken = "";
        int msgCount;
    }

    /** The fields each op needs (channelId comes too, and is ignored). */
    private static final Map<String, String> REQUIRED = Map.of("SendVerifyCode", "sendTo,sysType",
            "Register", "userName,password", "Login", "userName,password", "VCodeLogin", "userName,vcode",
            "AutoLogin", "refreshToken", "ResetPassword", "userName,vcode,npassword",
            "Passwd", "userName,password,npassword", "MsgCount", "userID,token");

    private static HttpServer server;
    private static String appKey;
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>(); // "sysType:phone" -> code
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId = 1001;

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream(CONFIG)) {
            Properties p = new Properties();
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            appKey = p.getProperty("ML_APPKEY");
        } catch (IOException e) {
            throw new IllegalStateException("account server: can't read " + CONFIG + " (run from the project folder)", e);
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("account server: can't listen on port " + port, e);
        }
        server.createContext("/v2/User/", AccountServer::handle);
        server.start();
        System.out.println("[account server] http://127.0.0.1:" + port + "/v2/User/");
    }

    /** The last verification code "delivered" to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18730);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        String op = ex.getRequestURI().getPath().substring("/v2/User/".length());
        String reply;
        synchronized (AccountServer.class) {
            reply = answer(op, params, ex.getRequestHeaders().getFirst("X-App-Timestamp"),
                    ex.getRequestHeaders().getFirst("X-App-Nonce"), ex.getRequestHeaders().getFirst("X-App-Sign"));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(String op, Map<String, String> p, String timestamp, String nonce, String sign) {
        Map<String, String> signed = new TreeMap<>(p);
        signed.put("X-App-Timestamp", timestamp == null ? "" : timestamp);
        signed.put("X-App-Nonce", nonce == null ? "" : nonce);
        if (!sign(signed).equals(sign)) {
            return reply(403, "签名错误", null);
        }
        String fields = REQUIRED.get(op);
        if (fields == null) {
            return reply(404, "接口不存在", null);
        }
        for (String f : fields.split(",")) {
            if (p.get(f) == null || p.get(f).isEmpty()) {
                return reply(400, "缺少参数 " + f, null);
            }
        }
        String name = p.get("userName");
        User user = name == null ? null : users.get(name);
        switch (op) {
            case "SendVerifyCode": {
                String phone = p.get("sendTo"), type = p.get("sysType");
                if (type.equals("Register") && users.containsKey(phone)) {
                    return reply(1001, "帐号已存在", null);
                }
                if (!type.equals("Register") && !type.equals("Login") && !type.equals("Reset")) {
                    return reply(400, "sysType 错误", null);
                }
                if (!type.equals("Register") && !users.containsKey(phone)) {
                    return reply(1004, "帐号不存在", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(type + ":" + phone, code);
                lastCodes.put(phone, code);
                System.out.println("[sms] to " + phone + " (" + type + "): " + code);
                return reply(200, "验证码已发送", null);
            }
            case "Register": {
                if (user != null) {
                    return reply(1001, "帐号已存在", null);
                }
                String password = decrypt(p.get("password")), vcode = p.get("vcode");
                if (password == null) {
                    return reply(400, "密码无法解密", null);
                }
                if (vcode != null && !vcode.isEmpty() && !useCode("Register", name, vcode)) {
                    return reply(1003, "验证码错误", null);
                }
                user = new User();
                user.userID = Integer.toString(nextId++);
                user.userName = name;
                user.password = password;
                user.msgCount = 1; // the welcome message
                users.put(name, user);
                return login(user, "注册成功");
            }
            case "Login":
                if (user == null || !user.password.equals(decrypt(p.get("password")))) {
                    return reply(1002, "帐号或密码错误", null);
                }
                return login(user, "登录成功");
            case "VCodeLogin":
                if (user == null) {
                    return reply(1004, "帐号不存在", null);
                }
                return useCode("Login", name, p.get("vcode")) ? login(user, "登录成功") : reply(1003, "验证码错误", null);
            case "AutoLogin":
                for (User u : users.values()) {
                    if (u.refreshToken.equals(p.get("refreshToken"))) {
                        return login(u, "登录成功");
                    }
                }
                return reply(1005, "登录已失效，请重新登录", null);
            case "ResetPassword": {
                if (user == null) {
                    return reply(1004, "帐号不存在", null);
                }
                String password = decrypt(p.get("npassword"));
                if (password == null) {
                    return reply(400, "密码无法解密", null);
                }
                if (!useCode("Reset", name, p.get("vcode"))) {
                    return reply(1003, "验证码错误", null);
                }
                user.password = password;
                return reply(200, "密码已重置", null);
            }
            case "Passwd": {
                if (user == null) {
                    return reply(1004, "帐号不存在", null);
                }
                String password = decrypt(p.get("npassword"));
                if (!user.password.equals(decrypt(p.get("password")))) {
                    return reply(1002, "原密码错误", null);
                }
                if (password == null) {
                    return reply(400, "密码无法解密", null);
                }
                user.password = password;
                return reply(200, "密码已修改", null);
            }
            default: // MsgCount
                for (User u : users.values()) {
                    if (u.userID.equals(p.get("userID")) && u.token.equals(p.get("token"))) {
                        return reply(200, "ok", "{\"msgCount\":" + u.msgCount + "}");
                    }
                }
                return reply(1005, "登录已失效，请重新登录", null);
        }
    }

    /** A code matches once: the one last sent to this phone for this purpose. */
    private static boolean useCode(String type, String phone, String code) {
        if (code == null || !code.equals(codes.get(type + ":" + phone))) {
            return false;
        }
        codes.remove(type + ":" + phone);
        return true;
    }

    /** Every login issues a new token and refresh token; the old ones stop working. */
    private static String login(User u, String msg) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.refreshToken = UUID.randomUUID().toString().replace("-", "");
        return reply(200, msg, "{\"userID\":" + quote(u.userID) + ",\"userName\":" + quote(u.userName)
                + ",\"token\":" + quote(u.token) + ",\"refreshToken\":" + quote(u.refreshToken) + "}");
    }

    private static String reply(int result, String msg, String data) {
        return "{\"result\":" + result + ",\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** JSON string; non-ASCII as escaped code units, so any client charset reads it. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** As MLHttpUtils.Sign: MD5 hex of sorted "k=v&" pairs, then "key=" + ML_APPKEY. */
    private static String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(appKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RSA/ECB/PKCS1Padding, Base64 in; null when it can't be decrypted. */
    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
