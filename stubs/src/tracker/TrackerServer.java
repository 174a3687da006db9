// Stand-in for the tracker server (mobile.tracker.example / mobile.example), which cannot be had.
// It answers the phone app's requests from the accounts, units, positions and messages in a data
// file (stubs/data/tracker.txt) and from the request itself. The app reaches it through the JVM
// proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so requests arrive with absolute
// request lines; HttpServer routes them by the URI's path. The host name is not checked.
// The map image is a renderer's job: here it is a plain one-colour PNG of the asked size.
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import javax.imageio.ImageIO;

public final class TrackerServer {

    static final class Account {  // from: account|user|password|client number
        final String password;
        final int clientNo;
        final List<Unit> units = new ArrayList<Unit>();
        final List<Message> messages = new ArrayList<Message>();  // general messages and version notices

        Account(String[] f) { password = f[2]; clientNo = Integer.parseInt(f[3]); }
    }

    static final class Unit {  // from: unit|user|id|name|battery|barks|bark_warn|balance|sharecode1|sharecode2
        final int id, battery, barks;
        final String name, balance;
        final boolean barkWarn;
        final Integer share1, share2;
        final List<long[]> positions = new ArrayList<long[]>();  // {timestamp, x, y}, newest first
        final List<Message> messages = new ArrayList<Message>();

        Unit(String[] f) {
            id = Integer.parseInt(f[2]);
            name = f[3];
            battery = Integer.parseInt(f[4]);
            barks = Integer.parseInt(f[5]);
            barkWarn = Boolean.parseBoolean(f[6]);
            balance = f[7];
            share1 = f[8].isEmpty() ? null : Integer.valueOf(f[8]);
            share2 = f[9].isEmpty() ? null : Integer.valueOf(f[9]);
        }
    }

    static final class Message {
        int id, unitId = -1;
        long timestamp;
        String title, text, type, newVersion;
        boolean read;
    }

    private static final int MAX_IMAGE_SIDE = 2048;

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by user id
    private final Map<String, Account> phones = new HashMap<String, Account>();          // issued phone ids
    private final Map<Integer, Message> messages = new HashMap<Integer, Message>();      // by message id
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java tracker.TrackerServer <port> [data-file]");
            System.exit(2);
        }
        TrackerServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data/tracker.txt");
        System.out.println("Tracker stand-in listening on port " + server.getPort());
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static TrackerServer start(int port, String dataFile) throws IOException {
        TrackerServer server = new TrackerServer();
        server.load(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }


    private void load(String file) throws IOException {
        Map<Integer, Unit> units = new HashMap<Integer, Unit>();
        int lineNo = 0;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                String kind = f[0];
                if (kind.equals("account") && f.length == 4) {
                    accounts.put(f[1], new Account(f));
                } else if ((kind.equals("message") && f.length == 5) || (kind.equals("version") && f.length == 6)) {
                    Message m = newMessage(Integer.parseInt(f[2]), f[3], f[4]);
                    if (kind.equals("version")) m.newVersion = f[5];
                    found(accounts.get(f[1]), "account", f[1]).messages.add(m);
                } else if (kind.equals("unit") && f.length == 10) {
                    Unit u = new Unit(f);
                    if (units.put(u.id, u) != null) throw new IllegalArgumentException("duplicate unit id");
                    found(accounts.get(f[1]), "account", f[1]).units.add(u);
                } else if (kind.equals("pos") && f.length == 5) {
                    found(units.get(Integer.valueOf(f[1])), "unit", f[1]).positions
                            .add(new long[] {Long.parseLong(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4])});
                } else if (kind.equals("unitmsg") && f.length == 7) {
                    Unit u = found(units.get(Integer.valueOf(f[1])), "unit", f[1]);
                    Message m = newMessage(Integer.parseInt(f[2]), f[5], f[6]);
                    m.unitId = u.id;
                    m.timestamp = Long.parseLong(f[3]);
                    m.type = f[4];
                    u.messages.add(m);
                } else {
                    throw new IllegalArgumentException("unknown record or wrong field count");
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e.getMessage() + ": " + line, e);
            }
        }
        for (Unit u : units.values()) u.positions.sort((a, b) -> Long.compare(b[0], a[0]));  // newest first
    }

    private static <T> T found(T thing, String what, String key) {
        if (thing == null) throw new IllegalArgumentException("unknown " + what + " " + key);
        return thing;
    }

    private Message newMessage(int id, String title, String text) {
        Message m = new Message();
        m.id = id;
        m.title = title;
        m.text = text;
        if (messages.put(id, m) != null) throw new IllegalArgumentException("duplicate message id");
        return m;
    }


    private static final class Reply {
        final int code; final String type; final byte[] body;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static Reply xml(StringBuilder s) {
        String doc = "<?xml version=\"1.0\"?><tellus>" + s + "</tellus>";
        return new Reply(200, "text/xml; charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=UTF-8", (s + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals("/login")) r = login(p);
                else if (path.equals("/get-units")) r = units(p);
                else if (path.equals("/get-position")) r = position(p);
                else if (path.equals("/messages")) r = markRead(p);
                else if (path.startsWith("/map/")) r = map(path);
                else r = text(404, "No such page: " + path);
            }
        } catch (IllegalArgumentException e) {  // includes NumberFormatException
            r = text(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = text(500, "Server error: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);  // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    /** Query parameters, then (for POST) the form-urlencoded body, which wins on clashes. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST")) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            decodeForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }


    /** Register (UserID, UserPW) or check (client_id = phone id). Refusals are HTTP 200 with status FAILED. */
    private Reply login(Map<String, String> p) {
        Account a;
        String phoneId;
        if (p.containsKey("UserID")) {
            a = accounts.get(p.get("UserID"));
            if (a == null || !a.password.equals(p.get("UserPW"))) return loginFailed("Wrong user ID or password");
            phoneId = newPhoneId();
            phones.put(phoneId, a);
        } else if (p.containsKey("client_id")) {
            phoneId = p.get("client_id");
            a = phones.get(phoneId);
            if (a == null) return loginFailed("Unknown phone, please register again");
        } else {
            return loginFailed("User ID and password required");
        }
        StringBuilder s = loginElement("OK", String.valueOf(a.clientNo), phoneId);
        appendUnread(s, a.messages);
        return xml(s);
    }

    private static Reply loginFailed(String reason) {
        return xml(loginElement("FAILED", "", reason));
    }

    private static StringBuilder loginElement(String status, String clientNo, String message) {
        StringBuilder s = new StringBuilder("<login>");
        el(s, "status", status);
        el(s, "client_id", clientNo);
        el(s, "message", message);
        return s.append("</login>");
    }

    /** 32 random hex digits (128 bits, so no clash with an issued one is to be feared). */
    private String newPhoneId() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }


    /** An unknown phone id gets an empty unit list (HTTP 200). */
    private Reply units(Map<String, String> p) {
        Account a = phones.get(p.get("client_id"));
        StringBuilder s = new StringBuilder("<units>");
        if (a != null) {
            for (Unit u : a.units) {
                s.append("<unit>");
                el(s, "id", u.id);
                el(s, "name", u.name);
                s.append("</unit>");
            }
        }
        return xml(s.append("</units>"));
    }

    private Reply position(Map<String, String> p) {
        Account a = phones.get(p.get("client_id"));
        if (a == null) return text(404, "Unknown phone id");
        Unit u = null;
        for (Unit each : a.units) if (String.valueOf(each.id).equals(p.get("unit_id"))) u = each;
        if (u == null) return text(404, "Unknown unit for this account: " + p.get("unit_id"));
        int w = Integer.parseInt(p.get("width"));
        int h = Integer.parseInt(p.get("height"));
        long range = Long.parseLong(p.get("range"));
        int history = p.containsKey("history") ? Integer.parseInt(p.get("history")) : 30;
        if (!sizeOk(w, h) || range < 1) return text(400, "Bad width, height or range");

        long[] newest = u.positions.isEmpty() ? null : u.positions.get(0);
        long maxx = num(p, "maxx"), maxy = num(p, "maxy"), minx = num(p, "minx"), miny = num(p, "miny");
        boolean centre = p.containsKey("zoom_type") || maxx == 0 || maxy == 0 || minx == 0 || miny == 0;
        // The app sends the bounds of the map it shows, also for another unit or after the unit
        // moved off that map: bounds that leave out the newest position are centred again.
        if (!centre && newest != null && maxx > minx && maxy > miny)
            centre = !(newest[1] > minx && newest[1] < maxx && newest[2] > miny && newest[2] < maxy);
        if (centre && newest != null) {
            long ySpan = range * h / w;
            minx = newest[1] - range / 2;
            maxx = minx + range;
            miny = newest[2] - ySpan / 2;
            maxy = miny + ySpan;
        } else if (!centre && (maxx <= minx || maxy <= miny)) {
            return text(400, "Bad map bounds");
        }

        StringBuilder s = new StringBuilder("<unit>");
        el(s, "id", u.id);
        el(s, "name", u.name);
        el(s, "coordinatex", "X: " + (newest == null ? "-" : newest[1]));
        el(s, "coordinatey", "Y: " + (newest == null ? "-" : newest[2]));
        el(s, "barks", u.barks);
        el(s, "bark_warn", u.barkWarn);
        el(s, "battery", u.battery);
        el(s, "balance", u.balance);
        if (u.share1 != null) el(s, "sharecode1", u.share1);
        if (u.share2 != null) el(s, "sharecode2", u.share2);
        s.append("</unit><map>");
        if (centre && newest == null) {  // nothing to centre on: the app's map loader knows this url
            el(s, "url", "no-map-to-load");
            minx = maxx = miny = maxy = 0;
        } else {
            el(s, "url", "http://mobile.example/map/" + u.id + "/" + w + "x" + h + ".png");
        }
        el(s, "maxx", maxx);
        el(s, "maxy", maxy);
        el(s, "minx", minx);
        el(s, "miny", miny);
        s.append("</map><positions>");
        int count = 0;
        for (long[] pos : u.positions) {
            if (count >= history) break;
            if (pos[1] > minx && pos[1] < maxx && pos[2] > miny && pos[2] < maxy) {
                s.append("<position>");
                el(s, "timestamp", pos[0]);
                el(s, "x", pos[1]);
                el(s, "y", pos[2]);
                s.append("</position>");
                count++;
            }
        }
        s.append("</positions>");

        appendUnread(s, u.messages);
        return xml(s);
    }

    private static boolean sizeOk(int w, int h) {
        return w >= 1 && h >= 1 && w <= MAX_IMAGE_SIDE && h <= MAX_IMAGE_SIDE;
    }

    private static long num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    /** Marks one of the phone's account's messages (general, version or unit message) read. */
    private Reply markRead(Map<String, String> p) {
        Account a = phones.get(p.get("client_id"));
        if (a == null) return text(404, "Unknown phone id");
        Message m = messages.get(Integer.valueOf(p.get("read_message_id")));
        boolean own = m != null && a.messages.contains(m);
        for (Unit u : a.units) own |= m != null && m.unitId == u.id;
        if (!own) return text(404, "Unknown message: " + p.get("read_message_id"));
        m.read = true;
        return text(200, "OK");
    }

    /** /map/UNIT/WxH.png: a plain one-colour PNG of exactly W x H pixels. */
    private Reply map(String path) throws IOException {
        String[] parts = path.split("/");  // "", "map", unit, "WxH.png"
        if (parts.length != 4 || !parts[3].matches("\\d+x\\d+\\.png")) return text(404, "No such map: " + path);
        String[] size = parts[3].substring(0, parts[3].length() - 4).split("x");
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        if (!sizeOk(w, h)) return text(400, "Bad map size");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, 0xE8E4D8);  // pale land colour
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }


    /** A messages block with the unread ones of the list; nothing when none is unread. */
    private static void appendUnread(StringBuilder s, List<Message> list) {
        int start = s.length();
        s.append("<messages>");
        for (Message m : list) {
            if (m.read) continue;
            s.append("<message>");
            el(s, "title", m.title);
            el(s, "text", m.text);
            if (m.newVersion != null) el(s, "newVersion", m.newVersion);
            if (m.unitId >= 0) {
                el(s, "unit_id", m.unitId);
                el(s, "message_id", m.id);
                el(s, "timestamp", m.timestamp);
                el(s, "message_type", m.type);
            }
            s.append("</message>");
        }
        if (s.length() == start + "<messages>".length()) s.setLength(start);
        else s.append("</messages>");
    }

    /** Appends <name>value</name>, the value's text escaped. */
    private static void el(StringBuilder s, String name, Object value) {
        s.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
