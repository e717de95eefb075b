/*
 * The stand-in server's main-screen services, data in core.json: the plans of a yard
 * (/appPlan/getPlanInfo by yard, plan type and status, 20 from datacount), the reports of a type
 * (/baobiao/getBaobiaoList) with their pages (/baobiao/page/<id>, an HTML table built from the
 * report's rows), and the update service of the update check (/update/check answers the newest
 * version, /update/file?versionCode=N serves that version's package).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class CoreRoutes {
    static void register(final StubServer s) throws java.io.IOException {
        s.store.load("core.json");
        s.route("/appPlan/getPlanInfo", r -> {
            String count = r.value(r.data(), "datacount");
            int skip = count.isEmpty() ? 0 : Integer.parseInt(count);
            JsonArray rows = new JsonArray();
            synchronized (s.store) {
                for (JsonObject plan : s.store.table("plans")) {
                    if (is(plan, "yardId", r.form.get("yardId")) && is(plan, "planType", r.form.get("planType"))
                            && is(plan, "status", r.form.get("planStatus")) && skip-- <= 0 && rows.size() < 20) {
                        rows.add(plan);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", rows);
            return reply;
        });
        s.route("/baobiao/getBaobiaoList", r -> {
            JsonObject data = r.data();
            JsonArray rows = new JsonArray();
            synchronized (s.store) {
                for (JsonObject report : s.store.table("reports")) {
                    if (is(report, "type", r.value(data, "type")) && is(report, "dataBaseName", r.value(data, "dataBaseName"))) {
                        JsonObject item = new JsonObject();
                        item.add("id", report.get("id"));
                        item.add("name", report.get("name"));
                        item.addProperty("url", r.base + "/baobiao/page/" + report.get("id").getAsString());
                        rows.add(item);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", rows);
            return reply;
        });
        s.route("/baobiao/page/", r -> {
            JsonObject report = s.store.find("reports", "id", r.path.substring("/baobiao/page/".length()));
            if (report == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(report.get("name").getAsString()).append("</title></head><body><h3>")
                    .append(report.get("name").getAsString()).append("</h3><table border=\"1\">");
            for (JsonElement row : report.getAsJsonArray("rows")) {
                html.append("<tr>");
                for (JsonElement cell : row.getAsJsonArray()) {
                    html.append("<td>").append(cell.getAsString()).append("</td>");
                }
                html.append("</tr>");
            }
            return html.append("</table></body></html>").toString();
        });
        s.route("/update/check", r -> {
            JsonObject newest = null;
            synchronized (s.store) {
                for (JsonObject v : s.store.table("versions")) {
                    if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                        newest = v;
                    }
                }
            }
            if (newest == null) {
                return null;
            }
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"versionCode", "versionName", "updateInfo"}) {
                reply.addProperty(key, newest.get(key).getAsString());
            }
            reply.addProperty("downloadUrl", r.base + "/update/file?versionCode=" + newest.get("versionCode").getAsString());
            return reply;
        });
        s.route("/update/file", r -> {
            JsonObject v = s.store.find("versions", "versionCode", r.form.getOrDefault("versionCode", ""));
            return v == null ? null : v.get("package").getAsString().getBytes(StandardCharsets.UTF_8);
        });
    }

    private static boolean is(JsonObject row, String key, String value) {
        return value != null && row.get(key).getAsString().equals(value);
    }
}
