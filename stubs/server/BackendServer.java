/*
 * Stand-in for the app's backend server (the real one cannot be had here). A small JDK HTTP server on
 * 127.0.0.1 that serves every endpoint the app calls, with the keys its listeners read: HTTP 200 and the
 * app's own status code in the JSON body. Users are keyed by mobile number ("<digits>@<package>"); login
 * codes go out through an SMS-gateway stand-in that prints "SMS to <number>: <code>" and keeps the code
 * for the check. Content (books, words, lessons, listening and reading items) comes from content.json
 * beside this file; images are generated solid PNGs and sound clips generated short tones.
 * Run: java -cp <classes>:<org.json jar> server.BackendServer [port] [content.json]
 *
 * Endpoints (last path segment; form, JSON body or query; the login token from the Authorization
 * header or parameter) -> reply keys besides status:
 *  checkVersion(version) -> ourProducts | 480 update_description, is_crucial, downloadPage, server_app_version
 *  loginWithToken(mac_address, version, word_last_update_date, new_content_update_date) -> sign-in reply + ourProducts | 480 | 401
 *  report(report) -> -;  getAllAppSettings -> referrerId, appSettings
 *  checkReferrerCode(mobile_number, referrer_code) -> - | 404 no such referrer
 *  loginWithMobileRecieveCode(mobile_number, mac_address) -> - (201: account on another device) | 450 SMS failed
 *  submitVerificationCodeLogin / ...ResetMacAddressAndLogin(mobile_number, code, mac_address, dates) -> sign-in reply
 *      | 400 wrong code | 410 expired | 403 other device. Sign-in reply: token, user_id, user_name, user_tokens, AIIPM,
 *      canUseLeitner, userWords, learnEnglishCategorySave, to_remove_book_ids_from_games, appSettings,
 *      wordsLastUpdateDate, wordsCount, newBookIds, categories, words, relations, packages, lessons, listenings, readings
 *  signed in (else 404): submitScore(game_id, book_id, score) -> -;
 *      getHighScores(game_id) -> highScores [rank, user_id, user_name, score, isMe];
 *      backupUserWords(realmWordList, learnEnglishCategorySave) -> backupDate | 500 bad list;
 *      backupGetUserWords -> userWords, learnEnglishCategorySave, backupDate; updateUserName(user_name) -> user_name | 403 taken;
 *      spendTokens(token_amount, sheba_number, sheba_owner_name) -> spentTokens, user_tokens | 501 bad amount;
 *      getAllSpentTokens -> allTokenSpentDetail; getAllDistributedTokens -> tokenDistributionDetails
 *      [token_amount, description, sheba_number, is_paid, date]; bazarGetDynamicPriceToken(price) -> dynamicPriceToken
 *  files: images/<wordId>.jpg, packageImages/<name>.jpg (PNG); getListeningCategorySoundClip/<categoryId>?Authorization=
 *      (ZIP: listening/<sound or video>, packageImages/<cover>; 401 not signed in or book not owned)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8080;
    public static final long CODE_LIFETIME_MS = 180000;
    static final List<String> SIGNED_IN_TASKS = java.util.Arrays.asList("submitScore", "getHighScores", "backupUserWords",
            "backupGetUserWords", "updateUserName", "spendTokens", "getAllSpentTokens", "getAllDistributedTokens", "bazarGetDynamicPriceToken");

    public static class User {
        public int id, tokens;
        public String mobile, name = "", macAddress = "", token = "";
        public JSONArray backupWords = new JSONArray();
        public String backupCategories = "", backupDate = "";
        public final Set<Integer> packages = new HashSet<>();
    }

    public final JSONObject content;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Every SMS the gateway stand-in sent: {number, code}. */
    public final List<String[]> smsLog = new ArrayList<>();
    /** mobile_number -> {code, expiry ms}. */
    public final Map<String, String[]> codes = new HashMap<>();
    public final Map<String, Integer> pendingReferrers = new HashMap<>();
    /** Token transactions: kind "distributed" (bonus paid to a user) or "spent" (a payout request). */
    public final List<JSONObject> transactions = new ArrayList<>();
    public final List<JSONObject> scores = new ArrayList<>();
    public final List<JSONObject> crashReports = new ArrayList<>();
    public String appVersion, minAppVersion;
    public boolean smsGatewayDown;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001, nextTransactionId = 1;

    public BackendServer(int port) throws IOException, JSONException {
        content = new JSONObject(new String(readAll(openContent()), "UTF-8"));
        appVersion = content.getString("appVersion");
        minAppVersion = content.getString("minAppVersion");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) System.setProperty("leitner.server.content", args[1]);
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- state for tests ----

    public synchronized User user(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile) || digits(u.mobile).equals(mobile)) return u;
        return null;
    }

    public synchronized String lastCodeFor(String number) {
        for (int i = smsLog.size() - 1; i >= 0; i--)
            if (smsLog.get(i)[0].equals(digits(number))) return smsLog.get(i)[1];
        return null;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            String last = seg.length > 0 ? seg[seg.length - 1] : "", prev = seg.length > 1 ? seg[seg.length - 2] : "";
            Map<String, String> p = params(ex);
            byte[] media = null;
            JSONObject reply = null;
            synchronized (this) {
                if (prev.equals("images") || prev.equals("packageImages")) media = image(prev, last);
                else if (prev.equals("getListeningCategorySoundClip")) media = soundClips(last, token(ex, p));
                else reply = api(last, p, token(ex, p), ex.getRequestHeaders().getFirst("Host"));
            }
            if (reply != null) send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
            else if (media == null) send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            else if (media.length == 0) send(ex, 401, "text/plain", "not allowed".getBytes("UTF-8"));
            else send(ex, 200, last.endsWith(".jpg") ? "image/png" : "application/zip", media);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String task, Map<String, String> p, String token, String host) throws JSONException {
        User u = byToken(token);
        switch (task) {
            case "checkVersion": {
                JSONObject update = versionCheck(p.get("version"), host);
                return update != null ? update : status(200).put("ourProducts", products(host));
            }
            case "loginWithToken": {
                JSONObject update = versionCheck(p.get("version"), host);
                if (update != null) return update;
                if (u == null || !u.macAddress.equals(str(p, "mac_address"))) return status(401);
                return loginPayload(u, p).put("ourProducts", products(host));
            }
            case "report":
                crashReports.add(new JSONObject().put("report", str(p, "report")).put("user_id", u == null ? 0 : u.id).put("date", now()));
                return status(200);
            case "getAllAppSettings":
                return status(200).put("referrerId", content.getString("referrerId")).put("appSettings", appSettings());
            case "checkReferrerCode":
                return checkReferrer(str(p, "mobile_number"), str(p, "referrer_code").trim());
            case "loginWithMobileRecieveCode":
                return sendCode(str(p, "mobile_number"), str(p, "mac_address"));
            case "submitVerificationCodeLogin":
                return verify(p, false);
            case "submitVerificationCodeResetMacAddressAndLogin":
                return verify(p, true);
        }
        if (u == null) return SIGNED_IN_TASKS.contains(task) ? status(404) : null;
        switch (task) {
            case "submitScore":
                return submitScore(u, p);
            case "getHighScores":
                return highScores(u, str(p, "game_id"));
            case "backupUserWords":
                try {
                    u.backupWords = new JSONArray(str(p, "realmWordList"));
                } catch (JSONException e) {
                    return status(500);
                }
                u.backupCategories = str(p, "learnEnglishCategorySave");
                u.backupDate = now();
                return status(200).put("backupDate", u.backupDate);
            case "backupGetUserWords":
                return status(200).put("userWords", u.backupWords).put("learnEnglishCategorySave", u.backupCategories)
                        .put("backupDate", u.backupDate);
            case "updateUserName": {
                String name = str(p, p.containsKey("user_name") ? "user_name" : "name").trim();
                if (name.isEmpty() || name.length() > 30) return status(404);
                for (User other : users.values())
                    if (other != u && other.name.equalsIgnoreCase(name)) return status(403);
                u.name = name;
                return status(200).put("user_name", name);
            }
            case "spendTokens":
                return spend(u, p);
            case "getAllSpentTokens":
                return status(200).put("allTokenSpentDetail", transactionsOf(u, "spent"));
            case "getAllDistributedTokens":
                return status(200).put("tokenDistributionDetails", transactionsOf(u, "distributed"));
            case "bazarGetDynamicPriceToken": {
                int price = toInt(p.get("price"), -1);
                if (price < 0) return status(404);
                return status(200).put("dynamicPriceToken", Long.toHexString(random.nextLong())).put("price", price);
            }
        }
        return null;
    }

    // ---- sign-in ----

    private JSONObject versionCheck(String version, String host) throws JSONException {
        if (compareVersions(version, appVersion) >= 0) return null;
        JSONObject d = content.getJSONObject("updateDescription");
        return status(480).put("update_description", text(d)).put("is_crucial", compareVersions(version, minAppVersion) < 0 ? 1 : 0)
                .put("downloadPage", "http://" + host + "/download").put("server_app_version", appVersion);
    }

    private JSONObject checkReferrer(String mobile, String code) throws JSONException {
        if (mobile.isEmpty()) return status(404);
        pendingReferrers.remove(mobile);
        if (code.isEmpty() || users.containsKey(mobile)) return status(200);
        User referrer = byId(toInt(code, -1));
        if (referrer == null || referrer.mobile.equals(mobile)) return status(404);
        pendingReferrers.put(mobile, referrer.id);
        return status(200);
    }

    private JSONObject sendCode(String mobile, String mac) throws JSONException {
        if (!digits(mobile).matches("[0-9]{10,13}")) return status(404);
        String code = String.format("%05d", random.nextInt(100000));
        if (smsGatewayDown) return status(450);
        System.out.println("SMS to " + digits(mobile) + ": " + code);
        smsLog.add(new String[]{digits(mobile), code});
        codes.put(mobile, new String[]{code, "" + (System.currentTimeMillis() + CODE_LIFETIME_MS)});
        User u = users.get(mobile);
        // 201: the account is bound to another device; confirming the code moves it to this one.
        return status(u != null && !u.macAddress.isEmpty() && !u.macAddress.equals(mac) ? 201 : 200);
    }

    private JSONObject verify(Map<String, String> p, boolean moveDevice) throws JSONException {
        String mobile = str(p, "mobile_number"), mac = str(p, "mac_address");
        String[] sent = codes.get(mobile);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis()) return status(410);
        if (!sent[0].equals(str(p, "code").trim())) return status(400);
        User u = users.get(mobile);
        if (u != null && !moveDevice && !u.macAddress.isEmpty() && !u.macAddress.equals(mac)) return status(403);
        codes.remove(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            users.put(mobile, u);
            Integer referrerId = pendingReferrers.remove(mobile);
            if (referrerId != null) {
                JSONObject settings = content.getJSONObject("appSettings");
                distribute(byId(referrerId), settings.getInt("referrerTokenCount"), "A friend joined with your code|دوستی با کد شما عضو شد");
                distribute(u, settings.getInt("refereeTokenCount"), "Joined with a friend's code|عضویت با کد یک دوست");
            }
        }
        u.macAddress = mac;
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return loginPayload(u, p);
    }

    /** The sign-in reply: the user's account, stored words and the content newer than the client's dates. */
    private JSONObject loginPayload(User u, Map<String, String> p) throws JSONException {
        String wordsSince = str(p, "word_last_update_date"), booksSince = str(p, "new_content_update_date");
        JSONArray categories = new JSONArray(), words = new JSONArray(), newBookIds = new JSONArray(), removed = new JSONArray();
        JSONObject relations = new JSONObject();
        String lastDate = content.getString("wordDate");
        JSONArray cats = content.getJSONArray("categories");
        JSONArray rows = content.getJSONArray("words"), fields = content.getJSONArray("wordFields");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            JSONObject w = new JSONObject();
            for (int f = 0; f < fields.length(); f++) w.put(fields.getString(f), row.opt(f) == null ? content.getString("wordDate") : row.get(f));
            w.put("wordLength", w.getString("word").length()).put("image", w.getInt("id") + ".jpg").put("arrangement", "null");
            String date = w.getString("date");
            if (date.compareTo(lastDate) > 0) lastDate = date;
            if (!relations.has(w.getString("categoryId"))) relations.put(w.getString("categoryId"), new JSONArray());
            relations.getJSONArray(w.getString("categoryId")).put(w.getInt("id"));
            if (date.compareTo(wordsSince) > 0) words.put(w);
        }
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i), out = new JSONObject();
            for (Iterator<String> keys = c.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, c.get(key) instanceof JSONObject ? text(c.getJSONObject(key)) : c.get(key));
            }
            int permission = owns(u, rootOf(c.getString("id"))) ? 1 : 0;
            out.put("packageId", packageOf(rootOf(c.getString("id")))).put("readingsPermission", permission).put("exercisesPermission", permission);
            categories.put(out);
            if (c.getString("date").compareTo(lastDate) > 0) lastDate = c.getString("date");
            if (c.getString("parentId").equals("0")) {
                if (c.getString("date").compareTo(booksSince) > 0) newBookIds.put(c.getString("id"));
                boolean hasWords = false;
                for (Iterator<String> ids = relations.keys(); ids.hasNext(); ) hasWords |= rootOf(ids.next()).equals(c.getString("id"));
                if (!hasWords || !owns(u, c.getString("id"))) removed.put(c.getString("id"));
            }
        }
        JSONArray packages = new JSONArray(), all = content.getJSONArray("packages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject pk = new JSONObject(all.getJSONObject(i).toString());
            pk.put("title", text(pk.getJSONObject("title"))).put("owned", pk.getInt("price") == 0 || u.packages.contains(pk.getInt("id")));
            packages.put(pk);
        }
        return status(200).put("token", u.token).put("user_id", u.id).put("user_name", u.name).put("user_tokens", u.tokens)
                .put("AIIPM", content.getInt("storeRestricted")).put("canUseLeitner", "true")
                .put("userWords", u.backupWords).put("learnEnglishCategorySave", u.backupCategories)
                .put("to_remove_book_ids_from_games", removed).put("appSettings", appSettings())
                .put("wordsLastUpdateDate", lastDate).put("wordsCount", rows.length()).put("newBookIds", newBookIds)
                .put("categories", categories).put("words", words).put("relations", relations).put("packages", packages)
                .put("lessons", content.getJSONObject("lessons")).put("listenings", items("listenings")).put("readings", items("readings"));
    }

    private JSONArray items(String key) throws JSONException {
        JSONArray out = new JSONArray(), all = content.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            item.put("title", text(item.getJSONObject("title"))).put("question", text(item.getJSONObject("question")));
            out.put(item);
        }
        return out;
    }

    private JSONObject appSettings() throws JSONException {
        JSONObject settings = new JSONObject(content.getJSONObject("appSettings").toString());
        return settings.put("tokenCount", distributedTotal());
    }

    private JSONArray products(String host) throws JSONException {
        JSONArray out = new JSONArray(), all = content.getJSONArray("ourProducts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject pr = new JSONObject(all.getJSONObject(i).toString());
            out.put(pr.put("title", text(pr.getJSONObject("title"))).put("link", "http://" + host + "/download?package=" + pr.getString("packageName")));
        }
        return out;
    }

    // ---- tokens and scores ----

    private int distributedTotal() throws JSONException {
        int total = 0;
        for (JSONObject t : transactions) if (t.getString("kind").equals("distributed")) total += t.getInt("token_amount");
        return total;
    }

    private void distribute(User u, int amount, String description) throws JSONException {
        if (u == null || distributedTotal() + amount > content.getJSONObject("appSettings").getInt("tokenLimit")) return;
        u.tokens += amount;
        transactions.add(new JSONObject().put("id", nextTransactionId++).put("kind", "distributed").put("user_id", u.id)
                .put("token_amount", amount).put("description", description).put("date", now()));
    }

    private JSONObject spend(User u, Map<String, String> p) throws JSONException {
        int amount = toInt(p.get("token_amount"), -1);
        if (amount < content.getJSONObject("appSettings").getInt("minCoinAmount") || amount > u.tokens) return status(501);
        if (str(p, "sheba_number").isEmpty() || str(p, "sheba_owner_name").isEmpty()) return status(404);
        u.tokens -= amount;
        transactions.add(new JSONObject().put("id", nextTransactionId++).put("kind", "spent").put("user_id", u.id).put("token_amount", amount)
                .put("sheba_number", str(p, "sheba_number")).put("sheba_owner_name", str(p, "sheba_owner_name"))
                .put("is_paid", 0).put("date", now()));
        return status(200).put("spentTokens", amount).put("user_tokens", u.tokens);
    }

    private JSONArray transactionsOf(User u, String kind) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : transactions) if (t.getInt("user_id") == u.id && t.getString("kind").equals(kind)) out.put(t);
        return out;
    }

    private JSONObject submitScore(User u, Map<String, String> p) throws JSONException {
        int score = toInt(p.get("score"), -1);
        if (score < 0) return status(404);
        scores.add(new JSONObject().put("user_id", u.id).put("game_id", str(p, "game_id")).put("book_id", str(p, "book_id")).put("score", score).put("date", now()));
        return status(200);
    }

    private int best(int userId, String game) throws JSONException {
        int best = -1;
        for (JSONObject s : scores)
            if (s.getInt("user_id") == userId && s.getString("game_id").equals(game)) best = Math.max(best, s.getInt("score"));
        return best;
    }

    /** Each user's best score for the game, highest first. */
    private JSONObject highScores(User me, String game) throws JSONException {
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) if (best(u.id, game) >= 0) ranked.add(u);
        int[] bests = new int[ranked.size()];
        for (int i = 0; i < ranked.size(); i++) bests[i] = best(ranked.get(i).id, game);
        JSONArray list = new JSONArray();
        for (int rank = 1; !ranked.isEmpty(); rank++) {
            int top = 0;
            for (int i = 1; i < ranked.size(); i++) if (bests[i] > bests[top]) top = i;
            User u = ranked.remove(top);
            int score = bests[top];
            System.arraycopy(bests, top + 1, bests, top, ranked.size() - top);
            list.put(new JSONObject().put("rank", rank).put("user_id", u.id).put("user_name", u.name.isEmpty() ? "user" + u.id : u.name)
                    .put("score", score).put("isMe", u == me));
        }
        return status(200).put("highScores", list);
    }

    // ---- media ----

    private byte[] image(String folder, String file) throws JSONException {
        String name = file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : file;
        boolean known = false;
        if (folder.equals("images")) {
            JSONArray rows = content.getJSONArray("words");
            for (int i = 0; i < rows.length(); i++) known |= ("" + rows.getJSONArray(i).getInt(0)).equals(name);
        } else {
            JSONArray cats = content.getJSONArray("categories"), products = content.getJSONArray("ourProducts");
            for (int i = 0; i < cats.length(); i++) known |= cats.getJSONObject(i).getString("imageName").equals(name + ".jpg");
            for (int i = 0; i < products.length(); i++) known |= products.getJSONObject(i).getString("image").equals(name + ".jpg");
        }
        return known ? png(folder + name) : null;
    }

    /** The media of a category and everything under it, zipped: sounds and videos under listening/, the cover under packageImages/. */
    private byte[] soundClips(String categoryId, String token) throws JSONException, IOException {
        User u = byToken(token);
        JSONObject category = category(categoryId);
        if (category == null) return null;
        if (u == null || !owns(u, rootOf(categoryId))) return new byte[0];
        Set<String> names = new LinkedHashSet<>();
        for (String key : new String[]{"listenings", "readings"}) {
            JSONArray all = content.getJSONArray(key);
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (!isUnder(item.getString("categoryId"), categoryId)) continue;
                names.add(item.getString("audioFile"));
            }
        }
        JSONObject lessons = content.getJSONObject("lessons");
        for (Iterator<String> ids = lessons.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (!isUnder(id, categoryId)) continue;
            JSONArray clips = lessons.getJSONObject(id).getJSONArray("soundClips"), entries = lessons.getJSONObject(id).getJSONArray("entries");
            for (int i = 0; i < clips.length(); i++) names.add(clips.getString(i));
            for (int i = 0; i < entries.length(); i++) {
                names.add(entries.getJSONObject(i).optString("soundName"));
                names.add(entries.getJSONObject(i).optString("videoName"));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            if (name.isEmpty()) continue;
            zip.putNextEntry(new ZipEntry("listening/" + name));
            zip.write(tone(name));
            zip.closeEntry();
        }
        if (!category.getString("imageName").isEmpty()) {
            zip.putNextEntry(new ZipEntry("packageImages/" + category.getString("imageName")));
            zip.write(png("packageImages" + category.getString("imageName").replace(".jpg", "")));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A 24x24 PNG of one colour picked from the name. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0xffffff | 0x404040, size = 24;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] data = new byte[length];
        System.arraycopy(buffer, 0, data, 0, length);
        chunk(out, "IDAT", data);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length, 4, true);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue(), 4, true);
    }

    /** A quarter-second sine tone (8 kHz, 8-bit WAV) whose pitch is picked from the name. */
    static byte[] tone(String name) {
        int rate = 8000, samples = 2000, pitch = 300 + Math.abs(name.hashCode() % 6) * 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(), 0, 4);
        writeInt(out, 36 + samples, 4, false);
        out.write("WAVEfmt ".getBytes(), 0, 8);
        writeInt(out, 16, 4, false);
        writeInt(out, 1, 2, false);
        writeInt(out, 1, 2, false);
        writeInt(out, rate, 4, false);
        writeInt(out, rate, 4, false);
        writeInt(out, 1, 2, false);
        writeInt(out, 8, 2, false);
        out.write("data".getBytes(), 0, 4);
        writeInt(out, samples, 4, false);
        for (int i = 0; i < samples; i++) out.write(128 + (int) (90 * Math.sin(2 * Math.PI * pitch * i / rate)));
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes, boolean bigEndian) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * (bigEndian ? bytes - 1 - i : i)));
    }

    // ---- helpers ----

    private JSONObject category(String id) throws JSONException {
        JSONArray cats = content.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) if (cats.getJSONObject(i).getString("id").equals(id)) return cats.getJSONObject(i);
        return null;
    }

    private String rootOf(String id) throws JSONException {
        JSONObject c = category(id);
        while (c != null && !c.getString("parentId").equals("0")) c = category(c.getString("parentId"));
        return c == null ? id : c.getString("id");
    }

    private boolean isUnder(String id, String ancestor) throws JSONException {
        for (JSONObject c = category(id); c != null; c = category(c.getString("parentId")))
            if (c.getString("id").equals(ancestor)) return true;
        return id.equals(ancestor);
    }

    private int packageOf(String bookId) throws JSONException {
        JSONArray all = content.getJSONArray("packages");
        for (int i = 0; i < all.length(); i++) {
            JSONArray books = all.getJSONObject(i).getJSONArray("books");
            for (int b = 0; b < books.length(); b++) if (books.getString(b).equals(bookId)) return all.getJSONObject(i).getInt("id");
        }
        return 0;
    }

    private boolean owns(User u, String bookId) throws JSONException {
        JSONArray all = content.getJSONArray("packages");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getInt("id") == packageOf(bookId))
                return all.getJSONObject(i).getInt("price") == 0 || u.packages.contains(packageOf(bookId));
        return false;
    }

    /** A bilingual text in the form G.getTextInLanguage picks from: "English|Persian". */
    static String text(JSONObject bilingual) {
        return bilingual.optString("en") + "|" + bilingual.optString("fa");
    }

    private User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    private User byId(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    private static String token(HttpExchange ex, Map<String, String> p) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null ? header : p.containsKey("Authorization") ? p.get("Authorization") : p.get("token");
        return token == null ? null : token.replaceFirst("^Bearer ", "").trim();
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) && p.get(key) != null ? p.get(key) : "";
    }

    private static String digits(String mobile) {
        return mobile.contains("@") ? mobile.substring(0, mobile.indexOf('@')) : mobile;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Query string, then a form or JSON body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else form(body, p);
        return p;
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static InputStream openContent() throws IOException {
        File file = new File(System.getProperty("leitner.server.content", "stubs/server/content.json"));
        if (file.isFile()) return new FileInputStream(file);
        InputStream in = BackendServer.class.getResourceAsStream("content.json");
        if (in == null) throw new IOException("content.json not found: " + file.getAbsolutePath());
        return in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
