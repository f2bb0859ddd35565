// Stand-in for the app's own backend (JSON gateways, form calls, H5 pages) on the JDK's HTTP server, loopback only, data in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Replies are {"code":"0","message":..,"result":..,"data":..} on success and another code with a
 * message on error ("30" not logged in, "35" token replaced by a newer login or no longer valid,
 * "1" a refused request, "400" a malformed one, "404" an unknown method).
 */
public class ChainServer {

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    // settings
    private boolean auditing;
    private String latestVersion = "2.6.0";
    private String downloadUrl = "";
    private String upgradeNote = "";
    private int freeSmsPerPhone = 1;

    // data
    private final Map<String, Account> accountsByPhone = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Set<String> replacedTokens = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> smsCounts = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private int nextId = 10001;

    static class Account {
        String masterId;
        String phone;
        String password;
        String token;
        String pendingPhone;
        String pushAlias;
        boolean hasWallet;
        int points;
        String walletPassword;
        String address = "";
        final List<Map<String, Object>> bills = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
    }

    static class Failure extends RuntimeException {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ChainServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8360"));
        ChainServer server = new ChainServer(port);
        server.setAuditing(Boolean.getBoolean("server.auditing"));
        server.setLatestVersion(System.getProperty("server.latestVersion", "2.6.0"),
                System.getProperty("server.downloadUrl", ""), System.getProperty("server.upgradeNote", ""));
        server.start();
        System.out.println("ChainServer listening on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The feedback texts an account has sent, oldest first. */
    public synchronized List<String> getFeedback(String phone) {
        Account account = accountsByPhone.get(phone);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.feedback);
    }

    /** The digits of a captcha not yet used, or null. */
    public synchronized String getCaptchaCode(String uuid) {
        return captchas.get(uuid);
    }

    /** Audit mode: the app shows its native screens instead of the H5 home. */
    public synchronized void setAuditing(boolean auditing) {
        this.auditing = auditing;
    }

    public synchronized void setLatestVersion(String version, String downloadUrl, String note) {
        this.latestVersion = version;
        this.downloadUrl = downloadUrl;
        this.upgradeNote = note;
    }

    /** SMS codes a phone may get for one purpose before an image code is required. */
    public synchronized void setFreeSmsPerPhone(int count) {
        this.freeSmsPerPhone = count;
    }

    /** Sets a user's points (积分), shown on the asset page by wallet.get. */
    public synchronized void setPoints(String phone, int points) {
        Account account = accountsByPhone.get(phone);
        if (account == null) throw new IllegalArgumentException("no account " + phone);
        account.points = points;
    }

    /** Puts a message ("101" 通知, "102" 公告, "103" 活动) in a user's message list. */
    public synchronized void postMessage(String phone, String type, String title, String content) {
        Account account = accountsByPhone.get(phone);
        if (account == null) throw new IllegalArgumentException("no account " + phone);
        addMessage(account, type, title, content);
    }

    /** A message whose row opens a page: openType "1" url in the app, "3" url in the browser, "2" the native page of action. */
    public synchronized void postMessage(String phone, String type, String title, String content, String openType, String action, String url) {
        postMessage(phone, type, title, content);
        Map<String, Object> message = accountsByPhone.get(phone).messages.get(0);
        message.putAll(map("openUrl", url, "openType", openType, "openParams", action));
    }

    private static void log(String line) {
        System.out.println("[ChainServer] " + line);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // A base path the app was pointed at (e.g. its developer host switch's "/local") is dropped.
        if (path.matches("/[^/]+/.+") && !path.matches("/(h5|bcpm|ghcredit|lsdk|api)/.*")) {
            path = path.substring(path.indexOf('/', 1));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String reply;
        try {
            synchronized (this) {
                if (path.startsWith("/h5/") || path.startsWith("/bcpm/") || path.equals("/asset/") || path.equals("/ghcredit/") || path.equals("/ghcredit")) {
                    type = "text/html; charset=utf-8";
                    reply = page(ex, path, body);
                } else {
                    reply = gson.toJson(api(ex, path, body));
                }
            }
        } catch (Failure f) {
            if (f.code.equals("404")) status = 404;
            type = "application/json; charset=utf-8";
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", f.code);
            error.put("message", f.getMessage());
            reply = gson.toJson(error);
        } catch (RuntimeException e) {
            status = 500;
            type = "application/json; charset=utf-8";
            reply = "{\"code\":\"500\",\"message\":\"服务器异常\"}";
            e.printStackTrace();
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status + " " + (reply.length() > 300 ? reply.substring(0, 300) + "…" : reply));
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> api(HttpExchange ex, String path, String body) {
        switch (path) {
            case "/ghcredit/api/user":
            case "/ghcredit/api/gateway":
                JsonObject request;
                try {
                    request = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Failure("400", "请求格式错误");
                }
                JsonObject data = request.has("data") && request.get("data").isJsonObject()
                        ? request.getAsJsonObject("data") : new JsonObject();
                return gateway(ex, path.endsWith("/user"), str(request, "method"), data);
            case "/ghcredit/openapi/v1/bootstart":
                return ok("ok", null, map("isAuditing", auditing,
                        "h5url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/asset/#/"));
        }
        Map<String, String> form = form(ex.getRequestURI().getRawQuery());
        form.putAll(form(body));
        switch (path) {
            case "/lsdk/openapi/v1/gcapatcha":
                return captcha();
            case "/lsdk/openapi/v1/code":
                return smsForAccount(form);
            case "/lsdk/openapi/v1/register":
                return register(form);
            case "/lsdk/openapi/v1/forgot":
                return forgot(form);
            case "/api/v1/getdcodesigned":
                return oldPhoneCode(user(ex, null), form);
            case "/api/v1/changephone/newdcode":
                return newPhoneCode(user(ex, null), form);
            case "/api/v1/changephone":
                return changePhone(user(ex, null), form);
            case "/lsdk/openapi/pushset/submit":
                user(ex, null).pushAlias = form.get("alias");
                return ok("推送设置已保存", null, null);
            case "/api/v1/aa1":
                deviceTokens.put(String.valueOf(ex.getRequestHeaders().getFirst("X-DeviceNo")), form.get("type") + ":" + form.get("deviceToken"));
                return ok("ok", null, null);
        }
        throw new Failure("404", "未知的接口 " + path);
    }

    private Map<String, Object> gateway(HttpExchange ex, boolean userPath, String method, JsonObject data) {
        switch (userPath + " " + method) {
            case "true user.login":
                return login(data);
            case "true version.upgrade":
                return versionUpgrade(data);
            case "true points.info":
                return points(ex);
            case "false user.info":
                return ok("ok", userJson(user(ex, data)), null);
            case "false wallet.get":
                return walletGet(user(ex, data));
            case "false wallet.create":
                return walletCreate(ex, user(ex, data), data);
            case "false bill.list":
                return billList(ex, user(ex, data));
            case "false config.list":
                return configList(user(ex, data));
            case "false share.info":
                return shareInfo(ex, data);
            case "false user.feedback":
                return feedback(user(ex, data), data);
            case "false message.list":
                return messageList(user(ex, data), data);
            case "false message.count":
                return messageCount(user(ex, data), data);
        }
        throw new Failure("404", "未知的方法 " + method);
    }

    // ------------------------------------------------------------------ account

    /** The account of the request's token; a masterId in the data must be that account's. */
    private Account user(HttpExchange ex, JsonObject data) {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) throw new Failure("30", "请先登录");
        if (replacedTokens.contains(token)) throw new Failure("35", "您的账号已在其他设备登录，请重新登录");
        Account account = accountsByToken.get(token);
        if (account == null) throw new Failure("35", "登录已失效，请重新登录");
        String masterId = data == null ? null : str(data, "masterId");
        if (masterId != null && !masterId.isEmpty() && !masterId.equals(account.masterId)) {
            throw new Failure("1", "用户信息不符");
        }
        return account;
    }

    /** A new token for the account; the one before it now answers "35". */
    private Account signIn(Account account) {
        if (account.token != null) {
            accountsByToken.remove(account.token);
            replacedTokens.add(account.token);
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.put(account.token, account);
        return account;
    }

    private Map<String, Object> userJson(Account account) {
        return map("hasWallet", account.hasWallet, "masterId", account.masterId, "token", account.token, "phone", account.phone);
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": " + code);
    }

    private void checkSms(String phone, String code, String message) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Failure("1", message);
        smsCodes.remove(phone);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private Map<String, Object> login(JsonObject data) {
        String phone = str(data, "phone");
        Account account = accountsByPhone.get(phone);
        if (account == null) throw new Failure("1", "该手机号未注册，请先注册");
        if ("GET".equals(str(data, "step"))) {
            sendSms(phone);
            return ok("验证码已发送", null, null);
        }
        if (!"VALID".equals(str(data, "step"))) throw new Failure("400", "step 应为 GET 或 VALID");
        String code = str(data, "code");
        if (code != null && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
        } else if (code == null || !code.equals(account.password)) {
            throw new Failure("1", "验证码或密码错误");
        }
        return ok("登录成功", userJson(signIn(account)), null);
    }

    private Map<String, Object> captcha() {
        String uuid = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(uuid, code);
        return ok("ok", null, map("uuid", uuid, "image", Captcha.pngBase64(code, random)));
    }

    /** type 1 register, 2 forgot password; status 1 asks for an image code first. */
    private Map<String, Object> smsForAccount(Map<String, String> form) {
        String phone = form.get("account");
        String type = form.get("type");
        if (!isPhone(phone)) throw new Failure("1", "手机号格式不正确");
        boolean registered = accountsByPhone.containsKey(phone);
        if ("1".equals(type) && registered) throw new Failure("1", "该手机号已注册");
        if ("2".equals(type) && !registered) throw new Failure("1", "该手机号未注册");
        String key = phone + "/" + type;
        int sent = smsCounts.getOrDefault(key, 0);
        if (sent >= freeSmsPerPhone) {
            String expected = captchas.remove(String.valueOf(form.get("uuid")));
            if (expected == null || !expected.equals(form.get("code"))) {
                return ok("请输入图片验证码", null, map("status", 1, "isNoRegister", !registered));
            }
        }
        smsCounts.put(key, sent + 1);
        sendSms(phone);
        return ok("验证码已发送", null, map("status", 0, "isNoRegister", !registered));
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 12) {
            throw new Failure("1", "密码长度必须在6-12位");
        }
    }

    private Map<String, Object> register(Map<String, String> form) {
        String phone = form.get("account");
        if (!isPhone(phone)) throw new Failure("1", "手机号格式不正确");
        if (accountsByPhone.containsKey(phone)) throw new Failure("1", "该手机号已注册");
        checkPassword(form.get("password"));
        checkSms(phone, form.get("code"), "短信验证码错误");
        Account account = new Account();
        account.masterId = String.valueOf(nextId++);
        account.phone = phone;
        account.password = form.get("password");
        accountsByPhone.put(phone, account);
        addMessage(account, "101", "注册成功", "您已用手机号 " + phone + " 注册成功。");
        return ok("注册成功", userJson(signIn(account)), null);
    }

    private Map<String, Object> forgot(Map<String, String> form) {
        Account account = accountsByPhone.get(form.get("account"));
        if (account == null) throw new Failure("1", "该手机号未注册");
        checkPassword(form.get("password"));
        checkSms(account.phone, form.get("code"), "短信验证码错误");
        account.password = form.get("password");
        return ok("密码已重置", null, null);
    }

    private Map<String, Object> oldPhoneCode(Account account, Map<String, String> form) {
        if (!account.phone.equals(form.get("mobilephone"))) throw new Failure("1", "手机号与账号不符");
        sendSms(account.phone);
        return ok("验证码已发送", null, null);
    }

    private Map<String, Object> newPhoneCode(Account account, Map<String, String> form) {
        String phone = form.get("mobilephone");
        if (!isPhone(phone)) throw new Failure("1", "手机号格式不正确");
        if (accountsByPhone.containsKey(phone)) throw new Failure("1", "该手机号已注册");
        checkSms(account.phone, form.get("oldCode"), "原手机验证码错误");
        account.pendingPhone = phone;
        sendSms(phone);
        return ok("验证码已发送", null, null);
    }

    private Map<String, Object> changePhone(Account account, Map<String, String> form) {
        String phone = form.get("mobilephone");
        if (phone == null || !phone.equals(account.pendingPhone)) throw new Failure("1", "请先验证原手机号");
        checkSms(phone, form.get("newCode"), "新手机验证码错误");
        accountsByPhone.remove(account.phone);
        account.phone = phone;
        account.pendingPhone = null;
        accountsByPhone.put(phone, account);
        return ok("手机号已更换", null, null);
    }

    // ------------------------------------------------------------------ gateway methods

    private Map<String, Object> versionUpgrade(JsonObject data) {
        String appVersion = str(data, "appVersion");
        if (appVersion == null || appVersion.isEmpty()) throw new Failure("400", "缺少 appVersion");
        boolean newer = compareVersions(latestVersion, appVersion) > 0;
        return ok("ok", null, map("hasNewVersion", newer, "versionName", latestVersion,
                "description", upgradeNote, "downloadUrl", newer ? downloadUrl : ""));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0, q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseInt(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Tips for the asset page; the user's counts when the request carries a login. */
    private Map<String, Object> points(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        Account account = token == null || token.isEmpty() ? null : user(ex, null);
        if (account == null) {
            return ok("ok", null, map("importTip", "登录后导入账单", "refreshTip", "登录后更新账单", "inviteTip", "登录后邀请好友", "url", ""));
        }
        return ok("ok", null, map("importTip", "已导入" + account.bills.size() + "张账单",
                "refreshTip", account.bills.isEmpty() ? "暂无账单" : "共" + account.bills.size() + "张账单可更新",
                "inviteTip", "邀请码 " + account.masterId, "url", userPage(ex, "/h5/page/addBill", account)));
    }

    private Map<String, Object> walletGet(Account account) {
        return ok("ok", null, map("walletId", account.masterId, "hasWallet", account.hasWallet, "points", String.valueOf(account.points),
                "balance", account.hasWallet ? "0.00" : "", "address", account.address));
    }

    /** Creates the wallet once; the result is the wallet page's url. */
    private Map<String, Object> walletCreate(HttpExchange ex, Account account, JsonObject data) {
        String message = "钱包已存在";
        if (!account.hasWallet) {
            StringBuilder address = new StringBuilder("0x");
            for (int i = 0; i < 40; i++) address.append(Character.forDigit(random.nextInt(16), 16));
            account.address = address.toString();
            account.walletPassword = str(data, "password");
            account.hasWallet = true;
            message = "钱包创建成功";
        }
        return ok(message, userPage(ex, "/h5/page/wallet", account), null);
    }

    private Map<String, Object> billList(HttpExchange ex, Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Map<String, Object> stored : account.bills) {
            Map<String, Object> bill = new LinkedHashMap<>(stored);
            int day = (Integer) bill.remove("repayDay");
            LocalDate due = today.withDayOfMonth(Math.min(day, today.lengthOfMonth()));
            if (due.isBefore(today)) {
                LocalDate next = today.plusMonths(1);
                due = next.withDayOfMonth(Math.min(day, next.lengthOfMonth()));
            }
            bill.put("repayDate", String.format("%02d-%02d", due.getMonthValue(), due.getDayOfMonth()));
            bill.put("remainDays", (int) (due.toEpochDay() - today.toEpochDay()));
            bill.put("repayStatus", Double.parseDouble((String) bill.get("repayAmount")) == 0 ? 1 : 0);
            list.add(bill);
        }
        return ok("ok", null, map("list", list, "hasMore", false, "message", userPage(ex, "/h5/page/addBill", account)));
    }

    private Map<String, Object> configList(Account account) {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(map("action", "isAuditing", "value", String.valueOf(auditing)));
        items.add(map("action", "latestVersion", "value", latestVersion));
        Map<String, Object> reply = ok("ok", null, null);
        reply.put("items", items);
        return reply;
    }

    /** What the invitation page shares: a link to the invite page with the inviter's masterId (may be empty). */
    private Map<String, Object> shareInfo(HttpExchange ex, JsonObject data) {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String masterId = str(data, "masterId");
        return ok("ok", null, map("title", "邀请好友抽奖", "content", "注册即可参与抽奖，快来加入吧",
                "imageUrl", host + "/h5/page/award/share.png",
                "link", host + "/ghcredit/#/ZcxqInvitePage?masterId=" + (masterId == null ? "" : masterId)));
    }

    private Map<String, Object> feedback(Account account, JsonObject data) {
        String text = str(data, "feedback");
        if (text == null || text.trim().isEmpty()) throw new Failure("1", "反馈内容不能为空");
        account.feedback.add(text);
        log("feedback from " + account.phone + ": " + text);
        return ok("感谢您的反馈", null, null);
    }

    private void addMessage(Account account, String type, String title, String content) {
        long now = System.currentTimeMillis();
        account.messages.add(0, map("time", now, "type", type, "title", title, "subTitle", "",
                "content", content, "fullContent", content,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)),
                "imageUrl", "", "openUrl", "", "openType", "", "openParams", ""));
    }

    /** Newest first; pageIndex from 0, pageSize 20 unless given. */
    private Map<String, Object> messageList(Account account, JsonObject data) {
        int size = data.has("pageSize") ? data.get("pageSize").getAsInt() : 20;
        int from = Math.max(0, data.has("pageIndex") ? data.get("pageIndex").getAsInt() * size : 0);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < Math.min(account.messages.size(), from + size); i++) {
            Map<String, Object> message = new LinkedHashMap<>(account.messages.get(i));
            message.remove("time");
            page.add(message);
        }
        return ok("ok", page, null);
    }

    /** The number of messages newer than data.time (ms). */
    private Map<String, Object> messageCount(Account account, JsonObject data) {
        long since = data.has("time") ? data.get("time").getAsLong() : 0;
        int count = 0;
        for (Map<String, Object> message : account.messages) {
            if ((Long) message.get("time") > since) count++;
        }
        return ok("ok", count, null);
    }

    // ------------------------------------------------------------------ H5 pages

    private String userPage(HttpExchange ex, String path, Account account) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + path + "?masterId=" + account.masterId + "&token=" + account.token;
    }

    private String page(HttpExchange ex, String path, String body) {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/asset/":
                // The tab pages' base: the app adds "homepage?...", "minePage?..." or "zcbkPage?..." after its "#/".
                return html("资产星球", "<div id='page'></div><script>document.getElementById('page').innerHTML ="
                        + " location.hash.indexOf('#/minePage') == 0 ? '<h4>我的</h4><p>登录后查看您的资产与账单。</p>'"
                        + " : location.hash.indexOf('#/zcbkPage') == 0 ? '<h4>服务</h4><p>账单代还与资产服务，敬请期待。</p>'"
                        + " : '<h4>首页</h4><p>添加信用卡，按时还款，积累资产。</p>';</script>");
            case "/h5/page/registAgree":
                return html("用户注册协议", "<p>注册即表示您同意以本手机号开立账户，并同意本应用按隐私政策保存您的账单与钱包信息。</p>");
            case "/h5/page/award":
                return html("邀请好友抽奖", "<p>邀请人：" + esc(query.get("masterId")) + "</p><p>每邀请一位好友注册可获得一次抽奖机会。</p>");
            case "/bcpm/page/mall":
                return html("商城", "<p>商城暂无商品。</p>");
            case "/ghcredit/":
            case "/ghcredit":
                return html("邀请好友", "<p>把本页分享给好友，好友注册时填写您的邀请码即可。</p>");
            case "/h5/page/wallet": {
                Account account = pageUser(query);
                if (!account.hasWallet) return html("我的钱包", "<p>尚未创建钱包。</p>");
                return html("我的钱包", "<p>钱包编号：" + account.masterId + "</p><p>地址：" + account.address + "</p><p>余额：0.00</p>");
            }
            case "/h5/page/aboutUs":
                return html("关于我们", "<p>版本 " + esc(query.get("version")) + "</p><p>本应用帮您管理账单、钱包与资产。</p>");
            case "/h5/page/addBill": {
                // The add-bill screen opens this page with the masterId alone.
                Account account = query.containsKey("token") ? pageUser(query) : byMasterId(query.get("masterId"));
                String note = "";
                if ("POST".equals(ex.getRequestMethod())) {
                    note = "<p>" + addBill(account, form(body)) + "</p>";
                }
                return html("添加账单", note + "<form method='post'>"
                        + "<p>银行 <input name='bankName'></p><p>卡类型 <input name='cardType' value='信用卡'></p>"
                        + "<p>持卡人 <input name='holderName'></p><p>卡号后四位 <input name='cardNumberTail' maxlength='4'></p>"
                        + "<p>每月还款日 <input name='repayDay' type='number' min='1' max='31'></p>"
                        + "<p>本期应还 <input name='repayAmount'></p><p>信用额度 <input name='creditLimit'></p>"
                        + "<p><label><input type='checkbox' name='autoRepay' value='1'>自动还款</label></p>"
                        + "<p><button type='submit'>添加</button></p></form>");
            }
        }
        throw new Failure("404", "页面不存在 " + path);
    }

    /** The page's user from its masterId and token query (the app's web views send no token header). */
    private Account pageUser(Map<String, String> query) {
        Account account = accountsByToken.get(String.valueOf(query.get("token")));
        if (account == null || !account.masterId.equals(query.get("masterId"))) {
            throw new Failure("35", "登录已失效，请重新登录");
        }
        return account;
    }

    private Account byMasterId(String masterId) {
        for (Account account : accountsByPhone.values()) {
            if (account.masterId.equals(masterId)) return account;
        }
        throw new Failure("35", "登录已失效，请重新登录");
    }

    private String addBill(Account account, Map<String, String> form) {
        int day;
        double amount;
        try {
            day = Integer.parseInt(form.get("repayDay"));
            amount = Double.parseDouble(form.get("repayAmount"));
            Double.parseDouble(form.get("creditLimit"));
        } catch (RuntimeException e) {
            return "还款日、应还金额和额度须为数字";
        }
        String tail = form.getOrDefault("cardNumberTail", "");
        if (day < 1 || day > 31 || amount < 0 || !tail.matches("\\d{4}") || form.getOrDefault("bankName", "").isEmpty()) {
            return "请填写银行、卡号后四位和1-31之间的还款日";
        }
        account.bills.add(map("cardType", form.getOrDefault("cardType", ""), "bankName", form.get("bankName"),
                "cardNumberTail", tail, "holderName", form.getOrDefault("holderName", ""), "repayDay", day,
                "repayAmount", String.format("%.2f", amount), "creditLimit", form.get("creditLimit"),
                "logoUrl", "", "autoRepay", "1".equals(form.get("autoRepay"))));
        return "已添加";
    }

    private static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + content + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok(String message, Object result, Object data) {
        return map("code", "0", "message", message, "result", result, "data", data);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty() || raw.startsWith("{")) return form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
