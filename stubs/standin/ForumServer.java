/*
 * Small working replacement for the forum backend (cn.peltevan.gulu.gquan's GQuanApi, UserApi,
 * AuthApi and MediaApi: "gquan.server") and the community API of the account SDK
 * (HttpContants.getGUrl: "mtsdk.community.server"), which can't be had here. It keeps forums,
 * users, topics, comments and replies, polls and votes, likes, rewards, follows, reports and uploaded
 * media in memory and answers from them, as {"code":..,"data":..}, with the paging the app
 * uses (sinceScore, sinceId, limit; count and page for voters). Uploads are served at the URL it
 * answers with; "@!<style>" suffixes of image URLs give the stored image; /videoPlayer/{id} is a page
 * that plays a topic's video link.
 * Sign-in: POST /1.2/apps/{appId}/auth {lk} maps the passport session key to a passport uid through
 * the resolver it is given; a forum user is keyed by that uid, and a new one has role "registered"
 * (no forum nickname) until PATCH /1.2/user {nickname} makes it a "member".
 * Start: new ForumServer(lk -> uid).start(0) in-process; tests seed data with addForum, addUser,
 * addMedia and request (any API call, made as a given user).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ForumServer {

    private HttpServer server;
    private String url;
    private Function<String, String> sessions;
    private String maintenance;
    private String failing;
    private long lastId;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> apps = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> followedUsers = new HashMap<>();
    private final Map<Long, JSONObject> forums = new LinkedHashMap<>();
    private final Map<Long, Set<String>> forumFollowers = new HashMap<>();
    private final Map<Long, JSONObject> topics = new LinkedHashMap<>();
    private final Map<Long, JSONObject> comments = new LinkedHashMap<>();
    private final Map<Long, JSONObject> thumbups = new LinkedHashMap<>();
    private final Map<Long, JSONObject> rewards = new LinkedHashMap<>();
    private final Map<Long, Map<String, Long>> votes = new HashMap<>(); // option id -> user id -> votes
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, Object[]> media = new HashMap<>(); // media id -> {mime type, bytes}

    /** sessions maps a passport session key (lk) to its passport uid, or null when it is unknown. */
    public ForumServer(Function<String, String> sessions) {
        this.sessions = sessions;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the base URL, ending in "/". */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return url;
    }

    /** While a message is set, the community's server status answers 503 with it. */
    public void setMaintenance(String message) {
        maintenance = message;
    }

    /** The next call to a path that starts with prefix answers 500, as a server that fails once. */
    public synchronized void failOnce(String prefix) {
        failing = prefix;
    }

    public synchronized String addMedia(byte[] bytes, String mimeType) {
        String mediaId = "m" + (++lastId);
        media.put(mediaId, new Object[]{mimeType, bytes});
        return mediaId;
    }

    /** A forum with its name, icon and banner (media ids); appId's sign-in answers with it. */
    public synchronized long addForum(String appId, String name, String iconId, String bannerId) throws Exception {
        long forumId = ++lastId;
        forums.put(forumId, obj("forumId", forumId, "name", name, "iconImage", mediaJson(iconId), "bannerImage", mediaJson(bannerId)));
        forumFollowers.put(forumId, new HashSet<>());
        if (appId != null) apps.put(appId, forumId);
        return forumId;
    }

    /** A user keyed by passport uid; role is registered, member, staff or superuser. */
    public synchronized JSONObject addUser(String uid, String nickname, String role) {
        JSONObject user = obj("userId", uid, "nickname", nickname, "role", role, "gender", "male", "signature", "",
                "verified", "no", "badges", new JSONArray());
        users.put(uid, user);
        followedUsers.put(uid, new HashSet<>());
        return user;
    }

    public synchronized List<JSONObject> getReports() {
        return new ArrayList<>(reports);
    }

    /** Makes an API call as the given user (null: signed out) and returns the reply's data. */
    public synchronized Object request(String uid, String method, String path, String body) throws Exception {
        Object[] reply = answer(method, path, uid, body == null ? "" : body, null);
        if ((Integer) reply[0] != 200) throw new IllegalStateException(reply[0] + " " + reply[1]);
        return ((JSONObject) reply[1]).opt("data");
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Object[] reply;
        try {
            byte[] body = read(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                reply = path.startsWith("/media/") ? file(path.substring(7).replaceAll("@!.*$", ""))
                        : answer(exchange.getRequestMethod(), path + (query == null ? "" : "?" + query),
                        auth == null ? null : tokens.get(auth.replace("Bearer ", "")), new String(body, "UTF-8"),
                        type.startsWith("multipart/") ? new Object[]{type, body} : null);
            }
        } catch (Exception error) {
            reply = new Object[]{500, obj("code", 500, "data", String.valueOf(error))};
        }
        byte[] out = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1].toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", reply.length > 2 ? (String) reply[2] : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders((Integer) reply[0], out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** {HTTP status, reply body[, content type]} for one API call made by uid. */
    private Object[] answer(String method, String target, String uid, String body, Object[] multipart) throws Exception {
        String[] parts = target.split("\\?", 2);
        if (failing != null && parts[0].startsWith(failing)) {
            failing = null;
            return new Object[]{500, obj("code", 500, "data", "failed")};
        }
        Map<String, List<String>> q = parse(parts.length > 1 ? parts[1] : null);
        if (method.equals("PUT") && body.contains("=") && !body.startsWith("{")) q.putAll(parse(body));
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String route = method + " " + parts[0].replaceAll("/\\d+(?=/|$)", "/#");
        List<Long> ids = new ArrayList<>();
        Matcher number = Pattern.compile("/(\\d+)(?=/|$)").matcher(parts[0]);
        while (number.find()) ids.add(Long.parseLong(number.group(1)));
        String[] segments = parts[0].split("/");

        // the community API and the pages, reached without a forum sign-in
        if (route.equals("GET /1.2/server/status")) {
            return maintenance == null ? ok("ok") : new Object[]{503, obj("code", 503, "message", maintenance)};
        }
        if (method.equals("GET") && parts[0].matches("/1.2/users/[^/]+/baseInfo")) {
            JSONObject user = user(segments[3]);
            JSONObject avatar = user.optJSONObject("profileAvatarImage");
            return ok(obj("gender", user.getString("gender"), "signature", user.getString("signature"),
                    "nickname", user.getString("nickname"), "role", user.getString("role"),
                    "avatarImageUrl", avatar == null ? "" : avatar.getString("url")));
        }
        if (method.equals("GET") && parts[0].startsWith("/videoPlayer/")) {
            for (JSONObject topic : topics.values()) {
                JSONObject video = topic.optJSONObject("video");
                if (video != null && video.getString("videoId").equals(segments[2])) {
                    return new Object[]{200, "<html><body style=\"margin:0;background:#000\"><video src=\""
                            + video.getString("url").replace("\"", "&quot;") + "\" controls autoplay width=\"100%\"></video></body></html>",
                            "text/html; charset=UTF-8"};
                }
            }
            return error(404, "video", "no such video");
        }
        if (method.equals("POST") && parts[0].matches("/1.2/apps/[^/]+/auth")) {
            String passportUid = sessions == null ? null : sessions.apply(in.optString("lk"));
            if (passportUid == null) return new Object[]{200, obj("code", 401, "data", "unknown session")};
            String token = UUID.randomUUID().toString();
            tokens.put(token, passportUid);
            Long forumId = apps.get(segments[3]);
            return ok(obj("accessToken", token, "user", userJson(user(passportUid), passportUid),
                    "app", obj("forumId", forumId == null ? 0 : forumId)));
        }
        if (uid == null) return error(401, "user", "not signed in");
        JSONObject me = user(uid);

        switch (route) {
            case "PATCH /1.2/user": {
                String nickname = in.optString("nickname").trim();
                if (nickname.length() < 2 || nickname.length() > 12) return error(422, "nickname", "昵称须为2到12个字");
                for (JSONObject other : users.values()) {
                    if (other != me && nickname.equals(other.getString("nickname"))) return error(422, "nickname", "昵称已被使用");
                }
                me.put("nickname", nickname);
                if (me.getString("role").equals("registered")) me.put("role", "member");
                return ok(userJson(me, uid));
            }
            case "GET /1.2/user/followings": {
                JSONArray items = new JSONArray();
                for (String followed : followedUsers.get(uid)) items.put(userJson(user(followed), uid));
                return list(items);
            }
            case "GET /1.2/recommends/forums": {
                JSONArray items = new JSONArray();
                for (long forumId : forums.keySet()) {
                    if (items.length() < intOf(q, "count", 20)) items.put(forumJson(forumId, uid));
                }
                return list(items);
            }
            case "GET /1.2/forums/#":
                return forums.containsKey(ids.get(0)) ? ok(forumJson(ids.get(0), uid)) : error(404, "forum", "no such forum");
            case "PUT /1.2/user/followed/forums/#":
            case "DELETE /1.2/user/followed/forums/#": {
                Set<String> followers = forumFollowers.get(ids.get(0));
                if (followers == null) return error(404, "forum", "no such forum");
                if (method.equals("PUT")) followers.add(uid); else followers.remove(uid);
                return ok(forumJson(ids.get(0), uid));
            }
            case "GET /1.2/forums/#/topics":
                return list(topics(ids.get(0), q, uid));
            case "POST /1.2/forums/#/topics/generals":
            case "POST /1.2/forums/#/topics/polls":
                return postTopic(ids.get(0), uid, in, parts[0].endsWith("polls"));
            case "POST /1.2/media":
                return upload(multipart);
            case "POST /1.2/reports":
                reports.add(new JSONObject(in.toString()).put("reporterId", uid));
                return ok(true);
        }
        if (method.equals("PUT") && parts[0].startsWith("/1.2/user/followed/users/")) {
            if (!users.containsKey(segments[5])) return error(404, "user", "no such user");
            followedUsers.get(uid).add(segments[5]);
            return ok(userJson(user(segments[5]), uid));
        }

        // calls on one topic
        JSONObject topic = ids.size() > 1 ? topics.get(ids.get(1)) : null;
        if (topic == null || topic.getLong("forumId") != ids.get(0)) return error(404, "topic", "no such topic");
        long topicId = ids.get(1);
        boolean staff = me.getString("role").equals("staff") || me.getString("role").equals("superuser");
        switch (route) {
            case "GET /1.2/forums/#/topics/#":
                topic.put("readCount", topic.getLong("readCount") + 1);
                return ok(topicJson(topic, uid));
            case "DELETE /1.2/forums/#/topics/#":
                if (!staff && !topic.getString("authorId").equals(uid)) return error(403, "topic", "不能删除别人的帖子");
                topics.remove(topicId);
                return ok(true);
            case "PUT /1.2/forums/#/topics/#/stuck":
            case "DELETE /1.2/forums/#/topics/#/stuck":
            case "PUT /1.2/forums/#/topics/#/recommended":
            case "DELETE /1.2/forums/#/topics/#/recommended":
                if (!staff) return error(403, "topic", "只有管理员可以置顶和加精");
                topic.put(segments[6].equals("stuck") ? "stuck" : "recommend", method.equals("PUT") ? "yes" : "no");
                return ok(topicJson(topic, uid));
            case "PUT /1.2/user/thumbupped/forums/#/topics/#":
                if (find(thumbups, topicId, uid) == null) thumbups.put(++lastId, obj("topicThumbupId", lastId, "topicId", topicId, "userId", uid, "createdAt", now()));
                return ok(topicJson(topic, uid));
            case "DELETE /1.2/user/thumbupped/forums/#/topics/#":
                thumbups.values().remove(find(thumbups, topicId, uid));
                return ok(topicJson(topic, uid));
            case "PUT /1.2/user/rewarded/forums/#/topics/#": {
                int amount = intOf(q, "amount", 0);
                if (topic.getString("authorId").equals(uid)) return error(422, "amount", "不能打赏自己的帖子");
                if (find(rewards, topicId, uid) != null) return error(422, "amount", "已经打赏过了");
                if (amount < 1 || amount > 5) return error(422, "amount", "打赏金额为1到5");
                rewards.put(++lastId, obj("topicRewardId", lastId, "topicId", topicId, "userId", uid, "amount", amount, "createdAt", now()));
                return ok(topicJson(topic, uid));
            }
            case "GET /1.2/forums/#/topics/#/thumbups":
            case "GET /1.2/forums/#/topics/#/rewards": {
                JSONArray items = new JSONArray();
                List<JSONObject> rows = new ArrayList<>((segments[6].equals("thumbups") ? thumbups : rewards).values());
                for (int i = rows.size() - 1; i >= 0; i--) {
                    JSONObject row = rows.get(i);
                    long rowId = row.has("topicRewardId") ? row.getLong("topicRewardId") : row.getLong("topicThumbupId");
                    long since = longOf(q, "sinceId", 0);
                    if (row.getLong("topicId") == topicId && (since == 0 || rowId < since) && items.length() < intOf(q, "limit", 20)) {
                        items.put(new JSONObject(row.toString()).put("user", userJson(user(row.getString("userId")), uid)));
                    }
                }
                return list(items);
            }
            case "POST /1.2/forums/#/topics/#/vote":
                return vote(topic, uid, in.optJSONArray("options"));
            case "GET /1.2/forums/#/topics/#/voters": {
                Map<String, Long> voters = new LinkedHashMap<>();
                for (JSONObject option : options(topic)) {
                    for (Map.Entry<String, Long> vote : votes.get(option.getLong("pollOptionId")).entrySet()) {
                        voters.merge(vote.getKey(), vote.getValue(), Long::sum);
                    }
                }
                JSONArray items = new JSONArray();
                int count = intOf(q, "count", 20), skip = (intOf(q, "page", 1) - 1) * count;
                for (Map.Entry<String, Long> voter : voters.entrySet()) {
                    if (skip-- <= 0 && items.length() < count) items.put(obj("voter", userJson(user(voter.getKey()), uid), "votes", voter.getValue()));
                }
                return list(items);
            }
            case "POST /1.2/forums/#/topics/#/comments":
            case "POST /1.2/forums/#/topics/#/comments/#": {
                JSONObject parent = ids.size() > 2 ? comments.get(ids.get(2)) : null;
                if (ids.size() > 2 && (parent == null || parent.getLong("topicId") != topicId)) return error(404, "comment", "no such comment");
                if (in.optString("textContent").trim().isEmpty() && in.optJSONArray("imageIds") == null && in.optString("audioId").isEmpty()) {
                    return error(422, "textContent", "内容不能为空");
                }
                JSONObject comment = content(obj("commentId", ++lastId, "forumId", ids.get(0), "topicId", topicId, "authorId", uid,
                        "createdAt", now(), "parentId", parent == null ? 0 : parent.getLong("parentId") > 0 ? parent.getLong("parentId") : parent.getLong("commentId")), in);
                comments.put(comment.getLong("commentId"), comment);
                return ok(commentJson(comment, uid, false));
            }
            case "GET /1.2/forums/#/topics/#/comments":
            case "GET /1.2/forums/#/topics/#/comments/#/replies": {
                long parentId = ids.size() > 2 ? ids.get(2) : 0;
                boolean desc = "desc".equals(first(q, "order")), withReplies = q.getOrDefault("with[]", new ArrayList<>()).contains("reply");
                long since = longOf(q, "sinceId", 0);
                String authorId = first(q, "authorId");
                List<JSONObject> rows = new ArrayList<>(comments.values());
                if (desc) java.util.Collections.reverse(rows);
                JSONArray items = new JSONArray();
                for (JSONObject comment : rows) {
                    long id = comment.getLong("commentId");
                    if (comment.getLong("topicId") == topicId && comment.getLong("parentId") == parentId
                            && (authorId == null || authorId.isEmpty() || authorId.equals(comment.getString("authorId")))
                            && (since == 0 || (desc ? id < since : id > since)) && items.length() < intOf(q, "limit", 20)) {
                        items.put(commentJson(comment, uid, withReplies));
                    }
                }
                return list(items);
            }
        }
        return error(404, "path", "no such call: " + method + " " + parts[0]);
    }

    private JSONArray topics(long forumId, Map<String, List<String>> q, String uid) throws Exception {
        String authorId = first(q, "authorId"), stuck = first(q, "stuck"), since = first(q, "sinceScore");
        boolean desc = !"asc".equals(first(q, "order"));
        List<JSONObject> rows = new ArrayList<>(topics.values());
        rows.sort((a, b) -> Long.compare(a.optLong("topicId"), b.optLong("topicId")) * (desc ? -1 : 1));
        JSONArray items = new JSONArray();
        for (JSONObject topic : rows) {
            long score = topic.getLong("topicId");
            if (topic.getLong("forumId") == forumId
                    && (authorId == null || authorId.isEmpty() || authorId.equals(topic.getString("authorId")))
                    && (!"yes".equals(first(q, "followed")) || followedUsers.get(uid).contains(topic.getString("authorId")))
                    && (!"yes".equals(first(q, "recommend")) || topic.getString("recommend").equals("yes"))
                    && (stuck == null || topic.getString("stuck").equals(stuck))
                    && (since == null || since.isEmpty() || since.equals("0") || (desc ? score < Long.parseLong(since) : score > Long.parseLong(since)))
                    && items.length() < intOf(q, "limit", 20)) {
                items.put(topicJson(topic, uid));
            }
        }
        return items;
    }

    private Object[] postTopic(long forumId, String uid, JSONObject in, boolean poll) throws Exception {
        if (!forums.containsKey(forumId)) return error(404, "forum", "no such forum");
        if (in.optString("title").trim().isEmpty()) return error(422, "title", "标题不能为空");
        if (poll && (in.optString("pollExpireAt").isEmpty() || in.optJSONArray("pollOptions") == null || in.getJSONArray("pollOptions").length() < 2)) {
            return error(422, "pollOptions", "投票需要截止日期和至少两个选项");
        }
        JSONObject topic = content(obj("topicId", ++lastId, "forumId", forumId, "authorId", uid, "title", in.getString("title"),
                "createdAt", now(), "readCount", 0, "recommend", "no", "stuck", "no"), in);
        if (!in.optString("videoUrl").isEmpty()) topic.put("video", obj("videoId", "v" + lastId, "url", in.getString("videoUrl")));
        if (poll) {
            JSONArray options = in.getJSONArray("pollOptions");
            JSONArray stored = new JSONArray();
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = obj("pollOptionId", ++lastId, "text", options.getJSONObject(i).optString("text"));
                if (options.getJSONObject(i).has("imageId")) option.put("image", mediaJson(options.getJSONObject(i).getString("imageId")));
                votes.put(lastId, new LinkedHashMap<>());
                stored.put(option);
            }
            topic.put("pollId", topic.getLong("topicId")).put("poll", obj("type", in.optString("pollType", "text"), "options", stored,
                    "expireAt", in.getString("pollExpireAt"), "maxChoices", Integer.parseInt(in.optString("pollMaxChoices", "1"))));
        }
        topics.put(topic.getLong("topicId"), topic);
        return ok(topicJson(topic, uid));
    }

    private Object[] vote(JSONObject topic, String uid, JSONArray chosen) throws Exception {
        if (!topic.has("poll")) return error(422, "options", "不是投票帖");
        JSONObject poll = topic.getJSONObject("poll");
        if (iso().parse(poll.getString("expireAt")).before(new Date())) return error(422, "options", "投票已结束");
        Set<Long> mine = new HashSet<>();
        for (JSONObject option : options(topic)) {
            if (votes.get(option.getLong("pollOptionId")).containsKey(uid)) mine.add(option.getLong("pollOptionId"));
        }
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            long optionId = chosen.getJSONObject(i).getLong("id");
            if (!votes.containsKey(optionId) || options(topic).stream().noneMatch(o -> o.optLong("pollOptionId") == optionId)) {
                return error(422, "options", "没有这个选项");
            }
            if (chosen.getJSONObject(i).getLong("votes") < 1) return error(422, "options", "每个选项至少投1票");
            mine.add(optionId);
        }
        if (chosen == null || chosen.length() == 0 || mine.size() > poll.getInt("maxChoices")) return error(422, "options", "选项数不对");
        for (int i = 0; i < chosen.length(); i++) {
            votes.get(chosen.getJSONObject(i).getLong("id")).merge(uid, chosen.getJSONObject(i).getLong("votes"), Long::sum);
        }
        return ok(topicJson(topic, uid));
    }

    private Object[] upload(Object[] multipart) throws Exception {
        if (multipart == null) return error(422, "file", "no file");
        String boundary = "--" + ((String) multipart[0]).replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String((byte[]) multipart[1], "ISO-8859-1");
        int start = raw.indexOf(boundary), headEnd = raw.indexOf("\r\n\r\n", start);
        int end = raw.indexOf("\r\n" + boundary, headEnd);
        Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n;]+)").matcher(raw.substring(start, headEnd));
        byte[] bytes = Arrays.copyOfRange((byte[]) multipart[1], headEnd + 4, end);
        return ok(mediaJson(addMedia(bytes, type.find() ? type.group(1).trim() : "application/octet-stream")));
    }

    private Object[] file(String name) {
        Object[] stored = media.get(name.replaceAll("\\..*$", ""));
        return stored == null ? error(404, "file", "no such file") : new Object[]{200, stored[1], stored[0]};
    }

    /** Media as the app reads it; size is {width, height} for an image, {bytes, seconds} for AMR audio. */
    private JSONObject mediaJson(String mediaId) throws Exception {
        Object[] stored = media.get(mediaId);
        if (stored == null) return null;
        String mimeType = (String) stored[0];
        byte[] bytes = (byte[]) stored[1];
        JSONArray size = new JSONArray();
        if (mimeType.startsWith("image/")) {
            java.awt.image.BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            size.put(image == null ? 0 : image.getWidth()).put(image == null ? 0 : image.getHeight());
        } else {
            int frames = 0;
            int[] frameBytes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
            for (int at = 6; new String(bytes, 0, Math.min(6, bytes.length), "ISO-8859-1").equals("#!AMR\n") && at < bytes.length; frames++) {
                at += frameBytes[(bytes[at] >> 3) & 0x0F];
            }
            size.put(bytes.length).put(frames * 0.02);
        }
        String ext = mimeType.contains("gif") ? ".gif" : mimeType.contains("png") ? ".png" : mimeType.startsWith("image/") ? ".jpg" : ".amr";
        return obj("mediaId", mediaId, "url", url + "media/" + mediaId + ext, "mimeType", mimeType, "size", size);
    }

    /** Text (with @userId mentions written as [@userId|nickname]), images and audio of a post. */
    private JSONObject content(JSONObject post, JSONObject in) throws Exception {
        StringBuffer text = new StringBuffer();
        Matcher mention = Pattern.compile("@(\\S+)").matcher(in.optString("textContent"));
        while (mention.find()) {
            JSONObject user = users.get(mention.group(1));
            mention.appendReplacement(text, Matcher.quoteReplacement(user == null ? mention.group() : "[@" + mention.group(1) + "|" + user.getString("nickname") + "]"));
        }
        mention.appendTail(text);
        post.put("textContent", text.toString());
        JSONArray images = new JSONArray(), imageIds = in.optJSONArray("imageIds");
        for (int i = 0; imageIds != null && i < imageIds.length(); i++) images.put(mediaJson(imageIds.getString(i)));
        post.put("images", images);
        if (!in.optString("audioId").isEmpty()) post.put("audio", mediaJson(in.getString("audioId")));
        return post;
    }

    /** The stored topic with its author, forum, counts and poll, and the viewer's own flags. */
    private JSONObject topicJson(JSONObject stored, String viewer) throws Exception {
        JSONObject topic = new JSONObject(stored.toString());
        long topicId = topic.getLong("topicId");
        topic.put("author", userJson(user(topic.getString("authorId")), viewer)).put("forum", forumJson(topic.getLong("forumId"), viewer))
                .put("updatedAt", topic.getString("createdAt")).put("score", String.valueOf(topicId))
                .put("commentCount", comments.values().stream().filter(c -> c.optLong("topicId") == topicId).count())
                .put("thumbupCount", thumbups.values().stream().filter(t -> t.optLong("topicId") == topicId).count())
                .put("rewardCount", rewards.values().stream().filter(t -> t.optLong("topicId") == topicId).count())
                .put("thumbupped", find(thumbups, topicId, viewer) == null ? "no" : "yes")
                .put("rewarded", find(rewards, topicId, viewer) == null ? "no" : "yes");
        if (topic.has("poll")) {
            JSONObject poll = topic.getJSONObject("poll");
            long total = 0, voted = 0;
            Set<String> voters = new HashSet<>();
            for (int i = 0; i < poll.getJSONArray("options").length(); i++) {
                JSONObject option = poll.getJSONArray("options").getJSONObject(i);
                Map<String, Long> optionVotes = votes.get(option.getLong("pollOptionId"));
                long sum = optionVotes.values().stream().mapToLong(Long::longValue).sum();
                option.put("votes", sum).put("voted", optionVotes.getOrDefault(viewer, 0L));
                total += sum;
                voted += optionVotes.getOrDefault(viewer, 0L);
                voters.addAll(optionVotes.keySet());
            }
            poll.put("votes", total).put("voters", voters.size()).put("voted", voted);
            topic.put("voteCount", voters.size());
        }
        return topic;
    }

    private JSONObject commentJson(JSONObject stored, String viewer, boolean withReplies) throws Exception {
        JSONObject comment = new JSONObject(stored.toString()).put("author", userJson(user(stored.getString("authorId")), viewer));
        JSONArray replies = new JSONArray();
        for (JSONObject reply : comments.values()) {
            if (reply.getLong("parentId") == stored.getLong("commentId")) {
                if (withReplies && replies.length() < 10) replies.put(commentJson(reply, viewer, false));
                comment.put("replyCount", comment.optInt("replyCount") + 1);
            }
        }
        return withReplies ? comment.put("replies", replies) : comment;
    }

    private JSONObject userJson(JSONObject stored, String viewer) throws Exception {
        return new JSONObject(stored.toString()).put("followed", viewer != null && followedUsers.get(viewer).contains(stored.getString("userId")) ? "yes" : "no");
    }

    private JSONObject forumJson(long forumId, String viewer) throws Exception {
        Set<String> followers = forumFollowers.get(forumId);
        return new JSONObject(forums.get(forumId).toString()).put("isFollowed", followers.contains(viewer)).put("followerCount", followers.size())
                .put("topicCount", topics.values().stream().filter(t -> t.optLong("forumId") == forumId).count());
    }

    /** The user with that passport uid, made on first sight with no forum nickname yet. */
    private JSONObject user(String uid) {
        return users.containsKey(uid) ? users.get(uid) : addUser(uid, "", "registered");
    }

    private List<JSONObject> options(JSONObject topic) throws Exception {
        List<JSONObject> options = new ArrayList<>();
        JSONArray all = topic.getJSONObject("poll").getJSONArray("options");
        for (int i = 0; i < all.length(); i++) options.add(all.getJSONObject(i));
        return options;
    }

    private static JSONObject find(Map<Long, JSONObject> rows, long topicId, String uid) throws Exception {
        for (JSONObject row : rows.values()) {
            if (row.getLong("topicId") == topicId && row.getString("userId").equals(uid)) return row;
        }
        return null;
    }

    private static Object[] ok(Object data) {
        return new Object[]{200, obj("code", 200, "data", data)};
    }

    private static Object[] list(JSONArray items) {
        return ok(obj("items", items));
    }

    /** An error as the app reads it: {"code":status,"data":{"field":["message"]}}. */
    private static Object[] error(int status, String field, String message) {
        return new Object[]{status, obj("code", status, "data", obj(field, new JSONArray().put(message)))};
    }

    private static JSONObject obj(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) json.put((String) pairs[i], pairs[i + 1]);
            return json;
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String now() {
        return iso().format(new Date());
    }

    private static String first(Map<String, List<String>> q, String name) {
        return q.containsKey(name) ? q.get(name).get(0) : null;
    }

    private static int intOf(Map<String, List<String>> q, String name, int otherwise) {
        return q.containsKey(name) ? Integer.parseInt(first(q, name)) : otherwise;
    }

    private static long longOf(Map<String, List<String>> q, String name, long otherwise) {
        return q.containsKey(name) ? Long.parseLong(first(q, name)) : otherwise;
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static Map<String, List<String>> parse(String form) throws Exception {
        Map<String, List<String>> values = new HashMap<>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
