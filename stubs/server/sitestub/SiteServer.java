/*
 * Answers requests on a four-thread pool but routes each one under the server's lock, so the
 * in-memory lists, tokens and votes change one call at a time. route turns a path into a key such
 * as GET announcements/#/attenders and answers the tokenless keys before it demands a Bearer
 * token. Lists are answered through page and single items through single, both wrapped in data. A
 * thrown Failure becomes its own status and body, and any other runtime exception becomes a 400.
 * Seed dates are counted from today, so the data stays current.
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Replacement for the events site's server, which cannot be had: the REST API under /v1/, the
 * OAuth2 token endpoint /token, the start-up consult /check.php and the pictures under /img/, all
 * on one port of this machine. It works on the seed data of seed.json, kept in memory: tokens are
 * issued and checked, registration adds a user, and attending, votes, comments and marks change
 * what later calls return. Run it alone with: SiteServer PORT.
 */
public class SiteServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final String url;

    private Map<String, Object> settings;
    private List<Map<String, Object>> cities, users, places, announcements, reports, pictures, comments, marks;
    private final Map<String, Integer> accessTokens = new HashMap<String, Integer>();
    private final Map<String, Integer> refreshTokens = new HashMap<String, Integer>();
    /** Votes as "kind:id:user", with the day each was given. */
    private final Map<String, LocalDate> votes = new HashMap<String, LocalDate>();
    private int nextId;

    /** Answered as an error response by handle. */
    static class Failure extends RuntimeException {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public static void main(String[] args) throws IOException {
        SiteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving on " + server.getUrl());
        System.out.println("-Dgeometria.api.url=" + server.getUrl() + "/v1/ -Dgeometria.auth.url="
                + server.getUrl() + "/token -Dgeometria.consult.url=" + server.getUrl() + "/check.php");
    }

    /** Starts a server on the port of this machine's loopback address, 0 for any free one. */
    public static SiteServer start(int port) throws IOException {
        return new SiteServer(port);
    }

    private SiteServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
        http.createContext("/", exchange -> handle(exchange));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops every change and token and reads the seed data again. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() throws IOException {
        InputStream in = SiteServer.class.getResourceAsStream("seed.json");
        Map<String, Object> seed = JSON.readValue(in, Map.class);
        in.close();
        settings = (Map<String, Object>) seed.get("settings");
        cities = (List<Map<String, Object>>) seed.get("cities");
        users = (List<Map<String, Object>>) seed.get("users");
        places = (List<Map<String, Object>>) seed.get("places");
        announcements = (List<Map<String, Object>>) seed.get("announcements");
        reports = (List<Map<String, Object>>) seed.get("reports");
        pictures = (List<Map<String, Object>>) seed.get("pictures");
        comments = (List<Map<String, Object>>) seed.get("comments");
        marks = (List<Map<String, Object>>) seed.get("marks");
        for (Map<String, Object> c : comments)
            c.put("createdAt", Instant.now().toEpochMilli() - ((Number) c.get("hoursAgo")).longValue() * 3600000);
        accessTokens.clear();
        refreshTokens.clear();
        votes.clear();
        nextId = 10000;
    }

    /** Changes one of the seed's settings until the next reset, such as "allowed". */
    public synchronized void set(String setting, Object value) {
        settings.put(setting, value);
    }

    /** Makes every access token given so far invalid; refresh tokens stay good. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/img/")) {
                body = png(path.substring(5));
                type = "image/png";
            } else {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Object answer;
                synchronized (this) {
                    answer = route(exchange.getRequestMethod(), path, query, form,
                            exchange.getRequestHeaders().getFirst("Authorization"));
                }
                body = JSON.writeValueAsBytes(answer);
            }
        } catch (Failure f) {
            status = f.status;
            body = JSON.writeValueAsBytes(f.body);
        } catch (RuntimeException e) {
            status = 400;
            body = JSON.writeValueAsBytes(error(0, String.valueOf(e)).body);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty())
            return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private Object route(String method, String path, Map<String, String> q, Map<String, String> f, String authorization) {
        if (path.equals("/token"))
            return token(f);
        if (path.equals("/check.php"))
            return map("allowed", settings.get("allowed"));
        if (!path.startsWith("/v1/"))
            throw notFound();
        String[] p = path.substring(4).split("/");
        String key = method + " " + p[0] + (p.length > 1 ? (isNumber(p[1]) ? "/#" : "/" + p[1]) : "")
                + (p.length > 2 ? "/" + p[2] : "");
        int id = p.length > 1 && isNumber(p[1]) ? Integer.parseInt(p[1]) : 0;
        // calls made without a token
        switch (key) {
            case "GET cities": return cityList(q);
            case "GET cities/#": return single(city(find(cities, id)));
            case "GET cities/nearest": return single(city(nearestCity(q)));
            case "POST users": return single(user(register(f), 0));
            case "POST users/forgot-password": return forgot(f);
        }
        int me = currentUser(authorization);
        switch (key) {
            case "GET users/current": return single(user(find(users, me), me));
            case "GET users/#": return single(user(find(users, id), me));
            case "GET users/#/announcements": return page(announcementsOf(id, me), q, false);
            case "GET users/#/photo-reports": return page(reportsOf(id, me), q, false);
            case "GET users/#/friends": return page(friendsOf(id, me), q, false);
            case "GET announcements": return page(announcementList(q, me), q, false);
            case "GET announcements/nearest": return page(nearest(q, me), q, true);
            case "GET announcements/#": return single(announcement(find(announcements, id), me, null));
            case "POST announcements/#/attenders": return attend(find(announcements, id), me, true);
            case "DELETE announcements/#/attenders": return attend(find(announcements, id), me, false);
            case "GET announcements/#/attenders": return page(attenders(find(announcements, id), q, me), q, false);
            case "GET photo-reports": return page(reportList(q, me), q, false);
            case "GET photo-reports/#": return single(report(find(reports, id), me));
            case "GET photo-reports/#/attenders": return page(attenders(find(reports, id), new HashMap<String, String>(), me), q, false);
            case "GET pictures": return page(pictureList(q, me), q, true);
            case "GET pictures/#": return single(picture(find(pictures, id), me));
            case "GET comments": return page(commentList(q), q, false);
            case "POST comments": return single(comment(addComment(f, me)));
            case "POST votes": return vote(f, me);
            case "GET marks": return page(markList(q), q, false);
            case "POST marks": return single(mark(addMark(f, me)));
            default:
                if (method.equals("DELETE") && p[0].equals("marks") && p.length == 2)
                    return removeMark(p[1], me);
                throw notFound();
        }
    }

    // ---- tokens and users

    private Object token(Map<String, String> f) {
        if (!settings.get("clientId").equals(f.get("client_id")) || !settings.get("clientSecret").equals(f.get("client_secret")))
            throw new Failure(401, map("error", "invalid_client"));
        Integer userId = null;
        if ("password".equals(f.get("grant_type"))) {
            for (Map<String, Object> u : users)
                if (String.valueOf(u.get("login")).equalsIgnoreCase(f.get("username")) && u.get("password").equals(f.get("password")))
                    userId = (Integer) u.get("id");
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            userId = refreshTokens.remove(f.get("refresh_token"));
        }
        if (userId == null)
            throw new Failure(401, map("error", "invalid_client"));
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        // the app's AccessGrant multiplies expires_in by 1000 as an int, so the seed keeps it under 24 days
        refreshTokens.put(refresh, userId);
        return map("access_token", access, "token_type", "bearer", "expires_in", settings.get("tokenLifetime"),
                "refresh_token", refresh, "scope", "basic");
    }

    private int currentUser(String authorization) {
        Integer user = null;
        if (authorization != null && authorization.startsWith("Bearer "))
            user = accessTokens.get(authorization.substring(7));
        if (user == null)
            throw error(401, "Invalid or expired access token");
        return user;
    }

    private Map<String, Object> register(Map<String, String> f) {
        List<Object> fields = new ArrayList<Object>();
        String login = f.getOrDefault("login", ""), email = f.getOrDefault("email", "");
        for (Map<String, Object> u : users) {
            if (String.valueOf(u.get("login")).equalsIgnoreCase(login))
                fields.add(map("field", "login", "type", "exists"));
            if (String.valueOf(u.get("email")).equalsIgnoreCase(email))
                fields.add(map("field", "email", "type", "exists"));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            fields.add(map("field", "email", "type", "emailAddressInvalidFormat"));
        if (!f.getOrDefault("password", "").equals(f.get("approvePassword")))
            fields.add(map("field", "approvePassword", "type", "passwordsNotMatch"));
        if (!fields.isEmpty())
            throw new Failure(400, map("error", map("data", map("fields", fields))));
        Map<String, Object> user = map("id", nextId++, "login", login, "password", f.get("password"), "email", email,
                "firstName", "", "lastName", "", "sex", Integer.valueOf(f.getOrDefault("sex", "0")),
                "cityId", Integer.valueOf(f.getOrDefault("cityId", "4400")), "emailConfirmed", false,
                "genome", settings.get("startGenome"), "friends", new ArrayList<Object>());
        users.add(user);
        return user;
    }

    private Object forgot(Map<String, String> f) {
        String who = f.getOrDefault("email", "");
        for (Map<String, Object> u : users)
            if (String.valueOf(u.get("login")).equalsIgnoreCase(who) || String.valueOf(u.get("email")).equalsIgnoreCase(who))
                return map("data", true);
        throw new Failure(400, map("error", map("data", map("fields", List.of(map("field", "email", "type", "userNotPresent"))))));
    }

    private List<Object> friendsOf(int userId, int me) {
        List<Object> result = new ArrayList<Object>();
        for (Object friend : ids(find(users, userId), "friends"))
            result.add(user(find(users, (Integer) friend), me));
        return result;
    }

    private Object attenders(Map<String, Object> event, Map<String, String> q, int me) {
        List<Object> friends = ids(find(users, me), "friends");
        List<Object> result = new ArrayList<Object>();
        for (Object a : ids(event, "attenders")) {
            // onlyFriends=1 answers the user's friends, 0 the others
            if (!q.containsKey("onlyFriends") || friends.contains(a) == q.get("onlyFriends").equals("1"))
                result.add(user(find(users, (Integer) a), me));
        }
        return result;
    }

    // ---- announcements

    private List<Object> announcementsOf(int userId, int me) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : announcements)
            if (ids(a, "attenders").contains(userId) && !date(a).isBefore(startOfToday()))
                found.add(a);
        return byDate(found, me);
    }

    private List<Object> announcementList(Map<String, String> q, int me) {
        List<Object> friends = ids(find(users, me), "friends");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : announcements) {
            if (!inCity(a, q) || !matches(a, q) || !inDays(a, q, true))
                continue;
            if ("1".equals(q.get("onlyPopular")) && !popular(a))
                continue;
            if ("1".equals(q.get("onlyRecommended")) && !Boolean.TRUE.equals(a.get("recommended")))
                continue;
            if ("1".equals(q.get("onlyFromAttendingFriends")) && count(ids(a, "attenders"), friends) == 0)
                continue;
            found.add(a);
        }
        return byDate(found, me);
    }

    /** The announcements in date order, as the app reads them. */
    private List<Object> byDate(List<Map<String, Object>> found, int me) {
        found.sort(Comparator.comparing(this::date));
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> a : found)
            result.add(announcement(a, me, null));
        return result;
    }

    private List<Object> nearest(Map<String, String> q, int me) {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        final Map<Object, Integer> distances = new HashMap<Object, Integer>();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : announcements) {
            Map<String, Object> place = find(places, (Integer) a.get("placeId"));
            int d = (int) metres(lat, lon, number(place, "latitude"), number(place, "longitude"));
            if (inCity(a, q) && inDays(a, q, true) && d <= Integer.parseInt(q.getOrDefault("distance", "10000"))) {
                distances.put(a.get("id"), d);
                found.add(a);
            }
        }
        found.sort(Comparator.comparing(a -> distances.get(a.get("id"))));
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> a : found)
            result.add(announcement(a, me, distances.get(a.get("id"))));
        return result;
    }

    private Object attend(Map<String, Object> a, int me, boolean going) {
        List<Object> attenders = ids(a, "attenders");
        attenders.remove((Object) me);
        if (going)
            attenders.add(me);
        return map("data", true);
    }

    private Map<String, Object> announcement(Map<String, Object> a, int me, Integer distance) {
        int id = (Integer) a.get("id");
        List<Object> attenders = ids(a, "attenders");
        Map<String, Object> item = map("id", id, "date", DATE.format(date(a)), "title", a.get("title"),
                "description", a.get("description"), "cover", image("a" + id),
                "place", map("item", place(find(places, (Integer) a.get("placeId")))),
                "isRecommended", a.get("recommended"), "isCurrentUserAttending", attenders.contains(me),
                "votes", votesFor(a, "announcement"), "attendersCount", attenders.size(),
                "attendingFriendsCount", count(attenders, ids(find(users, me), "friends")),
                "commentsCount", commentsOn("announcementId", id).size(),
                "currentUserVote", votes.containsKey("announcement:" + id + ":" + me) ? 1 : 0,
                "url", url + "/announcements/" + id);
        if (distance != null)
            item.put("distance", distance);
        return item;
    }

    // ---- photo reports and pictures

    private List<Object> reportsOf(int userId, int me) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> r : reports)
            if (ids(r, "attenders").contains(userId))
                result.add(report(r, me));
        return result;
    }

    private List<Object> reportList(Map<String, String> q, int me) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : reports) {
            if (!inCity(r, q) || !matches(r, q) || !inDays(r, q, false))
                continue;
            if ("1".equals(q.get("onlyPopular")) && !popular(r))
                continue;
            if ("1".equals(q.get("onlyRecommented")) && !Boolean.TRUE.equals(r.get("recommended")))
                continue;
            found.add(r);
        }
        Comparator<Map<String, Object>> byDate = Comparator.comparing(this::date);
        found.sort("date asc".equals(q.get("sort")) ? byDate : byDate.reversed());
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> r : found)
            result.add(report(r, me));
        return result;
    }

    private Map<String, Object> report(Map<String, Object> r, int me) {
        int id = (Integer) r.get("id");
        List<Object> own = new ArrayList<Object>();
        for (Map<String, Object> p : pictures)
            if (Integer.valueOf(id).equals(p.get("reportId")))
                own.add(picture(p, me));
        return map("id", id, "announcementId", r.get("announcementId"), "date", DATE.format(date(r)),
                "title", r.get("title"), "cover", image("r" + id),
                "place", map("item", place(find(places, (Integer) r.get("placeId")))),
                "randomPictures", map("items", own.subList(0, Math.min(4, own.size())), "totalCount", own.size()),
                "isRecommended", r.get("recommended"), "votes", votesFor(r, "photoReport"),
                "currentUserVote", votes.containsKey("photoReport:" + id + ":" + me) ? 1 : 0,
                "attendersCount", ids(r, "attenders").size(), "picturesCount", own.size(),
                "commentsCount", commentsOn("photoReportId", id).size(), "url", url + "/photo-reports/" + id);
    }

    private List<Object> pictureList(Map<String, String> q, int me) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> p : pictures) {
            if (q.containsKey("userId") && !q.get("userId").equals(String.valueOf(p.get("userId"))))
                continue;
            if (q.containsKey("photoReportId") && !q.get("photoReportId").equals(String.valueOf(p.get("reportId"))))
                continue;
            result.add(picture(p, me));
        }
        return result;
    }

    private Map<String, Object> picture(Map<String, Object> p, int me) {
        int id = (Integer) p.get("id");
        Map<String, Object> report = find(reports, (Integer) p.get("reportId"));
        int marksCount = 0;
        for (Map<String, Object> m : marks)
            if (Integer.valueOf(id).equals(m.get("pictureId")))
                marksCount++;
        return map("id", id, "images", image("p" + id), "votes", votesFor(p, "picture"), "marksCount", marksCount,
                "commentsCount", commentsOn("pictureId", id).size(),
                "currentUserVote", votes.containsKey("picture:" + id + ":" + me) ? 1 : 0, "photoReport", map("item", map("id", report.get("id"), "title", report.get("title"))));
    }

    // ---- comments, votes, marks

    private List<Map<String, Object>> commentsOn(String target, int id) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : comments)
            if (target.equals(c.get("target")) && Integer.valueOf(id).equals(c.get("targetId")))
                result.add(c);
        return result;
    }

    private List<Object> commentList(Map<String, String> q) {
        for (String target : new String[] { "announcementId", "pictureId", "photoReportId" }) {
            if (q.containsKey(target)) {
                List<Map<String, Object>> found = commentsOn(target, Integer.parseInt(q.get(target)));
                found.sort(Comparator.comparing((Map<String, Object> c) -> ((Number) c.get("createdAt")).longValue()).reversed());
                List<Object> result = new ArrayList<Object>();
                for (Map<String, Object> c : found)
                    result.add(comment(c));
                return result;
            }
        }
        throw error(0, "No target");
    }

    private Map<String, Object> addComment(Map<String, String> f, int me) {
        for (String target : new String[] { "announcementId", "pictureId", "photoReportId" }) {
            if (f.containsKey(target)) {
                Map<String, Object> c = map("id", nextId++, "target", target, "targetId", Integer.valueOf(f.get(target)),
                        "userId", me, "text", f.get("text"), "createdAt", Instant.now().toEpochMilli());
                comments.add(c);
                return c;
            }
        }
        throw error(0, "No target");
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        return map("id", c.get("id"), "text", c.get("text"), "createdAt", c.get("createdAt"),
                "user", map("item", user(find(users, (Integer) c.get("userId")), 0)));
    }

    private Object vote(Map<String, String> f, int me) {
        Map<String, Object> user = find(users, me);
        if (!Boolean.TRUE.equals(user.get("emailConfirmed")))
            throw error(25, "E-mail not confirmed");
        if (((Number) user.get("genome")).intValue() <= 0)
            throw error(23, "Not enough genome");
        int today = 0;
        for (Map.Entry<String, LocalDate> v : votes.entrySet())
            if (v.getKey().endsWith(":" + me) && v.getValue().equals(LocalDate.now()))
                today++;
        if (today >= ((Number) settings.get("dailyVotes")).intValue())
            throw error(24, "Daily vote limit reached");
        for (String kind : new String[] { "announcement", "picture", "photoReport", "comment" }) {
            if (f.containsKey(kind + "Id")) {
                String key = kind + ":" + f.get(kind + "Id") + ":" + me;
                boolean fresh = "1".equals(f.get("vote")) && !votes.containsKey(key);
                if (fresh)
                    votes.put(key, LocalDate.now());
                return map("data", fresh);
            }
        }
        throw error(0, "No target");
    }

    private int votesFor(Map<String, Object> thing, String kind) {
        int count = ((Number) thing.getOrDefault("votes", 0)).intValue();
        for (String key : votes.keySet())
            if (key.startsWith(kind + ":" + thing.get("id") + ":"))
                count++;
        return count;
    }

    private List<Object> markList(Map<String, String> q) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> m : marks)
            if (q.getOrDefault("pictureId", "").equals(String.valueOf(m.get("pictureId"))))
                result.add(mark(m));
        return result;
    }

    private Map<String, Object> addMark(Map<String, String> f, int me) {
        int userId = Integer.parseInt(f.get("userId"));
        find(users, userId);
        Map<String, Object> m = map("id", "m" + nextId++, "pictureId", Integer.valueOf(f.get("pictureId")), "userId", userId,
                "authorId", me, "accepted", userId == me, "x", Integer.valueOf(f.get("x")), "y", Integer.valueOf(f.get("y")),
                "width", Integer.valueOf(f.get("width")), "height", Integer.valueOf(f.get("height")));
        marks.add(m);
        return m;
    }

    private Object removeMark(String id, int me) {
        for (Map<String, Object> m : marks) {
            // a mark goes away by the one marked, or by its author while it is not accepted
            if (m.get("id").equals(id) && (m.get("userId").equals(me) || (m.get("authorId").equals(me) && !Boolean.TRUE.equals(m.get("accepted"))))) {
                marks.remove(m);
                return map("data", true);
            }
        }
        throw error(0, "No such mark of yours");
    }

    private Map<String, Object> mark(Map<String, Object> m) {
        return map("id", m.get("id"), "user", map("item", user(find(users, (Integer) m.get("userId")), 0)),
                "author", map("item", user(find(users, (Integer) m.get("authorId")), 0)), "isAccepted", m.get("accepted"),
                "x", m.get("x"), "y", m.get("y"), "width", m.get("width"), "height", m.get("height"));
    }

    // ---- cities and places

    private Object cityList(Map<String, String> q) {
        String search = q.getOrDefault("search", "").toLowerCase();
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> c : cities) {
            if ("1".equals(q.get("onlyGeo")) && !Boolean.TRUE.equals(c.get("isGeo")))
                continue;
            if (String.valueOf(c.get("title")).toLowerCase().contains(search))
                result.add(city(c));
        }
        return page(result, q, false);
    }

    private Map<String, Object> nearestCity(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        Map<String, Object> best = null;
        for (Map<String, Object> c : cities)
            if (best == null || metres(lat, lon, number(c, "latitude"), number(c, "longitude"))
                    < metres(lat, lon, number(best, "latitude"), number(best, "longitude")))
                best = c;
        return best;
    }

    private static Map<String, Object> city(Map<String, Object> c) {
        return map("id", c.get("id"), "title", c.get("title"), "regionTitle", c.get("regionTitle"),
                "countryTitle", c.get("countryTitle"), "isGeo", c.get("isGeo"));
    }

    private static Map<String, Object> place(Map<String, Object> p) {
        return map("id", p.get("id"), "title", p.get("title"), "address", p.get("address"),
                "latitude", p.get("latitude"), "longitude", p.get("longitude"));
    }

    private Map<String, Object> user(Map<String, Object> u, int me) {
        int id = (Integer) u.get("id");
        Map<String, Object> item = map("id", id, "login", u.get("login"), "firstName", u.get("firstName"),
                "lastName", u.get("lastName"), "avatar", image("u" + id), "sex", u.get("sex"),
                "city", map("item", city(find(cities, (Integer) u.get("cityId")))));
        if (id == me)
            item.put("email", u.get("email"));
        return item;
    }

    // ---- shared pieces

    private Map<String, Object> image(String name) {
        return map("original", map("url", url + "/img/" + name + "-o.png", "width", 400, "height", 300),
                "thumbnail", map("url", url + "/img/" + name + "-t.png", "width", 100, "height", 100));
    }

    /** A plain picture in a colour of its own for each name: 400x300 for -o, 100x100 for -t. */
    private static byte[] png(String file) throws IOException {
        boolean thumbnail = file.endsWith("-t.png");
        BufferedImage picture = new BufferedImage(thumbnail ? 100 : 400, thumbnail ? 100 : 300, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((file.replaceAll("-[ot]\\.png$", "").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++)
                picture.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /** A list answer: the page that limit and offset ask for, and totalCount of all matches. */
    private static Object page(Object all, Map<String, String> q, boolean limitAlways) {
        List<?> list = (List<?>) all;
        int offset = Math.min(list.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
        int end = limit > 0 || limitAlways && q.containsKey("limit") ? Math.min(list.size(), offset + limit) : list.size();
        return map("data", map("items", list.subList(offset, end), "totalCount", list.size()));
    }

    private static Object single(Object item) {
        return map("data", map("item", item));
    }

    private boolean popular(Map<String, Object> thing) {
        return ((Number) thing.getOrDefault("votes", 0)).intValue() >= ((Number) settings.get("popularVotes")).intValue();
    }

    private static boolean inCity(Map<String, Object> thing, Map<String, String> q) {
        return !q.containsKey("cityId") || q.get("cityId").equals(String.valueOf(thing.get("cityId")));
    }

    private static boolean matches(Map<String, Object> thing, Map<String, String> q) {
        String search = q.getOrDefault("search", "").toLowerCase();
        return String.valueOf(thing.get("title")).toLowerCase().contains(search)
                || String.valueOf(thing.get("description")).toLowerCase().contains(search);
    }

    /** Within since..until, whole days given as YYYY-M-D; with neither, upcoming only if asked. */
    private boolean inDays(Map<String, Object> thing, Map<String, String> q, boolean upcomingByDefault) {
        ZonedDateTime date = date(thing);
        if (q.containsKey("since") || q.containsKey("until")) {
            if (q.containsKey("since") && date.isBefore(day(q.get("since"))))
                return false;
            return !q.containsKey("until") || date.isBefore(day(q.get("until")).plusDays(1));
        }
        return !upcomingByDefault || !date.isBefore(startOfToday());
    }

    private static ZonedDateTime day(String yearMonthDay) {
        String[] p = yearMonthDay.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).atStartOfDay(ZoneId.systemDefault());
    }

    private static ZonedDateTime startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault());
    }

    /** The seed gives a day counted from today and a time of day. */
    private ZonedDateTime date(Map<String, Object> thing) {
        return LocalDate.now().plusDays(((Number) thing.get("day")).longValue())
                .atTime(LocalTime.parse((String) thing.get("time"))).atZone(ZoneId.systemDefault());
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(Map<String, Object> thing, String key) {
        return ((Number) thing.get(key)).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Map<String, Object> thing, String key) {
        return (List<Object>) thing.computeIfAbsent(key, k -> new ArrayList<Object>());
    }

    private static int count(List<Object> some, List<Object> among) {
        Set<Object> set = new HashSet<Object>(among);
        int n = 0;
        for (Object o : some)
            if (set.contains(o))
                n++;
        return n;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> thing : list)
            if (Integer.valueOf(id).equals(thing.get("id")))
                return thing;
        throw notFound();
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    private static Failure notFound() {
        return new Failure(404, map("error", map("code", 404, "message", "Not found")));
    }

    /** A refusal the app reads as ForbiddenException with this code. */
    private static Failure error(int code, String message) {
        return new Failure(403, map("error", map("code", code, "message", message)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
