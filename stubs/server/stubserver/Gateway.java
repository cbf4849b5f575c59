// Stand-in for the app's back-end server, which cannot be had: the family-extension gateway
// (SvrInfo.SERVER_API_PATH_FAMILY + "gateway/wt/..."): material categories and materials for the
// identities of the logged-in user, likes, play counts, the material pages, and the material
// activation, which is a purchase check and is always refused.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static stubserver.State.array;
import static stubserver.State.p;
import static stubserver.State.str;

class Gateway {

    private final State s;
    private final Map<String, Api.Handler> handlers = new HashMap<>();

    Gateway(State s) {
        this.s = s;
        handlers.put("getMaterialCategory", this::categories);
        handlers.put("getMaterial", this::materials);
        handlers.put("sourceIsLiked", this::isLiked);
        handlers.put("materialLike", this::like);
        handlers.put("updateMateriaPlayCount", this::played);
        handlers.put("addResourceAuthorization", this::activate);
    }

    boolean has(String name) {
        return handlers.containsKey(name);
    }

    JsonObject call(String name, BackendServer.Req r) {
        String id = s.sessions.get(r.get("loginToken"));
        State.Account a = id == null ? null : s.accounts.get(id);
        if (a == null || a.deleted) return Api.fail(308, "登录已失效，请重新登录");
        try {
            return handlers.get(name).handle(r, a);
        } catch (Api.Answer e) {
            return Api.fail(e.code, e.getMessage());
        }
    }

    /** The gateway's sign (familyExtension.utils.Utils.genSignFamily, SignUtil): in "gatewaySign". */
    static boolean signOk(Map<String, String> params) {
        return BackendServer.sign(params, "gatewaySign").equals(params.get("gatewaySign"));
    }

    /**
     * The identities a request speaks for (its authorizedIdentityId: the user, and the child) must
     * be the logged-in user and that user's children.
     */
    private List<String> identities(BackendServer.Req r, State.Account a) {
        List<String> ids = new ArrayList<>();
        for (String id : r.get("authorizedIdentityId").split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            State.Baby b = s.babies.get(id);
            if (!id.equals(a.id) && (b == null || !b.parentId.equals(a.id))) throw Api.no(400, "授权身份不正确");
            ids.add(id);
        }
        if (ids.isEmpty()) throw Api.no(400, "授权身份不正确");
        return ids;
    }

    /**
     * Whether the identities may see a category: free categories are open to every identity; the
     * others need an authorization bought and activated, which this stand-in never grants.
     */
    private boolean granted(JsonObject category, List<String> ids) {
        return !ids.isEmpty() && category.has("free") && category.get("free").getAsBoolean();
    }

    private JsonObject categoryJson(JsonObject c) {
        boolean has = false;
        for (JsonObject m : s.materials.values()) {
            if (str(m, "categoryId").equals(str(c, "id")) && str(m, "subCategoryId").isEmpty()) has = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("categoryDescribe", str(c, "categoryDescribe"));
        o.addProperty("type", c.get("type").getAsInt());
        o.addProperty("hasMaterial", has);
        return o;
    }

    private JsonObject categories(BackendServer.Req r, State.Account a) {
        List<String> ids = identities(r, a);
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : s.categories.values()) {
            if (!str(c, "parentId").isEmpty() || !granted(c, ids)) continue;
            JsonObject o = categoryJson(c);
            List<JsonElement> subs = new ArrayList<>();
            for (JsonObject sub : s.categories.values()) {
                if (str(sub, "parentId").equals(str(c, "id"))) {
                    JsonObject so = categoryJson(sub);
                    boolean has = false;
                    for (JsonObject m : s.materials.values()) if (str(m, "subCategoryId").equals(str(sub, "id"))) has = true;
                    so.addProperty("hasMaterial", has);
                    subs.add(so);
                }
            }
            o.add("subCategory", array(subs));
            list.add(o);
        }
        return Api.ok("", array(list));
    }

    private JsonObject materialJson(JsonObject m) {
        JsonObject o = new JsonObject();
        String id = str(m, "id");
        int type = m.get("type").getAsInt();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("name", str(m, "name"));
        o.addProperty("pic", str(m, "pic"));
        o.addProperty("content", type == 4 ? s.base + "family/page/" + id + ".html" : "");
        o.addProperty("filePath", type == 1 ? s.base + "files/audio/" + id + ".wav" : "");
        o.addProperty("sharePlayUrl", s.base + "h5/share/material.html?" + id);
        o.addProperty("lrcPath", type == 1 && m.has("lyrics") ? s.base + "files/lrc/" + id + ".lrc" : "");
        int seconds = m.has("seconds") ? m.get("seconds").getAsInt() : 0;
        o.addProperty("size", type == 1 ? String.valueOf(Media.wavSize(seconds)) : "");
        o.addProperty("length", type == 1 ? String.format("%02d:%02d", seconds / 60, seconds % 60) : "");
        o.addProperty("code", str(m, "code"));
        o.addProperty("tag", str(m, "tag"));
        o.addProperty("salePrice", str(m, "salePrice"));
        o.addProperty("playCount", m.get("playCount").getAsInt());
        o.addProperty("likeCount", s.likes.getOrDefault(id, new HashSet<>()).size() + m.get("likeCount").getAsInt());
        return o;
    }

    private JsonObject materials(BackendServer.Req r, State.Account a) {
        List<String> ids = identities(r, a);
        String catId = r.get("materialCategoryId"), subId = r.get("subMaterialCategoryId");
        JsonObject cat = s.categories.get(catId);
        JsonObject sub = null;
        if (cat == null) return Api.fail(400, "分类不存在");
        if (!subId.isEmpty()) {
            sub = s.categories.get(subId);
            if (sub == null || !str(sub, "parentId").equals(catId)) return Api.fail(400, "分类不存在");
        } else if (!str(cat, "parentId").isEmpty()) {
            // a second-level category asked for by its own id
            sub = cat;
            cat = s.categories.get(str(cat, "parentId"));
        }
        if (!granted(cat, ids)) return Api.fail(400, "该分类未授权，请先激活");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : s.materials.values()) {
            if (!str(m, "categoryId").equals(str(cat, "id"))) continue;
            if (!str(m, "subCategoryId").equals(sub == null ? "" : str(sub, "id"))) continue;
            all.add(m);
        }
        int no = Math.max(1, r.getInt("pageNo", 1)), size = Math.max(1, r.getInt("pageSize", 10));
        List<JsonElement> list = new ArrayList<>();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) list.add(materialJson(all.get(i)));
        JsonObject data = new JsonObject();
        data.add("list", array(list));
        JsonObject o = Api.ok("", data);
        JsonObject ext = new JsonObject();
        ext.addProperty("materialCategoryType", (sub != null ? sub : cat).get("type").getAsInt());
        o.add("extendParams", ext);
        return o;
    }

    private JsonObject material(BackendServer.Req r) {
        JsonObject m = s.materials.get(r.get("resourceId"));
        if (m == null) throw Api.no(400, "素材不存在");
        return m;
    }

    private JsonObject isLiked(BackendServer.Req r, State.Account a) {
        JsonObject m = material(r);
        String who = identities(r, a).get(0);
        JsonObject data = new JsonObject();
        data.addProperty("liked", s.likes.getOrDefault(str(m, "id"), new HashSet<>()).contains(who));
        return Api.ok("", data);
    }

    private JsonObject like(BackendServer.Req r, State.Account a) {
        JsonObject m = material(r);
        String who = identities(r, a).get(0);
        if (!s.likes.computeIfAbsent(str(m, "id"), k -> new HashSet<>()).add(who)) return Api.fail(-1, "您已经赞过了");
        return Api.ok("点赞成功", p(""));
    }

    private JsonObject played(BackendServer.Req r, State.Account a) {
        JsonObject m = material(r);
        m.addProperty("playCount", m.get("playCount").getAsInt() + 1);
        return Api.ok("", p(""));
    }

    /** Activation of bought materials is a purchase check: every code is refused here. */
    private JsonObject activate(BackendServer.Req r, State.Account a) {
        identities(r, a);
        if (r.get("authorizationCode").trim().isEmpty()) return Api.fail(400, "激活码不能为空");
        return Api.fail(400, "激活码无效：未查询到该激活码的购买记录，请通过正规渠道购买后再激活");
    }

    /** A material's page, posted by Activity_Webview_eggs with a gateway sign over signToken. */
    String page(BackendServer.Req r, String id) {
        JsonObject m = s.materials.get(id);
        if (m == null) return null;
        if (!signOk(r.params)) {
            return "<html><head><meta charset=\"utf-8\"></head><body><p>签名错误，无法打开该页面</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + str(m, "name") + "</title></head><body><h3>" + str(m, "name")
                + "</h3>" + str(m, "html") + "<p>播放 " + m.get("playCount").getAsInt() + " · 点赞 "
                + (s.likes.getOrDefault(id, new HashSet<>()).size() + m.get("likeCount").getAsInt()) + "</p></body></html>";
    }
}
