/*
 * Every request goes through handle: file downloads are served straight from the seed's files
 * folder, and any other request has its body read first, as plain JSON or, failing that, as Base64
 * of DES-encrypted text, with arrays wrapped under items and unreadable text kept under raw.
 * Routing then runs while holding the server's monitor, so the shared sessions, follows, upvotes,
 * comments and reports change one request at a time. A Failure becomes its code in ResultCode with
 * HTTP 200, and any other exception gives HTTP 500. State is read from the seed once and kept only
 * in memory, so a new server starts again from the seed's data. Lists page by a PageIndex counted
 * from 1 and a PageSize, so index 3 with size 10 starts at the 21st match.
 */
package server;

import com.dalneno.corelib.util.DesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's servers (theme, comment, social, stats, report and download hosts), which
 * can't be had here: one HTTP server on this machine that the network layer's server setting
 * points every request at. It routes by path, the named host being in the Host header, keeps its
 * data from a JSON seed file, and answers as the code's parsers read: the result code in the
 * ResultCode header, the data as the JSON body. Comments, upvotes, follows and resource states
 * change as they are posted; every report upload is stored and listed at GET /standin/reports.
 * Ads are a service that is not rebuilt: the ad host answers with no ads and takes the reports.
 * Signatures are not checked. Files under the seed's "files" folder are served at /files/.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer -Dexec.classpathScope=compile
 * [-Dexec.args="PORT [SEED]"]
 */
public class StandInServer {

    public static final int SESSION_INVALID = 8;
    public static final int ALREADY_DONE_UPVOTE = 1025002;
    public static final int ALREADY_DONE_COMMENT_ACTION = 1082002;

    private final HttpServer http;
    private final File filesDir;
    private final JSONArray resources;
    private final JSONArray comments;
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> follows = new HashSet<>();
    private final Set<String> upvotes = new HashSet<>();
    private final Set<String> commentActions = new HashSet<>();
    private final JSONArray reports = new JSONArray();
    private long nextCommentId = 1;

    public StandInServer(int port, File seed) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        resources = data.optJSONArray("resources") == null ? new JSONArray() : data.getJSONArray("resources");
        comments = data.optJSONArray("comments") == null ? new JSONArray() : data.getJSONArray("comments");
        JSONArray known = data.optJSONArray("sessions");
        for (int i = 0; known != null && i < known.length(); i++) sessions.add(known.getString(i));
        for (int i = 0; i < comments.length(); i++) {
            nextCommentId = Math.max(nextCommentId, comments.getJSONObject(i).optLong("commentid") + 1);
        }
        filesDir = new File(seed.getParentFile(), "files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** host:port, for the network layer's server setting. */
    public String getAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StandInServer server = new StandInServer(port, seed).start();
        System.out.println("stand-in server on " + server.getAddress() + " (-Dvideopaper.server=" + server.getAddress() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/recommend")) {
                // The recommended app's download link.
                serveFile(exchange, "app.apk");
            } else if (path.equals("/standin/reports")) {
                synchronized (this) {
                    answer(exchange, 0, null, reports.toString());
                }
            } else {
                JSONObject body = readBody(exchange);
                synchronized (this) {
                    route(exchange, path, body);
                }
            }
        } catch (Failure f) {
            answer(exchange, f.code, f.getMessage(), "{}");
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, e.toString(), "{}");
        }
    }

    private void route(HttpExchange exchange, String path, JSONObject body) throws Exception {
        String action = path.substring(path.lastIndexOf('/') + 1);
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        if (path.contains("/themeaction/") || path.contains("/ThemeAction/")) {
            theme(exchange, action, body);
        } else if (path.contains("/socialaction/")) {
            requireSession(exchange);
            JSONObject resource = findResource(body.optString("ResId"));
            int power = resource == null ? 0 : resource.optInt("ContribPower") + 1;
            if (resource != null) resource.put("ContribPower", power);
            answer(exchange, 0, null, new JSONObject().put("ContribPower", power).toString());
        } else if (path.contains("/businessaction/")) {
            business(exchange, action, body);
        } else if (host.startsWith("ad.")) {
            store(exchange, path, body);
            answer(exchange, 0, null, new JSONObject().put("AdList", new JSONArray()).toString());
        } else {
            store(exchange, path, body);
            JSONObject reply = new JSONObject();
            if (path.endsWith("/commonaction/7")) reply.put("TerminalID", "T" + reports.length());
            answer(exchange, 0, null, reply.toString());
        }
    }

    private void theme(HttpExchange exchange, String action, JSONObject body) throws Exception {
        if (action.equals("4077")) {
            requireSession(exchange);
            JSONObject resource = findResource(body.optString("ResId"));
            if (resource == null) throw new Failure(1, "no such resource");
            resource.put("ResStatus", body.optInt("ResStatus"));
            answer(exchange, 0, null, "{}");
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (String id : body.optString("ResIds").split(",")) if (!id.isEmpty()) ids.add(id.trim());
        String authors = body.has("AuthorUids") ? body.optString("AuthorUids") : body.optString("AuthorUid");
        for (int i = 0; i < resources.length(); i++) {
            JSONObject r = resources.getJSONObject(i);
            boolean keep;
            switch (action) {
                case "4076":
                    keep = ids.contains(r.optString("ResId"));
                    break;
                case "4075":
                    keep = (',' + authors + ',').contains(',' + r.optString("PandaUid") + ',');
                    break;
                case "4074":
                    keep = body.optInt("ResStatus", -1) == -1 || body.optInt("ResStatus") == r.optInt("ResStatus", 1);
                    break;
                case "4097":
                    keep = body.optString("TopicId").equals(r.optString("TopicId"));
                    break;
                case "4087":
                    keep = r.optString("ResName").contains(body.optString("SearchKey"));
                    break;
                case "4079":
                    keep = (!body.has("TagName") || body.optString("TagName").equals(r.optString("TagName")))
                            && (!body.has("TagIds") || (',' + body.optString("TagIds") + ',').contains(',' + r.optString("TagId") + ','));
                    break;
                default:
                    keep = true;
            }
            if (keep) list.add(r);
        }
        if (body.optInt("SortType") == 3) list.sort((a, b) -> b.optInt("HotNumber") - a.optInt("HotNumber"));
        JSONArray page = new JSONArray();
        int size = body.optInt("PageSize", list.size() == 0 ? 1 : list.size());
        int from = (Math.max(1, body.optInt("PageIndex", 1)) - 1) * size;
        for (int i = from; i < Math.min(list.size(), from + size); i++) page.put(item(exchange, list.get(i)));
        answer(exchange, 0, null, new JSONObject().put("RecordCount", list.size())
                .put("HasNext", from + size < list.size() ? 1 : 0).put("ResList", page).toString());
    }

    /** A resource as the lists give it: file URLs on this server, the download URL encrypted. */
    private JSONObject item(HttpExchange exchange, JSONObject resource) throws Exception {
        JSONObject item = new JSONObject(resource.toString());
        for (String key : new String[]{"IconUrl", "PreviewUrl", "DownloadUrl", "FaceIcon"}) {
            String value = item.optString(key);
            if (value.startsWith("files/")) item.put(key, base(exchange) + value);
        }
        int comments = 0;
        for (int i = 0; i < this.comments.length(); i++) {
            if (this.comments.getJSONObject(i).optString("poid").equals(item.optString("ResId"))) comments++;
        }
        item.put("CommentNum", comments);
        String hex = DesUtils.encryptCbcHex(DesUtils.KEY_DES, DesUtils.IV_DES, item.optString("DownloadUrl").getBytes(StandardCharsets.UTF_8));
        String base64 = java.util.Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.UTF_8));
        item.put("DownloadUrl", URLEncoder.encode(base64, "utf-8"));
        return item;
    }

    private void business(HttpExchange exchange, String action, JSONObject body) throws Exception {
        String uid = body.optString("uid");
        JSONObject reply = new JSONObject();
        switch (action) {
            case "1009": {
                requireSession(exchange);
                String key = uid + ">" + body.optString("objectid");
                if (body.optInt("action") == 1) follows.add(key);
                else follows.remove(key);
                break;
            }
            case "1025": {
                requireSession(exchange);
                JSONObject resource = findResource(body.optString("poid"));
                String key = uid + ">" + body.optString("poid");
                boolean up = body.optInt("action") == 1;
                if (up == upvotes.contains(key)) throw new Failure(ALREADY_DONE_UPVOTE, "already done");
                if (up) upvotes.add(key);
                else upvotes.remove(key);
                if (resource != null) resource.put("Dignum", resource.optInt("Dignum") + (up ? 1 : -1));
                break;
            }
            case "1082": {
                requireSession(exchange);
                String key = body.optString("poid") + ">" + body.optString("commentid");
                boolean up = body.optInt("action") == 1;
                if (up == commentActions.contains(key)) throw new Failure(ALREADY_DONE_COMMENT_ACTION, "already done");
                if (up) commentActions.add(key);
                else commentActions.remove(key);
                break;
            }
            case "1074": {
                JSONArray list = new JSONArray();
                int count = 0;
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject r = resources.getJSONObject(i);
                    if (!r.optString("PandaUid").equals(uid)) continue;
                    if (count >= body.optInt("idxbegin") && count <= body.optInt("idxend")) {
                        list.put(new JSONObject().put("resid", r.optLong("ResId")));
                    }
                    count++;
                }
                reply.put("count", count).put("list", list);
                break;
            }
            case "1077": {
                String me = body.optString("myuid"), other = body.optString("uid");
                int followed = 0, following = 0;
                for (String f : follows) {
                    if (f.endsWith(">" + other)) followed++;
                    if (f.startsWith(other + ">")) following++;
                }
                boolean iFollow = follows.contains(me + ">" + other);
                reply.put("followed", followed).put("following", following)
                        .put("hasfollow", iFollow ? (follows.contains(other + ">" + me) ? 2 : 1) : 0)
                        .put("commentlimit", 0)
                        .put("hasupvote", upvotes.contains(me + ">" + body.optString("resid")) ? 1 : 0);
                break;
            }
            case "1022": {
                requireSession(exchange);
                long id = nextCommentId++;
                JSONObject comment = new JSONObject().put("commentid", id).put("poid", body.optString("poid"))
                        .put("commentpandauid", body.optLong("uid")).put("commentcontent", body.optString("content"))
                        .put("commenttimestamp", System.currentTimeMillis());
                if (body.has("touid")) comment.put("topandauid", body.optLong("touid")).put("parentid", body.optLong("parentid"));
                comments.put(comment);
                reply.put("commentid", id);
                break;
            }
            case "1023": {
                requireSession(exchange);
                boolean removed = false;
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject c = comments.getJSONObject(i);
                    if (c.optLong("commentid") == body.optLong("commentid") && c.optString("commentpandauid").equals(uid)) {
                        comments.remove(i);
                        removed = true;
                        break;
                    }
                }
                if (!removed) throw new Failure(1, "no such comment of this user");
                break;
            }
            case "1024": {
                // The comment list of a video; the code names no endpoint for it, so this one sits beside 1022/1023.
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < comments.length(); i++) {
                    if (comments.getJSONObject(i).optString("poid").equals(body.optString("poid"))) list.add(comments.getJSONObject(i));
                }
                if ("new".equals(body.optString("sort"))) list.sort((a, b) -> Long.compare(b.optLong("commentid"), a.optLong("commentid")));
                int size = body.optInt("PageSize", 20);
                int from = (Math.max(1, body.optInt("PageIndex", 1)) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(list.size(), from + size); i++) page.put(list.get(i));
                reply.put("RecordCount", list.size()).put("HasNext", from + size < list.size() ? 1 : 0).put("CommentList", page);
                break;
            }
            default:
                store(exchange, "/action/businessaction/" + action, body);
        }
        answer(exchange, 0, null, reply.toString());
    }

    private void requireSession(HttpExchange exchange) throws Failure {
        String session = exchange.getRequestHeaders().getFirst("SessionId");
        if (session == null || !sessions.contains(session)) throw new Failure(SESSION_INVALID, "session invalid");
    }

    private JSONObject findResource(String resId) throws JSONException {
        for (int i = 0; i < resources.length(); i++) {
            if (resources.getJSONObject(i).optString("ResId").equals(resId)) return resources.getJSONObject(i);
        }
        return null;
    }

    private void store(HttpExchange exchange, String path, JSONObject body) throws JSONException {
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> header : new TreeMap<>(exchange.getRequestHeaders()).entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        reports.put(new JSONObject().put("host", exchange.getRequestHeaders().getFirst("Host")).put("path", path)
                .put("headers", headers).put("body", body));
    }

    private JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (raw.isEmpty()) return new JSONObject();
        if (!raw.startsWith("{") && !raw.startsWith("[")) {
            try {
                raw = new String(DesUtils.decryptCbc(DesUtils.KEY_DES, DesUtils.IV_DES, java.util.Base64.getDecoder().decode(raw)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return new JSONObject().put("raw", raw);
            }
        }
        return raw.startsWith("[") ? new JSONObject().put("items", new JSONArray(raw)) : new JSONObject(raw);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private String base(HttpExchange exchange) {
        return "http://" + getAddress() + "/";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void answer(HttpExchange exchange, int code, String message, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("ResultCode", String.valueOf(code));
        if (message != null) exchange.getResponseHeaders().set("ResultMessage", message);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code == 500 ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A call the server refuses with a result code. */
    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
