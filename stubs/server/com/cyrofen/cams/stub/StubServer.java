// Stand-in for the app's REST server, which can't be had: a small working server on loopback for
// the tests and the start. Its data lives in memory, seeded from seed.json beside it (stubs/data),
// and every answer, {"code": 0 or an error code, "msg": ..., "data": ...}, is computed from that
// data and the request. It also serves the images under stubs/data/images.
package com.cyrofen.cams.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;

public class StubServer {
    static final int PAGE_SIZE = 10;
    static final int COMMENT_PAGE_SIZE = 30;

    /** Thrown by a handler to answer with an error code. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, KeyPair> authKeys = new HashMap<>();
    private final Map<String, String> authSecrets = new HashMap<>();
    /** token -> {userId, secret} */
    private final Map<String, String[]> sessions = new HashMap<>();
    private int nextId = 1;
    /** A path whose next request is answered with an error, for tests of failed requests. */
    public volatile String failOnce;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh seed data on the port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's data, for tests that check what was stored. */
    public synchronized JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            serveImage(exchange, path);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            if (path.equals(failOnce)) {
                failOnce = null;
                throw new ApiError(500, "服务器繁忙");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String[] session = sessions.get(exchange.getRequestHeaders().getFirst("token"));
            if (session != null && !session[1].equals(exchange.getRequestHeaders().getFirst("secret"))) {
                session = null;
            }
            answer.add("data", route(path, params, session == null ? null : session[0]));
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
        } catch (ApiError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveImage(HttpExchange exchange, String path) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JsonElement route(String path, JsonObject p, String userId) {
        switch (path) {
            case "/api/account/authorize":
                return authorize();
            case "/api/account/login/":
                return login(p);
            case "/api/account/user-info":
                return userInfo(requireUser(userId));
            case "/api/setting/banner":
                return query(withImage(filter("banners", o -> str(o, "tag").equals(str(p, "tag"))), "imgUrl"));
            case "/api/article/home-articles":
                return articlePage(filter("articles", o -> bool(o, "home")), (int) num(p, "page"));
            case "/api/article/article-channel":
                return query(data.getAsJsonArray("channels"));
            case "/api/article/article-list":
                return articleList(p);
            case "/api/article/article-detail":
                return articleDetail(str(p, "id"), userId);
            case "/api/article/article-comment-list":
                return articleComments(str(p, "id"), (int) num(p, "page"));
            case "/api/article/post-comment":
                return postArticleComment(p, requireUser(userId));
            case "/api/user/like":
                return like(str(p, "topicId"), (int) num(p, "topicType"), requireUser(userId));
            case "/api/user/user-detail":
                return userDetail(str(p, "userId"));
            case "/api/user/set-nickname":
                return setNickName(str(p, "nickName"), requireUser(userId));
            case "/api/user/report":
                return report(p, requireUser(userId));
            case "/api/user/delete-comment":
                return deleteMediaComment(str(p, "id"), requireUser(userId));
            case "/api/we-media/media-list":
                return mediaList(p, userId);
            case "/api/we-media/post-media":
                return postMedia(p, requireUser(userId));
            case "/api/we-media/delete-media":
                return deleteMedia(str(p, "id"), requireUser(userId));
            case "/api/we-media/post-comment":
                return postMediaComment(p, requireUser(userId));
            case "/api/place/place-list":
                return placeList();
            case "/api/myplace/place-info":
                return placeInfo(str(p, "placeId"));
            default:
                throw new ApiError(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- account

    private JsonElement authorize() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keyPair = generator.generateKeyPair();
            String authCode = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString().substring(0, 8);
            authKeys.put(authCode, keyPair);
            authSecrets.put(authCode, secret);
            JsonObject answer = new JsonObject();
            answer.addProperty("auth_code", authCode);
            answer.addProperty("secret", secret);
            answer.addProperty("modulus", ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16));
            return answer;
        } catch (Exception e) {
            throw new ApiError(500, "授权失败");
        }
    }

    /** The password comes as hex of RSA("password|secret"); an auth_code serves one login. */
    private JsonElement login(JsonObject p) {
        String authCode = str(p, "auth_code");
        KeyPair keyPair = authKeys.remove(authCode);
        String secret = authSecrets.remove(authCode);
        if (keyPair == null) {
            throw new ApiError(7001, "授权已失效");
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] encrypted = new BigInteger(str(p, "password"), 16).toByteArray();
            int size = (((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] block = new byte[size];
            int length = Math.min(encrypted.length, size);
            System.arraycopy(encrypted, encrypted.length - length, block, size - length, length);
            plain = new String(cipher.doFinal(block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(1002, "密码解密失败");
        }
        int bar = plain.lastIndexOf('|');
        JsonObject user = find("users", o -> str(o, "account").equals(str(p, "account")));
        if (bar < 0 || !plain.substring(bar + 1).equals(secret) || user == null
                || !str(user, "password").equals(plain.substring(0, bar))) {
            throw new ApiError(1001, "账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new String[]{str(user, "userId"), secret});
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    private JsonElement userInfo(JsonObject user) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"userId", "userName", "nickName", "roleLevel"}) {
            answer.add(key, user.get(key));
        }
        return answer;
    }

    private JsonElement userDetail(String userId) {
        JsonObject user = require(find("users", o -> str(o, "userId").equals(userId)), "用户不存在");
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", userId);
        answer.add("nickName", user.get("nickName"));
        answer.addProperty("faceUrl", image(str(user, "faceUrl")));
        return answer;
    }

    private JsonElement setNickName(String nickName, JsonObject user) {
        if (nickName.trim().isEmpty()) {
            throw new ApiError(1003, "昵称不能为空");
        }
        user.addProperty("nickName", nickName.trim());
        return new JsonObject();
    }

    private JsonElement report(JsonObject p, JsonObject user) {
        if (str(p, "reason").trim().isEmpty()) {
            throw new ApiError(1003, "请填写举报原因");
        }
        JsonObject report = p.deepCopy();
        report.addProperty("reporterId", str(user, "userId"));
        data.getAsJsonArray("reports").add(report);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- articles

    private JsonElement articleList(JsonObject p) {
        String catId = str(p, "catId");
        String feature = str(p, "feature");
        String keyword = str(p, "keyword");
        return articlePage(filter("articles", o -> !str(o, "catId").equals("agr")
                && (catId.isEmpty() || str(o, "catId").equals(catId))
                && (feature.isEmpty() || str(o, "feature").equals(feature))
                && str(o, "title").contains(keyword)), (int) num(p, "page"));
    }

    private JsonElement articlePage(List<JsonObject> articles, int page) {
        articles.sort(Comparator.comparingLong((JsonObject o) -> num(o, "created")).reversed());
        JsonArray query = new JsonArray();
        for (JsonObject article : page(articles, page, PAGE_SIZE)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "extract", "catName", "created", "viewType"}) {
                item.add(key, article.get(key));
            }
            item.addProperty("coverUrl", image(str(article, "coverUrl")));
            query.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("query", query);
        answer.addProperty("totalCount", articles.size());
        return answer;
    }

    private JsonElement articleDetail(String id, String userId) {
        JsonObject article = require(find("articles", o -> str(o, "id").equals(id)), "文章不存在");
        article.addProperty("hits", num(article, "hits") + 1);
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"title", "contents", "author", "hits", "created", "isOpenComment"}) {
            answer.add(key, article.get(key));
        }
        JsonArray images = new JsonArray();
        for (JsonElement element : article.getAsJsonArray("images")) {
            JsonObject img = element.getAsJsonObject().deepCopy();
            img.addProperty("src", image(str(img, "src")));
            images.add(img);
        }
        answer.add("images", images);
        answer.addProperty("isLike", userId != null && findLike(id, 1, userId) != null);
        answer.addProperty("likeCount", filter("likes", o -> str(o, "topicId").equals(id)).size());
        answer.addProperty("commentCount", filter("comments", o -> str(o, "articleId").equals(id)).size());
        JsonObject share = new JsonObject();
        share.addProperty("url", url() + "/share/article/" + id);
        share.add("title", article.get("title"));
        share.add("content", article.get("extract"));
        share.addProperty("thumbUrl", image(str(article, "coverUrl").isEmpty() ? "/images/cover.png" : str(article, "coverUrl")));
        answer.add("share", share);
        return answer;
    }

    private JsonElement articleComments(String articleId, int page) {
        List<JsonObject> comments = filter("comments", o -> str(o, "articleId").equals(articleId));
        comments.sort(Comparator.comparingLong((JsonObject o) -> num(o, "created")).reversed());
        JsonArray query = new JsonArray();
        for (JsonObject comment : page(comments, page, COMMENT_PAGE_SIZE)) {
            JsonObject author = find("users", o -> str(o, "userId").equals(str(comment, "userId")));
            JsonObject user = new JsonObject();
            user.add("nickname", author.get("nickName"));
            user.add("userInfo", author.get("userInfo"));
            user.addProperty("faceUrl", image(str(author, "faceUrl")));
            JsonObject item = new JsonObject();
            item.add("user", user);
            item.add("created", comment.get("created"));
            item.add("message", comment.get("message"));
            query.add(item);
        }
        return query(query);
    }

    private JsonElement postArticleComment(JsonObject p, JsonObject user) {
        JsonObject article = require(find("articles", o -> str(o, "id").equals(str(p, "articleId"))), "文章不存在");
        if (!bool(article, "isOpenComment")) {
            throw new ApiError(1004, "评论已关闭");
        }
        JsonObject comment = newComment(p, user);
        comment.add("articleId", p.get("articleId"));
        data.getAsJsonArray("comments").add(comment);
        return idOf(comment);
    }

    /** Toggles the user's like of the topic (1 an article, 4 a post). */
    private JsonElement like(String topicId, int topicType, JsonObject user) {
        JsonObject like = findLike(topicId, topicType, str(user, "userId"));
        if (like != null) {
            data.getAsJsonArray("likes").remove(like);
        } else {
            like = new JsonObject();
            like.add("userId", user.get("userId"));
            like.addProperty("topicId", topicId);
            like.addProperty("topicType", topicType);
            data.getAsJsonArray("likes").add(like);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isLike", findLike(topicId, topicType, str(user, "userId")) != null);
        answer.addProperty("likeCount", filter("likes", o -> str(o, "topicId").equals(topicId)).size());
        return answer;
    }

    // ---------------------------------------------------------------- we-media

    /** Posts older than the cursor "before" (0: the newest), a page of PAGE_SIZE and the next cursor. */
    private JsonElement mediaList(JsonObject p, String userId) {
        long before = num(p, "before");
        String single = str(p, "singleUserId");
        String excluded = str(p, "filterUserId");
        List<JsonObject> media = filter("media", o -> (before == 0 || num(o, "created") < before)
                && (single.isEmpty() || str(o, "userId").equals(single))
                && (excluded.isEmpty() || !str(o, "userId").equals(excluded)));
        media.sort(Comparator.comparingLong((JsonObject o) -> num(o, "created")).reversed());
        List<JsonObject> page = page(media, 1, PAGE_SIZE);
        JsonArray query = new JsonArray();
        for (JsonObject post : page) {
            query.add(mediaItem(post, userId));
        }
        JsonObject answer = query(query);
        answer.addProperty("before", page.isEmpty() ? before : num(page.get(page.size() - 1), "created"));
        answer.addProperty("pageSize", PAGE_SIZE);
        return answer;
    }

    private JsonObject mediaItem(JsonObject post, String userId) {
        String id = str(post, "id");
        JsonObject author = find("users", o -> str(o, "userId").equals(str(post, "userId")));
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "userId", "content", "created"}) {
            item.add(key, post.get(key));
        }
        item.add("nickName", author.get("nickName"));
        item.addProperty("userFace", image(str(author, "faceUrl")));
        JsonArray images = new JsonArray();
        for (JsonElement src : post.getAsJsonArray("images")) {
            images.add(image(src.getAsString()));
        }
        item.add("images", images);
        JsonArray likeQuery = new JsonArray();
        for (JsonObject like : filter("likes", o -> str(o, "topicId").equals(id) && num(o, "topicType") == 4)) {
            JsonObject liker = new JsonObject();
            liker.add("userId", like.get("userId"));
            liker.add("nickName", find("users", o -> str(o, "userId").equals(str(like, "userId"))).get("nickName"));
            likeQuery.add(liker);
        }
        item.add("likeQuery", likeQuery);
        item.addProperty("likeCount", likeQuery.size());
        item.addProperty("myLike", userId != null && findLike(id, 4, userId) != null);
        List<JsonObject> comments = filter("mediaComments", o -> str(o, "mediaId").equals(id));
        comments.sort(Comparator.comparingLong((JsonObject o) -> num(o, "created")).reversed());
        JsonArray cmtQuery = new JsonArray();
        for (JsonObject comment : comments) {
            JsonObject cmt = new JsonObject();
            for (String key : new String[]{"id", "message", "userId"}) {
                cmt.add(key, comment.get(key));
            }
            cmt.add("nickName", find("users", o -> str(o, "userId").equals(str(comment, "userId"))).get("nickName"));
            JsonObject parent = find("mediaComments", o -> str(o, "id").equals(str(comment, "parentId")));
            if (parent != null) {
                JsonObject parents = new JsonObject();
                parents.add("nickName", find("users", o -> str(o, "userId").equals(str(parent, "userId"))).get("nickName"));
                cmt.add("parents", parents);
            }
            cmtQuery.add(cmt);
        }
        item.add("cmtQuery", cmtQuery);
        item.addProperty("cmtCount", cmtQuery.size());
        return item;
    }

    private JsonElement postMedia(JsonObject p, JsonObject user) {
        if (str(p, "content").trim().isEmpty()) {
            throw new ApiError(1003, "内容不能为空");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", "m-new" + nextId++);
        post.add("userId", user.get("userId"));
        post.addProperty("content", str(p, "content"));
        post.add("images", new JsonArray());
        post.addProperty("location", str(p, "location"));
        post.addProperty("created", System.currentTimeMillis());
        data.getAsJsonArray("media").add(post);
        return idOf(post);
    }

    private JsonElement deleteMedia(String id, JsonObject user) {
        JsonObject post = require(find("media", o -> str(o, "id").equals(id)), "动态不存在");
        if (!str(post, "userId").equals(str(user, "userId"))) {
            throw new ApiError(1005, "只能删除自己的动态");
        }
        data.getAsJsonArray("media").remove(post);
        return new JsonObject();
    }

    private JsonElement postMediaComment(JsonObject p, JsonObject user) {
        require(find("media", o -> str(o, "id").equals(str(p, "mediaId"))), "动态不存在");
        JsonObject comment = newComment(p, user);
        comment.add("mediaId", p.get("mediaId"));
        data.getAsJsonArray("mediaComments").add(comment);
        return idOf(comment);
    }

    /** The comment's author or the post's owner may delete it. */
    private JsonElement deleteMediaComment(String id, JsonObject user) {
        JsonObject comment = require(find("mediaComments", o -> str(o, "id").equals(id)), "评论不存在");
        JsonObject post = find("media", o -> str(o, "id").equals(str(comment, "mediaId")));
        String userId = str(user, "userId");
        if (!str(comment, "userId").equals(userId) && (post == null || !str(post, "userId").equals(userId))) {
            throw new ApiError(1005, "无权删除该评论");
        }
        data.getAsJsonArray("mediaComments").remove(comment);
        return new JsonObject();
    }

    private JsonObject newComment(JsonObject p, JsonObject user) {
        if (str(p, "message").trim().isEmpty()) {
            throw new ApiError(1003, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c-new" + nextId++);
        comment.add("userId", user.get("userId"));
        comment.addProperty("message", str(p, "message"));
        comment.add("parentId", p.has("parentId") ? p.get("parentId") : JsonNull.INSTANCE);
        comment.addProperty("created", System.currentTimeMillis());
        return comment;
    }

    // ---------------------------------------------------------------- places

    private JsonElement placeList() {
        JsonArray headers = new JsonArray();
        int index = 0;
        for (JsonElement town : data.getAsJsonArray("towns")) {
            JsonObject header = town.getAsJsonObject().deepCopy();
            header.addProperty("index", index++);
            headers.add(header);
        }
        JsonArray query = new JsonArray();
        for (JsonElement place : data.getAsJsonArray("places")) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "name", "townId"}) {
                item.add(key, place.getAsJsonObject().get(key));
            }
            query.add(item);
        }
        JsonObject answer = query(query);
        answer.add("headers", headers);
        return answer;
    }

    /** The place's values computed from the assessments, orders, articles, likes and comments. */
    private JsonElement placeInfo(String placeId) {
        JsonObject place = require(find("places", o -> str(o, "id").equals(placeId)), "礼堂不存在");
        List<JsonObject> assessments = filter("assessments", o -> str(o, "placeId").equals(placeId));
        List<JsonObject> orders = filter("orders", o -> str(o, "placeId").equals(placeId));
        List<JsonObject> articles = filter("articles", o -> str(o, "placeId").equals(placeId));
        JsonObject values = new JsonObject();
        values.addProperty("yearAssessScoreCount", score(placeId));
        values.addProperty("assessCount", assessments.size());
        values.addProperty("assessPassCount", assessments.stream().filter(o -> bool(o, "passed")).count());
        values.addProperty("placeOrderCount", orders.size());
        values.addProperty("placeOrderNewPostCount", orders.stream().filter(o -> str(o, "status").equals("new")).count());
        values.addProperty("articleCount", articles.size());
        values.addProperty("articleLikeCount", articles.stream()
                .mapToInt(a -> filter("likes", o -> str(o, "topicId").equals(str(a, "id"))).size()).sum());
        values.addProperty("articleCommentCount", articles.stream()
                .mapToInt(a -> filter("comments", o -> str(o, "articleId").equals(str(a, "id"))).size()).sum());
        // Ranked by passed assessment score; a place without any score has no ranking (0).
        int ranking = 0;
        if (score(placeId) > 0) {
            ranking = 1 + (int) filter("places", o -> score(str(o, "id")) > score(placeId)).size();
        }
        JsonObject answer = new JsonObject();
        answer.add("name", place.get("name"));
        answer.addProperty("logoUrl", image(str(place, "logoUrl")));
        answer.addProperty("ranking", ranking);
        answer.add("values", values);
        return answer;
    }

    private int score(String placeId) {
        return filter("assessments", o -> str(o, "placeId").equals(placeId) && bool(o, "passed"))
                .stream().mapToInt(o -> (int) num(o, "score")).sum();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject requireUser(String userId) {
        if (userId == null) {
            throw new ApiError(4001, "请先登录");
        }
        return find("users", o -> str(o, "userId").equals(userId));
    }

    private static JsonObject require(JsonObject found, String msg) {
        if (found == null) {
            throw new ApiError(404, msg);
        }
        return found;
    }

    private JsonObject findLike(String topicId, int topicType, String userId) {
        return find("likes", o -> str(o, "topicId").equals(topicId) && num(o, "topicType") == topicType
                && str(o, "userId").equals(userId));
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(table)) {
            if (test.test(element.getAsJsonObject())) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject find(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(table, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    private static JsonObject query(JsonArray items) {
        JsonObject answer = new JsonObject();
        answer.add("query", items);
        return answer;
    }

    private JsonArray withImage(List<JsonObject> items, String key) {
        JsonArray copies = new JsonArray();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            copy.addProperty(key, image(str(item, key)));
            copies.add(copy);
        }
        return copies;
    }

    private JsonObject idOf(JsonObject item) {
        JsonObject answer = new JsonObject();
        answer.add("id", item.get("id"));
        return answer;
    }

    /** Paths of the served images become full addresses; none stays empty. */
    private String image(String path) {
        return path.isEmpty() ? "" : url() + path;
    }

    static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? 0 : value.getAsLong();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
