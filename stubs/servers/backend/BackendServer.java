/*
 * Stand-in for the app's HTTP backend (not the real service): a small server on localhost that
 * answers L99ApiService's routes in the envelope the beans read, {"code":1000,"message":...,
 * "data":...}. It keeps in memory what the app sends (accounts from register and login with their
 * passwords, profiles, posts with their pictures, comments and their replies, likes, follows,
 * blacklists, gifts, tryst orders, red packets, lives, broadcasts, settings) and serves it back, checking the
 * authorization header that ApiClient2 builds ("Basic " + base64(long_no + ":" + AES(password +
 * ":" + day of month))). Content only a real backend makes (splash, app config, seed posts, users
 * to meet, presents, recharge items, replays, events, pendants, the shop page) comes from data.json
 * beside this file, through the same code. Payments stay unpaid; third-party
 * sign-in is refused. Teams are the IM server's: group/chat/create asks it (over the backend's own
 * MQTT link, user name 0) to make the user's team, and answers its id; group/chat/my/list and
 * group/chat/recommend/list ask it for the user's teams and for all teams; register and login give
 * it the account's name and avatar (request 55) for its team notices.
 *
 * Start: java -cp <test classpath> backend.BackendServer <port> [data.json]
 */
package backend;

import com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every route and moderation call runs inside synchronized(this) in handle(), so the plain maps
 * and lists below are read and changed one request at a time. The file store is written by
 * upload() outside that lock, which is why it alone is a concurrent map. Posts, comments, notices,
 * gift logs, orders, broadcasts and the other items take their ids straight from nextId, so a
 * later item has a larger id; the unread marks below compare ids against a saved nextId.
 */
public class BackendServer {
    // Codes of com.l99.api.javabean.ResponseCode and the literals the screens check.
    static final int OK = 1000;
    static final int NOT_FOUND = 10004;
    static final int ILLEGAL_PARAMETER = 10006;
    static final int AUTHORIZATION_FAIL = 10007;
    static final int RANDCODE_ERROR = 10003;
    static final int LOGIN_FAIL = 11001;
    static final int ACCOUNT_NOT_FOUND = 11002;
    static final int ACCOUNT_IS_BLOCKED = 11024;
    static final int MOBILE_EXIST = 11016;
    static final int PASSWORD_ERROR = 11014;
    /**
     * HAVE_NO_MONEY answers a short gold purse. Silver shortfalls in redpacket/give and
     * expression/buy use the literal 14006, and gold sticker buys use 14008, rather than a
     * constant here.
     */
    static final int HAVE_NO_MONEY = 14002;
    static final int HAS_BEEN_BLACKED = 25003;
    static final int ORDER_UNPAID = 27002;
    /** BaseResponse.CODE_DANGER_USER: the account must bind a phone first. */
    static final int DANGER_USER = 11050;
    /** How long a published tryst order waits for the owner's confirmation. */
    static final long MEET_ORDER_MILLIS = 24 * 3600 * 1000L;

    /**
     * serializeNulls keeps null values in the JSON. An error's envelope therefore carries "data":
     * null, and a null map value such as notify/latest's system is sent rather than dropped.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final java.net.ServerSocket front; // the port the app calls, before the server (see relay)
    /**
     * The cached pool runs the accept loop, one relay per accepted connection and one request pump
     * inside each relay. Because it is cached, its thread count grows with the connections open at
     * once.
     */
    private final java.util.concurrent.ExecutorService relays = Executors.newCachedThreadPool();
    /**
     * The whole of data.json, kept parsed. Routes read the content a real backend would make from
     * its sections (routes, presents, pendants, read_hub, and so on), and they deep-copy an entry
     * before changing it wherever the change must not reach later answers.
     */
    private final JsonObject seed;
    /**
     * The passphrase that authorize() hashes into the AES key. The app's header must have been
     * encrypted with a key derived from the same text for any account to pass.
     */
    private final String authKey;

    // What the app sent, in memory.
    private final Map<Long, Map<String, Object>> accounts = new LinkedHashMap<>();
    /**
     * Phone keys are in the form phoneKey() produces for routes: bare for +86, with the dial code
     * otherwise. Register, login, code checks and password/find all look accounts up here by that
     * form.
     */
    private final Map<String, Long> accountsByPhone = new LinkedHashMap<>();
    /**
     * One pending code per phone key, set by every code request and overwritten by the next.
     * Nothing removes an entry, so a code stays valid after it has been checked.
     */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    /**
     * Posts, newest first. post() inserts at index 0, and several readers rely on that order: the
     * lists, space()'s newest mood (its first match), and notify/unread/v2's newest author.
     */
    private final List<Map<String, Object>> dashboards = new ArrayList<>();
    private final List<Map<String, Object>> photos = new ArrayList<>(); // album photos, newest first
    private final List<Map<String, Object>> comments = new ArrayList<>();
    /**
     * Per account, the ids it follows. Follower counts are derived on demand by scanning every
     * account's set for the target, and relationship() reads the two directions separately.
     */
    private final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
    /**
     * Per account, the ids it has blocked. Comment, follow and gift routes check the target's set
     * for the caller. Lists and searches check the caller's own set to hide the people it has
     * blocked.
     */
    private final Map<Long, Set<Long>> blacklists = new LinkedHashMap<>();
    private final List<Map<String, Object>> notifies = new ArrayList<>(); // notices to users, newest first (see notice())
    /**
     * likesSeen holds the fans each account has marked seen, through like/count/clear, which
     * space/info/count also reads. likesIgnored holds the fans it passed over through like/ignore,
     * which are then left out of the like list.
     */
    private final Map<Long, Set<Long>> likesSeen = new LinkedHashMap<>(), likesIgnored = new LinkedHashMap<>(); // userrecommend/like
    private final Map<Long, Set<Long>> boughtStickers = new LinkedHashMap<>();
    private final List<Map<String, Object>> giftLogs = new ArrayList<>();
    /**
     * Tryst orders, oldest first. Each order holds its applicants and accepted ids as mutable
     * lists, which the meet/apply and meet/order routes change in place.
     */
    private final List<Map<String, Object>> trystOrders = new ArrayList<>();
    private final List<Map<String, Object>> meetComments = new ArrayList<>();
    private final List<Map<String, Object>> redPackets = new ArrayList<>();
    /**
     * Keyed by game id. Each entry holds the game's answer map and the starter's own account map.
     * fingerPlay removes the entry, so each game is played at most once.
     */
    private final Map<Long, Map<String, Object>> fingerGames = new LinkedHashMap<>(); // begun and not yet played
    private final List<Map<String, Object>> payOrders = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> visits = new ArrayList<>(); // space visits, newest first (space/hit/*)
    private final Map<Long, Long> timelineSeen = new LinkedHashMap<>(); // per account, the next id at its last 朋友圈 load: later posts are unread
    private final Map<Long, Long> presentsSeen = new LinkedHashMap<>(); // per account, the next id at its last load of its received gifts: later ones are new
    private final List<JsonElement> readComments = new ArrayList<>(); // posted on read-hub posts
    /**
     * Per account, string settings under prefixed keys: like_, remark_, task_, new_user_, lives_,
     * sticker_, pendant_, superuser_, anony_, push and chat gates. profile() uses the same map
     * under the negated account id, so profile fields never mix with an account's settings.
     */
    private final Map<Long, Map<String, String>> settings = new LinkedHashMap<>();
    /** Files uploaded to the store, by key. */
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The lives on now, by their anchor's account: live/watch's answer ({live, user}) and when each began. */
    private final Map<Long, JsonObject> lives = new LinkedHashMap<>();
    /**
     * Start time in epoch millis per live anchor. It is set together with lives and removed by
     * live/offline to compute the replay's duration in seconds.
     */
    private final Map<Long, Long> liveStarts = new LinkedHashMap<>();
    private final List<JsonObject> overlogs = new ArrayList<>(); // ended lives (replays), newest first
    private final List<Map<String, Object>> broadcasts = new ArrayList<>(); // data.json's system ones and broadcast/post's, oldest first
    private final Map<Long, Set<Long>> mentionsSeen = new LinkedHashMap<>(), mentionsDeleted = new LinkedHashMap<>(); // broadcast ids, by the mentioned
    /**
     * The one counter behind almost every id. Unread marks save its value (timelineSeen,
     * presentsSeen), and register() offsets it by 1000000 to make account ids.
     */
    private long nextId = 1;

    /**
     * The order of the steps matters. Accounts come first because seed posts and replays find
     * their authors by phone. placeholders() runs before the presents loop, which copies icon
     * bytes that must already be stored. The HTTP server is created but answers nothing until
     * start().
     */
    public BackendServer(int port, String dataFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        authKey = seed.get("auth_key").getAsString();
        // The inner server binds an ephemeral loopback port (0). Only relay() connects to it; the
        // app's calls reach the front socket bound below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        // A backlog of 50, loopback only. Binding here means a port that is already in use fails
        // the constructor rather than start().
        front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            // Each seed account is read as a flat map of strings, so numbers and flags in
            // data.json arrive as text and are parsed here. Its phone goes to register() as
            // written, without phoneKey(), so data.json must hold it already in the kept form.
            Map<String, String> p = gson.fromJson(a, new TypeToken<Map<String, String>>() { }.getType());
            Map<String, Object> user = register(p);
            // An absent danger_flag gives Boolean.parseBoolean(null), which is false. A seed
            // account marked true is refused posts, comments and upload tokens until it passes a
            // phone code check.
            user.put("danger_flag", Boolean.parseBoolean(p.get("danger_flag")));
            // Stored as a Long to match register()'s 0L and pay()'s silver purse, which writes
            // longs back. It is set before the seed posts, so their new-user reward is added on
            // top of this value.
            user.put("bed_money", Long.parseLong(p.getOrDefault("bed_money", "0"))); // a seed's 银币, before its seed posts' new-user reward
            if (p.containsKey("last_login_days")) { // a seed last signed in that many days ago
                // Example: last_login_days 3 sets login_time to 3 × 86400000 = 259200000 ms before
                // now. Nearby's login filter and the sign_in daily task read this value.
                user.put("login_time", System.currentTimeMillis() - Long.parseLong(p.get("last_login_days")) * 86400000L);
            }
        }
        stickerFiles();
        placeholders(seed);
        for (JsonElement present : seed.getAsJsonArray("presents")) { // also in the static server's gift folder, where GiftUrls reads them
            String icon = present.getAsJsonObject().get("present_photoPath").getAsString();
            // files.get(icon) must find the picture that placeholders() made for the same path. A
            // ConcurrentHashMap refuses a null value, so an icon path that data.json does not also
            // list as a picture would make the constructor throw.
            files.put("nyx/gift/big/" + icon, files.get(icon));
        }
        for (JsonElement d : seed.getAsJsonArray("dashboards")) {
            Map<String, String> p = gson.fromJson(d, new TypeToken<Map<String, String>>() { }.getType());
            // post() takes a primitive author id. A phone that is not in accountsByPhone gives
            // null, and unboxing it throws, so every seed post must name a seed account's phone in
            // its kept form.
            post(accountsByPhone.get(p.get("phone")), p);
            // post() has just inserted at index 0, so get(0) is the post it made. Backdating it
            // one day after post() ran means the new-user post reward is already paid, but the
            // post does not count toward today's posts task.
            dashboards.get(0).put("dashboard_time", time(new Date(System.currentTimeMillis() - 86400000L))); // posted before today
        }
        JsonObject seedLive = seed.getAsJsonObject("routes").getAsJsonObject("live/watch"); // a seed account is live
        // A live's key is its anchor's account id, which live/watch receives as live_id. The
        // stored object is data.json's own route entry, not a copy.
        lives.put(seedLive.getAsJsonObject("live").get("user_id").getAsLong(), seedLive);
        liveStarts.put(seedLive.getAsJsonObject("live").get("user_id").getAsLong(), System.currentTimeMillis());
        for (JsonElement content : seed.getAsJsonArray("system_broadcasts")) { // 系统广播: type 1, from no account
            // Ids come from nextId after the seed accounts and posts, so broadcast/list's id
            // windows order these system broadcasts together with the ones users post later.
            broadcasts.add(map("id", nextId++, "type", 1, "account_id", 0L, "create_time", now(), "top_flag", false, "content", content, "at_ids", List.of()));
        }
        for (JsonElement o : seed.getAsJsonArray("overlogs")) { // the seed accounts' replays, newest first
            // deepCopy leaves data.json's entry unchanged while its phone is swapped for the
            // account id that live/overlog/list and space() match on.
            JsonObject log = o.getAsJsonObject().deepCopy();
            log.addProperty("user_id", accountsByPhone.get(log.remove("phone").getAsString()));
            overlogs.add(log);
        }
    }

    /**
     * The accept loop runs on the relays pool and hands each socket to its own relay task. It ends
     * when accept() throws, which closing front in stop() causes. The inner server starts first,
     * so a relay never connects before it listens.
     */
    public BackendServer start() {
        server.start();
        relays.execute(() -> {
            while (!front.isClosed()) {
                try {
                    java.net.Socket client = front.accept();
                    relays.execute(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    /**
     * Closing front ends the accept loop. stop(0) closes the inner server without waiting for
     * running exchanges. The relays pool and the IM link are left as they are.
     */
    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // closed already
        }
        server.stop(0);
    }

    /** This server's base URL, "http://127.0.0.1:port/". */
    public String url() {
        // Names the front port, not the inner server's. withBase() derives ${base} from this, so
        // links in answers point back through the relay.
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /**
     * One connection to the port, passed to the HttpServer behind it: that server refuses (400) a
     * request line that java.net.URI does not take, as the picture hosts' sized forms with their raw
     * "|" (name?imageView2/.../q/75|imageslim), so the line goes on with "|" as %7C. One request a
     * connection: the request and its answer each say Connection: close.
     */
    private void relay(java.net.Socket client) {
        // Each client connection gets its own socket to the inner server. try-with-resources
        // closes both sockets once the answer has been copied, and that also ends the request pump
        // started below.
        try (java.net.Socket c = client; java.net.Socket s = new java.net.Socket("127.0.0.1", server.getAddress().getPort())) {
            // The first line keeps its '\r', so appending '\n' completes it, and the added header
            // becomes the first header, with the client's own headers following unchanged.
            // Example: 'GET /a.jpg?imageView2/1/q/75|imageslim HTTP/1.1' goes on as
            // '…q/75%7Cimageslim HTTP/1.1'.
            s.getOutputStream().write((firstLine(c.getInputStream()).replace("|", "%7C") + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            relays.execute(() -> {
                try {
                    // The rest of the request (headers and body) is pumped on another thread. This
                    // way a large upload does not have to finish before the answer is read. The
                    // copy stops with an IOException once the sockets close.
                    c.getInputStream().transferTo(s.getOutputStream());
                } catch (IOException e) {
                    // the answer is done
                }
            });
            // The status line also gets Connection: close after it. The client then does not reuse
            // a connection that this relay closes after a single answer.
            c.getOutputStream().write((firstLine(s.getInputStream()) + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The stream's first line up to its "\n" (the "\r" kept). */
    private static String firstLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time, so nothing after the newline is consumed and the transfers
        // above see the rest of the stream. At end of stream it returns what it has read, which
        // may be empty.
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            line.write(b);
        }
        // ISO-8859-1 maps each byte to one char. Written back with the same charset, the bytes
        // reach the other side unchanged.
        return line.toString("ISO-8859-1");
    }

    public static void main(String[] args) throws IOException {
        // Without arguments the port is 8099 and data.json is read from a path relative to the
        // working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String data = args.length > 1 ? args[1] : "stubs/servers/backend/data.json";
        BackendServer backend = new BackendServer(port, data).start();
        System.out.println("backend stand-in on " + backend.url());
    }

    // ---- HTTP ----

    /** One answer: the envelope's code and message and its data (or a bare JSON value). */
    static final class Result {
        final int code;
        final String message;
        final Object data;
        /**
         * When bare is set, data is written as the whole body with no envelope, so code and
         * message are not sent. Static files, read-hub lists and moderation answers use it.
         */
        final boolean bare;

        Result(int code, String message, Object data, boolean bare) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.bare = bare;
        }
    }

    static Result ok(Object data) {
        return new Result(OK, "ok", data, false);
    }

    /**
     * An error carries null data. handle() still wraps it in the envelope with status 0 and HTTP
     * 200.
     */
    static Result error(int code, String message) {
        return new Result(code, message, null, false);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Leading slashes are removed, so '/content/timeline' and '//content/timeline' both become
        // the route key 'content/timeline'.
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // Multipart forms are only file-store uploads. They skip the file, page and route steps,
        // and so skip authorization.
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            upload(exchange);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        // A picture host's sized form of a stored name: name!style, common/name or bigger/name, name?imageView2/...
        boolean sized = query == null ? path.matches("(common/|bigger/).*|.*!.*") : query.startsWith("imageView2");
        // && binds before ||. A plain path with no query is served only when it is stored, while a
        // sized form always goes to the store and gives 404 for an unknown name. Example:
        // 'common/upload/7/a.jpg', 'upload/7/a.jpg!small' and 'upload/7/a.jpg?imageView2/…' all
        // serve the bytes under 'upload/7/a.jpg'.
        if (query == null && files.containsKey(path) || sized) {
            // Strips one leading common/ or bigger/, then everything from the first '!'.
            byte[] file = files.get(path.replaceFirst("^(common|bigger)/", "").replaceFirst("!.*", ""));
            // With a length of -1 the 404 has no body, and the empty write that follows sends
            // nothing.
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file == null ? new byte[0] : file);
            }
            return;
        }
        // Checked after the file store, so a stored file shadows a page with the same path.
        if (seed.getAsJsonObject("pages").has(path)) { // web pages (data.json's pages): the shop's
            byte[] page = seed.getAsJsonObject("pages").get(path).getAsString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Query parameters are stored first and form-body ones after, so a body field overwrites a
        // query field of the same name.
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parseForm(body.toString("UTF-8"), params);
        }
        Result result;
        try {
            // The whole route runs under this object's lock. That includes the IM waits of up to
            // five seconds in the group routes, during which every other route waits.
            synchronized (this) {
                // Queries starting with 'nrop' are picture moderation. They go to moderate()
                // without authorization.
                result = query != null && query.startsWith("nrop")
                        ? moderate(path)
                        : route(path, params, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            // Any RuntimeException in a route becomes code 10006 with the exception's message,
            // still sent as HTTP 200. Examples are a NumberFormatException from parseLong on a
            // non-number or a NullPointerException on an absent field or unknown id.
            result = error(ILLEGAL_PARAMETER, "参数错误: " + e.getMessage());
        }
        String json;
        if (result.bare) {
            json = gson.toJson(result.data);
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", result.code);
            envelope.put("message", result.message);
            envelope.put("data", result.data);
            envelope.put("status", result.code == OK ? 1 : 0); // the older envelope's flag (dto.Response.status)
            json = gson.toJson(envelope);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every JSON answer, error or not, is HTTP 200; only the envelope's code and status tell
        // success.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The file store's form upload (Qiniu's, which ImageUploader points here): a multipart form
     * with the fields key, token and file. Keeps the file's bytes by key (served back by GET) and
     * answers {"key":..., "hash":...} as the store does; a form without a token is refused (401).
     */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Takes what follows 'boundary=' to the end of the header, drops the quotes, and prefixes
        // '--' as body delimiters do. Example: 'multipart/form-data; boundary="abc"' gives
        // '--abc'.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            // ISO-8859-1 turns each byte into one char, so the file part can be cut as a string
            // and its exact bytes recovered later with the same charset.
            body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        // Splitting on the delimiter also yields the empty preamble and the closing '--\r\n'
        // piece. Neither has a blank line, so both are skipped.
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            // Requiring name.start() < head keeps only a name from the part's own headers, not
            // text that happens to appear inside the data.
            if (head >= 0 && name.find() && name.start() < head) {
                // The part's value runs from the blank line to the CRLF before the next boundary.
                fields.put(name.group(1), part.substring(head + 4, Math.max(head + 4, part.length() - 2)));
            }
        }
        int status;
        Map<String, Object> answer;
        // Only the token's presence is checked. A form with a token but no file field is refused
        // the same way.
        if (empty(fields.get("token")) || !fields.containsKey("file")) {
            status = 401;
            answer = map("error", "bad token");
        } else {
            byte[] file = fields.get("file").getBytes(StandardCharsets.ISO_8859_1);
            String hash;
            try {
                // The hash is the SHA-1 of the bytes in URL-safe Base64 without padding. Example:
                // the same file uploaded twice without a key lands under the same key.
                hash = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            String key = empty(fields.get("key")) ? hash : fields.get("key"); // no key: the store names it by hash
            // A later upload under the same key replaces the earlier bytes.
            files.put(key, file);
            status = 200;
            answer = map("key", key, "hash", hash);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", "stand-in");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Each pair is split at its first '='; a pair with no '=' gets the value ''. Both parts
        // are URL-decoded, so '+' becomes a space, and later duplicates overwrite earlier ones.
        // Example: 'a=1&b&a=2' gives a=2 and b=''.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- authorization ----

    /** The account whose header this is, or null when there is none or it does not check out. */
    private Map<String, Object> authorize(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            // The header's Base64 decodes to 'long_no:ciphertext'. A missing colon or a
            // non-numeric long_no throws here and ends in the catch below as null.
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            long longNo = Long.parseLong(decoded.substring(0, colon));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The AES key is the 16-byte MD5 digest of data.json's auth_key, which makes it
            // AES-128 in CBC mode with PKCS5 padding.
            byte[] key = MessageDigest.getInstance("MD5").digest(authKey.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(decoded.substring(colon + 1))),
                    StandardCharsets.UTF_8);
            // lastIndexOf splits at the last ':', so a password may itself contain colons.
            // Example: plain text 'pa:ss:14' gives password 'pa:ss' and day 14.
            int sep = plain.lastIndexOf(':');
            int day = Integer.parseInt(plain.substring(sep + 1));
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            for (Map<String, Object> account : accounts.values()) {
                // The first account with this long_no decides. A wrong password or day returns
                // null at once, without looking at further accounts.
                if (((Long) account.get("long_no")) == longNo) {
                    // The day may be one off either way, and day 1 on either side always passes so
                    // that a month's end is covered. Examples: sent 30 with today 31 passes; sent
                    // 31 with today 1 passes; sent 12 with today 14 fails.
                    boolean dayOk = Math.abs(day - today) <= 1 || day == 1 || today == 1;
                    return dayOk && plain.substring(0, sep).equals(account.get("password")) ? account : null;
                }
            }
        } catch (Exception e) {
            // Bad Base64, bad padding or a wrong key, a missing ':' in the plain text, or an
            // unparsable day all end here as null.
            return null;
        }
        return null;
    }

    private boolean isOpen(String path) {
        // A prefix match against data.json's open_paths. A route reached this way without a valid
        // header runs with me null and myId 0; content/upload/token checks me for null for that
        // reason.
        for (JsonElement prefix : seed.getAsJsonArray("open_paths")) {
            if (path.startsWith(prefix.getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ---- routes ----

    private Result route(String path, Map<String, String> p, String authorization) {
        Map<String, Object> me = authorize(authorization);
        // A caller that fails authorization is turned away unless the path is open. A caller that
        // passes is served with its account even on an open path.
        if (me == null && !isOpen(path)) {
            return error(AUTHORIZATION_FAIL, "登录已过期，请重新登录");
        }
        // 0 stands for no caller. Account ids from register() start above 1000000, so 0 matches no
        // account.
        long myId = me == null ? 0 : (Long) me.get("account_id");
        if (path.startsWith("account/basic/") || path.startsWith("password/")) {
            if (p.containsKey("phone")) {
                // Normalized before the switch, so register, login, code steps and resets all key
                // smsCodes and accountsByPhone by the same form.
                p.put("phone", phoneKey(p.get("phone"), p.get("country_iso")));
            }
        }
        switch (path) {
            // accounts
            case "account/basic/v2/register":
                // The duplicate check comes first, then the empty check. imProfile() tells the IM
                // server the new name and avatar; if it cannot be reached it only logs, and
                // registering still succeeds.
                if (accountsByPhone.containsKey(p.get("phone"))) {
                    return error(MOBILE_EXIST, "手机号已存在");
                }
                if (empty(p.get("password")) || empty(p.get("phone"))) {
                    return error(ILLEGAL_PARAMETER, "手机号和密码不能为空");
                }
                return ok(map("user", imProfile(register(p))));
            case "account/basic/login": {
                Long id = accountsByPhone.get(p.get("phone"));
                Map<String, Object> account = id == null ? null : accounts.get(id);
                // An unknown phone and a wrong password give the same code and message.
                if (account == null || !account.get("password").equals(p.get("password"))) {
                    return error(ACCOUNT_NOT_FOUND, "帐号或密码错误");
                }
                // Updated only on a successful sign-in. It feeds the sign_in daily task and
                // nearby's login filter.
                account.put("login_time", System.currentTimeMillis());
                return ok(map("user", imProfile(account)));
            }
            case "account/basic/third/login":
            case "account/basic/third/register":
            case "mall/youzan/login":
                return error(LOGIN_FAIL, "暂不支持第三方登录");
            case "account/basic/postcode":
            case "account/basic/v2/postcode":
            case "account/basic/auth/post":
            case "account/basic/v2/upcode":
                // Every code request stores data.json's sms_code for the phone, replacing any
                // earlier one. No request sends a text message.
                smsCodes.put(p.get("phone"), seed.get("sms_code").getAsString());
                return ok(map("code_type", 1));
            case "password/find": // the reset's later steps name the account
                if (!accountsByPhone.containsKey(p.get("phone"))) {
                    return error(ACCOUNT_NOT_FOUND, "帐号不存在");
                }
                smsCodes.put(p.get("phone"), seed.get("sms_code").getAsString());
                return ok(map("code_type", 1, "account_id", accountsByPhone.get(p.get("phone"))));
            case "account/basic/checkcode":
            case "account/basic/v2/checkcode":
            case "account/basic/v2/upresult":
            case "account/basic/auth/confirm":
            case "password/code/validity": {
                // The reset steps name the account instead of the phone, so the account's stored
                // phone replaces the request's before the code lookup.
                if (p.containsKey("account_id") && accounts.containsKey(parseLong(p.get("account_id")))) {
                    p.put("phone", (String) accounts.get(parseLong(p.get("account_id"))).get("mobile_phone"));
                }
                String expected = smsCodes.get(p.get("phone"));
                // With no code on file, the check fails only when a code is sent. With a code on
                // file, the sent code must equal it. Example: no stored code and no code parameter
                // passes.
                if (expected == null ? p.containsKey("code") : !expected.equals(p.get("code"))) {
                    return error(RANDCODE_ERROR, "验证码错误或者已过期");
                }
                // A signed-in caller's phone becomes the checked one and its danger flag is
                // cleared. This is how binding a phone lifts DANGER_USER for posting and uploads.
                if (me != null && p.get("phone") != null) {
                    me.put("mobile_phone", p.get("phone"));
                    me.put("danger_flag", false);
                }
                return ok(map("code_type", 1));
            }
            case "account/black/dangercode": // a code to the phone on file
                if (empty((String) me.get("mobile_phone"))) {
                    return error(ILLEGAL_PARAMETER, "请先绑定手机号");
                }
                smsCodes.put((String) me.get("mobile_phone"), seed.get("sms_code").getAsString());
                return ok(map("code_type", 1));
            case "account/black/dangercheck": // that code lifts the risk flag
                if (empty((String) me.get("mobile_phone"))) {
                    return error(ILLEGAL_PARAMETER, "请先绑定手机号");
                }
                // The code must match the one stored for the account's own phone on file, so a
                // code requested for another number does not count.
                if (p.get("code") == null || !p.get("code").equals(smsCodes.get((String) me.get("mobile_phone")))) {
                    return error(RANDCODE_ERROR, "验证码错误或者已过期");
                }
                me.put("danger_flag", false);
                return ok(map());
            case "password/edit":
                // authorize() compares later headers with the stored password. Once this succeeds,
                // every header must carry the new password, which is why the answer echoes it.
                if (!me.get("password").equals(p.get("old_password"))) {
                    return error(PASSWORD_ERROR, "密码错误");
                }
                me.put("password", p.get("new_password"));
                return ok(map("user", me, "password", me.get("password"))); // the app keeps it for its headers
            case "password/reset": {
                // account_id is the one password/find answered. A missing id parses to 0 and, like
                // an unknown id, gives NOT_FOUND.
                Map<String, Object> account = accounts.get(parseLong(p.get("account_id")));
                if (account == null) {
                    return error(NOT_FOUND, "帐号不存在");
                }
                account.put("password", p.get("new_password"));
                return ok(map());
            }
            case "account/info/save_info":
                for (String field : new String[] {"name", "photo_path", "birthday", "gender"}) {
                    if (p.containsKey(field)) {
                        // gender is stored as an Integer, like register()'s. A non-numeric gender
                        // throws and the request answers 10006.
                        me.put(field, field.equals("gender") ? (Object) Integer.parseInt(p.get(field)) : p.get(field));
                    }
                }
                return ok(map("user", me));
            case "space/info/update":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    // Every other parameter, app-wide ones excepted, is stored as a string in the
                    // profile map. space() lays that map over the user's fields, so a profile key
                    // replaces an account field of the same name in the space view.
                    if (!COMMON_PARAMS.contains(e.getKey())) {
                        profile(myId).put(e.getKey(), e.getValue());
                    }
                }
                for (String key : new String[] {"temperament", "tags"}) { // tag groups as JSON: merged into temperament_obj
                    if (p.containsKey(key)) {
                        // Example: stored {"a":[1]} and tags {"b":[2]} merge into
                        // {"a":[1],"b":[2]}; a key sent again replaces its old value. The raw
                        // temperament and tags strings are also kept by the loop above.
                        JsonObject tags = JsonParser.parseString(profile(myId).getOrDefault("temperament_obj", "{}")).getAsJsonObject();
                        JsonParser.parseString(p.get(key)).getAsJsonObject().entrySet().forEach(e -> tags.add(e.getKey(), e.getValue()));
                        profile(myId).put("temperament_obj", tags.toString());
                    }
                }
                return ok(space(myId, myId));
            case "user/mainavatar": // an uploaded picture as my avatar (one avatar per account, its id the account's)
                // Only main_flag "true" changes photo_path. The answer echoes the path either way,
                // with the account id used as the avatar id.
                if (Boolean.parseBoolean(p.get("main_flag"))) {
                    me.put("photo_path", p.get("path"));
                }
                return ok(map("account_id", myId, "avatars_id", myId, "avatars_path", p.get("path")));
            case "space/info/view":
            case "space/info/viewall": // the whole page holds the space as its spaceInfo
                // parseLong turns a missing account_id into 0, which no account has, so the answer
                // is NOT_FOUND.
                if (!accounts.containsKey(parseLong(p.get("account_id")))) {
                    return error(NOT_FOUND, "用户不存在");
                }
                Map<String, Object> space = space(parseLong(p.get("account_id")), myId);
                if (!path.endsWith("all")) {
                    return ok(space);
                }
                long visited = parseLong(p.get("account_id"));
                if (visited != myId) { // opening another's space is a visit, kept once per visitor
                    // The visitor's older visit is removed first. Each visitor then appears once,
                    // at the front, with the newest time and marked new again.
                    visits.removeIf(v -> (Long) v.get("host") == visited && (Long) v.get("visitor") == myId);
                    visits.add(0, map("host", visited, "visitor", myId, "hit_time", now(), "new", true));
                }
                List<Map<String, Object>> album = new ArrayList<>(); // the album's newest photos, as account/photo/view pages them
                for (Map<String, Object> photo : photos) {
                    // A limit that is missing or 0 still shows one photo. photos is newest first,
                    // so the album holds the owner's newest photos.
                    if ((Long) photo.get("accountId") == parseLong(p.get("account_id")) && album.size() < Math.max(1, intOf(p, "limit"))) {
                        album.add(photo);
                    }
                }
                // startId is the id of the last photo shown, which account/photo/view takes back
                // as start_id to page further.
                return ok(map("spaceInfo", space, "accountPhoto", map("photos", album,
                        "startId", album.isEmpty() ? 0 : album.get(album.size() - 1).get("photoId")),
                        "avatars", Collections.singletonList(map("account_id", visited, "avatars_id", visited, // the space's avatar shows from its main one
                                "avatars_path", space.get("photo_path"), "main_flag", true))));
            case "space/info/count": { // the me tab's counts and balance
                int fans = 0, friends = 0, received = 0, newFans = 0;
                Set<Long> seenFans = likesSeen.getOrDefault(myId, Collections.emptySet()); // marked by the fans page (like/count/clear)
                for (Long other : accounts.keySet()) {
                    fans += following(other).contains(myId) ? 1 : 0;
                    newFans += following(other).contains(myId) && !following(myId).contains(other) && !seenFans.contains(other) ? 1 : 0;
                    friends += following(other).contains(myId) && following(myId).contains(other) ? 1 : 0;
                }
                Set<Long> givers = new LinkedHashSet<>();
                for (Map<String, Object> log : giftLogs) {
                    if ((Long) log.get("to_id") == myId) {
                        // present_num sums the counts of gifts received, and accept_present_times
                        // counts distinct givers. Example: A gives 3, then 2, and B gives 1, which
                        // gives 6 and 2.
                        received += (Integer) log.get("count");
                        givers.add((Long) log.get("from_id"));
                    }
                }
                int posts = 0;
                for (Map<String, Object> d : dashboards) {
                    posts += (Long) d.get("account_id") == myId ? 1 : 0;
                }
                // The balance fields come from the caller's own account: longbi is the gold purse,
                // and points are never changed by any route here.
                return ok(map("account_id", myId, "friend_count", friends, "following_count", following(myId).size(),
                        "follower_count", fans, "attention_me_new_count", newFans, "content_num", posts, "present_num", received, "new_present_num", newPresents(myId),
                        "accept_present_times", givers.size(), "longbi", me.get("user_money"), "points", me.get("points"),
                        "vip_flag", 0, "vip_level", 0));
            }
            case "space/hit/count": // my space's visitors, and those since I last looked
            case "space/hit/account": { // my visitors, newest first, a page (from 1) of limit
                // visits is newest first, so hits follow that order. Every listing of
                // space/hit/count also counts as a look.
                List<Map<String, Object>> hits = new ArrayList<>();
                int fresh = 0;
                for (Map<String, Object> v : visits) {
                    if ((Long) v.get("host") == myId) {
                        Map<String, Object> hit = userFor((Long) v.get("visitor"), myId);
                        hit.put("hit_time", v.get("hit_time"));
                        hits.add(hit);
                        fresh += Boolean.TRUE.equals(v.get("new")) ? 1 : 0;
                        if (path.equals("space/hit/count")) {
                            v.put("new", false); // the count is the look
                        }
                    }
                }
                if (path.equals("space/hit/count")) {
                    return ok(map("hit_count", hits.size(), "last_hit_count", fresh));
                }
                // page counts from 1. Example: limit 10 and page 2 give from = 10 and at most hits
                // 10 to 19. A page past the end gives an empty list because from is capped at the
                // size.
                int limit = Math.max(1, intOf(p, "limit")), from = Math.min(hits.size(), Math.max(0, intOf(p, "page") - 1) * limit);
                return ok(map("hits", new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + limit)))));
            }
            case "account/info/remarkname":
                // The remark is stored under the other account's id and is only kept, not shown by
                // any route here.
                settings(myId).put("remark_" + p.get("account_id"), p.get("remark_name"));
                return ok(map());

            // posts and comments
            case "content/dovebox/post":
                // danger_flag stays true until a phone code check clears it, either through a
                // checkcode route or account/black/dangercheck.
                if (Boolean.TRUE.equals(me.get("danger_flag"))) {
                    return error(DANGER_USER, "请先绑定手机号");
                }
                return ok(map("dashboard", post(myId, p)));
            case "content/dovebox/list":
            case "content/timeline": {
                long owner = parseLong(p.get("account_id"));
                if (path.equals("content/timeline")) {
                    // The mark is taken before the listing. Because ids grow from nextId,
                    // notify/unread/v2 afterwards counts only followed posts made after this load.
                    timelineSeen.put(myId, nextId);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> d : dashboards) {
                    long author = (Long) d.get("account_id");
                    boolean wanted = path.equals("content/timeline")
                            ? author == myId || following(myId).contains(author)
                            : owner == 0 || author == owner;
                    // before() drops posts at or newer than start_id, then page() cuts the rest to
                    // limit.
                    if (wanted && !blacklist(myId).contains(author) && before(d, "dashboard_id", p)) {
                        list.add(withAuthor(d));
                    }
                }
                return ok(page("dashboards", list, p));
            }
            case "content/view/v2": {
                Map<String, Object> d = find(dashboards, "dashboard_id", parseLong(p.get("dashboard_id")));
                return d == null ? error(NOT_FOUND, "内容不存在") : ok(map("dashboard", withAuthor(d)));
            }
            case "content/dovebox/like/list": // who liked the post (v2/comment/like)
                // The likers come from each account's like_ setting, so only likes made through
                // v2/comment/like appear.
                return ok(page("likes", likers(parseLong(p.get("dashboard_id"))), p));
            case "v2/comment/like": { // a like of a post (CSMoodListAct), counted once per liker
                Map<String, Object> d = find(dashboards, "dashboard_id", parseLong(p.get("dashboard_id")));
                if (d == null) {
                    return error(NOT_FOUND, "内容不存在");
                }
                // put returns the earlier value, so only this account's first like raises like_num
                // and sends a notice. A repeated like just echoes the count.
                if (settings(myId).put("like_" + d.get("dashboard_id"), "1") == null) {
                    d.put("like_num", ((Number) d.get("like_num")).intValue() + 1);
                    notice((Long) d.get("account_id"), myId, 4, null,
                            map("username", me.get("name"), "title", d.get("dashboard_content"), "dashboard_id", d.get("dashboard_id")));
                }
                return ok(map("like_num", d.get("like_num")));
            }
            case "content/dovebox/delete": {
                Map<String, Object> d = find(dashboards, "dashboard_id", parseLong(p.get("dashboard_id")));
                // Only the author can delete; anyone else gets the same NOT_FOUND as a missing
                // post.
                if (d == null || (Long) d.get("account_id") != myId) {
                    return error(NOT_FOUND, "内容不存在");
                }
                dashboards.remove(d);
                return ok(map());
            }
            case "v2/comment/add": {
                if (Boolean.TRUE.equals(me.get("danger_flag"))) {
                    return error(DANGER_USER, "请先绑定手机号");
                }
                Map<String, Object> d = find(dashboards, "dashboard_id", parseLong(p.get("dashboard_id")));
                if (d == null) {
                    return error(NOT_FOUND, "内容不存在");
                }
                // The post author's blacklist is checked, so being blocked by the author stops a
                // comment even when the post is seen.
                if (blacklist((Long) d.get("account_id")).contains(myId)) {
                    return error(HAS_BEEN_BLACKED, "对方已将你拉黑");
                }
                // ReplyInputPopup sends the comment answered as quote_id (to_comment_id carries its writer).
                Map<String, Object> base = find(comments, "comment_id", parseLong(p.get("quote_id")));
                // A reply belongs to its floor's thread (a reply to a reply too) and names whom it answers.
                long thread = base == null ? 0 : (Long) base.get("thread") != 0 ? (Long) base.get("thread") : (Long) base.get("comment_id");
                // A floor has thread 0. A reply takes its base's thread, or the base's own id when
                // the base is a floor. Example: a reply to floor 40 gets thread 40, and a reply to
                // that reply also gets 40. floor numbering counts replies too, since comment_num
                // does.
                Map<String, Object> c = map("comment_id", nextId++, "dashboard_id", d.get("dashboard_id"),
                        "account_id", myId, "content", p.get("content"),
                        "to_comment_id", parseLong(p.get("to_comment_id")), "thread", thread,
                        "target_name", base == null ? null : accounts.get((Long) base.get("account_id")).get("name"),
                        "floor", ((Integer) d.get("comment_num")) + 1, "time", now());
                comments.add(c);
                // comment_num counts floors and replies alike.
                d.put("comment_num", ((Integer) d.get("comment_num")) + 1);
                // The base comment's writer gets a type 2 notice, otherwise the post's author gets
                // a type 1. notice() skips it when the receiver is the commenter.
                notice(base != null ? (Long) base.get("account_id") : (Long) d.get("account_id"), myId, base != null ? 2 : 1, null,
                        map("comment", p.get("content"), "base_comment", base == null ? null : base.get("content"),
                                "title", d.get("dashboard_content"), "dashboard_id", d.get("dashboard_id")));
                return ok(map("comment", withAuthor(c), "commentId", c.get("comment_id")));
            }
            case "v2/comment/list": {
                // The post's floors, each with its replies (comments.comments) and their number; an
                // account_id (ShowAllSecondComment sends the floor's comment id there) asks for one floor's replies.
                long dashboardId = parseLong(p.get("dashboard_id")), floor = Math.max(0, parseLong(p.get("account_id")));
                // floor 0 lists the post's floors with their replies. A floor id lists only that
                // floor's replies, each with an empty reply list, because the inner test needs
                // floor 0. Math.max turns a negative account_id into 0.
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : comments) {
                    if ((Long) c.get("dashboard_id") == dashboardId && (Long) c.get("thread") == floor) {
                        Map<String, Object> out = withAuthor(c);
                        List<Map<String, Object>> replies = new ArrayList<>();
                        for (Map<String, Object> r : comments) {
                            if (floor == 0 && r.get("thread").equals(c.get("comment_id"))) {
                                replies.add(withAuthor(r));
                            }
                        }
                        out.put("comments", map("comments", replies));
                        out.put("num", replies.size());
                        list.add(out);
                    }
                }
                Map<String, Object> data = page("comments", list, p);
                List<Map<String, Object>> likers = likers(dashboardId);
                // The whole likers list is added unpaged, with like_num taken as its size rather
                // than the post's stored like_num.
                data.put("likes", likers);
                data.put("like_num", likers.size());
                return ok(data);
            }
            case "v2/comment/delete": {
                Map<String, Object> c = find(comments, "comment_id", parseLong(p.get("comment_id")));
                if (c == null || (Long) c.get("account_id") != myId) {
                    return error(NOT_FOUND, "评论不存在");
                }
                comments.remove(c);
                // removeIf by thread: deleting a floor also drops its replies, while deleting a
                // reply matches no thread and removes only that reply.
                comments.removeIf(r -> r.get("thread").equals(c.get("comment_id"))); // a floor goes with its replies
                return ok(map());
            }
            case "report/comment":
            case "report/content":
            case "report/user":
            case "report/picture":
            case "report/photo/post":
            case "report/group":
            case "live/inform/add":
            case "meet/inform/add":
                // The parameters are copied, so the stored report keeps what the request sent.
                reports.add(map("path", path, "from", myId, "params", new LinkedHashMap<>(p)));
                return ok(map());
            case "live/master/record": { // starts my live: data.json's room, with my title and cover
                // deepCopy keeps data.json's template unchanged; each start gets its own copy
                // carrying the caller's id, title and cover.
                JsonObject started = seed.getAsJsonObject("routes").getAsJsonObject(path).deepCopy();
                JsonObject live = started.getAsJsonObject("live");
                live.addProperty("user_id", myId);
                if (!empty(p.get("title"))) live.addProperty("title", p.get("title"));
                if (!empty(p.get("cover"))) live.addProperty("image", p.get("cover"));
                started.add("user", gson.toJsonTree(publicUser(me)));
                lives.put(myId, started);
                liveStarts.put(myId, System.currentTimeMillis());
                // Per-day counter of lives started. Example: no entry stores "1"; a second start
                // merges "1" with "1" into "2". doneToday() reads it for the live task.
                settings(myId).merge("lives_" + day(System.currentTimeMillis()), "1", (a, b) -> String.valueOf(parseLong(a) + 1)); // the start-live task's count
                return ok(started);
            }
            case "live/watch": { // the live of the anchor asked for (a live's id is its anchor's account)
                JsonObject live = lives.get(parseLong(p.get("live_id")));
                // A live's id is its anchor's account id. 49014 answers an anchor who has no live
                // running.
                return live == null ? error(49014, "直播已结束") : ok(live);
            }
            case "live/offline": { // ends my live; its summary: how long, viewers, points
                JsonObject ended = lives.remove(myId);
                if (ended == null) {
                    return error(NOT_FOUND, "没有正在进行的直播");
                }
                JsonObject live = ended.getAsJsonObject("live").deepCopy();
                // Seconds since liveStarts' mark. Removing the mark here, and the live from lives
                // above, keeps the two maps in step.
                live.addProperty("duration", (System.currentTimeMillis() - liveStarts.remove(myId)) / 1000);
                live.addProperty("watch_me_num", 0);
                live.addProperty("point", 0);
                return ok(map("live", live));
            }
            case "live/overlog/list": { // the anchor's replays
                List<JsonObject> logs = new ArrayList<>();
                for (JsonObject log : overlogs) {
                    // live_id is again the anchor's account id; overlogs is newest first, so the
                    // replays keep that order.
                    if (log.get("user_id").getAsLong() == parseLong(p.get("live_id"))) logs.add(log);
                }
                return ok(map("over_logs", logs, "startId", 0, "limit", logs.size()));
            }
            case "live/master/superuser/update": // an anchor's room admins: action 1 adds, 2 removes
                // Any action other than "1" stores "0", so removal needs no matching add first.
                settings(myId).put("superuser_" + parseLong(p.get("account_id")), "1".equals(p.get("action")) ? "1" : "0");
                return ok(map());

            // follows and blacklists
            case "relationship/add":
            case "relationship/delete": {
                long target = parseLong(p.get("account_id"));
                if (!accounts.containsKey(target)) {
                    return error(NOT_FOUND, "用户不存在");
                }
                // Following is refused when the target has blocked me; unfollowing never is.
                if (path.endsWith("add") && blacklist(target).contains(myId)) {
                    return error(HAS_BEEN_BLACKED, "对方已将你拉黑");
                }
                if (path.endsWith("add")) {
                    // Set.add is false for an existing follow, so the new-user follow reward and
                    // the notice happen only on a new follow.
                    if (following(myId).add(target)) { // a system notice to the one followed
                        newUserTaskDone(myId, "follows");
                        notice(target, myId, 3, "#{username}关注了你", map("username", me.get("name"), "title", ""));
                    }
                } else {
                    following(myId).remove(target);
                }
                // ResponseGift: data is the relationship now (0 none, 1 following, 2 followed, 3 both).
                return ok(relationship(myId, target).get("relationship"));
            }
            case "relationship/view": {
                // type 1: whom I follow; 2: who follows me (the account_id given, else me).
                long of = p.containsKey("account_id") ? parseLong(p.get("account_id")) : myId;
                List<Map<String, Object>> users = new ArrayList<>();
                for (Long id : accounts.keySet()) {
                    // Type 2 lists those who follow 'of'. Other types list those whom 'of'
                    // follows, and type 3 further keeps only those who follow 'of' back. Example:
                    // with type 3, A is listed only if of→A and A→of both hold.
                    boolean wanted = "2".equals(p.get("type")) ? following(id).contains(of) : following(of).contains(id);
                    wanted &= !"3".equals(p.get("type")) || following(id).contains(of); // 3: both ways
                    if (wanted) {
                        users.add(userFor(id, myId));
                    }
                }
                return ok(page("users", users, p));
            }
            // notices: type 20 lists "about me" (comments 1, replies 2, likes 4), any other type the system ones
            case "notify/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> n : notifies) {
                    // Boolean equality picks the about-me notices when type is 20 and the system
                    // ones otherwise; notifies is newest first.
                    if ((Long) n.get("account_id") == myId && aboutMe(n) == (intOf(p, "type") == 20)) list.add(n);
                }
                return ok(page("notifies", list, p));
            }
            case "notify/latest": { // the newest system notice's text, its template filled from its data
                // notifies is newest first, so the first match is the latest system notice. Each
                // #{key} in its template is replaced by that value in its template_data. Example:
                // '#{username}关注了你' with username "A" becomes 'A关注了你'.
                for (Map<String, Object> n : notifies) {
                    if ((Long) n.get("account_id") == myId && !aboutMe(n)) {
                        String text = (String) n.get("template");
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString((String) n.get("template_data")).getAsJsonObject().entrySet())
                            text = text.replace("#{" + e.getKey() + "}", e.getValue().getAsString());
                        return ok(map("system", text));
                    }
                }
                return ok(map("system", null));
            }
            case "notify/unread/v2": { // the main screen's counts: unseen visits (as space/hit/count counts them), unseen mentions, system notices, gifts since my last load of them, followed posts since my last 朋友圈 load and the newest one's author
                int hits = 0, system = 0, timeline = 0;
                Map<String, Object> newest = null;
                for (Map<String, Object> v : visits) {
                    hits += (Long) v.get("host") == myId && Boolean.TRUE.equals(v.get("new")) ? 1 : 0;
                }
                for (Map<String, Object> n : notifies) {
                    system += (Long) n.get("account_id") == myId && !aboutMe(n) ? 1 : 0;
                }
                for (Map<String, Object> d : dashboards) {
                    // Followed posts with ids at or past the timeline mark count as unread.
                    // dashboards is newest first, so newest keeps the first match. With no mark
                    // yet (0), every followed post counts.
                    if (following(myId).contains((Long) d.get("account_id")) && (Long) d.get("dashboard_id") >= timelineSeen.getOrDefault(myId, 0L)) {
                        timeline++;
                        newest = newest == null ? d : newest;
                    }
                }
                return ok(map("lasthit_num", hits, "broadcast_num", unseenMentions(myId), "system_num", system, "present_num", newPresents(myId), "timeline_num", timeline,
                        "unread_id", newest == null ? 0 : newest.get("account_id"),
                        "unread_avatar", newest == null ? "" : accounts.get((Long) newest.get("account_id")).get("photo_path")));
            }
            case "notify/delete/one":
                // Only the caller's own notice with that id is removed; an id of another account's
                // notice removes nothing.
                notifies.removeIf(n -> (Long) n.get("account_id") == myId && n.get("notify_id").equals(parseLong(p.get("notify_id"))));
                return ok(map());
            case "notify/delete": // the "about me" page's clear
                notifies.removeIf(n -> (Long) n.get("account_id") == myId && aboutMe(n));
                return ok(map());
            case "account/black/add":
                // Blocking also drops my follow of them, but not their follow of me.
                blacklist(myId).add(parseLong(p.get("account_id")));
                following(myId).remove(parseLong(p.get("account_id")));
                return ok(map("user", userFor(parseLong(p.get("account_id")), myId)));
            case "account/black/cancel":
                blacklist(myId).remove(parseLong(p.get("account_id")));
                return ok(map("user", userFor(parseLong(p.get("account_id")), myId)));
            case "account/black/list": {
                List<Map<String, Object>> users = new ArrayList<>();
                for (Long id : blacklist(myId)) {
                    users.add(userFor(id, myId));
                }
                return ok(page("users", users, p));
            }

            // money, gifts and payments
            case "bedpoint/view":
                // The whole account map goes out as user here, as it does for password/edit.
                return ok(map("longbi_money", me.get("user_money"), "user_money", me.get("user_money"),
                        "points", me.get("points"), "bed_money", me.get("bed_money"), "user", me));
            case "free/bedpoint/broadcast": // the task centre: the same tasks, task_flag when all are claimed
            case "free/bedpoint/view": { // data.json's daily_tasks, completed: what I did today, flag: claimed today by me
                List<Object> daily = new ArrayList<>();
                for (JsonElement t : seed.getAsJsonArray("daily_tasks")) {
                    JsonObject task = t.getAsJsonObject().deepCopy();
                    // completed is capped at the task's target. 'counts' names what doneToday()
                    // counts and is removed from the copy before it is sent.
                    task.addProperty("completed", Math.min(doneToday(myId, task.remove("counts").getAsString()), task.get("target").getAsLong()));
                    // flag is the claim mark that free/bedpoint/daily/receive writes under today's
                    // date, so it resets each day.
                    task.addProperty("flag", settings(myId).containsKey("task_" + task.get("type").getAsInt() + "_" + day(System.currentTimeMillis())));
                    daily.add(task);
                }
                List<Object> newUser = new ArrayList<>();
                for (JsonElement t : seed.getAsJsonArray("new_user")) { // flag: done (and rewarded) once I have posted / followed someone
                    JsonObject task = t.getAsJsonObject().deepCopy();
                    task.addProperty("flag", settings(myId).containsKey("new_user_" + task.remove("done").getAsString()));
                    newUser.add(task);
                }
                // task_flag is true only when every daily task is claimed today; it is also true
                // when data.json lists no daily tasks, since allMatch on an empty stream is true.
                boolean allClaimed = daily.stream().allMatch(t -> ((JsonObject) t).get("flag").getAsBoolean());
                return ok(map("daily_info", daily, "new_user", newUser, "task_flag", allClaimed));
            }
            case "free/bedpoint/daily/receive": // a reached daily task's points, once
                for (JsonElement t : seed.getAsJsonArray("daily_tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    // All three must hold: the type matches, today's count has reached the target,
                    // and this is the first claim today, since put returns null only the first
                    // time. A failed test moves on to the next task and finally to the error.
                    if (task.get("type").getAsString().equals(p.get("type"))
                            && doneToday(myId, task.get("counts").getAsString()) >= task.get("target").getAsLong()
                            && settings(myId).put("task_" + p.get("type") + "_" + day(System.currentTimeMillis()), "1") == null) {
                        // A negative amount adds to the purse. Money type 2 is the silver purse,
                        // which pay() stores as a long.
                        pay(me, 2, -task.get("bed_point").getAsLong()); // into 银币
                        return ok(map());
                    }
                }
                return error(ILLEGAL_PARAMETER, "任务未完成或已领取");
            case "present/list":
            case "present/live/list":
            case "present/meet/list":
                // All three gift lists answer data.json's same presents.
                return ok(map("presents", seed.get("presents"), "present_count", seed.getAsJsonArray("presents").size()));
            case "present/give": {
                long target = parseLong(p.get("target_id"));
                // present() returns data.json's own object; the log below holds that reference,
                // and the charm and price ranks read it later.
                JsonObject present = present(parseLong(p.get("present_id")));
                if (present == null || !accounts.containsKey(target)) {
                    return error(NOT_FOUND, "礼物或用户不存在");
                }
                if (blacklist(target).contains(myId)) {
                    return error(HAS_BEEN_BLACKED, "对方已将你拉黑");
                }
                // present_num defaults to 1. cost is price times count, so 4 of a gift priced 5
                // cost 20 gold.
                int count = p.containsKey("present_num") ? Integer.parseInt(p.get("present_num")) : 1;
                double cost = present.get("present_price").getAsDouble() * count;
                // user_money is held as a Double in every account, from new_account_money, so the
                // cast holds; pay() writes it back as a Double too.
                if ((Double) me.get("user_money") < cost) {
                    return error(HAVE_NO_MONEY, "账户余额不足");
                }
                me.put("user_money", (Double) me.get("user_money") - cost);
                Map<String, Object> log = map("id", nextId++, "from_id", myId, "to_id", target, "count", count,
                        "present", present, "create_time", now(), "accept_flag", 1);
                giftLogs.add(log);
                notice(target, myId, 5, "#{username}送给你#{present_count}个#{present_name}", map("username", me.get("name"),
                        "present_name", present.get("present_name").getAsString(), "present_count", count));
                return ok(map("present_count", count, "longbi_money", me.get("user_money")));
            }
            // calls: the callee's prices (its video/present/setting, else data.json's current ones), paid by the caller per minute
            case "video/present/setting":
                // A parameter that was not sent stores null, and callPresent() then falls back to
                // data.json's current price.
                settings(myId).put("audio_present_id", p.get("audio_present_id"));
                settings(myId).put("video_present_id", p.get("video_present_id"));
                return ok(map());
            case "video/present/other":
                return ok(map("audio_present", callPresent(parseLong(p.get("target_id")), "audio"),
                        "video_present", callPresent(parseLong(p.get("target_id")), "video"), "longbi_info", me.get("user_money")));
            case "video/open":
                // The channel keys are "key-" plus each side's account id, with no other
                // derivation.
                return ok(map("form_channel_key", "key-" + myId, "to_channel_key", "key-" + p.get("target_id")));
            case "video/present/cost": { // a started minute, charged at the callee's price
                JsonObject present = callPresent(parseLong(p.get("target_id")), intOf(p, "call_type") == 2 ? "video" : "audio");
                // When no call price is found, the minute is free.
                double cost = present == null ? 0 : present.get("price").getAsDouble();
                if ((Double) me.get("user_money") < cost) {
                    return error(HAVE_NO_MONEY, "账户余额不足");
                }
                me.put("user_money", (Double) me.get("user_money") - cost);
                // The first minute sends no log_id (0) and gets a new id; later minutes send it
                // back and get it echoed.
                long log = parseLong(p.get("log_id")); // the call's first minute opens its log
                return ok(map("log_id", log == 0 ? nextId++ : log));
            }
            case "longbi/log": { // my dragon-coin spending (the gifts I gave), newest first, page by page
                List<Map<String, Object>> logs = new ArrayList<>();
                for (Map<String, Object> log : giftLogs) {
                    if ((Long) log.get("from_id") == myId) {
                        JsonObject present = (JsonObject) log.get("present");
                        // add(0) reverses giftLogs' oldest-first order. Every row shows today's
                        // balance, not the balance at the time of the gift.
                        logs.add(0, map("add", false, "change_desc", "赠送" + present.get("present_name").getAsString(),
                                "format_change_time", log.get("create_time"), "user_money", me.get("user_money"),
                                "change_money", present.get("present_price").getAsDouble() * (Integer) log.get("count")));
                    }
                }
                // page counts from 1. Example: limit 20 and page 3 start at row 40; the subList
                // bounds are clamped so a page past the end is empty.
                int limit = (int) Math.max(1, parseLong(p.getOrDefault("limit", "20")));
                int from = (int) Math.max(0, parseLong(p.getOrDefault("page", "1")) - 1) * limit;
                return ok(map("logs", logs.subList(Math.min(from, logs.size()), Math.min(from + limit, logs.size()))));
            }
            case "charm/view": { // my charm: what the gifts I received are worth
                double charm = 0;
                for (Map<String, Object> log : giftLogs) {
                    if ((Long) log.get("to_id") == myId) {
                        // Charm is each gift's charm times its count, summed, then truncated to
                        // whole units in the answer.
                        charm += ((JsonObject) log.get("present")).get("charm").getAsDouble() * (Integer) log.get("count");
                    }
                }
                return ok(map("current_charm", String.valueOf((long) charm)));
            }
            case "bedpoint/logs": // silver-coin and points logs: nothing earns them here
                return ok(map("beduserlogs", new ArrayList<>(), "startId", 0));
            case "points/logs":
                return ok(map("pointslogs", new ArrayList<>(), "startId", 0, "limit", 20, "last_point_income", 0));
            case "account/info/charm_inc_ranks": // receivers by the charm of their gifts
            case "tuhao/rank_list": { // senders by what their gifts cost
                boolean charm = path.equals("account/info/charm_inc_ranks");
                Map<Long, Double> totals = new LinkedHashMap<>();
                for (Map<String, Object> log : giftLogs) {
                    // merge sums per account: receivers by charm for the charm ranks, senders by
                    // price for the rich list.
                    totals.merge((Long) log.get(charm ? "to_id" : "from_id"), ((JsonObject) log.get("present"))
                            .get(charm ? "charm" : "present_price").getAsDouble() * (Integer) log.get("count"), Double::sum);
                }
                List<Map<String, Object>> users = new ArrayList<>();
                // Sorted by total, largest first, and cut to 20. A sorted stream over an ordered
                // source is stable, so ties keep the order in which accounts first appear in
                // giftLogs.
                totals.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).limit(20)
                        .forEach(e -> users.add(userFor(e.getKey(), myId)));
                return ok(map("users", users, "update_time", now()));
            }
            case "present/give/logs":
            case "present/logs": {
                boolean given = path.equals("present/give/logs");
                long of = p.containsKey("account_id") ? parseLong(p.get("account_id")) : myId;
                // Only loading one's own received gifts moves the mark; looking at another
                // account's gifts, or at one's given gifts, does not.
                if (!given && of == myId) { // loading my received gifts sees them
                    presentsSeen.put(myId, nextId);
                }
                List<Map<String, Object>> logs = new ArrayList<>();
                for (Map<String, Object> log : giftLogs) {
                    // before() cuts at start_id by log id, and page() cuts to limit.
                    if ((Long) log.get(given ? "from_id" : "to_id") == of && before(log, "id", p)) {
                        Map<String, Object> out = new LinkedHashMap<>(log);
                        out.put("from_account", accounts.get((Long) log.get("from_id")));
                        out.put("to_account", accounts.get((Long) log.get("to_id")));
                        logs.add(out);
                    }
                }
                return ok(page("present_logs", logs, p));
            }
            case "broadcast/money/enough/view": // the hall's prices and level unlock, from data.json
                return ok(seed.get("broadcast_price"));
            case "broadcast/post": { // send_type 3 pins it (top_price), else common_price; paid from the balance
                // send_type 3 pins the broadcast and pays top_price's chuang_bi; every other value
                // pays common_price's.
                JsonObject price = seed.getAsJsonObject("broadcast_price")
                        .getAsJsonObject("3".equals(p.get("send_type")) ? "top_price" : "common_price");
                double cost = price.get("chuang_bi").getAsDouble();
                if ((Double) me.get("user_money") < cost) {
                    return error(HAVE_NO_MONEY, "账户余额不足");
                }
                me.put("user_money", (Double) me.get("user_money") - cost);
                // the hall's feed is the IM server's big hall: the broadcast goes there as the hall reads it
                Map<String, Object> sent = map("id", nextId++, "type", 2, "account_id", myId, "create_time", now(),
                        "top_flag", "3".equals(p.get("send_type")), "info", publicUser(me), "content", map("desc", p.get("content"),
                        "message_type", empty(p.get("ext")) ? 0 : 1, "audio", empty(p.get("ext")) ? null : JsonParser.parseString(p.get("ext"))),
                        "at_ids", empty(p.get("at_ids")) ? List.of() : Arrays.stream(p.get("at_ids").split(",")).map(Long::valueOf).collect(java.util.stream.Collectors.toList()));
                // The content is desc plus, when ext is sent, the ext JSON as audio with
                // message_type 1. at_ids "5,7" becomes [5, 7], the accounts whose @我的 list
                // (broadcast/list type 5) shows it.
                broadcasts.add(sent);
                // A failed IM publish only logs; the broadcast is already kept and paid for.
                imHall(myId, gson.toJson(sent));
                return ok(sent);
            }
            case "broadcast/list": { // type 1 system, 3 pinned, 4 mine, 5 @me; the newest page first, back from end_id, each oldest first as the hall shows it
                int type = intOf(p, "type"), limit = p.containsKey("limit") ? (int) Math.max(1, parseLong(p.get("limit"))) : 20;
                long endId = parseLong(p.get("end_id"));
                List<Map<String, Object>> found = new ArrayList<>();
                // Type 5 walks only my mentions, for which every entry qualifies. Other types walk
                // all broadcasts.
                for (Map<String, Object> b : type == 5 ? mentions(myId) : broadcasts) {
                    // A type other than 1, 3, 4 or 5 matches nothing, so its list is empty.
                    boolean of = type == 1 ? (Integer) b.get("type") == 1 : type == 3 ? (Boolean) b.get("top_flag") : type == 4 ? (Long) b.get("account_id") == myId : type == 5;
                    if (of && (endId <= 0 || (Long) b.get("id") < endId)) {
                        found.add(b);
                    }
                }
                // found is oldest first, so the newest window is its tail. Example: ids 1 to 30,
                // limit 20, shows 11 to 30 with startId 30 and endId 11; sending end_id 11 then
                // shows 1 to 10 with endId 0.
                List<Map<String, Object>> shown = new ArrayList<>(found.subList(Math.max(0, found.size() - limit), found.size()));
                if (type == 5) {
                    // Showing a mention counts as seeing it, which lowers notify/unread/v2's
                    // broadcast_num.
                    shown.forEach(b -> mentionsSeen.computeIfAbsent(myId, k -> new LinkedHashSet<>()).add((Long) b.get("id")));
                }
                return ok(map("broadcast", shown, "startId", shown.isEmpty() ? 0 : shown.get(shown.size() - 1).get("id"),
                        "endId", shown.size() < found.size() ? shown.get(0).get("id") : 0, "limit", limit));
            }
            case "broadcast/at/del": // a mention dropped from the caller's @我的
                // A deletion only hides the mention from this account's list; the broadcast stays
                // for everyone else.
                mentionsDeleted.computeIfAbsent(myId, k -> new LinkedHashSet<>()).add(parseLong(p.get("id")));
                return ok(map());
            case "longbi/recharge/list":
                return ok(map("recharges", seed.get("recharges")));
            case "longbi/build": {
                // The order starts unpaid (order_statu 0), and longbi/check answers it as unpaid
                // every time.
                Map<String, Object> order = map("order_id", nextId++, "account_id", myId,
                        "target_id", parseLong(p.get("target_id")), "amount", p.get("amount"),
                        "order_no", "NO" + System.currentTimeMillis(), "add_time", System.currentTimeMillis(),
                        "format_add_time", now(), "order_statu", 0, "paid_time", 0, "payment_type", p.get("pay_method"));
                payOrders.add(order);
                return ok(order);
            }
            case "longbi/confirm":
            case "longbi/tn": {
                Map<String, Object> order = find(payOrders, "order_id", parseLong(p.get("order_id")));
                return order == null ? error(NOT_FOUND, "订单不存在") : ok(order);
            }
            case "longbi/check":
                return error(ORDER_UNPAID, "订单未支付");

            // trysts
            case "meet/order/publish": {
                // map() takes its arguments in order, so id, read just after nextId++, equals
                // orderId.
                Map<String, Object> order = map("orderId", nextId++, "id", nextId - 1, "accountId", myId,
                        "status", 0, "intentType", intOf(p, "purpose"), // meet_date as TrystTimeSlot writes it, kept in now()'s form
                        "startTime", time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("meet_date"), new java.text.ParsePosition(0))),
                        "intentTime", intOf(p, "meet_time"), "intentProvince", p.get("province"),
                        "intentCity", p.get("city"), "intentArea", p.get("district"),
                        "intentGender", intOf(p, "gender"), "intentAmount", intOf(p, "persons"),
                        "intentPay", intOf(p, "pay_style"), "present", present(parseLong(p.get("present_id"))),
                        "presentNum", intOf(p, "present_num"), "createTime", now(), "applicants", new ArrayList<Long>(),
                        "accepted", new ArrayList<Long>(), "expireAt", System.currentTimeMillis() + MEET_ORDER_MILLIS);
                // Each order expires MEET_ORDER_MILLIS after it is published; meetOrder() derives
                // its countdown from expireAt.
                trystOrders.add(order);
                return ok(map("id", order.get("orderId")));
            }
            case "meet/order/list":
            case "meet/order/search": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> o : trystOrders) {
                    Object g = accounts.get((Long) o.get("accountId")).get("gender");
                    if (path.endsWith("search") ? (empty(p.get("gender")) || "2".equals(p.get("gender")) || p.get("gender").equals(String.valueOf(g)))
                            && (empty(p.get("province")) || p.get("province").equals(o.get("intentProvince")))
                            && (empty(p.get("city")) || p.get("city").equals(o.get("intentCity")))
                            : (Long) o.get("accountId") == myId || ((List<?>) o.get("applicants")).contains(myId)) {
                        list.add(meetOrder(o, myId));
                    }
                }
                return ok(map("list", list, "limit", list.size(), "startId", 0));
            }
            case "meet/order/info": {
                Map<String, Object> o = find(trystOrders, "orderId", parseLong(p.get("order_id")));
                if (o == null) {
                    return error(NOT_FOUND, "约会不存在");
                }
                Map<String, Object> out = meetOrder(o, myId);
                List<Map<String, Object>> applicants = new ArrayList<>();
                for (Object id : (List<?>) o.get("applicants")) {
                    applicants.add(accounts.get((Long) id));
                }
                out.put("list", applicants);
                return ok(out);
            }
            case "meet/apply/join":
            case "meet/apply/cancel":
            case "meet/order/cancel":
            case "meet/order/finish":
            case "meet/order/expire": {
                Map<String, Object> o = find(trystOrders, "orderId", parseLong(p.get("order_id")));
                if (o == null) {
                    return error(NOT_FOUND, "约会不存在");
                }
                @SuppressWarnings("unchecked")
                List<Long> applicants = (List<Long>) o.get("applicants");
                // A join by an existing applicant changes nothing, but the request still succeeds.
                if (path.equals("meet/apply/join") && !applicants.contains(myId)) {
                    applicants.add(myId);
                } else if (path.equals("meet/apply/cancel")) {
                    // myId is a long, so remove(Object) is chosen with a boxed Long and removes by
                    // value rather than by index.
                    applicants.remove(myId);
                } else if (path.startsWith("meet/order/")) {
                    // Only the owner may change the order's status; anyone else gets NOT_FOUND, as
                    // for a missing order.
                    if ((Long) o.get("accountId") != myId) {
                        return error(NOT_FOUND, "约会不存在");
                    }
                    // The app's order codes: 0 pending, 1 confirmed, 2 cancelled, 3 expired.
                    o.put("status", path.endsWith("cancel") ? 2 : path.endsWith("finish") ? 1 : 3);
                    // account_ids "3, 9" adds 3 and 9 to accepted. meetOrder() then shows them
                    // applyStatus 1 and lets them comment.
                    if (path.endsWith("finish") && !empty(p.get("account_ids"))) {
                        for (String id : p.get("account_ids").split(",")) {
                            ((List<Long>) o.get("accepted")).add(parseLong(id.trim()));
                        }
                    }
                }
                return ok(map("id", o.get("orderId")));
            }
            case "meet/comment/add": {
                Map<String, Object> o = find(trystOrders, "orderId", parseLong(p.get("order_id")));
                if (o == null) {
                    return error(NOT_FOUND, "约会不存在");
                }
                // Added at index 0, so the list is newest first. It keeps the order's time and
                // purpose for the comment card.
                meetComments.add(0, map("id", nextId++, "target_id", parseLong(p.get("target_id")),
                        "stars", intOf(p, "stars"), "content", p.get("content"),
                        "anonyFlag", Boolean.parseBoolean(p.get("anony_flag")), "createTime", now(),
                        "account", publicUser(me), "meet", map("intentTime", o.get("intentTime"),
                                "intentType", o.get("intentType"), "intentTypeName", intentTypeName((Integer) o.get("intentType")))));
                return ok(map());
            }
            case "meet/comment/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : meetComments) {
                    // Filters by the account being evaluated, then before() and page() cut by id
                    // and limit.
                    if ((Long) c.get("target_id") == parseLong(p.get("account_id")) && before(c, "id", p)) {
                        list.add(c);
                    }
                }
                return ok(page("comments", list, p));
            }

            case "guess/finger/begin": return fingerBegin(p, me);
            case "guess/finger/play": return fingerPlay(p, me);
            // red packets
            case "redpacket/give": {
                double money = Double.parseDouble(p.get("amount"));
                int moneyType = intOf(p, "money_type");
                // The whole amount leaves gold (money type 1) or silver (any other type) up front.
                // A shortfall answers that purse's code.
                if (!pay(me, moneyType, money)) { // 1: gold (14002 short), 2: silver (14006)
                    return error(moneyType == 1 ? HAVE_NO_MONEY : 14006, "账户余额不足");
                }
                // left is what remains to share out, and item gathers one entry per taker.
                Map<String, Object> packet = map("give_id", nextId++, "account_id", myId, "money", money,
                        "left", money, "num", Integer.parseInt(p.get("num")), "money_type", moneyType,
                        "comment", p.get("text"), "name", me.get("name"), "avatar", me.get("photo_path"),
                        "type", intOf(p, "type"), "create_time", recordTime(),
                        "item", new ArrayList<Map<String, Object>>());
                redPackets.add(packet);
                return redPacket(packet, myId);
            }
            case "redpacket/grap":
            case "redpacket/open": {
                Map<String, Object> packet = find(redPackets, "give_id", parseLong(p.get("red_packet_id")));
                if (packet == null) {
                    return error(NOT_FOUND, "红包不存在");
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> items = (List<Map<String, Object>>) packet.get("item");
                boolean taken = false;
                // Checks whether the caller already has a share of this packet.
                for (Map<String, Object> item : items) {
                    taken |= item.get("account_id").equals(myId);
                }
                // grap only reports the packet's state. open takes a share when the caller has
                // none and shares remain.
                if (path.endsWith("open") && !taken && items.size() < (Integer) packet.get("num")) {
                    int leftShares = (Integer) packet.get("num") - items.size();
                    // Each share is what is left divided by the shares still open, so shares come
                    // out equal. Example: 10 in 4 gives 2.5, leaving 7.5; then 7.5 / 3 gives 2.5
                    // again.
                    double share = (Double) packet.get("left") / leftShares;
                    packet.put("left", (Double) packet.get("left") - share);
                    // The share goes into the taker's purse of the packet's money type; silver is
                    // truncated to whole units by pay().
                    pay(me, (Integer) packet.get("money_type"), -share);
                    items.add(map("give_id", packet.get("give_id"), "account_id", myId, "name", me.get("name"),
                            "avatar", me.get("photo_path"), "money_count", String.valueOf(share),
                            "money_desc", share + (Integer.valueOf(2).equals(packet.get("money_type")) ? "银币" : "金币"), "create_time", now(),
                            "taken_time", recordTime()));
                }
                return redPacket(packet, myId);
            }
            case "redpacket/detail": {
                Map<String, Object> packet = find(redPackets, "give_id", parseLong(p.get("red_packet_id")));
                return packet == null ? error(NOT_FOUND, "红包不存在") : redPacket(packet, myId);
            }
            case "redpacket/record": {
                // type 0: the packets I sent (a row: kind and count, taken so far, amount); 1: the
                // shares I took. The lists read create_time as a date string (new Date(String)).
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> packet : redPackets) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> taken = (List<Map<String, Object>>) packet.get("item");
                    String unit = Integer.valueOf(2).equals(packet.get("money_type")) ? "银币" : "金币";
                    if (intOf(p, "type") == 0 && packet.get("account_id").equals(myId)) {
                        // The send screen's type 1 is the random-share packet, 0 the fixed one.
                        items.add(0, map("give_id", packet.get("give_id"), "name", me.get("name"),
                                "packet_desc", (Integer.valueOf(1).equals(packet.get("type")) ? "随机红包" : "普通红包") + " " + packet.get("num") + "个",
                                "money_count", taken.size() >= (Integer) packet.get("num") ? "已领完" : "已领取" + taken.size() + "/" + packet.get("num"),
                                "money_desc", packet.get("money") + unit, "create_time", packet.get("create_time")));
                    }
                    // A packet's shares are walked in the order they were taken; add(0) reverses
                    // that order too.
                    for (Map<String, Object> item : taken) {
                        if (intOf(p, "type") == 1 && item.get("account_id").equals(myId)) {
                            items.add(0, map("give_id", packet.get("give_id"), "name", packet.get("name"),
                                    "packet_desc", packet.get("name") + "的红包", "money_count", item.get("money_count"),
                                    "money_desc", item.get("money_count") + unit, "create_time", item.get("taken_time")));
                        }
                    }
                }
                Map<String, Object> data = map("item", items, "startId", 0, "endId", 0);
                return new Result(OK, "ok", data, false);
            }

            // teams live on the IM server: the backend creates one there for the user
            case "group/chat/create": {
                // The name, photo and subject go in the string slots and data.json's
                // team_member_limit in the first int slot.
                GeneralMsg result = imCreateTeam(myId, GeneralMsg.newBuilder().setStrParam1(p.getOrDefault("name", ""))
                        .setStrParam2(p.getOrDefault("photo", "")).setStrParam3(p.getOrDefault("subject", ""))
                        .setIntParam1(seed.get("team_member_limit").getAsInt()).build());
                // null means the IM server gave no create answer within the wait.
                if (result == null) {
                    return error(NOT_FOUND, "群组服务不可用");
                }
                // The IM server's create codes: 0 made, 7 the user already owns a team, else refused.
                return result.getIntParam1() == 0 ? ok(map("id", result.getIntParam2()))
                        : error(ILLEGAL_PARAMETER, result.getIntParam1() == 7 ? "你已经创建过群组了" : "创建群组失败");
            }

            case "group/chat/my/list": // the teams the user is in, as the IM server holds them
            case "group/chat/recommend/list": { // every team, in one page
                List<Map<String, Object>> teams = new ArrayList<>();
                // 57 asks for the caller's teams and 51 for all teams. An IM server that does not
                // answer gives an empty list, not an error.
                for (GeneralMsg t : imTeams(myId, path.endsWith("my/list") ? 57 : 51)) {
                    // isOwer compares the team's owner id (longParam1) with the caller. creater is
                    // empty when the owner has no account here.
                    teams.add(map("id", t.getIntParam1(), "name", t.getStrParam1(), "pic", t.getStrParam2(), "notice", t.getStrParam3(),
                            "curNo", t.getIntParam2(), "maxNo", t.getIntParam3(), "isOwer", t.getLongParam1() == myId, "isMember", t.getIntParam6(),
                            "creater", accounts.containsKey(t.getLongParam1()) ? publicUser(accounts.get(t.getLongParam1())) : map()));
                }
                return ok(map("teams", teams, "startId", 0));
            }

            // chat sticker packs (data.json's sticker_packs): bought ones carry buy_flag
            case "expressiongif/home": {
                List<JsonObject> packs = new ArrayList<>();
                for (JsonElement pack : seed.getAsJsonArray("sticker_packs")) {
                    // Each pack is a copy with buy_flag for the caller; data.json's entries stay
                    // unchanged.
                    packs.add(stickerPack(pack.getAsJsonObject(), myId));
                }
                return ok(map("gif_list", map("expression_gifs", packs, "startId", 0, "limit", packs.size()),
                        "ad_list", map("adverts", new ArrayList<>())));
            }
            case "expressiongif/list/user": { // my purchase records
                List<JsonObject> packs = new ArrayList<>();
                for (JsonElement pack : seed.getAsJsonArray("sticker_packs")) {
                    // Only bought packs are listed; free packs own a buy_flag but are not
                    // purchases.
                    if (stickers(myId).contains(pack.getAsJsonObject().get("id").getAsLong())) {
                        packs.add(stickerPack(pack.getAsJsonObject(), myId));
                    }
                }
                return ok(map("expression_gifs", packs, "startId", 0, "limit", packs.size()));
            }
            case "expressiongif/view":
            case "expressiongif/buy": {
                JsonObject pack = null;
                for (JsonElement e : seed.getAsJsonArray("sticker_packs")) {
                    if (e.getAsJsonObject().get("id").getAsLong() == parseLong(p.get("id"))) {
                        pack = e.getAsJsonObject();
                    }
                }
                if (pack == null) {
                    return error(NOT_FOUND, "表情不存在");
                }
                // Buying a pack already owned charges nothing and returns it again.
                if (path.endsWith("buy") && !stickers(myId).contains(parseLong(p.get("id")))) {
                    double price = pack.get("price").getAsDouble(); // gold, as gifts are paid
                    if ((Double) me.get("user_money") < price) {
                        return error(HAVE_NO_MONEY, "账户余额不足");
                    }
                    me.put("user_money", (Double) me.get("user_money") - price);
                    stickers(myId).add(parseLong(p.get("id")));
                }
                return ok(stickerPack(pack, myId));
            }

            // photo stickers (data.json's photo_stickers): unused = copies bought and not yet used
            case "expression/groupList":
                // The groups come straight from data.json, unchanged.
                return ok(map("expression_groups", seed.getAsJsonObject("photo_stickers").get("groups")));
            case "expression/listByGid": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : seed.getAsJsonObject("photo_stickers").getAsJsonArray("expressions")) {
                    if (e.getAsJsonObject().get("groupId").getAsLong() == parseLong(p.get("gid"))) {
                        // The gid parameter selects the group, and each sticker carries the
                        // caller's unused count.
                        list.add(photoSticker(e.getAsJsonObject(), myId));
                    }
                }
                return ok(map("groupId", parseLong(p.get("gid")), "startId", 0, "limit", list.size(), "expressions", list));
            }
            case "expression/buy": {
                for (JsonElement e : seed.getAsJsonObject("photo_stickers").getAsJsonArray("expressions")) {
                    JsonObject sticker = e.getAsJsonObject();
                    if (sticker.get("expressionId").getAsLong() == parseLong(p.get("expression_id"))) {
                        int moneyType = "1".equals(p.get("type")) ? 1 : 2; // type 1 pays gold (14008 short), else silver (14006)
                        // price times 100 is charged. Example: price 0.5 costs 50 from the chosen
                        // purse; silver is kept in whole units, so pay() truncates what is left.
                        if (!pay(me, moneyType, sticker.get("price").getAsDouble() * 100)) {
                            return error(moneyType == 1 ? 14008 : 14006, "余额不足");
                        }
                        // Each purchase adds one unused copy. Example: no entry gives "1"; a
                        // second buy merges to "2".
                        settings(myId).merge("sticker_" + parseLong(p.get("expression_id")), "1", (a, b) -> String.valueOf(Long.parseLong(a) + 1));
                        return ok(photoSticker(sticker, myId));
                    }
                }
                return error(NOT_FOUND, "贴纸不存在");
            }
            case "expression/batchUse": // ids: the editor's "id:count" pairs joined by ';'
                // ids "12:2;15" takes 2 copies of sticker 12 and 1 copy of sticker 15; a pair
                // without ':count' uses one.
                for (String pair : p.getOrDefault("ids", "").split(";")) {
                    String[] idCount = pair.split(":");
                    String key = "sticker_" + parseLong(idCount[0].trim());
                    // The count never drops below 0; using more than remain leaves 0 and still
                    // succeeds.
                    long left = parseLong(settings(myId).get(key)) - (idCount.length > 1 ? parseLong(idCount[1].trim()) : 1);
                    settings(myId).put(key, String.valueOf(Math.max(0, left)));
                }
                return ok(map());

            // settings
            case "push/receive/set":
                settings(myId).put("push_receive", p.get("enabled"));
                return ok(map("receive_flag", Boolean.parseBoolean(p.get("enabled"))));
            case "push/receive/view":
                // Only an explicit "false" turns pushes off; an account that never set it receives
                // them.
                return ok(map("receive_flag", !"false".equals(settings(myId).get("push_receive"))));
            case "account/info/onoff/local":
                settings(myId).put("local_off", p.get("local_off"));
                return ok(map());
            case "account/info/onoff/view":
                // local is true only when local_off was set to the string "true".
                return ok(map("local", "true".equals(settings(myId).get("local_off")))); // LocationOnOffInfoResp.Data.local
            case "account/info/simple": { // a user's card in a live room: who, whether I follow them, their counts
                long of = parseLong(p.get("account_id"));
                if (!accounts.containsKey(of)) {
                    return error(NOT_FOUND, "用户不存在");
                }
                int fans = 0;
                // Fans are counted by scanning every account's follow set for this account.
                for (Long id : accounts.keySet()) {
                    fans += following(id).contains(of) ? 1 : 0;
                }
                return ok(map("user", publicUser(accounts.get(of)), "follow_flag", following(myId).contains(of) ? 1 : 0,
                        "disable_flag", 0, "follower_count", fans, "following_count", following(of).size(),
                        "super_permission", false));
            }
            case "account/info/search/filter": // the nearby screen's filters (data.json), some for VIPs only
                return ok(seed.get("search_filters"));
            case "account/anonyinfo/view":
            case "account/anonyinfo/shake": // draws my next anonymous identity, while a shake is left
            case "account/anonyinfo/shake/share": { // a share gives one more shake; shake_flag: shaken, counting down
                Map<String, String> s = settings(myId);
                // anony_shakes "0" means today's shake is spent. A missing entry allows a shake.
                if (path.endsWith("/shake") && "0".equals(s.get("anony_shakes"))) {
                    return error(ILLEGAL_PARAMETER, "今天已经摇过了");
                }
                if (path.endsWith("/shake")) {
                    s.put("anony_no", String.valueOf(parseLong(s.get("anony_no")) + 1));
                }
                // A shake sets "0", a share gives back "1", and a view keeps what is stored.
                s.put("anony_shakes", path.endsWith("/shake") ? "0" : path.endsWith("/share") ? "1" : s.get("anony_shakes"));
                boolean canShake = !"0".equals(s.get("anony_shakes"));
                long no = parseLong(s.get("anony_no"));
                // Example: account 1000007 on draw 1 gets the name "匿名7-1" and avatar/2.png, since
                // 1 % 3 + 1 = 2. Draws cycle through avatars 1 to 3.
                return ok(map("account_id", myId, "name", "匿名" + (myId % 1000) + "-" + no, "avatar", "avatar/" + (no % 3 + 1) + ".png",
                        "shake_flag", !canShake, "share_flag", path.endsWith("/share"),
                        "shake_time", canShake ? null : map("day", 0, "hour", 23, "minute", 59)));
            }
            case "space/info/selectdata": { // the profile tag choices of one type, with no type every group (data.json's profile_tags), "/"-joined
                // With no type, every group is returned in data.json's order. With a type, one
                // group is returned, whose contents are "" when data.json lacks it.
                if (p.get("type") == null) { // in data.json's order, the one the new-user guide's boxes take (CSNewUserGuideAct.reorderTags)
                    List<Object> groups = new ArrayList<>();
                    seed.getAsJsonObject("profile_tags").entrySet().forEach(e -> groups.add(map("type", e.getKey(), "contents", e.getValue().getAsString())));
                    return ok(map("datas", groups));
                }
                JsonElement tags = seed.getAsJsonObject("profile_tags").get(p.get("type"));
                return ok(map("datas", Collections.singletonList(map("type", p.get("type"),
                        "contents", tags == null ? "" : tags.getAsString()))));
            }
            case "chat/condition/set":
                // Only gifts that data.json's chat_limit lists can be set as the gate.
                if (!chatLimitPresents().contains(parseLong(p.get("present_id")))) {
                    return error(NOT_FOUND, "礼物不存在");
                }
                settings(myId).put("chat_present_id", p.get("present_id"));
                return ok(map());
            case "chat/condition/items": { // the gifts data.json allows as a chat gate, mine selected
                List<JsonObject> list = new ArrayList<>();
                for (long id : chatLimitPresents()) {
                    // deepCopy keeps can_set out of data.json's present objects.
                    JsonObject present = present(id).deepCopy();
                    present.addProperty("can_set", true);
                    list.add(present);
                }
                return ok(map("present_list", list, "select_id", parseLong(settings(myId).get("chat_present_id"))));
            }
            case "chat/condition/view": {
                // The target's gate (the gift they set, else data.json's default) holds until I
                // have given them a gift; none for myself.
                long target = parseLong(p.get("account_id"));
                if (!accounts.containsKey(target)) {
                    return error(NOT_FOUND, "用户不存在");
                }
                String set = settings(target).get("chat_present_id");
                // The target's own gate comes first, then data.json's default gift.
                JsonObject present = present(set != null ? parseLong(set) : seed.getAsJsonObject("chat_limit").get("default_present_id").getAsLong());
                boolean gave = false;
                for (Map<String, Object> log : giftLogs) {
                    gave |= (Long) log.get("from_id") == myId && (Long) log.get("to_id") == target;
                }
                return ok(map("can_chat", present == null || target == myId || gave, "present", present,
                        "follow_flag", following(myId).contains(target) ? 1 : 0, "vip_day_flag", false, "gag_flag", false));
            }
            // dress (data.json's pendants, by index: 1 avatar pendants, 2 hall backgrounds): lockType 0
            // is unlocked (data.json's unlocked for everyone), 1 composed from pieces, which nothing here gives
            case "pendant/panel":
            case "pendant/list": {
                List<JsonObject> unlock = new ArrayList<>(), merge = new ArrayList<>();
                JsonObject used = null;
                // Pendants are split by lockType; used keeps the last one with use 2, null when
                // none is in use.
                for (JsonObject pendant : pendants(intOf(p, "index"), myId)) {
                    (pendant.get("lockType").getAsInt() == 0 ? unlock : merge).add(pendant);
                    used = pendant.get("use").getAsInt() == 2 ? pendant : used;
                }
                // list answers one lock_type's pendants; panel answers both groups, the one in use
                // and 0 pieces.
                return ok(path.endsWith("list") ? map("pendants", intOf(p, "lock_type") == 0 ? unlock : merge, "startId", 0)
                        : map("lockPendant", unlock, "mergePedant", merge, "usePendant", used, "debris", 0));
            }
            case "pendant/use":
            case "pendant/unused":
                // Both indexes are searched, and the first pendant with this id decides.
                for (int index = 1; index <= 2; index++) {
                    for (JsonObject pendant : pendants(index, myId)) {
                        if (pendant.get("id").getAsLong() != parseLong(p.get("pendant_id"))) {
                            continue;
                        }
                        if (path.endsWith("unused")) {
                            settings(myId).remove("pendant_" + index);
                        } else if (pendant.get("use").getAsInt() == 0) {
                            // A locked pendant with lockType 0 answers "未解锁"; the others answer
                            // 53002, as not enough pieces.
                            return pendant.get("lockType").getAsInt() == 0 ? error(ILLEGAL_PARAMETER, "未解锁") : error(53002, "碎片不足");
                        } else {
                            // Wearing a pendant replaces the one in use at that index.
                            settings(myId).put("pendant_" + index, p.get("pendant_id"));
                        }
                        if (index == 1) { // the avatar's pendant shows on the user
                            // Only index 1, the avatar pendant, shows on the account; unused
                            // clears pendant_path.
                            me.put("pendant_path", path.endsWith("unused") ? null : pendant.get("photoPath").getAsString());
                        }
                        return ok(map("debris", 0));
                    }
                }
                return error(NOT_FOUND, "挂件不存在");
            case "push/xinge/set":
                // The push token is only kept; no route here sends pushes.
                settings(myId).put("push_token", p.get("token"));
                return ok(map());

            // content only a real backend makes
            case "splash/list":
                return ok(seed.get("splash"));
            case "configpush/get":
                return ok(withBase(seed.get("config")));
            case "antispam/keywords":
                return ok(seed.get("antispam"));
            case "channel/auto/update": {
                JsonObject update = seed.getAsJsonObject("app_update");
                // The update answer passes data.json's own code and message, so data.json decides
                // whether an update is offered.
                return new Result(update.get("code").getAsInt(), update.get("message").getAsString(),
                        update.get("data"), false);
            }
            // who likes (follows) me and is neither liked back nor passed over; like/count/clear marks them seen
            case "userrecommend/like/list":
            case "userrecommend/like/count/clear":
            case "userrecommend/like/ignore": {
                // The two sets are created on first use, so a new account starts with nothing seen
                // and nothing ignored.
                Set<Long> seen = likesSeen.computeIfAbsent(myId, k -> new LinkedHashSet<>());
                Set<Long> ignored = likesIgnored.computeIfAbsent(myId, k -> new LinkedHashSet<>());
                if (path.endsWith("ignore")) ignored.add(parseLong(p.get("account_id")));
                List<Map<String, Object>> users = new ArrayList<>();
                for (Long id : accounts.keySet()) {
                    if (following(id).contains(myId) && !following(myId).contains(id) && !ignored.contains(id)) users.add(userFor(id, myId));
                }
                int unread = 0;
                // unread counts listed users not yet marked seen; clear marks them after counting,
                // so the clearing call still reports the earlier count.
                for (Map<String, Object> u : users) unread += seen.contains((Long) u.get("account_id")) ? 0 : 1;
                if (path.endsWith("clear")) for (Map<String, Object> u : users) seen.add((Long) u.get("account_id"));
                Map<String, Object> data = page("users", users, p);
                data.put("followerCount", users.size());
                data.put("unread_like_count", map("liked_count", unread));
                return ok(data);
            }
            case "userrecommend/nearby":
            case "userrecommend/for/register":
            case "account/info/recomment/find":
            case "account/info/search/user": {
                List<Map<String, Object>> users = new ArrayList<>();
                String query = p.get("query"); // nearby sends its filters as a JSON query: no keyword
                // keyword wins when sent; otherwise a query that is not JSON is the keyword. A
                // JSON query carries nearby's filters instead.
                String keyword = p.get("keyword") != null ? p.get("keyword") : query != null && !query.startsWith("{") ? query : null;
                if (keyword != null && keyword.startsWith("{")) { // the search screen's query: {keyword: 'name:"x"'}
                    // Example: keyword '{"keyword":"name:\"A\""}' becomes "A". A keyword without a
                    // name:"…" part becomes "", which every name contains.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("name:\"([^\"]*)\"")
                            .matcher(JsonParser.parseString(keyword).getAsJsonObject().get("keyword").getAsString());
                    keyword = m.find() ? m.group(1) : "";
                }
                // filters is read only from a JSON query, and only when it is an object.
                JsonElement filters = query != null && query.startsWith("{") ? JsonParser.parseString(query).getAsJsonObject().get("filters") : null;
                Map<String, String> f = filters != null && filters.isJsonObject() // nearby's filters (search_filters' values); "": all
                        ? gson.fromJson(filters, new TypeToken<Map<String, String>>() { }.getType()) : new LinkedHashMap<>();
                for (Long id : accounts.keySet()) {
                    Map<String, Object> a = accounts.get(id);
                    String name = String.valueOf(a.get("name"));
                    // Example filters: age "18-25" keeps accounts aged 18 to 25 inclusive. login
                    // "3" keeps accounts whose login_time is within 3 × 86400000 ms of now.
                    // Blocked accounts and the caller are always left out.
                    if (id != myId && !blacklist(myId).contains(id) && (keyword == null || name.contains(keyword))
                            && (empty(f.get("gender")) || f.get("gender").equals(String.valueOf(a.get("gender"))))
                            && (empty(f.get("age")) || aged(a, f.get("age")))
                            && (empty(f.get("login")) || System.currentTimeMillis() - (Long) a.get("login_time") <= Long.parseLong(f.get("login")) * 86400000L)) {
                        users.add(userFor(id, myId));
                    }
                }
                return ok(page("users", users, p));
            }
            case "account/photo/post": { // an uploaded file into my album
                // The photo is added at the front, so albums stay newest first.
                Map<String, Object> photo = map("photoId", nextId++, "accountId", myId, "status", 1, "path", p.get("path"),
                        "width", p.get("width"), "height", p.get("height"), "createTime", now());
                photos.add(0, photo);
                return ok(photo);
            }
            case "account/photo/view": { // an album, newest first, limit after the photoId start_id (-1, 0: the newest)
                long owner = parseLong(p.get("account_id")), start = parseLong(p.get("start_id"));
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> photo : photos) {
                    // start 0 or -1 begins at the newest photo; otherwise only photos older than
                    // start are shown, up to limit, with at least one.
                    if ((Long) photo.get("accountId") == owner && (start <= 0 || (Long) photo.get("photoId") < start)
                            && page.size() < Math.max(1, intOf(p, "limit"))) {
                        page.add(photo);
                    }
                }
                // With no photo found, startId echoes start, so the same request gives the same
                // empty page.
                return ok(map("photos", page, "startId", page.isEmpty() ? start : page.get(page.size() - 1).get("photoId")));
            }
            case "account/photo/delete": { // my photos among the comma-separated photo_ids
                List<String> ids = Arrays.asList(p.getOrDefault("photo_ids", "").split(","));
                // Ids are compared as strings, so " 12" with a space does not match photo 12.
                photos.removeIf(photo -> (Long) photo.get("accountId") == myId && ids.contains(String.valueOf(photo.get("photoId"))));
                return ok(map());
            }
            case "content/upload/token": {
                // me is null on an open path, so the danger check needs a caller first.
                if (me != null && Boolean.TRUE.equals(me.get("danger_flag"))) {
                    return error(DANGER_USER, "请先绑定手机号");
                }
                // Keys end with the local file's name, when the call gives one (moderation reads it).
                String local = p.getOrDefault("path", "");
                // Example: path "/sdcard/x.jpg" gives "/x.jpg", so keys read "upload/<id>/x.jpg";
                // with no path the keys end at the id.
                String name = local.isEmpty() ? "" : "/" + local.substring(local.lastIndexOf('/') + 1);
                // The store's token form, access key:signature:policy (the SDK reads the policy's scope).
                String policy = Base64.getUrlEncoder().encodeToString(
                        "{\"scope\":\"stand-in\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8));
                // One key per file asked for (num, for batches).
                List<String> keys = new ArrayList<>();
                // A num that is missing or 0 still makes one key, and each key takes its own id
                // from nextId.
                for (long i = Math.max(1, parseLong(p.get("num"))); i > 0; i--) {
                    keys.add("upload/" + nextId++ + name);
                }
                return ok(map("token", "stand-in:stand-in:" + policy, "keys", keys));
            }
            case "post/list": { // the posts after last_id (the reading page's cursor), page_size at a time
                List<JsonElement> page = new ArrayList<>();
                // Without last_id the page starts at the first post.
                boolean after = p.get("last_id") == null;
                for (JsonElement post : seed.getAsJsonObject("read_hub").getAsJsonArray(path)) {
                    if (after && page.size() < seed.getAsJsonObject("read_hub").get("page_size").getAsInt()) page.add(post);
                    // The flag turns on only after the post named by last_id has been passed, so
                    // the page starts with the post after it. An unknown last_id gives an empty
                    // page.
                    after |= post.getAsJsonObject().get("id").getAsString().equals(p.get("last_id"));
                }
                // A bare JSON array, with ${base} replaced by this server's address.
                return new Result(OK, "ok", withBase(gson.toJsonTree(page)), true);
            }
            case "crawlercomment/post": { // posted comments come before read_hub's, the newest first
                List<JsonElement> all = readComments();
                // The new comment_id is one past the newest comment, which is first in
                // readComments(); that list must hold at least one comment, from data.json or
                // posted. floor is the number of comments plus one.
                readComments.add(0, gson.toJsonTree(map("comment_id", all.get(0).getAsJsonObject().get("comment_id").getAsLong() + 1,
                        "floor", all.size() + 1, "content", p.get("content"), "time", now(),
                        "account", map("account_id", myId, "name", me.get("name"), "photo_path", me.get("photo_path")))));
                return ok(map());
            }
            case "crawlercomment/list": { // newer than first_id (a refresh), else older than last_id (0: the newest), a page at a time
                List<JsonElement> page = new ArrayList<>();
                long after = parseLong(p.get("first_id")), before = parseLong(p.get("last_id"));
                for (JsonElement comment : readComments()) {
                    long id = comment.getAsJsonObject().get("comment_id").getAsLong();
                    // The ternary binds last: a refresh (first_id > 0) takes every newer comment
                    // with no page limit, while an older-page request takes comments below last_id
                    // up to page_size.
                    if (after > 0 ? id > after : (before <= 0 || id < before) && page.size() < seed.getAsJsonObject("read_hub").get("page_size").getAsInt()) page.add(comment);
                }
                return ok(map("comments", page));
            }
            case "post/search": { // the posts whose title holds the keyword
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement post : seed.getAsJsonObject("read_hub").getAsJsonArray("post/list")) {
                    // An empty or missing keyword finds nothing rather than everything.
                    if (p.get("keyword") != null && !p.get("keyword").isEmpty()
                            && post.getAsJsonObject().get("title").getAsString().contains(p.get("keyword"))) found.add(post);
                }
                return new Result(OK, "ok", withBase(gson.toJsonTree(found)), true);
            }
            case "category/list":
                // category/list's data.json entry goes out bare, without ${base} replacement.
                return new Result(OK, "ok", seed.getAsJsonObject("read_hub").get(path), true);
            default:
                // Static files (bare JSON); every other route answers its data.json entry, or an
                // empty success.
                if (seed.getAsJsonObject("static_files").has(path)) {
                    return new Result(OK, "ok", seed.getAsJsonObject("static_files").get(path), true);
                }
                JsonObject routes = seed.getAsJsonObject("routes");
                // A route that no case and no data.json entry names still succeeds, with an empty
                // map.
                return ok(routes.has(path) ? withBase(routes.get(path)) : map());
        }
    }

    /**
     * Picture moderation ("<image>?nrop"): code 0 and label 1 (pass) for every file, 0 (reject)
     * when data.json lists the image among rejected_images.
     */
    private Result moderate(String image) {
        boolean rejected = false;
        for (JsonElement name : seed.getAsJsonArray("rejected_images")) {
            // Prefixing '/' to both sides matches whole names only. Example: rejected "a.png"
            // matches "upload/3/a.png" but not "upload/3/ba.png".
            rejected |= ("/" + image).endsWith("/" + name.getAsString());
        }
        Map<String, Object> answer = map("code", 0, "message", "OK",
                "fileList", Collections.singletonList(map("label", rejected ? 0 : 1, "url", image)));
        // A bare answer with code 0; handle() writes only the answer map.
        return new Result(0, "OK", answer, true);
    }

    /**
     * A rock-paper-scissors game begun in a team chat (the starter's finger 0-2 and money type as
     * sent; type 0 is free, 1-3 the dialog's three stakes), under a new game id. The stake is
     * taken from the starter until the game is played.
     */
    private Result fingerBegin(Map<String, String> p, Map<String, Object> me) {
        int[] stakes = {0, 10, 30, 500};
        int type = intOf(p, "type");
        // Example: type 2 stakes 30. A type outside 1 to 3 stakes 0, which pay() accepts with any
        // balance.
        int money = type > 0 && type < stakes.length ? stakes[type] : 0;
        // money_type 1 takes gold and any other value silver, as pay() chooses the purse.
        if (!pay(me, intOf(p, "money_type"), money)) {
            return error(HAVE_NO_MONEY, "账户余额不足");
        }
        Map<String, Object> game = map("game_id", nextId++, "start_finger", intOf(p, "finger"), "money_type", intOf(p, "money_type"),
                "money", money, "slogan", "来猜拳吧");
        // Keeps a reference to the starter's own account map, so the payout lands in the starter's
        // current purse.
        fingerGames.put((Long) game.get("game_id"), map("game", game, "starter", me));
        return ok(game);
    }

    /**
     * A member's answer to a game (the finger 0-2, which the app sends as price), played once: both
     * players with their fingers, the winner (-1 on a draw) and the stake each side won, lost or got
     * back. The answerer stakes as much; the winner takes both stakes, a draw returns them.
     */
    @SuppressWarnings("unchecked")
    private Result fingerPlay(Map<String, String> p, Map<String, Object> me) {
        // A game id that is not waiting, unknown or already played, answers 34002.
        Map<String, Object> kept = fingerGames.get(parseLong(p.get("game_id")));
        if (kept == null) {
            return error(34002, "猜拳已结束");
        }
        Map<String, Object> game = (Map<String, Object>) kept.get("game"), starter = (Map<String, Object>) kept.get("starter");
        int money = (Integer) game.get("money"), moneyType = (Integer) game.get("money_type");
        // The answerer pays the same stake first; an answerer who is short leaves the game open
        // for another.
        if (!pay(me, moneyType, money)) {
            return error(HAVE_NO_MONEY, "账户余额不足");
        }
        fingerGames.remove(game.get("game_id"));
        int start = (Integer) game.get("start_finger"), end = intOf(p, "price");
        // Equal fingers give -1. Otherwise (end - start + 3) % 3 decides: 1 makes the starter the
        // winner, 2 the answerer. Example: start 0 and end 1 give 1, so the starter wins; start 0
        // and end 2 give 2, so the answerer wins.
        long winner = start == end ? -1 : (Long) ((end - start + 3) % 3 == 1 ? starter : me).get("account_id");
        if (winner == -1) {
            // A draw returns each side's stake.
            pay(starter, moneyType, -money);
            pay(me, moneyType, -money);
        } else {
            // The winner gets both stakes, twice the stake, since each side has already paid one.
            pay(winner == (Long) me.get("account_id") ? me : starter, moneyType, -2 * money);
        }
        return ok(map("money_type", moneyType, "account_money", money, "gameId", game.get("game_id"), "target_money", money,
                "start", map("account_name", starter.get("name"), "start_finger", start, "account_id", starter.get("account_id"),
                        "avatar", starter.get("photo_path")),
                "end", map("target_id", me.get("account_id"), "end_finger", end, "target_name", me.get("name"),
                        "avatar", me.get("photo_path")),
                "percent", 0, "winner", winner));
    }

    /** Takes an amount (a negative one pays out) from the user's gold (money type 1) or silver (银币); false when short. */
    private static boolean pay(Map<String, Object> user, int moneyType, double amount) {
        String purse = moneyType == 1 ? "user_money" : "bed_money";
        // Example: silver 100 and amount -2.5 leave 102.5, stored as 102; an amount of 101 would
        // leave -1 and change nothing.
        double left = ((Number) user.get(purse)).doubleValue() - amount;
        if (left < 0) {
            return false;
        }
        // Gold stays a Double; silver is truncated to a long, matching the Long that register()
        // and the seed store.
        user.put(purse, moneyType == 1 ? (Object) left : (Object) (long) left);
        return true;
    }

    /**
     * Parameters that every request carries; space/info/update does not store them in the profile.
     */
    private static final Set<String> COMMON_PARAMS = new LinkedHashSet<>(java.util.Arrays.asList(
            "machine_code", "client", "market", "version", "format", "is_same_sign", "is_emulator",
            "lat", "lng", "local_name"));

    // ---- the IM server link ----

    private MqttClient im;
    /**
     * Create answers (topic 11012) from the MQTT callback thread. Only one waiter exists at a
     * time, since routes run under this object's lock.
     */
    private final java.util.concurrent.BlockingQueue<GeneralMsg> imCreated = new java.util.concurrent.LinkedBlockingQueue<>();
    /**
     * Team lists from topics 11026 and 11020, both feeding this one queue.
     */
    private final java.util.concurrent.BlockingQueue<com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet> imTeamSets = new java.util.concurrent.LinkedBlockingQueue<>();

    /**
     * Asks the IM server (on l99.im.port, default 1883) to create a team for the user, over the
     * backend's own link (user name 0, the IM server's service session), and returns its create
     * result (11012), or null when the IM server does not answer.
     */
    private GeneralMsg imCreateTeam(long user, GeneralMsg request) {
        try {
            // Clearing first drops a late answer to an earlier request, so the poll below waits
            // for the answer to this request.
            imCreated.clear();
            // Topic "45" at QoS 1, not retained, with the user's id in the first 8 bytes.
            imLink().publish("45", prefixed(user, request.toByteArray()), 1, false);
            // Waits up to 5 seconds and returns null on timeout; an interrupt also gives null.
            return imCreated.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (MqttException | InterruptedException e) {
            return null;
        }
    }

    /** The teams the user is in (request 57) or all teams (51), as the user sees them; none when the IM server does not answer. */
    private List<GeneralMsg> imTeams(long user, int request) {
        try {
            imTeamSets.clear();
            // The request's longParam1 also names the user, and the 8-byte prefix names it again.
            imLink().publish(String.valueOf(request), prefixed(user, GeneralMsg.newBuilder().setLongParam1(user).build().toByteArray()), 1, false);
            com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet set = imTeamSets.poll(5, java.util.concurrent.TimeUnit.SECONDS);
            // No answer within 5 seconds gives an empty list.
            return set == null ? new ArrayList<>() : set.getGeneralMsgsList();
        } catch (MqttException | InterruptedException e) {
            return new ArrayList<>();
        }
    }

    /** Gives the IM server the account's name and avatar as the app's member change (request 55) does, for team notices. */
    private Map<String, Object> imProfile(Map<String, Object> account) {
        try {
            // null name or avatar is sent as "".
            imLink().publish("55", prefixed((Long) account.get("account_id"), GeneralMsg.newBuilder().setStrParam1(java.util.Objects.toString(account.get("name"), ""))
                    .setStrParam2(java.util.Objects.toString(account.get("photo_path"), "")).build().toByteArray()), 1, false);
        } catch (MqttException e) {
            System.err.println("backend stand-in: no IM server for the profile: " + e);
        }
        return account;
    }

    /** The broadcasts that mention the account and that it has not deleted from its @我的, oldest first. */
    private List<Map<String, Object>> mentions(long me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : broadcasts) {
            // at_ids holds Longs and contains(me) boxes me, so the match is by value.
            if (((List<?>) b.get("at_ids")).contains(me) && !mentionsDeleted.getOrDefault(me, Collections.emptySet()).contains(b.get("id"))) {
                list.add(b);
            }
        }
        return list;
    }

    /** The gifts the account received since it last loaded them (present/logs). */
    private int newPresents(long me) {
        // Counts gift units, not logs, in logs with ids at or past the mark.
        return giftLogs.stream().filter(l -> (Long) l.get("to_id") == me && (Long) l.get("id") >= presentsSeen.getOrDefault(me, 0L))
                .mapToInt(l -> (Integer) l.get("count")).sum();
    }

    /** Mentions of the account that no @我的 load (broadcast/list type 5) has shown yet. */
    private int unseenMentions(long me) {
        // mentions() has already dropped deleted mentions, so a deleted one is never counted.
        return (int) mentions(me).stream().filter(b -> !mentionsSeen.getOrDefault(me, Collections.emptySet()).contains(b.get("id"))).count();
    }

    /** Puts a broadcast (JSON) into the IM server's big hall as the user's chat-room message (request 30). */
    private void imHall(long user, String json) {
        try {
            // Main type 4 with the broadcast's JSON as the body.
            imLink().publish("30", prefixed(user, com.calmeto.im.core.common.protobuf.pb.MessageProto.MessageInfoMsg.newBuilder()
                    .setMainType(4).setSenderId(user).setBody(json).build().toByteArray()), 1, false);
        } catch (MqttException e) {
            System.err.println("backend stand-in: no IM server for the hall: " + e);
        }
    }

    private static byte[] prefixed(long user, byte[] body) {
        // 8 bytes of the user id, big-endian as ByteBuffer writes by default, then the body.
        // Example: user 5 gives seven zero bytes, then 5, then the body.
        return java.nio.ByteBuffer.allocate(8 + body.length).putLong(user).put(body).array();
    }

    /** The backend's own link to the IM server (on l99.im.port, default 1883): user name 0, its service session. */
    private MqttClient imLink() throws MqttException {
        // A new client is made whenever there is none or it has dropped, so the next request
        // retries the link.
        if (im == null || !im.isConnected()) {
            // The client id carries the front port, so backends on different ports use different
            // MQTT sessions.
            im = new MqttClient("tcp://127.0.0.1:" + Integer.getInteger("l99.im.port", 1883),
                    "backend-" + front.getLocalPort(), new MemoryPersistence());
            im.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) { }
                public void deliveryComplete(IMqttDeliveryToken token) { }
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    byte[] payload = message.getPayload();
                    // The first 8 bytes are the prefix, as prefixed() builds; shorter payloads are
                    // ignored.
                    if ("11012".equals(topic) && payload.length >= 8) {
                        imCreated.add(GeneralMsg.parseFrom(java.util.Arrays.copyOfRange(payload, 8, payload.length)));
                    }
                    if (("11026".equals(topic) || "11020".equals(topic)) && payload.length >= 8) { // team sets
                        imTeamSets.add(com.calmeto.im.core.common.protobuf.pb.MessageProto.GeneralMsgSet.parseFrom(java.util.Arrays.copyOfRange(payload, 8, payload.length)));
                    }
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // User name "0" marks the backend's service session to the IM server.
            options.setUserName("0");
            im.connect(options);
        }
        return im;
    }

    // ---- state helpers ----

    /**
     * An account's phone as the backend keeps it: register sends the dial code and the number
     * ("+8613800000001"), sign-in the country (country_iso, data.json's dial_codes) and the bare
     * number; +86 numbers are kept bare, others with their dial code.
     */
    private String phoneKey(String phone, String countryIso) {
        if (phone == null) {
            return null;
        }
        // Without a country, CN's dial code is used; a country that dial_codes lacks falls back to
        // +86.
        JsonElement dial = seed.getAsJsonObject("dial_codes").get(empty(countryIso) ? "CN" : countryIso);
        String full = phone.startsWith("+") ? phone : (dial == null ? "+86" : dial.getAsString()) + phone;
        // Examples: "+8613800000001" becomes "13800000001". If dial_codes gave "+1" for a country,
        // "5550100" would become "+15550100".
        return full.startsWith("+86") ? full.substring(3) : full;
    }

    private Map<String, Object> register(Map<String, String> p) {
        // Example: nextId 1 gives account_id 1000001 and long_no 50000001. long_no repeats only
        // after a million more ids.
        long id = 1000000 + nextId++;
        // gender is -1 when it was not sent; money starts at new_account_money in gold and 0 in
        // silver.
        Map<String, Object> user = map("account_id", id, "long_no", 50000000L + id % 1000000,
                "name", p.get("name"), "gender", p.containsKey("gender") ? Integer.parseInt(p.get("gender")) : -1,
                "photo_path", p.get("photo_path"), "birthday", p.get("birthday"), "local_name", p.get("local_name"),
                "mobile_phone", p.get("phone"), "password", p.get("password"), "status", 1,
                "user_money", seed.get("new_account_money").getAsDouble(), "points", 0, "bed_money", 0L, "danger_flag", false,
                "charm_level", "0", "wealth_level", "0", "vip_level", "0", "login_time", System.currentTimeMillis());
        accounts.put(id, user);
        // Keyed by the phone as given; routes pass it through phoneKey() first, while seeds give
        // it already kept.
        accountsByPhone.put(p.get("phone"), id);
        return user;
    }

    private Map<String, Object> post(long author, Map<String, String> p) {
        Map<String, Object> author0 = accounts.get(author);
        // dashboard_content keeps the plain text, while text_content below gets the picture
        // markers.
        Map<String, Object> d = map("dashboard_id", nextId++, "account_id", author,
                "dashboard_type", p.containsKey("type") ? Integer.parseInt(p.get("type")) : 0,
                "text_title", p.get("text_title"), "text_content", p.get("text_content"),
                "dashboard_content", p.get("text_content"), "dashboard_time", now(),
                "local_name", author0.get("local_name"), "comment_num", 0, "like_num", 0,
                "status", 1); // 1: published (shown and shareable)
        if (!empty(p.get("photos"))) { // Uploader's [{"path","w","h"}]: the lists read text_images, the first as dashboard_image
            List<String> images = new ArrayList<>();
            List<Map<String, Object>> sizes = new ArrayList<>();
            StringBuilder content = new StringBuilder(empty(p.get("text_content")) ? "" : p.get("text_content"));
            for (JsonElement photo : JsonParser.parseString(p.get("photos")).getAsJsonArray()) {
                // Example: text "hi" with two photos becomes "hi${lx-image-0}${lx-image-1}".
                content.append("${lx-image-").append(images.size()).append("}"); // the detail places picture n at its marker
                images.add(photo.getAsJsonObject().get("path").getAsString());
                sizes.add(map("w", photo.getAsJsonObject().get("w").getAsInt(), "h", photo.getAsJsonObject().get("h").getAsInt()));
            }
            d.put("text_images", images);
            d.put("size_images", sizes);
            d.put("text_content", content.toString());
            // The first picture serves as the list's cover; an empty photos array leaves null.
            d.put("dashboard_image", images.isEmpty() ? null : images.get(0));
        }
        dashboards.add(0, d);
        // Every post tries the new-user posts reward, which pays only the first time.
        newUserTaskDone(author, "posts");
        return withAuthor(d);
    }

    /** A new-user task (data.json's new_user, by its "done") is rewarded once, into 银币, when the account first does it. */
    private void newUserTaskDone(long id, String done) {
        for (JsonElement t : seed.getAsJsonArray("new_user")) {
            // The settings mark makes the reward one-time: put returns null only when no earlier
            // mark exists.
            if (done.equals(t.getAsJsonObject().get("done").getAsString()) && settings(id).put("new_user_" + done, "1") == null) {
                pay(accounts.get(id), 2, -t.getAsJsonObject().get("bed_point").getAsLong());
            }
        }
    }

    /** What an account did today, as a daily task counts it (data.json's "counts"): signed in, posts published, lives started. */
    private long doneToday(long id, String counts) {
        String today = day(System.currentTimeMillis());
        switch (counts) {
            case "sign_in":
                // 1 if login_time falls on today's date, else 0.
                return day(accounts.get(id).get("login_time")).equals(today) ? 1 : 0;
            case "posts":
                // Posts dated today by their dashboard_time; a post backdated by the constructor
                // does not count.
                return dashboards.stream().filter(d -> (Long) d.get("account_id") == id
                        && day(d.get("dashboard_time")).equals(today)).count();
            default:
                // Any other counts value reads the lives started today, with 0 when there is none.
                return parseLong(settings(id).get("lives_" + today));
        }
    }

    /** The users who liked a post (v2/comment/like keeps "like_" + its id in their settings). */
    private List<Map<String, Object>> likers(long dashboardId) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long id : accounts.keySet()) {
            // Every account is scanned, so the order is account creation order, not the order of
            // the likes.
            if (settings(id).containsKey("like_" + dashboardId)) {
                users.add(publicUser(accounts.get(id)));
            }
        }
        return users;
    }

    private Map<String, Object> withAuthor(Map<String, Object> item) {
        // A copy with the author attached, so the stored item never holds the author's map.
        Map<String, Object> out = new LinkedHashMap<>(item);
        out.put("account", publicUser(accounts.get((Long) item.get("account_id"))));
        return out;
    }

    /** A user as others see them: no password, money or phone. */
    private static Map<String, Object> publicUser(Map<String, Object> account) {
        // A shallow copy, so removing keys leaves the account itself whole.
        Map<String, Object> out = new LinkedHashMap<>(account);
        out.remove("password");
        out.remove("user_money");
        out.remove("bed_money");
        out.remove("mobile_phone");
        int age = age(account);
        if (age >= 0) {
            out.put("age", age);
        }
        return out;
    }

    /** Whole years since the account's yyyy-MM-dd birthday; -1 without one. */
    private static int age(Map<String, Object> account) {
        String birthday = (String) account.get("birthday");
        // Whole years by Period, so one day before a birthday the age is still one lower. Empty or
        // missing birthday gives -1.
        return empty(birthday) ? -1 : java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
    }

    /** Whether the account's age is within the range "from-to". */
    private static boolean aged(Map<String, Object> account, String range) {
        int age = age(account);
        // Both ends are inclusive. Age -1, with no birthday, fails any range that starts at 0 or
        // more.
        return age >= Integer.parseInt(range.split("-")[0]) && age <= Integer.parseInt(range.split("-")[1]);
    }

    private Map<String, Object> userFor(long id, long viewer) {
        Map<String, Object> user = publicUser(accounts.get(id));
        // relationship() adds relationship and follow, then blacked_flag tells whether the viewer
        // has blocked this user.
        user.putAll(relationship(viewer, id));
        user.put("blacked_flag", blacklist(viewer).contains(id));
        return user;
    }

    /** relationship: 0 none, 1 I follow them, 2 they follow me, 3 both. */
    private Map<String, Object> relationship(long me, long other) {
        // Bit 1 is my follow and bit 2 theirs. Example: both follow, so 1 | 2 = 3; only they
        // follow, so 2.
        int relation = (following(me).contains(other) ? 1 : 0) | (following(other).contains(me) ? 2 : 0);
        return map("relationship", relation, "follow", following(me).contains(other) ? 1 : 0);
    }

    private Map<String, Object> space(long id, long viewer) {
        Map<String, Object> user = userFor(id, viewer);
        // Profile keys overwrite account fields of the same name.
        user.putAll(profile(id));
        user.put("avatars_id", id);
        if (profile(id).containsKey("temperament_obj")) {
            // temperament_obj is stored as JSON text and sent as a JSON object.
            user.put("temperament_obj", JsonParser.parseString(profile(id).get("temperament_obj")));
        }
        int fans = 0;
        for (Long other : accounts.keySet()) {
            fans += following(other).contains(id) ? 1 : 0;
        }
        // The app reads a space flat (UserSpace): the user's fields with the counts beside them.
        user.put("follow_flag", following(viewer).contains(id) ? 1 : 0);
        user.put("follower_count", fans);
        user.put("follow_num", following(id).size());
        user.put("fans_num", fans);
        // dashboards is newest first, so the first match is the newest post.
        for (Map<String, Object> d : dashboards) { // the newest mood: its text and first picture
            if ((Long) d.get("account_id") == id) {
                user.put("dovebox", d.get("dashboard_content"));
                user.put("dovebox_img", d.get("dashboard_image"));
                break;
            }
        }
        // overlogs is newest first, so this is the latest replay.
        for (JsonObject log : overlogs) { // the last live's replay card
            if (log.get("user_id").getAsLong() == id) {
                user.put("overlog", log);
                break;
            }
        }
        // A live in progress is keyed by the anchor, so the flag is a key lookup.
        user.put("live_flag", lives.containsKey(id));
        return user;
    }

    /**
     * A tryst order as the viewer sees it: its poster, the seconds left to confirm it while
     * pending, and the viewer's application (-1 none, 0 waiting, 1 accepted, 2 not chosen).
     */
    private Map<String, Object> meetOrder(Map<String, Object> o, long viewer) {
        Map<String, Object> out = new LinkedHashMap<>(o);
        out.put("account", publicUser(accounts.get((Long) o.get("accountId"))));
        out.put("intentTypeName", intentTypeName((Integer) o.get("intentType")));
        out.put("intentSubject", out.get("intentTypeName")); // the detail's title: its purpose
        // Seconds until expireAt; the countdown shows only while the order is pending, floored at
        // 0.
        long left = ((Long) o.get("expireAt") - System.currentTimeMillis()) / 1000;
        out.put("countDown", (Integer) o.get("status") == 0 ? Math.max(0, left) : 0);
        boolean applied = ((List<?>) o.get("applicants")).contains(viewer);
        int status = (Integer) o.get("status");
        // Example: an applicant of a confirmed order who is in accepted gets 1, otherwise 2.
        // Before confirmation every applicant gets 0, and a non-applicant gets -1.
        out.put("applyStatus", !applied ? -1 : status != 1 ? 0 : ((List<?>) o.get("accepted")).contains(viewer) ? 1 : 2);
        // Over once its time has passed; its accepted applicants may then evaluate the owner.
        out.put("over_time", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(String.valueOf(o.get("startTime")), new java.text.ParsePosition(0)).before(new Date()) ? 1 : 0);
        // Only accepted applicants of a confirmed order may evaluate.
        out.put("meet_comment_status", status == 1 && ((List<?>) o.get("accepted")).contains(viewer) ? 1 : 0);
        return out;
    }

    /** The pendants of one index as the user sees them: use 0 locked, 1 theirs, 2 in use. */
    private List<JsonObject> pendants(int index, long viewer) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement all = seed.getAsJsonObject("pendants").get(String.valueOf(index));
        for (JsonElement e : all == null ? new com.google.gson.JsonArray() : all.getAsJsonArray()) {
            JsonObject pendant = e.getAsJsonObject().deepCopy();
            // unlocked is taken out of the copy and becomes use 1 or 0.
            boolean mine = pendant.remove("unlocked").getAsBoolean();
            boolean used = pendant.get("id").getAsString().equals(settings(viewer).get("pendant_" + index));
            // The one in use counts as 2 even if data.json marks it locked.
            pendant.addProperty("use", used ? 2 : mine ? 1 : 0);
            list.add(pendant);
        }
        return list;
    }

    /** A tryst purpose's name, from data.json's meet/order/selection/data. */
    private String intentTypeName(int intentType) {
        JsonElement name = seed.getAsJsonObject("routes").getAsJsonObject("meet/order/selection/data")
                .getAsJsonObject("intentType").get(String.valueOf(intentType));
        // A purpose that data.json does not name gives null.
        return name == null ? null : name.getAsString();
    }

    private Result redPacket(Map<String, Object> packet, long viewer) {
        Map<String, Object> data = new LinkedHashMap<>(packet);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> items = (List<Map<String, Object>>) packet.get("item");
        boolean taken = false;
        for (Map<String, Object> item : items) {
            if (item.get("account_id").equals(viewer)) {
                taken = true;
                // The viewer's own share replaces the packet total in the copy; the packet itself
                // keeps its total.
                data.put("money", Double.parseDouble((String) item.get("money_count"))); // the viewer's own share
            }
        }
        // grap_flag: the viewer may still take a share. open_flag: the viewer has one.
        data.put("grap_flag", !taken && items.size() < (Integer) packet.get("num"));
        data.put("open_flag", taken);
        return ok(data);
    }

    private JsonElement photoSticker(JsonObject sticker, long viewer) {
        JsonObject out = withBase(sticker).getAsJsonObject();
        // unused is the copies bought and not yet used, 0 when none.
        out.addProperty("unused", parseLong(settings(viewer).get("sticker_" + sticker.get("expressionId").getAsLong())));
        return out;
    }

    /** A sticker pack as the viewer sees it: free packs and bought ones are theirs (buy_flag). */
    private JsonObject stickerPack(JsonObject pack, long viewer) {
        JsonObject out = pack.deepCopy();
        // A price of 0 or less makes the pack owned by everyone.
        out.addProperty("buy_flag", pack.get("price").getAsInt() <= 0 || stickers(viewer).contains(pack.get("id").getAsLong()));
        return out;
    }

    /**
     * Each pack's zip (its icon and its stickers' png and gif, 1-pixel placeholders), at the path the app
     * builds: the static server + "/expression//" + label + "/" + download_url.
     */
    private void stickerFiles() throws IOException {
        for (JsonElement e : seed.getAsJsonArray("sticker_packs")) {
            JsonObject pack = e.getAsJsonObject();
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                out.putNextEntry(new java.util.zip.ZipEntry(pack.get("icon_url").getAsString())); // the emoji board's tab icon
                // Each entry is a 1-pixel image encoded as its extension says.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
                out.closeEntry();
                for (JsonElement gif : pack.getAsJsonArray("gifs")) {
                    for (String kind : new String[] {"png", "gif"}) {
                        out.putNextEntry(new java.util.zip.ZipEntry(gif.getAsJsonObject().get(kind).getAsString()));
                        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), kind, out);
                        out.closeEntry();
                    }
                }
            }
            // The double slash is part of the key, matching the path the app requests.
            files.put("expression//" + pack.get("lable").getAsString() + "/" + pack.get("download_url").getAsString(), zip.toByteArray());
        }
    }

    /**
     * A small picture of one solid colour, each its own, at each picture path data.json names (a file in
     * a folder: avatar/1.png, ${base}/sticker/ear.png, ...).
     */
    private void placeholders(JsonElement e) throws IOException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> item : e.getAsJsonObject().entrySet()) {
                placeholders(item.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                placeholders(item);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().matches("(\\$\\{base}/)?\\w+/\\w+\\.(png|jpg)")) {
            // The text must be folder/name.png or .jpg, with an optional ${base}/ prefix; deeper
            // paths or non-word characters are not matched.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            // The hue depends on how many files are stored, so each new picture gets a different
            // colour.
            Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(),
                    java.awt.Color.HSBtoRGB(files.size() * 0.618f, 0.6f, 0.9f)); // hues spread by the golden ratio
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            // putIfAbsent keeps the first picture for a path that data.json names more than once.
            files.putIfAbsent(e.getAsString().replace("${base}/", ""), png.toByteArray());
        }
    }

    private Set<Long> stickers(long id) {
        // Sets are created on first use, so callers never get null.
        return boughtStickers.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Set<Long> following(long id) {
        return follows.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Set<Long> blacklist(long id) {
        return blacklists.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Map<String, String> settings(long id) {
        return settings.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private Map<String, String> profile(long id) {
        // The negated id separates profile fields from settings in the one map.
        return settings.computeIfAbsent(-id, k -> new LinkedHashMap<>());
    }

    private List<Long> chatLimitPresents() {
        List<Long> ids = new ArrayList<>();
        // data.json's order is kept for the chat gate list.
        seed.getAsJsonObject("chat_limit").getAsJsonArray("present_ids").forEach(id -> ids.add(id.getAsLong()));
        return ids;
    }

    /** The call present (kind "audio" or "video") the account set, or data.json's current one. */
    private JsonObject callPresent(long account, String kind) {
        String chosen = settings(account).get(kind + "_present_id");
        JsonObject found = null;
        for (JsonElement e : seed.getAsJsonObject("routes").getAsJsonObject("video/present/view").getAsJsonArray(kind + "_present_list")) {
            JsonObject present = e.getAsJsonObject();
            // Without a choice, data.json's is_current entry is used; otherwise the chosen id.
            // When several entries match, the last wins.
            if (chosen == null ? present.get("is_current").getAsBoolean() : present.get("present_id").getAsString().equals(chosen)) {
                found = present;
            }
        }
        return found;
    }

    private JsonObject present(long id) {
        for (JsonElement present : seed.getAsJsonArray("presents")) {
            if (present.getAsJsonObject().get("present_id").getAsLong() == id) {
                return present.getAsJsonObject();
            }
        }
        return null;
    }

    /** Items older than the page's start_id (0 or none: from the newest). */
    private static boolean before(Map<String, Object> item, String idKey, Map<String, String> p) {
        long start = parseLong(p.get("start_id"));
        // start_id 0 or missing keeps everything; otherwise only ids below it are kept.
        return start <= 0 || (Long) item.get(idKey) < start;
    }

    private static Map<String, Object> page(String key, List<Map<String, Object>> list, Map<String, String> p) {
        // A missing limit means 20, and a value of 0 or less becomes 1.
        int limit = p.containsKey("limit") ? (int) Math.max(1, parseLong(p.get("limit"))) : 20;
        for (int i = 0; i < list.size(); i++) { // a start_id (the last one shown) asks for those after it
            // Each item's id is its first value (dashboard_id, comment_id, account_id, and so on).
            // An item matching start_id keeps only those after it. A list that before() has
            // already cut no longer holds that item, so it passes whole.
            if (String.valueOf(list.get(i).values().iterator().next()).equals(p.get("start_id"))) list = list.subList(i + 1, list.size());
        }
        List<Map<String, Object>> shown = list.size() > limit ? list.subList(0, limit) : list;
        Object last = shown.isEmpty() ? null : shown.get(shown.size() - 1).values().iterator().next();
        // startId is the last shown item's id, which the next request sends back as start_id.
        return map(key, new ArrayList<>(shown), "startId", last == null ? 0 : last, "endId", 0, "limit", limit);
    }

    /** A notice to a user about another's act on their things; template_data is the JSON the screens read. */
    private void notice(long to, long actor, int templateId, String template, Map<String, Object> data) {
        // Notices to oneself are skipped. Each new notice goes to the front, so notifies stays
        // newest first.
        if (to != actor) {
            notifies.add(0, map("notify_id", nextId++, "account_id", to, "type", templateId, "template_id", templateId,
                    "template", template, "template_data", gson.toJson(data), "actor_account", publicUser(accounts.get(actor)),
                    "link", "", "create_time", recordTime(), "read_flag", false));
        }
    }

    private static boolean aboutMe(Map<String, Object> notice) {
        int template = (Integer) notice.get("template_id");
        // Template ids 1, 2 and 4 are comments, replies and likes; ids 3 and 5 are system notices.
        return template == 1 || template == 2 || template == 4;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, long id) {
        for (Map<String, Object> item : list) {
            // Number.longValue lets Integer and Long ids match alike.
            if (((Number) item.get(key)).longValue() == id) {
                return item;
            }
        }
        return null;
    }

    private List<JsonElement> readComments() {
        // Posted comments, newest first, come before data.json's, so index 0 is the newest posted
        // one.
        List<JsonElement> all = new ArrayList<>(readComments);
        seed.getAsJsonObject("read_hub").getAsJsonArray("comments").forEach(all::add);
        return all;
    }

    private JsonElement withBase(JsonElement element) {
        String base = url().substring(0, url().length() - 1);
        return JsonParser.parseString(gson.toJson(element).replace("${base}", base));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Pairs are read in order; a trailing key without a value is dropped. A later duplicate
        // key overwrites an earlier one.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static long parseLong(String value) {
        // "", null and the string "null" give 0. Any other non-number throws, which handle()
        // answers as 10006.
        return empty(value) || "null".equals(value) ? 0 : Long.parseLong(value);
    }

    private static int intOf(Map<String, String> p, String key) {
        return (int) parseLong(p.get(key));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** A time in the form the red-packet lists parse (java.util.Date's own string parser). */
    private static String recordTime() {
        // A slash-separated date that java.util.Date's own string parser takes.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** The time form the app's readers take: java.util.Date's parser and TimeUtils' "E MMM dd HH:mm:ss ZZZZ yyyy". */
    private static String now() {
        return time(new Date());
    }

    /** The date of a moment (epoch millis) or of a time in time()'s form, as yyyy-MM-dd. */
    private static String day(Object moment) {
        try {
            // A String is parsed in time()'s form and a Long as epoch millis. A string that does
            // not parse gives "", which never equals today.
            Date date = moment instanceof String ? new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse((String) moment)
                    : new Date((Long) moment);
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private static String time(Date date) {
        // Locale.US keeps the day and month names in English, so day() can parse the text back.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(date);
    }
}
