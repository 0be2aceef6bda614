package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The paths of the stand-in backend, grouped by job. Part of the stub (see Backend). */
public final class Routes {
    private Routes() {
    }

    static void install(Backend b) {
        accounts(b);
        browse(b);
        upload(b);
        requests(b);
        manage(b);
        social(b);
        staff(b);
        market(b);
        storage(b);
    }

    // ---------- the other version's screens: /api/market, snake_case, integer app ids ----------

    static Backend.Reply signIn() {
        return Backend.Reply.error(401, "请先登录");
    }

    /** An app as this version reads it: integer id, snake_case keys, its versions newest first. */
    static JSONObject shape(JSONObject app) throws Exception {
        JSONArray versions = new JSONArray();
        for (JSONObject v : list(app.getJSONArray("versions"))) {
            versions.put(new JSONObject().put("version_name", v.getString("version")).put("channel", v.optString("channel", "stable"))
                    .put("log", v.optString("changelog")).put("download_url", v.optString("filePath")).put("file_size", v.optLong("fileSize")));
        }
        return new JSONObject().put("id", Integer.parseInt(app.getString("id"))).put("name", app.getString("name"))
                .put("description", app.optString("description")).put("category", app.optString("category"))
                .put("downloads", app.optInt("downloads")).put("versions", versions)
                .put("updated_at", java.time.Instant.ofEpochMilli(app.optLong("updatedAt", app.optLong("createdAt"))).toString());
    }

    /** Publishes a version from a file entry (version_name, log, channel, download_url, file_size). */
    static Backend.Reply version(Backend b, JSONObject app, JSONObject user, JSONObject file) throws Exception {
        if (file.optString("download_url").isEmpty()) return Backend.Reply.error(400, "下载链接不能为空");
        Backend.Reply published = publish(b, app, user, file.optString("version_name"), "", file.optString("log"), file.getString("download_url"), "");
        if (published.code != 200) return published;
        JSONObject v = app.getJSONArray("versions").getJSONObject(0);
        v.put("channel", file.optString("channel", "stable")).put("fileSize", file.optLong("file_size"));
        app.put("updatedAt", System.currentTimeMillis());
        return Backend.Reply.json(200, shape(app));
    }

    static JSONArray favorites(JSONObject user) throws Exception {
        if (!user.has("favorites")) user.put("favorites", new JSONArray());
        return user.getJSONArray("favorites");
    }

    static JSONArray appsOf(Backend b, JSONArray ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) if (b.apps.containsKey(ids.getString(i))) out.put(shape(b.apps.get(ids.getString(i))));
        return out;
    }

    /** Object storage, which can't be had here: the bytes PUT at a path are served back at its address. */
    static void storage(Backend b) {
        b.route("PUT", "/oss/(.+)", r -> {
            b.files.put("oss:" + r.match.group(1), r.bytes);
            return Backend.Reply.json(200, new JSONObject().put("url", "http://127.0.0.1:" + b.port() + "/appapi/oss/" + r.match.group(1)));
        });
        b.route("GET", "/oss/(.+)", r -> {
            byte[] file = b.files.get("oss:" + r.match.group(1));
            if (file == null) return Backend.Reply.error(404, "文件不存在");
            Backend.Reply reply = new Backend.Reply();
            reply.bytes = file;
            reply.type = "application/octet-stream";
            return reply;
        });
    }

    static void market(Backend b) {
        b.route("POST", "/api/market/login", r -> {
            JSONObject user = b.users.get(r.json().optString("account"));
            if (!Backend.checkPassword(user, r.json().optString("password"))) return Backend.Reply.error(401, "账号或密码错误");
            if ("suspended".equals(user.optString("status"))) return Backend.Reply.error(403, "账号已被停止使用");
            String token = Backend.newToken();
            b.sessions.put(token, user.getString("email"));
            return Backend.Reply.json(200, new JSONObject().put("token", token).put("account", user.getString("email"))
                    .put("nickname", user.getString("name")).put("role", user.getString("role")));
        });
        b.route("POST", "/api/market/friend-id", r -> {
            if (r.user == null) return signIn();
            String fid = r.json().optString("friend_id");
            if (!fid.matches("\\d{3,10}")) return Backend.Reply.error(400, "好友ID需为3-10位数字");
            r.user.put("friend_id", fid);
            return ok();
        });
        b.route("POST", "/api/market/nickname", r -> {
            if (r.user == null) return signIn();
            String nick = r.json().optString("nickname").trim();
            if (nick.isEmpty() || nick.length() > 10 || nick.contains("[") || nick.contains("]")) return Backend.Reply.error(400, "昵称需10字以内且不含[]");
            r.user.put("name", nick);
            return ok();
        });
        b.route("GET", "/api/market/messages", r -> {
            if (r.user == null) return signIn();
            JSONArray list = new JSONArray();
            for (JSONObject l : b.letters) {
                if (!l.getString("to").equals(r.user.getString("email"))) continue;
                list.put(new JSONObject().put("from_account", l.getString("from")).put("from_nickname", b.users.get(l.getString("from")).getString("name"))
                        .put("content", l.getString("content")).put("created_at", l.getString("created_at")));
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list));
        });
        b.route("GET", "/api/market/announcements", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject m : b.messages) {
                if (!m.optString("userId").isEmpty() || !showing(m)) continue;
                data.put(new JSONObject().put("title", m.getString("title")).put("content", m.getString("body"))
                        .put("is_popup", m.optBoolean("shouldPopup")).put("created_at", m.getString("createdAt")));
            }
            return Backend.Reply.json(200, new JSONObject().put("data", data));
        });
        b.route("POST", "/api/market/apps/(\\d+)/comments", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return signIn();
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            String content = r.json().optString("content").trim();
            if (content.isEmpty()) return Backend.Reply.error(400, "评论不能为空");
            b.comments.add(new JSONObject().put("app_id", app.getString("id")).put("account", r.user.getString("email"))
                    .put("content", content).put("created_at", java.time.Instant.now().toString()));
            return ok();
        });
        b.route("GET", "/api/market/friend-id", r -> r.user == null ? signIn() : Backend.Reply.json(200, new JSONObject().put("friend_id", r.user.optString("friend_id"))));
        b.route("GET", "/api/market/my-apps", r -> {
            if (r.user == null) return signIn();
            JSONArray list = new JSONArray();
            for (JSONObject app : b.apps.values()) if (app.getString("userId").equals(r.user.getString("id"))) list.put(shape(app));
            return Backend.Reply.json(200, new JSONObject().put("list", list));
        });
        b.route("GET", "/api/market/apps", r -> {
            List<JSONObject> found = list(visibleApps(b, r.query.get("category"), r.query.get("kw")));
            int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
            JSONArray out = new JSONArray();
            for (JSONObject app : found.subList(Math.min(found.size(), (page - 1) * 20), Math.min(found.size(), page * 20))) out.put(shape(app));
            return Backend.Reply.json(200, new JSONObject().put("list", out));
        });
        b.route("GET", "/api/market/apps/(\\d+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            return Backend.Reply.json(200, shape(app).put("favorited", r.user != null && favorites(r.user).toString().contains("\"" + app.getString("id") + "\"")));
        });
        b.route("POST", "/api/market/apps", r -> {
            if (r.user == null) return signIn();
            JSONObject body = r.json();
            if (r.user.optString("friend_id").isEmpty()) return Backend.Reply.error(400, "请先设置好友ID");
            if (body.optString("name").trim().isEmpty()) return Backend.Reply.error(400, "应用名称不能为空");
            for (JSONObject app : b.apps.values()) if (app.getString("name").equals(body.getString("name").trim())) return Backend.Reply.error(409, "应用名称已存在");
            JSONObject app = newApp(b, r.user, new JSONObject().put("name", body.getString("name").trim()).put("description", body.optString("description"))
                    .put("category", body.optString("category", "其他")));
            for (JSONObject file : list(body.optJSONArray("files") == null ? new JSONArray() : body.getJSONArray("files"))) {
                Backend.Reply published = version(b, app, r.user, file);
                if (published.code != 200) {
                    b.apps.remove(app.getString("id"));
                    return published;
                }
            }
            return Backend.Reply.json(200, shape(app));
        });
        b.route("POST", "/api/market/apps/(\\d+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权修改该应用");
            JSONObject body = r.json();
            if (body.optString("name").trim().isEmpty()) return Backend.Reply.error(400, "应用名称不能为空");
            app.put("name", body.getString("name").trim()).put("description", body.optString("description"))
                    .put("category", body.optString("category", app.optString("category"))).put("updatedAt", System.currentTimeMillis());
            return Backend.Reply.json(200, shape(app));
        });
        b.route("POST", "/api/market/apps/(\\d+)/versions", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权更新该应用");
            return version(b, app, r.user, r.json());
        });
        b.route("DELETE", "/api/market/apps/(\\d+)", r -> deleteApp(b, r));
        b.route("POST", "/api/market/apps/(\\d+)/favorite", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return signIn();
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            return Backend.Reply.json(200, new JSONObject().put("favorited", Backend.toggle(favorites(r.user), app.getString("id"), r.user, "favorites")));
        });
        b.route("GET", "/api/market/favorites", r -> r.user == null ? signIn() : Backend.Reply.json(200, new JSONObject().put("list", appsOf(b, favorites(r.user)))));
        b.route("GET", "/api/market/users/([^/]+)/card", r -> {
            JSONObject user = b.users.get(r.match.group(1));
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            JSONArray apps = new JSONArray();
            for (JSONObject app : list(visibleApps(b, null, null))) if (app.getString("userId").equals(user.getString("id"))) apps.put(shape(app));
            JSONArray comments = new JSONArray();
            for (JSONObject c : b.comments) {
                JSONObject app = b.apps.get(c.getString("app_id"));
                if (app != null && c.getString("account").equals(user.getString("email"))) {
                    comments.put(new JSONObject().put("app_id", Integer.parseInt(app.getString("id"))).put("app_name", app.getString("name")).put("content", c.getString("content")));
                }
            }
            return Backend.Reply.json(200, new JSONObject().put("nickname", user.getString("name")).put("apps", apps)
                    .put("favorites", appsOf(b, favorites(user))).put("comments", comments));
        });
        b.route("GET", "/api/market/chat/([^/]+)", r -> {
            if (r.user == null) return signIn();
            String me = r.user.getString("email");
            String peer = r.match.group(1);
            JSONArray list = new JSONArray();
            for (JSONObject l : b.letters) {
                if (!(l.getString("from").equals(me) && l.getString("to").equals(peer) || l.getString("from").equals(peer) && l.getString("to").equals(me))) continue;
                list.put(new JSONObject().put("from_account", l.getString("from")).put("from_nickname", b.users.get(l.getString("from")).getString("name"))
                        .put("content", l.getString("content")).put("created_at", l.getString("created_at")));
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list));
        });
        b.route("POST", "/api/market/chat/([^/]+)", r -> {
            if (r.user == null) return signIn();
            if (!b.users.containsKey(r.match.group(1))) return Backend.Reply.error(404, "用户不存在");
            String content = r.json().optString("content").trim();
            if (content.isEmpty()) return Backend.Reply.error(400, "留言不能为空");
            b.letters.add(new JSONObject().put("from", r.user.getString("email")).put("to", r.match.group(1)).put("content", content)
                    .put("created_at", java.time.Instant.now().toString()));
            return ok();
        });
        // Recommendation slots: up to five apps a category; 全部 answers every slot.
        b.route("GET", "/api/market/rank", r -> {
            String category = r.query.getOrDefault("category", "全部");
            JSONArray list = new JSONArray();
            for (JSONObject slot : b.slots) {
                JSONObject app = b.apps.get(slot.getString("app_id"));
                if (app != null && (category.equals("全部") || category.equals(slot.getString("category")))) list.put(shape(app));
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list));
        });
        b.route("GET", "/api/market/practical", r -> {
            JSONObject out = new JSONObject();
            for (JSONObject slot : b.slots) {
                JSONObject app = b.apps.get(slot.getString("app_id"));
                if (app == null) continue;
                if (!out.has(slot.getString("category"))) out.put(slot.getString("category"), new JSONArray());
                out.getJSONArray(slot.getString("category")).put(shape(app));
            }
            return Backend.Reply.json(200, out);
        });
        b.route("POST", "/api/market/admin/recs", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONObject body = r.json();
            JSONObject app = b.app(body.optString("app_id"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            String category = body.optString("category");
            int taken = 0;
            for (JSONObject slot : b.slots) {
                if (!slot.getString("category").equals(category)) continue;
                if (slot.getString("app_id").equals(app.getString("id"))) return Backend.Reply.error(409, "该应用已在此分类推荐位");
                taken++;
            }
            if (taken >= 5) return Backend.Reply.error(400, "该分类推荐位已满（5/5）");
            b.slots.add(new JSONObject().put("category", category).put("app_id", app.getString("id")));
            return ok();
        });
        b.route("DELETE", "/api/market/admin/recs/(\\d+)", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            b.slots.removeIf(slot -> slot.optString("app_id").equals(r.match.group(1)));
            return ok();
        });
        // The rating joins the program's 评分, with this user's latest comment as its review.
        b.route("POST", "/api/market/apps/(\\d+)/rating", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return signIn();
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            int score = r.json().optInt("score");
            if (score < 1 || score > 5) return Backend.Reply.error(400, "请选择1到5星");
            String comment = "";
            for (JSONObject c : b.comments) {
                if (c.getString("app_id").equals(app.getString("id")) && c.getString("account").equals(r.user.getString("email"))) comment = c.getString("content");
            }
            app.getJSONObject("ratings").put(r.user.getString("id"), new JSONObject().put("userId", r.user.getString("id"))
                    .put("userName", r.user.getString("name")).put("score", score).put("comment", comment));
            return ok();
        });
    }

    // ---------- staff screens ----------

    static Backend.Reply denied() {
        return Backend.Reply.error(403, "仅管理员可以操作");
    }

    static void staff(Backend b) {
        b.route("GET", "/api/admin/appmanage", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            return Backend.Reply.json(200, new JSONObject().put("list", new JSONArray(b.apps.values())));
        });
        b.route("PATCH", "/api/admin/appmanage", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONObject body = r.json();
            JSONObject app = b.app(body.optString("id"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            String action = body.optString("action");
            if (action.equals("dev_on")) {
                app.put("isDeveloperApp", true).put("developerName", body.optString("name"));
            } else if (action.equals("dev_off")) {
                app.put("isDeveloperApp", false).put("developerName", "");
            } else if (action.endsWith("_on") || action.endsWith("_off")) {
                String tag = action.substring(0, action.lastIndexOf('_'));
                List<String> tags = new ArrayList<>(List.of(app.optString("tags").split(",")));
                tags.remove("");
                tags.remove(tag);
                if (action.endsWith("_on")) tags.add(tag);
                app.put("tags", String.join(",", tags));
            } else {
                return Backend.Reply.error(400, "未知操作");
            }
            return Backend.Reply.json(200, app);
        });
        b.route("POST", "/api/admin/categories", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            String name = r.json().optString("name").trim();
            if (name.isEmpty()) return Backend.Reply.error(400, "分类名不能为空");
            for (JSONObject c : b.categories) if (c.getString("name").equals(name)) return Backend.Reply.error(409, "分类已存在");
            // "其他" stays last.
            b.categories.add(Math.max(0, b.categories.size() - 1), new JSONObject().put("id", String.valueOf(b.ids.incrementAndGet())).put("name", name));
            return ok();
        });
        b.route("DELETE", "/api/admin/categories/([^/]+)", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            for (JSONObject c : new ArrayList<>(b.categories)) {
                if (!c.getString("id").equals(r.match.group(1))) continue;
                if (c.getString("name").equals("其他")) return Backend.Reply.error(400, "「其他」不能删除");
                b.categories.remove(c);
                for (JSONObject app : b.apps.values()) if (app.optString("category").equals(c.getString("name"))) app.put("category", "其他");
                return ok();
            }
            return Backend.Reply.error(404, "分类不存在");
        });
        b.route("POST", "/api/admin/categories/reorder", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONArray order = new JSONArray(r.body);
            List<JSONObject> sorted = new ArrayList<>(b.categories);
            Map<String, Integer> sort = new java.util.HashMap<>();
            for (int i = 0; i < order.length(); i++) sort.put(order.getJSONObject(i).getString("id"), order.getJSONObject(i).getInt("sort"));
            sorted.sort((x, y) -> Integer.compare(sort.getOrDefault(x.optString("id"), Integer.MAX_VALUE), sort.getOrDefault(y.optString("id"), Integer.MAX_VALUE)));
            b.categories.clear();
            b.categories.addAll(sorted);
            return ok();
        });
        b.route("GET", "/api/admin/messages", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONArray out = new JSONArray();
            for (JSONObject m : b.messages) if (m.optString("userId").isEmpty()) out.put(m);
            return Backend.Reply.json(200, out);
        });
        b.route("POST", "/api/admin/messages", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONObject body = r.json();
            if (body.optString("title").trim().isEmpty() || body.optString("body").trim().isEmpty()) return Backend.Reply.error(400, "标题和内容不能为空");
            String type = body.optString("type", "normal");
            JSONObject m = message(b, body.getString("title"), body.getString("body"), type, "", List.of("popup", "important").contains(type));
            m.put("popupDaily", body.optInt("popupDaily", 1)).put("startAt", body.optString("startAt")).put("endAt", body.optString("endAt")).put("enabled", true);
            return Backend.Reply.json(200, m);
        });
        b.route("PATCH", "/api/admin/messages/([^/]+)", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            for (JSONObject m : b.messages) if (m.getString("id").equals(r.match.group(1))) m.put("enabled", r.json().optBoolean("enabled", true));
            return ok();
        });
        b.route("DELETE", "/api/admin/messages/([^/]+)", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            b.messages.removeIf(m -> m.optString("id").equals(r.match.group(1)));
            return ok();
        });
        b.route("GET", "/api/admin/openapi", r -> {
            if (r.user == null || !r.user.optString("role").equals("top")) return denied();
            return Backend.Reply.json(200, new JSONArray(b.grants));
        });
        b.route("POST", "/api/admin/openapi", r -> {
            if (r.user == null || !r.user.optString("role").equals("top")) return denied();
            JSONObject body = r.json();
            JSONObject app = b.app(body.optString("slug"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (body.optString("packageName").trim().isEmpty()) return Backend.Reply.error(400, "包名不能为空");
            b.grants.removeIf(g -> g.optString("slug").equals(body.optString("slug")));
            b.grants.add(new JSONObject().put("slug", app.getString("slug")).put("appName", app.getString("name")).put("packageName", body.getString("packageName").trim()));
            return ok();
        });
        b.route("DELETE", "/api/admin/openapi", r -> {
            if (r.user == null || !r.user.optString("role").equals("top")) return denied();
            b.grants.removeIf(g -> g.optString("slug").equals(r.query.get("slug")));
            return ok();
        });
        b.route("GET", "/api/admin/auto-process", r -> {
            if (!isSenior(r.user)) return denied();
            return Backend.Reply.json(200, b.autoProcess);
        });
        b.route("POST", "/api/admin/auto-process", r -> {
            if (!isSenior(r.user)) return denied();
            JSONObject body = r.json();
            b.autoProcess.put(body.getString("key"), body.getBoolean("value"));
            return Backend.Reply.json(200, b.autoProcess);
        });
        b.route("GET", "/api/donations", r -> Backend.Reply.json(200, new JSONArray(b.donations)));
        b.route("POST", "/api/admin/donations", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            JSONObject body = r.json();
            if (body.optString("name").trim().isEmpty() || body.optDouble("amount", 0) <= 0) return Backend.Reply.error(400, "名字和金额不能为空");
            b.donations.add(new JSONObject().put("id", "d" + b.ids.incrementAndGet()).put("name", body.getString("name").trim()).put("amount", body.getDouble("amount")));
            b.donations.sort((x, y) -> Double.compare(y.optDouble("amount"), x.optDouble("amount")));
            return ok();
        });
        b.route("DELETE", "/api/admin/donations/([^/]+)", r -> {
            if (!Backend.isStaff(r.user)) return denied();
            b.donations.removeIf(d -> d.optString("id").equals(r.match.group(1)));
            return ok();
        });
    }

    // ---------- profiles, follows, feedback ----------

    static void social(Backend b) {
        b.route("GET", "/api/users/([^/]+)/profile", r -> {
            JSONObject user = b.userById(r.match.group(1));
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            JSONArray published = new JSONArray();
            JSONArray devApps = new JSONArray();
            JSONArray reviewed = new JSONArray();
            for (JSONObject app : b.apps.values()) {
                if (app.getString("userId").equals(user.getString("id"))) (app.optBoolean("isDeveloperApp") ? devApps : published).put(app);
                JSONObject rating = app.getJSONObject("ratings").optJSONObject(user.getString("id"));
                if (rating != null) {
                    reviewed.put(new JSONObject().put("name", app.getString("name")).put("slug", app.getString("slug"))
                            .put("category", app.optString("category")).put("score", rating.getInt("score")).put("comment", rating.optString("comment")));
                }
            }
            JSONArray asked = new JSONArray();
            for (JSONObject q : b.requests.values()) {
                if (q.getString("userId").equals(user.getString("id"))) asked.put(new JSONObject(q.toString()).put("replyCount", q.getJSONArray("replies").length()));
            }
            return Backend.Reply.json(200, new JSONObject().put("user", Backend.publicUser(user).put("createdAt", user.optString("createdAt")))
                    .put("followers", user.getJSONArray("followers").length()).put("published", published).put("devApps", devApps)
                    .put("reviewed", reviewed).put("requests", asked));
        });
        b.route("GET", "/api/users/([^/]+)/followers", r -> {
            JSONObject user = b.userById(r.match.group(1));
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            if (r.user != user && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅本人和管理员可以查看粉丝名单");
            JSONArray items = new JSONArray();
            for (int i = 0; i < user.getJSONArray("followers").length(); i++) items.put(Backend.publicUser(b.userById(user.getJSONArray("followers").getString(i))));
            return Backend.Reply.json(200, new JSONObject().put("items", items).put("count", items.length()));
        });
        b.route("GET", "/api/follows/mine", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONArray items = new JSONArray();
            for (JSONObject u : b.users.values()) {
                if (u.getJSONArray("followers").toString().contains("\"" + r.user.getString("id") + "\"")) items.put(Backend.publicUser(u));
            }
            return Backend.Reply.json(200, new JSONObject().put("items", items).put("count", items.length()));
        });
        b.route("POST", "/api/feedback", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONObject app = b.app(r.json().optString("appSlug"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (r.json().optString("content").trim().isEmpty()) return Backend.Reply.error(400, "内容不能为空");
            b.feedback.add(new JSONObject().put("id", "f" + b.ids.incrementAndGet()).put("appSlug", app.getString("slug"))
                    .put("appName", app.getString("name")).put("ownerId", app.getString("userId")).put("senderId", r.user.getString("id"))
                    .put("senderName", r.user.getString("name")).put("content", r.json().getString("content").trim())
                    .put("reply", JSONObject.NULL).put("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
            return ok();
        });
        b.route("GET", "/api/feedback", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            String box = r.query.getOrDefault("box", "sent");
            if ("all".equals(box) && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以查看全部");
            JSONArray out = new JSONArray();
            for (JSONObject f : b.feedback) {
                boolean sent = f.getString("senderId").equals(r.user.getString("id"));
                boolean received = f.getString("ownerId").equals(r.user.getString("id"));
                if ("all".equals(box) || "sent".equals(box) && sent || "received".equals(box) && received) out.put(f);
            }
            return Backend.Reply.json(200, out);
        });
        b.route("PATCH", "/api/feedback", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            for (JSONObject f : b.feedback) {
                if (!f.getString("id").equals(r.json().optString("id"))) continue;
                if (!f.getString("ownerId").equals(r.user.getString("id")) && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "无权回复");
                f.put("reply", r.json().optString("reply")).put("repliedBy", r.user.getString("name"));
                return ok();
            }
            return Backend.Reply.error(404, "反馈不存在");
        });
    }

    // ---------- managing apps: owners and staff ----------

    static boolean isSenior(JSONObject user) {
        return user != null && List.of("senior", "top").contains(user.optString("role"));
    }

    static Backend.Reply deleteApp(Backend b, Backend.Request r) throws Exception {
        JSONObject app = b.app(r.match.group(1));
        if (app == null) return Backend.Reply.error(404, "应用不存在");
        if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权删除该应用");
        b.apps.remove(app.getString("id"));
        return ok();
    }

    static void manage(Backend b) {
        b.route("GET", "/api/admin/apps", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONArray mine = new JSONArray();
            for (JSONObject app : b.apps.values()) if (app.getString("userId").equals(r.user.getString("id"))) mine.put(app);
            return Backend.Reply.json(200, mine);
        });
        b.route("PUT", "/api/admin/apps/([^/]+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权修改该应用");
            JSONObject body = r.json();
            for (String key : new String[]{"name", "description", "category", "platforms"}) {
                if (body.has(key)) app.put(key, body.getString(key));
            }
            for (String key : new String[]{"published", "downloadEnabled", "allowOthersUpdate", "updateReviewRequired"}) {
                if (body.has(key)) app.put(key, body.getBoolean(key));
            }
            if (body.has("downloadEnabled") && !body.getBoolean("downloadEnabled")) app.put("downloadOffBy", r.user.getString("name"));
            if (body.has("tags") || body.has("topMinutes")) {
                if (!Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以标记");
                app.put("tags", body.optString("tags", app.optString("tags")));
                int minutes = body.optInt("topMinutes", 0);
                app.put("topUntil", minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0);
            }
            return Backend.Reply.json(200, app);
        });
        b.route("PATCH", "/api/admin/apps/([^/]+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权修改该应用");
            JSONObject body = r.json();
            for (String key : new String[]{"visibleAt", "deleteAt", "category"}) if (body.has(key)) app.put(key, body.get(key));
            return Backend.Reply.json(200, app);
        });
        b.route("DELETE", "/api/admin/apps/([^/]+)", r -> deleteApp(b, r));
        b.route("PATCH", "/api/admin/apps/([^/]+)/edit-stats", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!isSenior(r.user)) return Backend.Reply.error(403, "仅高级管理员可以编辑数据");
            JSONObject body = r.json();
            if (body.has("downloads")) app.put("downloads", body.getInt("downloads"));
            if (body.has("score")) app.put("score", body.getDouble("score"));
            return Backend.Reply.json(200, app);
        });
        b.route("PATCH", "/api/admin/apps/([^/]+)/versions/([^/]+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权修改该版本");
            for (JSONObject v : list(app.getJSONArray("versions"))) {
                if (!v.getString("id").equals(r.match.group(2))) continue;
                JSONObject body = r.json();
                if (body.has("enabled")) v.put("enabled", body.getBoolean("enabled"));
                if (body.has("changelog")) v.put("changelog", body.getString("changelog"));
                return Backend.Reply.json(200, v);
            }
            return Backend.Reply.error(404, "版本不存在");
        });
        b.route("DELETE", "/api/admin/apps/([^/]+)/versions/([^/]+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权删除该版本");
            JSONArray kept = new JSONArray();
            JSONArray deleted = app.optJSONArray("deletedVersions") == null ? new JSONArray() : app.getJSONArray("deletedVersions");
            for (JSONObject v : list(app.getJSONArray("versions"))) {
                if (v.getString("id").equals(r.match.group(2))) deleted.put(v);
                else kept.put(v);
            }
            app.put("versions", kept).put("deletedVersions", deleted);
            return ok();
        });
        b.route("PATCH", "/api/admin/users/([^/]+)", r -> {
            JSONObject user = b.userById(r.match.group(1));
            if (!Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以操作");
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            JSONObject body = r.json();
            if (body.has("status")) user.put("status", body.getString("status"));
            if (body.has("role")) {
                if (!"top".equals(r.user.optString("role"))) return Backend.Reply.error(403, "仅最高管理员可以设置角色");
                user.put("role", body.getString("role"));
            }
            return Backend.Reply.json(200, Backend.publicUser(user).put("status", user.getString("status")).put("role", user.getString("role")));
        });
        b.route("GET", "/api/admin/users", r -> {
            if (!Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以查看");
            JSONArray out = new JSONArray();
            for (JSONObject u : b.users.values()) {
                out.put(Backend.publicUser(u).put("email", u.getString("email")).put("role", u.getString("role")).put("status", u.getString("status")));
            }
            return Backend.Reply.json(200, out);
        });
        b.route("POST", "/api/claims", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONObject body = r.json();
            JSONObject app = b.app(body.optString("appSlug"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            String id = "c" + b.ids.incrementAndGet();
            b.claims.put(id, body.put("id", id).put("appName", app.getString("name")).put("userId", r.user.getString("id"))
                    .put("user", Backend.publicUser(r.user))
                    .put("userName", r.user.getString("name")).put("status", "pending").put("createdAt", System.currentTimeMillis()));
            return ok();
        });
        b.route("GET", "/api/claims", r -> {
            if (!Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以查看");
            return Backend.Reply.json(200, new JSONObject().put("list", new JSONArray(b.claims.values())));
        });
        b.route("POST", "/api/claims/([^/]+)", r -> {
            JSONObject claim = b.claims.get(r.match.group(1));
            if (!Backend.isStaff(r.user)) return Backend.Reply.error(403, "仅管理员可以审核");
            if (claim == null) return Backend.Reply.error(404, "申领不存在");
            boolean approve = "approve".equals(r.json().optString("action"));
            claim.put("status", approve ? "approved" : "rejected").put("reason", r.json().optString("reason"));
            JSONObject app = b.app(claim.getString("appSlug"));
            if (approve && app != null) {
                app.put("userId", claim.getString("userId")).put("user", Backend.publicUser(b.userById(claim.getString("userId"))))
                        .put("isDeveloperApp", true);
            }
            message(b, "申领结果", "《" + claim.getString("appName") + "》的申领" + (approve ? "已通过" : "未通过")
                    + (r.json().optString("reason").isEmpty() ? "" : "：" + r.json().optString("reason")), "claim_result", claim.getString("userId"), false);
            return ok();
        });
    }

    // ---------- requests for apps ----------

    static void requests(Backend b) {
        b.route("GET", "/api/requests", r -> {
            JSONArray list = new JSONArray();
            String search = r.query.getOrDefault("search", "");
            String category = r.query.getOrDefault("category", "");
            for (JSONObject q : b.requests.values()) {
                if (!search.isEmpty() && !q.getString("content").contains(search)) continue;
                if (!category.isEmpty() && !category.equals(q.getString("category"))) continue;
                list.put(new JSONObject(q.toString()).put("replyCount", q.getJSONArray("replies").length()));
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list));
        });
        b.route("GET", "/api/requests/([^/]+)", r -> {
            JSONObject q = b.requests.get(r.match.group(1));
            return q == null ? Backend.Reply.error(404, "需求不存在") : Backend.Reply.json(200, q);
        });
        b.route("POST", "/api/requests", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONObject body = r.json();
            if (body.optString("content").trim().isEmpty()) return Backend.Reply.error(400, "需求内容不能为空");
            String id = "q" + b.ids.incrementAndGet();
            b.requests.put(id, new JSONObject().put("id", id).put("content", body.getString("content").trim())
                    .put("category", body.optString("category", "其他")).put("userId", r.user.getString("id"))
                    .put("userName", r.user.getString("name")).put("replies", new JSONArray()));
            return ok();
        });
        b.route("PATCH", "/api/requests/([^/]+)", r -> {
            JSONObject q = b.requests.get(r.match.group(1));
            if (q == null) return Backend.Reply.error(404, "需求不存在");
            if (r.user == null || !r.user.getString("id").equals(q.getString("userId")) && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "无权修改");
            JSONObject body = r.json();
            q.put("content", body.optString("content", q.getString("content"))).put("category", body.optString("category", q.getString("category")));
            return ok();
        });
        b.route("DELETE", "/api/requests/([^/]+)", r -> {
            JSONObject q = b.requests.get(r.match.group(1));
            if (q == null) return Backend.Reply.error(404, "需求不存在");
            if (r.user == null || !r.user.getString("id").equals(q.getString("userId")) && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "无权删除");
            b.requests.remove(r.match.group(1));
            return ok();
        });
        b.route("POST", "/api/requests/([^/]+)/replies", r -> {
            JSONObject q = b.requests.get(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (q == null) return Backend.Reply.error(404, "需求不存在");
            JSONObject app = b.app(r.json().optString("appSlug"));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            q.getJSONArray("replies").put(new JSONObject().put("appName", app.getString("name")).put("appSlug", app.getString("slug"))
                    .put("note", r.json().optString("note")).put("userId", r.user.getString("id")).put("userName", r.user.getString("name")));
            return ok();
        });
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
            if ("1".equals(r.query.get("mine"))) {
                JSONArray mine = new JSONArray();
                for (JSONObject app : b.apps.values()) if (r.user != null && app.getString("userId").equals(r.user.getString("id"))) mine.put(app);
                return Backend.Reply.json(200, mine);
            }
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
        b.route("GET", "/api/apps/(?!check-dup$)([^/]+)", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null || !app.optBoolean("published", true) && !b.mayManage(r.user, app)) return Backend.Reply.error(404, "应用不存在");
            return Backend.Reply.json(200, app);
        });
        b.route("GET", "/api/apps/([^/]+)/manage", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权管理该应用");
            return Backend.Reply.json(200, app);
        });
        b.route("GET", "/api/apps/([^/]+)/rating", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            JSONObject ratings = app.getJSONObject("ratings");
            JSONArray items = new JSONArray();
            double sum = 0;
            for (String uid : Backend.keys(ratings)) {
                JSONObject rating = ratings.getJSONObject(uid);
                sum += rating.getInt("score");
                items.put(rating);
            }
            int my = r.user == null || !ratings.has(r.user.getString("id")) ? 0 : ratings.getJSONObject(r.user.getString("id")).getInt("score");
            boolean downloaded = r.user != null && app.getJSONArray("downloadedBy").toString().contains("\"" + r.user.getString("id") + "\"");
            return Backend.Reply.json(200, new JSONObject().put("avg", items.length() == 0 ? 0 : Math.round(sum * 10 / items.length()) / 10.0)
                    .put("count", items.length()).put("my", my).put("downloaded", downloaded).put("items", items));
        });
        b.route("POST", "/api/apps/([^/]+)/rating", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            int score = r.json().optInt("score");
            if (score < 1 || score > 5) return Backend.Reply.error(400, "请选择1到5星");
            app.getJSONObject("ratings").put(r.user.getString("id"), new JSONObject().put("userId", r.user.getString("id"))
                    .put("userName", r.user.getString("name")).put("score", score).put("comment", r.json().optString("comment")));
            return ok();
        });
        b.route("DELETE", "/api/apps/([^/]+)/rating", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null || app == null) return Backend.Reply.error(401, "请先登录");
            String uid = r.query.getOrDefault("userId", r.user.getString("id"));
            if (!uid.equals(r.user.getString("id")) && !Backend.isStaff(r.user)) return Backend.Reply.error(403, "无权删除");
            app.getJSONObject("ratings").remove(uid);
            return ok();
        });
        b.route("GET", "/api/apps/([^/]+)/logs", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            return Backend.Reply.json(200, new JSONObject().put("current", app.getJSONArray("versions"))
                    .put("archived", app.optJSONArray("deletedVersions") == null ? new JSONArray() : app.getJSONArray("deletedVersions")));
        });
        b.route("GET", "/api/recommend", r -> {
            JSONObject app = b.app(r.query.getOrDefault("slug", ""));
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            JSONArray by = app.getJSONArray("recommendedBy");
            return Backend.Reply.json(200, new JSONObject().put("count", by.length()).put("threshold", 10)
                    .put("me", r.user != null && by.toString().contains("\"" + r.user.getString("id") + "\"")));
        });
        b.route("POST", "/api/recommend", r -> {
            JSONObject app = b.app(r.json().optString("appSlug"));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            boolean now = Backend.toggle(app.getJSONArray("recommendedBy"), r.user.getString("id"), app, "recommendedBy");
            return Backend.Reply.json(200, new JSONObject().put("recommended", now).put("count", app.getJSONArray("recommendedBy").length()));
        });
        b.route("GET", "/api/ranking", r -> {
            if ("publisher".equals(r.query.get("type"))) {
                List<JSONObject> publishers = new ArrayList<>();
                for (JSONObject user : b.users.values()) {
                    int count = 0;
                    for (JSONObject app : b.apps.values()) if (app.getString("userId").equals(user.getString("id"))) count++;
                    if (count == 0) continue;
                    publishers.add(new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                            .put("appCount", count).put("followGain", user.getJSONArray("followers").length()));
                }
                publishers.sort((x, y) -> y.optInt("followGain") - x.optInt("followGain"));
                return Backend.Reply.json(200, new JSONArray(publishers));
            }
            List<JSONObject> ranked = list(visibleApps(b, null, null));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject app : ranked) {
                JSONObject ratings = app.getJSONObject("ratings");
                double sum = 0;
                for (String uid : Backend.keys(ratings)) sum += ratings.getJSONObject(uid).getInt("score");
                out.add(new JSONObject(app.toString()).put("ratingCount", ratings.length())
                        .put("avgScore", ratings.length() == 0 ? 0 : Math.round(sum * 10 / ratings.length()) / 10.0));
            }
            out.sort((x, y) -> y.optInt("downloads") != x.optInt("downloads") ? y.optInt("downloads") - x.optInt("downloads")
                    : Double.compare(y.optDouble("avgScore"), x.optDouble("avgScore")));
            return Backend.Reply.json(200, new JSONArray(out));
        });
        b.route("GET", "/api/users/search", r -> {
            String q = r.query.getOrDefault("q", "").toLowerCase();
            JSONArray out = new JSONArray();
            for (JSONObject user : b.users.values()) {
                if (!q.isEmpty() && user.getString("name").toLowerCase().contains(q)) out.put(Backend.publicUser(user));
            }
            return Backend.Reply.json(200, out);
        });
        b.route("GET", "/api/users/([^/]+)/follow", r -> {
            JSONObject user = b.userById(r.match.group(1));
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            JSONArray followers = user.getJSONArray("followers");
            return Backend.Reply.json(200, new JSONObject().put("followers", followers.length())
                    .put("following", r.user != null && followers.toString().contains("\"" + r.user.getString("id") + "\"")));
        });
        b.route("POST", "/api/users/([^/]+)/follow", r -> {
            JSONObject user = b.userById(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (user == null) return Backend.Reply.error(404, "用户不存在");
            if (user == r.user) return Backend.Reply.error(400, "不能关注自己");
            boolean now = Backend.toggle(user.getJSONArray("followers"), r.user.getString("id"), user, "followers");
            return Backend.Reply.json(200, new JSONObject().put("following", now).put("followers", user.getJSONArray("followers").length()));
        });
        b.route("GET", "/api/messages", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : b.messages) {
                String to = m.optString("userId", "");
                if (!to.isEmpty() && (r.user == null || !to.equals(r.user.getString("id")))) continue;
                if (r.query.containsKey("type") && !r.query.get("type").equals(m.optString("type"))) continue;
                if (!showing(m)) continue;
                boolean read = r.user != null && m.getJSONArray("readBy").toString().contains("\"" + r.user.getString("id") + "\"");
                if (r.query.containsKey("unread") && read) continue;
                // Only a popup message this user has not read pops up.
                JSONObject item = new JSONObject(m.toString()).put("read", read).put("shouldPopup", m.optBoolean("shouldPopup") && !read);
                item.remove("readBy");
                list.put(item);
            }
            return Backend.Reply.json(200, new JSONObject().put("list", list).put("items", list));
        });
        b.route("POST", "/api/messages/read", r -> {
            String id = r.json().optString("messageId");
            for (JSONObject m : b.messages) {
                if (m.optString("id").equals(id) && r.user != null && !m.getJSONArray("readBy").toString().contains("\"" + r.user.getString("id") + "\"")) {
                    m.getJSONArray("readBy").put(r.user.getString("id"));
                }
            }
            return ok();
        });
        b.route("GET", "/api/download/([^/]+)", r -> {
            byte[] file = b.files.get(r.match.group(1));
            if (file == null) return Backend.Reply.error(404, "文件不存在");
            String link = null;
            for (JSONObject app : b.apps.values()) {
                for (JSONObject v : list(app.getJSONArray("versions"))) {
                    if (!v.getString("id").equals(r.match.group(1))) continue;
                    v.put("downloadCount", v.optInt("downloadCount") + 1);
                    app.put("downloads", app.optInt("downloads") + 1);
                    if (r.user != null) app.getJSONArray("downloadedBy").put(r.user.getString("id"));
                    if (file.length == 0 && !v.optString("filePath").contains("/api/download/")) link = v.getString("filePath");
                }
            }
            if (link != null) {
                Backend.Reply redirect = new Backend.Reply();
                redirect.code = 302;
                redirect.body = "";
                redirect.location = link;
                return redirect;
            }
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
                    // The installed build's version name, where the app's versions hold it.
                    String installedVersion = String.valueOf(pkg.optLong("build"));
                    for (JSONObject v : list(app.getJSONArray("versions"))) {
                        if (v.optString("buildNumber").equals(installedVersion)) installedVersion = v.getString("version");
                    }
                    updates.put(new JSONObject().put("name", app.getString("name")).put("slug", app.getString("slug"))
                            .put("tags", app.optString("tags")).put("packageName", app.optString("packageName"))
                            .put("installedVersion", installedVersion).put("newVersion", latest.getString("version"))
                            .put("newBuild", latest.optString("buildNumber")).put("versionId", latest.getString("id"))
                            .put("changelog", latest.optString("changelog")));
                }
            }
            return Backend.Reply.json(200, updates);
        });
    }

    // ---------- uploads, versions and update requests ----------

    /** May the user publish versions of the app directly? */
    static boolean mayPublish(Backend b, JSONObject user, JSONObject app) {
        return b.mayManage(user, app) || app.optBoolean("allowOthersUpdate") && !app.optBoolean("updateReviewRequired");
    }

    /** Publishes a version record; the file is the one uploaded to fileUrl, or fileUrl is a link. */
    public static Backend.Reply publish(Backend b, JSONObject app, JSONObject user, String version, String build, String changelog,
                                 String fileUrl, String packageName) throws Exception {
        if (version.isEmpty()) return Backend.Reply.error(400, "缺少版本号");
        for (JSONObject v : list(app.getJSONArray("versions"))) {
            if (!build.isEmpty() && build.equals(v.optString("buildNumber"))) return Backend.Reply.error(409, "构建号 " + build + " 已存在");
        }
        String key = fileUrl.contains("/api/upload/put/") ? fileUrl.substring(fileUrl.lastIndexOf('/') + 1) : null;
        byte[] file = key == null ? new byte[0] : b.files.get("put:" + key);
        if (key != null && file == null) return Backend.Reply.error(400, "文件未上传");
        if (!packageName.isEmpty() && app.optString("packageName").isEmpty()) app.put("packageName", packageName);
        boolean firstVersion = app.getJSONArray("versions").length() == 0;
        JSONObject v = b.addVersion(app, version, build.isEmpty() ? 0 : Integer.parseInt(build), file, user);
        v.put("changelog", changelog).put("buildNumber", build);
        if (key == null) v.put("filePath", fileUrl).put("linkTitle", app.getString("name"));
        // The publisher's followers get a follow update.
        JSONArray followers = user.getJSONArray("followers");
        for (int i = 0; i < followers.length(); i++) {
            message(b, "关注动态", user.getString("name") + (firstVersion ? " 发布了新应用《" + app.getString("name") + "》"
                    : " 发布了《" + app.getString("name") + "》v" + version), "follow", followers.getString(i), false);
        }
        return Backend.Reply.json(200, v);
    }

    /** An app record with no versions yet, owned by the user. */
    static JSONObject newApp(Backend b, JSONObject user, JSONObject body) throws Exception {
        String id = String.valueOf(b.ids.incrementAndGet());
        String slug = body.optString("slug", "app-" + id);
        JSONObject app = new JSONObject().put("id", id).put("slug", slug).put("name", body.getString("name"))
                .put("description", body.optString("description")).put("category", body.optString("category", "其他"))
                .put("platforms", body.optString("platforms", "[]")).put("packageName", body.optString("clientPkg"))
                .put("downloads", 0).put("tags", "").put("downloadEnabled", true).put("published", body.optBoolean("published", true))
                .put("allowOthersUpdate", body.optBoolean("allowOthersUpdate", true)).put("updateReviewRequired", body.optBoolean("updateReviewRequired", true))
                .put("createdAt", System.currentTimeMillis()).put("userId", user.getString("id")).put("user", Backend.publicUser(user))
                .put("versions", new JSONArray()).put("ratings", new JSONObject()).put("recommendedBy", new JSONArray())
                .put("downloadedBy", new JSONArray());
        b.apps.put(id, app);
        return app;
    }

    static void upload(Backend b) {
        b.route("POST", "/api/fetch-title", r -> {
            String url = r.json().optString("url");
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<title>(.*?)</title>").matcher(page);
                return Backend.Reply.json(200, new JSONObject().put("title", m.find() ? m.group(1).trim() : ""));
            } catch (Exception e) {
                return Backend.Reply.error(502, "无法访问该链接");
            }
        });
        b.route("GET", "/api/apps/check-dup", r -> {
            String name = r.query.getOrDefault("name", "");
            String pkg = r.query.getOrDefault("packageName", "");
            for (JSONObject app : b.apps.values()) {
                if (!app.getString("name").equals(name) && (pkg.isEmpty() || !pkg.equals(app.optString("packageName")))) continue;
                JSONObject latest = app.getJSONArray("versions").length() == 0 ? new JSONObject() : app.getJSONArray("versions").getJSONObject(0);
                return Backend.Reply.json(200, new JSONObject().put("found", true).put("id", app.getString("id")).put("name", app.getString("name"))
                        .put("description", app.optString("description")).put("allowOthersUpdate", app.optBoolean("allowOthersUpdate"))
                        .put("isOwner", b.mayManage(r.user, app)).put("latestVersion", latest.optString("version"))
                        .put("latestBuild", latest.optString("buildNumber")));
            }
            return Backend.Reply.json(200, new JSONObject().put("found", false));
        });
        b.route("POST", "/api/admin/apps", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            JSONObject body = r.json();
            if (body.optString("name").isEmpty()) return Backend.Reply.error(400, "缺少应用名");
            for (JSONObject app : b.apps.values()) {
                if (!body.optString("clientPkg").isEmpty() && body.optString("clientPkg").equals(app.optString("packageName"))) {
                    return Backend.Reply.error(409, "该包名已被其他应用占用");
                }
            }
            return Backend.Reply.json(200, newApp(b, r.user, body));
        });
        b.route("POST", "/api/upload/sign", r -> {
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            String key = Backend.newToken() + "-" + r.json().optString("fileName", "file.apk").replaceAll("[^A-Za-z0-9._-]", "_");
            String date = new java.util.Date().toString();
            return Backend.Reply.json(200, new JSONObject().put("url", "http://127.0.0.1:" + b.port() + "/appapi/api/upload/put/" + key)
                    .put("authorization", "Signed " + Backend.hash(key, date)).put("date", date).put("contentType", "application/vnd.android.package-archive"));
        });
        b.route("PUT", "/api/upload/put/([^/]+)", r -> {
            String key = r.match.group(1);
            String date = r.exchange.getRequestHeaders().getFirst("Date");
            if (!("Signed " + Backend.hash(key, date)).equals(r.exchange.getRequestHeaders().getFirst("Authorization"))) {
                return Backend.Reply.error(403, "签名无效");
            }
            b.files.put("put:" + key, r.bytes);
            return ok();
        });
        b.route("POST", "/api/admin/apps/([^/]+)/versions", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!mayPublish(b, r.user, app)) return Backend.Reply.error(403, "无权直接发布该应用的版本");
            Map<String, String> form = r.multipart();
            return publish(b, app, r.user, form.getOrDefault("version", ""), form.getOrDefault("apkVersionCode", "").isEmpty()
                    ? form.getOrDefault("buildNumber", "") : form.get("apkVersionCode"), form.getOrDefault("changelog", ""),
                    form.getOrDefault("fileUrl", ""), form.getOrDefault("packageName", ""));
        });
        b.route("POST", "/api/apps/([^/]+)/update-request", r -> {
            JSONObject app = b.app(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (app == null) return Backend.Reply.error(404, "应用不存在");
            if (!app.optBoolean("allowOthersUpdate")) return Backend.Reply.error(403, "开发者未允许其他用户更新");
            JSONObject body = r.json();
            String id = "ur" + b.ids.incrementAndGet();
            b.updateRequests.put(id, body.put("id", id).put("appId", app.getString("id")).put("userId", r.user.getString("id")).put("status", "pending"));
            JSONObject owner = b.userById(app.getString("userId"));
            List<String> reviewers = new ArrayList<>();
            reviewers.add(owner.getString("id"));
            for (JSONObject u : b.users.values()) if (Backend.isStaff(u)) reviewers.add(u.getString("id"));
            for (String uid : reviewers) {
                b.notifications.add(new JSONObject().put("id", "n" + b.ids.incrementAndGet()).put("userId", uid).put("type", "review")
                        .put("title", app.getString("name") + " 的更新申请").put("body", r.user.getString("name") + " 提交了 v" + body.optString("version"))
                        .put("payload", id).put("read", false));
            }
            return ok();
        });
        b.route("POST", "/api/update-requests/([^/]+)/review", r -> {
            JSONObject request = b.updateRequests.get(r.match.group(1));
            if (r.user == null) return Backend.Reply.error(401, "请先登录");
            if (request == null || !"pending".equals(request.getString("status"))) return Backend.Reply.error(404, "申请不存在或已处理");
            JSONObject app = b.app(request.getString("appId"));
            if (!b.mayManage(r.user, app)) return Backend.Reply.error(403, "无权审核");
            boolean approve = "approve".equals(r.json().optString("action"));
            request.put("status", approve ? "approved" : "rejected");
            if (approve) {
                Backend.Reply published = publish(b, app, b.userById(request.getString("userId")), request.optString("version"),
                        request.optString("buildNumber"), request.optString("changelog"), request.optString("filePath"), request.optString("packageName"));
                if (published.code != 200) return published;
            }
            for (JSONObject n : b.notifications) if (r.match.group(1).equals(n.optString("payload"))) n.put("read", true);
            b.notifications.add(new JSONObject().put("id", "n" + b.ids.incrementAndGet()).put("userId", request.getString("userId"))
                    .put("type", "result").put("title", app.getString("name") + " 的更新申请" + (approve ? "已通过" : "被拒绝"))
                    .put("body", "v" + request.optString("version")).put("read", false));
            return ok();
        });
        b.route("GET", "/api/notifications", r -> {
            JSONArray items = new JSONArray();
            for (JSONObject n : b.notifications) if (r.user != null && r.user.getString("id").equals(n.getString("userId"))) items.put(n);
            return Backend.Reply.json(200, new JSONObject().put("items", items));
        });
        b.route("POST", "/api/notifications", r -> {
            for (JSONObject n : b.notifications) {
                if (r.user != null && r.user.getString("id").equals(n.getString("userId")) && !"review".equals(n.getString("type"))) n.put("read", true);
            }
            return ok();
        });
    }

    /** Staff messages are shown while enabled and inside their start and end times. */
    static boolean showing(JSONObject m) {
        String now = java.time.Instant.now().toString();
        return m.optBoolean("enabled", true) && m.optString("startAt").compareTo(now) <= 0
                && (m.optString("endAt").isEmpty() || m.optString("endAt").compareTo(now) >= 0);
    }

    /** A system message for everyone (userId empty) or for one user. */
    public static JSONObject message(Backend b, String title, String body, String type, String userId, boolean popup) throws Exception {
        JSONObject m = new JSONObject().put("id", "m" + b.ids.incrementAndGet()).put("title", title).put("body", body)
                .put("type", type).put("userId", userId).put("shouldPopup", popup).put("createdAt", java.time.Instant.now().toString())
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
