package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The paths of the stand-in backend, grouped by job. Part of the stub (see Backend). */
final class Routes {
    private Routes() {
    }

    static void install(Backend b) {
        accounts(b);
        browse(b);
    }

    static Backend.Reply ok() throws Exception {
        return Backend.Reply.json(200, new JSONObject().put("ok", true));
    }

    // ---------- accounts, sign-in and the sign-in service ----------

    static void accounts(Backend b) {
        b.route("GET", "/api/user-agreement", r -> Backend.Reply.json(200, b.agreement));
        b.route("POST", "/api/auth/send-code", r -> {
            JSONObject body = r.json();
            String email = body.optString("email");
            if (!email.contains("@")) return Backend.Reply.error(400, "邮箱格式不正确");
            boolean known = b.users.containsKey(email);
            if ("reset".equals(body.optString("type")) != known) {
                return Backend.Reply.error(400, known ? "该邮箱已注册" : "该邮箱未注册");
            }
            b.sendCode(email);
            return ok();
        });
        b.route("POST", "/api/auth/register", r -> {
            JSONObject body = r.json();
            String email = body.optString("email");
            if (b.users.containsKey(email)) return Backend.Reply.error(409, "该邮箱已注册");
            if (body.optString("name").isEmpty() || body.optString("password").length() < 8) {
                return Backend.Reply.error(400, "昵称或密码不符合要求");
            }
            if (!b.useCode(email, body.optString("code"))) return Backend.Reply.error(400, "验证码错误或已过期");
            b.addUser(email, body.optString("password"), body.optString("name"), "publisher");
            return ok();
        });
        b.route("POST", "/api/auth/reset-password", r -> {
            JSONObject body = r.json();
            JSONObject user = b.users.get(body.optString("email"));
            if (user == null || !b.useCode(body.optString("email"), body.optString("code"))) {
                return Backend.Reply.error(400, "验证码错误或已过期");
            }
            if (body.optString("password").length() < 8) return Backend.Reply.error(400, "密码至少8位");
            Backend.setPassword(user, body.optString("password"));
            return ok();
        });
        b.route("POST", "/api/login-verify", r -> {
            JSONObject body = r.json();
            JSONObject user = b.users.get(body.optString("email"));
            if (!Backend.checkPassword(user, body.optString("password"))) {
                return Backend.Reply.json(200, new JSONObject().put("ok", false).put("reason", "账号或密码错误"));
            }
            if ("suspended".equals(user.optString("status"))) {
                return Backend.Reply.json(200, new JSONObject().put("ok", false).put("reason", "账号已被停止使用"));
            }
            return Backend.Reply.json(200, new JSONObject().put("ok", true));
        });
        b.route("GET", "/api/auth/csrf", r -> {
            String token = Backend.newToken();
            Backend.Reply reply = Backend.Reply.json(200, new JSONObject().put("csrfToken", token));
            reply.cookies.add("csrf-token=" + token + "; Path=/; HttpOnly");
            return reply;
        });
        b.route("POST", "/api/auth/callback/credentials", r -> {
            Map<String, String> form = r.form();
            String cookie = r.exchange.getRequestHeaders().getFirst("Cookie");
            String csrf = form.getOrDefault("csrfToken", "");
            if (csrf.isEmpty() || cookie == null || !cookie.contains("csrf-token=" + csrf)) {
                return Backend.Reply.error(403, "CSRF 校验失败");
            }
            JSONObject user = b.users.get(form.get("email"));
            String password = form.getOrDefault("password", "");
            boolean valid = Backend.checkPassword(user, password) || user != null && password.startsWith("sso:")
                    && !user.optString("ssoTicket").isEmpty() && password.substring(4).equals(user.optString("ssoTicket"));
            if (!valid) return Backend.Reply.error(401, "账号或密码错误");
            if ("suspended".equals(user.optString("status"))) return Backend.Reply.error(403, "账号已被停止使用");
            user.remove("ssoTicket");
            String token = Backend.newToken();
            b.sessions.put(token, user.getString("email"));
            Backend.Reply reply = ok();
            reply.cookies.add("next-auth.session-token=" + token + "; Path=/; HttpOnly");
            return reply;
        });
        b.route("GET", "/api/auth/session", r -> {
            if (r.user == null) return Backend.Reply.json(200, new JSONObject());
            return Backend.Reply.json(200, new JSONObject().put("user", new JSONObject().put("id", r.user.getString("id"))
                    .put("name", r.user.getString("name")).put("email", r.user.getString("email")).put("role", r.user.getString("role"))));
        });
        b.route("PATCH", "/api/users/me", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            String name = r.json().optString("name").trim();
            if (name.isEmpty()) return Backend.Reply.error(400, "昵称不能为空");
            r.user.put("name", name);
            return Backend.Reply.json(200, Backend.publicUser(r.user));
        });
        // The sign-in service: its apps, its page that signs in and returns a code, and the code's token.
        b.route("GET", "/api/auth/v1/sso/apps", r -> Backend.Reply.json(200, new JSONObject().put("data", new JSONObject()
                .put("caller_app_id", "")
                .put("apps", new JSONArray().put(new JSONObject().put("app_id", "account-center").put("name", "账号中心")
                        .put("authorize_path", "http://127.0.0.1:" + b.port() + "/appapi/api/auth/v1/sso/authorize"))))));
        b.route("GET", "/api/auth/v1/sso/authorize", r -> {
            // A signed-in account of the stand-in service: the e-mail in the query, else the first account.
            String email = r.query.getOrDefault("email", b.users.isEmpty() ? "" : b.users.keySet().iterator().next());
            if (!b.users.containsKey(email)) return Backend.Reply.error(404, "账号不存在");
            String code = Backend.newToken();
            b.codes.put("sso:" + code, email);
            return Backend.Reply.json(200, new JSONObject().put("redirect", r.query.get("callback") + "?code=" + code
                    + "&request_id=" + r.query.getOrDefault("request_id", "")));
        });
        b.route("POST", "/api/auth/v1/sso/token", r -> {
            String email = b.codes.remove("sso:" + r.json().optString("code"));
            if (email == null) return Backend.Reply.json(400, new JSONObject().put("success", false).put("message", "授权码无效"));
            String token = Backend.newToken();
            b.codes.put("token:" + token, email);
            return Backend.Reply.json(200, new JSONObject().put("success", true).put("data", new JSONObject()
                    .put("account", email).put("token", token).put("refresh_token", Backend.newToken())));
        });
        b.route("POST", "/api/sso/exchange", r -> {
            JSONObject body = r.json();
            String email = b.codes.remove("token:" + body.optString("huayvToken"));
            if (email == null || !email.equals(body.optString("account"))) {
                return Backend.Reply.json(401, new JSONObject().put("ok", false).put("error", "一键登录校验失败"));
            }
            String ticket = Backend.newToken();
            b.users.get(email).put("ssoTicket", ticket);
            return Backend.Reply.json(200, new JSONObject().put("ok", true).put("ssoTicket", ticket));
        });
    }

    // ---------- browsing ----------

    static JSONArray visibleApps(Backend b, String category, String search) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject app : b.apps.values()) {
            if (!app.optBoolean("published", true)) continue;
            if (category != null && !category.isEmpty() && !category.equals(app.optString("category"))) continue;
            if (search != null && !search.isEmpty() && !app.optString("name").toLowerCase().contains(search.toLowerCase())
                    && !app.optString("description").toLowerCase().contains(search.toLowerCase())) continue;
            list.put(app);
        }
        return list;
    }

    static void browse(Backend b) {
        b.route("GET", "/api/categories", r -> Backend.Reply.json(200, new JSONArray(b.categories)));
        b.route("GET", "/api/apps", r -> {
            JSONArray all = visibleApps(b, r.query.get("category"), r.query.get("search"));
            if (!"home".equals(r.query.get("layout"))) return Backend.Reply.json(200, all);
            JSONArray top = new JSONArray();
            JSONArray recommend = new JSONArray();
            JSONArray latest = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject app = all.getJSONObject(i);
                if (app.optString("tags").contains("top")) top.put(app);
                else if (app.optString("tags").contains("recommend")) recommend.put(app);
                else latest.put(app);
            }
            return Backend.Reply.json(200, new JSONObject().put("layout", "home").put("top", top).put("recommend", recommend)
                    .put("latest", latest).put("total", all.length()));
        });
        b.route("GET", "/api/apps/([^/]+)", r -> {
            String key = r.match.group(1);
            for (JSONObject app : b.apps.values()) {
                if (app.getString("slug").equals(key) || app.getString("id").equals(key) || app.optString("packageName").equals(key)) {
                    return Backend.Reply.json(200, app);
                }
            }
            return Backend.Reply.error(404, "应用不存在");
        });
        b.route("GET", "/api/messages", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : b.messages) {
                String to = m.optString("userId", "");
                if (!to.isEmpty() && (r.user == null || !to.equals(r.user.getString("id")))) continue;
                if (r.query.containsKey("type") && !r.query.get("type").equals(m.optString("type"))) continue;
                boolean read = r.user != null && m.getJSONArray("readBy").toString().contains("\"" + r.user.getString("id") + "\"");
                if (r.query.containsKey("unread") && read) continue;
                JSONObject item = new JSONObject(m.toString()).put("read", read);
                item.remove("readBy");
                list.put(item);
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list).put("items", list));
        });
        b.route("POST", "/api/messages/read", r -> {
            String id = r.json().optString("messageId");
            for (JSONObject m : b.messages) {
                if (m.optString("id").equals(id) && r.user != null) m.getJSONArray("readBy").put(r.user.getString("id"));
            }
            return ok();
        });
        b.route("GET", "/api/download/([^/]+)", r -> {
            byte[] file = b.files.get(r.match.group(1));
            if (file == null) return Backend.Reply.error(404, "文件不存在");
            Backend.Reply reply = new Backend.Reply();
            reply.bytes = file;
            reply.type = "application/vnd.android.package-archive";
            return reply;
        });
        b.route("POST", "/api/check-updates", r -> {
            JSONArray installed = r.json().optJSONArray("installed");
            JSONArray updates = new JSONArray();
            for (int i = 0; installed != null && i < installed.length(); i++) {
                JSONObject pkg = installed.getJSONObject(i);
                for (JSONObject app : b.apps.values()) {
                    if (!app.optString("packageName").equals(pkg.optString("pkg"))) continue;
                    JSONObject latest = app.getJSONArray("versions").getJSONObject(0);
                    if (Long.parseLong(latest.optString("buildNumber", "0")) <= pkg.optLong("build")) continue;
                    updates.put(new JSONObject().put("name", app.getString("name")).put("slug", app.getString("slug"))
                            .put("tags", app.optString("tags")).put("packageName", app.optString("packageName"))
                            .put("installedVersion", String.valueOf(pkg.optLong("build"))).put("newVersion", latest.getString("version"))
                            .put("newBuild", latest.optString("buildNumber")).put("versionId", latest.getString("id"))
                            .put("changelog", latest.optString("changelog")));
                }
            }
            return Backend.Reply.json(200, updates);
        });
    }

    /** A system message for everyone (userId empty) or for one user. */
    static JSONObject message(Backend b, String title, String body, String type, String userId, boolean popup) throws Exception {
        JSONObject m = new JSONObject().put("id", "m" + b.ids.incrementAndGet()).put("title", title).put("body", body)
                .put("type", type).put("userId", userId).put("shouldPopup", popup).put("createdAt", System.currentTimeMillis())
                .put("readBy", new JSONArray());
        b.messages.add(m);
        return m;
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }
}
