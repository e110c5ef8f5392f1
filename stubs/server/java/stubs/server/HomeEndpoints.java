// Part of the server stand-in: the home / service tabs' endpoints of the app back end (app
// functions, the user's notices, favourites). Banners (core/AppImage) and notices (core/AppNotice)
// are served by the generic core handler.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class HomeEndpoints {

    private static final int NOTICE_UNREAD = 130;
    private static final int NOTICE_READ = 131;

    private HomeEndpoints() {
    }

    static void register(Routes r) {
        // HomeFragment / Home2Fragment / Home4Fragment / Market*Fragment: getAllFunction
        r.add(Routes.APP, "zhxyapp/appfunction/getAllFunction", HomeEndpoints::allFunctions);
        // Home2Fragment / Home4Fragment 更多: the 首页公告 function's page, zhxyapp/notice/html/{schoolId}
        r.addPrefix(Routes.APP, "zhxyapp/notice/html/", HomeEndpoints::schoolNoticesPage);
        // NotificationListActivity
        r.add(Routes.APP, "zhxyapp/notice/NotiContent/page", HomeEndpoints::noticePage);
        r.add(Routes.APP, "zhxyapp/notice/NotiContent/readed", HomeEndpoints::noticeRead);
        r.add(Routes.APP, "zhxyapp/notice/NotiContent/deleted", HomeEndpoints::noticeDelete);
        // MarketGoodsActivity / MarketShopActivity / SupermarketActivity collect; FavoritesActivity cancels
        r.add(Routes.APP, "zhxyapp/favorites/collection", HomeEndpoints::collect);
        r.add(Routes.APP, "zhxyapp/favorites/cancel", HomeEndpoints::cancel);
    }

    /**
     * params {"schoolId":…,"supportSystem":…[,"userType":…]} → JSON array of that school's app
     * functions (every status; the app keeps those with status 8), ordered by type and sequence.
     */
    static Reply allFunctions(Req req) {
        JsonObject p = req.params();
        String schoolId = Auth.str(p, "schoolId");
        String system = Auth.str(p, "supportSystem");
        if (schoolId == null) {
            return Reply.json(new JsonArray());
        }
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.findBy("AppFunction", "schoolId", schoolId)) {
                if (system == null || system.equals(Store.key(row.get("supportSystem")))) {
                    rows.add(row);
                }
            }
            Collections.sort(rows, (a, b) -> {
                int c = Store.compare(a.get("type"), b.get("type"));
                return c != 0 ? c : Store.compare(a.get("sequence"), b.get("sequence"));
            });
            return Reply.json(store.expandAll("AppFunction", rows));
        }
    }

    /**
     * GET …/zhxyapp/notice/html/{schoolId} → an HTML page of the school's published home notices
     * (AppNotice type 470, status 8, for the app), newest first.
     */
    static Reply schoolNoticesPage(Req req) {
        String schoolId = req.endpoint.substring("zhxyapp/notice/html/".length()).replace("/", "");
        Store store = Store.get();
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject notice : store.findBy("AppNotice", "schoolId", schoolId)) {
                if ("470".equals(Store.key(notice.get("type"))) && "8".equals(Store.key(notice.get("status")))
                        && "1".equals(Store.key(notice.get("receiveClient")))) {
                    rows.add(notice);
                }
            }
            Collections.sort(rows, (a, b) -> Store.compare(b.get("addTime"), a.get("addTime")));
            for (JsonObject notice : rows) {
                body.append("<h4>").append(escape(Auth.str(notice, "title"))).append("</h4>\n<p>")
                        .append(escape(Auth.str(notice, "addTime"))).append("</p>\n<p>")
                        .append(escape(Auth.str(notice, "content"))).append("</p>\n");
            }
        }
        if (body.length() == 0) {
            body.append("<p>暂无公告</p>\n");
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/><title>首页公告</title></head>\n<body>\n"
                + body + "</body></html>\n";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * params {"userId": the user's student number}, startIndex, pageSize → {"draw","total","pageData"}
     * of that user's notices, newest first.
     */
    static Reply noticePage(Req req) {
        String userNo = Auth.str(req.params(), "userId");
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = userNo == null ? new ArrayList<JsonObject>()
                    : store.findBy("NotiContent", "userId", userNo);
            Collections.sort(rows, (a, b) -> Store.compare(b.get("addTime"), a.get("addTime")));
            int start = Math.max(0, req.intParam("startIndex", 0));
            int size = req.intParam("pageSize", 10);
            if (size <= 0) {
                size = 10;
            }
            List<JsonObject> slice = start >= rows.size() ? Collections.<JsonObject>emptyList()
                    : rows.subList(start, Math.min(rows.size(), start + size));
            JsonObject out = new JsonObject();
            out.addProperty("draw", 0);
            out.addProperty("total", rows.size());
            out.add("pageData", store.expandAll("NotiContent", slice));
            return Reply.json(out);
        }
    }

    /** params = the notice (with its id), userId = the encrypted student number → marks it read. */
    static Reply noticeRead(Req req) {
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = ownNotice(req);
            if (row == null) {
                return Reply.fail("通知不存在");
            }
            row.addProperty("status", NOTICE_READ);
            row.addProperty("readStatus", 1);
            return Reply.ok("已读", null);
        }
    }

    /** params = the notice (with its id), userId = the encrypted student number → deletes it. */
    static Reply noticeDelete(Req req) {
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = ownNotice(req);
            if (row == null) {
                return Reply.fail("通知不存在");
            }
            store.table("NotiContent").remove(row);
            return Reply.ok("删除成功", null);
        }
    }

    /** The stored notice named by params.id, if it belongs to the user named by the userId parameter. */
    private static JsonObject ownNotice(Req req) {
        JsonObject p = req.params();
        JsonElement id = p == null ? null : p.get("id");
        String userNo = Crypto.decrypt(req.param("userId"));
        JsonObject row = Store.get().find("NotiContent", id);
        if (row == null || userNo == null || !userNo.equals(Auth.str(row, "userId"))) {
            return null;
        }
        return row;
    }

    /**
     * params = Favorites {userId, entityType, entityKey, name, description, pics} with a live
     * accessToken → stores it for the session's user (once per entity) → ReturnModel.
     */
    static Reply collect(Req req) {
        JsonObject session = Store.get().session(req.token());
        if (session == null) {
            return Reply.fail("登录已失效");
        }
        JsonObject p = req.params();
        if (p == null || Auth.str(p, "entityKey") == null) {
            return Reply.fail("收藏失败");
        }
        String userId = session.get("userId").getAsString();
        Store store = Store.get();
        synchronized (store) {
            for (JsonObject row : store.findBy("Favorites", "userId", userId)) {
                if (Objects.equals(Store.key(p.get("entityType")), Store.key(row.get("entityType")))
                        && Auth.str(p, "entityKey").equals(Auth.str(row, "entityKey"))) {
                    return Reply.ok("已收藏", new JsonPrimitive(row.get("id").getAsString()));
                }
            }
            JsonObject fav = p.deepCopy();
            fav.remove("id");
            fav.remove("addTime");
            fav.addProperty("userId", userId);
            JsonObject stored = store.insert("Favorites", fav);
            return Reply.ok("收藏成功", new JsonPrimitive(stored.get("id").getAsString()));
        }
    }

    /** params = the Favorites row (with its id) and a live accessToken → removes the user's own row. */
    static Reply cancel(Req req) {
        JsonObject session = Store.get().session(req.token());
        if (session == null) {
            return Reply.fail("登录已失效");
        }
        JsonObject p = req.params();
        Store store = Store.get();
        synchronized (store) {
            JsonObject row = store.find("Favorites", p == null ? null : p.get("id"));
            if (row == null || !session.get("userId").getAsString().equals(Auth.str(row, "userId"))) {
                return Reply.fail("取消收藏失败");
            }
            store.table("Favorites").remove(row);
            return Reply.ok("取消收藏成功", null);
        }
    }
}
