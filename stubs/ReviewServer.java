/*
 * Stand-in for the game account server that the SDK talks to: that server is not ours and can't
 * be had here. It keeps its users in memory and computes every reply from the request: register,
 * login (a new token each time), heartbeat (2308 once a newer login replaced the token), real-name
 * verification (stores the age) and play time (the rules and popups for adults, minors and players
 * not yet verified). Replies are JSON {code, msg, result}; code 200 is success.
 *
 * Run: java stubs/ReviewServer.java [port]   (port 8839 when none is given)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class ReviewServer {
    public static final int OK = 200;
    /** Seconds a minor, or a player not yet verified, may play; tests set it short. */
    public static volatile int limitSeconds = 3600;
    /** Seconds between two play-time reports of the SDK. */
    public static volatile int intervalSeconds = 60;
    /** Remaining seconds at which a countdown float tip shows. */
    public static final int[] COUNTDOWN = {300, 60, 10};
    public static final Json RULES = obj("text", "防沉迷规则", "url", "https://example.com/anti-addiction-rules");

    static final class User {
        final String id;
        final String name;
        final String password;
        String token;
        int age = -1;

        User(String id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    static final Map<String, User> users = new HashMap<>();

    /** A piece of JSON text, written as it is. */
    public record Json(String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8839).getAddress().getPort();
        System.out.println("review server stand-in on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ReviewServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        Json reply = switch (exchange.getRequestURI().getPath()) {
            case "/register" -> register(form.get("userName"), form.get("password"));
            case "/login" -> login(form.get("userName"), form.get("password"));
            case "/heartbeat" -> heartbeat(form.get("userId"), form.get("token"));
            case "/realName" -> realName(form.get("userName"), form.get("name"), form.get("idCard"));
            case "/playTime" -> playTime(form.get("userId"), Long.parseLong(form.getOrDefault("seconds", "0")));
            default -> error(404, "没有这个接口");
        };
        byte[] body = reply.text().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static synchronized Json register(String name, String password) {
        if (name == null || password == null || name.isEmpty() || password.isEmpty()) {
            return error(1001, "请输入用户名和密码");
        }
        if (users.containsKey(name)) {
            return error(1002, "该用户名已被注册");
        }
        users.put(name, new User(String.valueOf(10001 + users.size()), name, password));
        return login(name, password);
    }

    public static synchronized Json login(String name, String password) {
        User user = name == null ? null : users.get(name);
        if (user == null || !user.password.equals(password)) {
            return error(1003, "用户名或密码错误");
        }
        user.token = UUID.randomUUID().toString();
        return ok(obj("userId", user.id, "userName", user.name, "token", user.token));
    }

    public static synchronized Json heartbeat(String userId, String token) {
        User user = byId(userId);
        if (user == null) {
            return error(1004, "用户不存在");
        }
        return user.token.equals(token) ? ok(null) : error(2308, "你的账号已经在另外一台设备登录");
    }

    public static synchronized Json realName(String userName, String name, String idCard) {
        User user = userName == null ? null : users.get(userName);
        if (user == null) {
            return error(1004, "用户不存在");
        }
        if (name == null || name.isBlank()) {
            return error(1005, "请输入真实姓名");
        }
        LocalDate birthday = null;
        if (idCard != null && idCard.matches("\\d{17}[\\dXx]")) {
            try {
                birthday = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException e) {
                birthday = null;
            }
        }
        if (birthday == null || birthday.isAfter(LocalDate.now())) {
            return error(1006, "请输入正确的18位身份证号");
        }
        user.age = Period.between(birthday, LocalDate.now()).getYears();
        return ok(obj("birthday", birthday.toString(), "age", user.age));
    }

    public static synchronized Json playTime(String userId, long seconds) {
        User user = byId(userId);
        if (user == null) {
            return error(1004, "用户不存在");
        }
        if (user.age >= 18) {
            Json welcome = obj("type", 2, "tip", "欢迎回来，" + user.name + "，你已通过实名认证", "link", RULES);
            return ok(obj("interval", 0, "remainingTime", -1, "popup", welcome,
                    "popups", List.of(), "countdownPopups", List.of()));
        }
        long remaining = Math.max(0, limitSeconds - seconds);
        List<Json> popups = new ArrayList<>();
        if (remaining == 0) {
            popups.add(obj("type", 1, "mainText", "你今日的游戏时间已用完，请注意休息。",
                    "tips", List.of("根据防沉迷规定，未成年人每日游戏时间受限。"), "link", RULES,
                    "buttons", List.of(obj("text", "退出游戏", "action", "exit_game"))));
        } else if (user.age < 0 && seconds == 0) {
            popups.add(obj("type", 1, "mainText", "根据国家规定，游戏用户需使用有效身份证件进行实名认证。",
                    "tips", List.of("未实名的账号可试玩 " + limitSeconds + " 秒。"), "link", RULES,
                    "buttons", List.of(obj("text", "稍后认证", "action", "exit_popup"),
                            obj("text", "去实名认证", "action", "wssfxx"))));
            popups.add(obj("type", 2, "tip", "你还未实名认证，剩余游戏时间 " + remaining + " 秒", "link", RULES));
        }
        List<Json> countdown = new ArrayList<>();
        for (int trigger : COUNTDOWN) {
            countdown.add(obj("type", 2, "triggerTime", trigger, "tip", "距离游戏时间结束还剩 " + trigger + " 秒"));
        }
        return ok(obj("interval", intervalSeconds, "remainingTime", remaining, "popups", popups,
                "countdownPopups", countdown));
    }

    static User byId(String id) {
        return users.values().stream().filter(user -> user.id.equals(id)).findFirst().orElse(null);
    }

    static Json ok(Json result) {
        return obj("code", OK, "msg", "成功", "result", result);
    }

    static Json error(int code, String msg) {
        return obj("code", code, "msg", msg, "result", null);
    }

    /** A JSON object of names and values, given in turn. */
    static Json obj(Object... pairs) {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            text.append(i == 0 ? "" : ",").append(value(pairs[i])).append(':').append(value(pairs[i + 1]));
        }
        return new Json(text.append('}').toString());
    }

    static String value(Object value) {
        if (value instanceof String string) {
            return '"' + string.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        if (value instanceof List<?> list) {
            return list.stream().map(ReviewServer::value).collect(Collectors.joining(",", "[", "]"));
        }
        return String.valueOf(value);
    }
}
