/*
 * The stand-in server's base data: the yards of /yard/getYardList and the choice lists of
 * /baseInfo/getBaseInfo (by methodType, and by pid where the request names one; rows without a
 * pid belong to pid "0").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class BaseRoutes {
    static void register(final StubServer s) throws java.io.IOException {
        s.store.load("base.json");
        s.route("/yard/getYardList", r -> {
            JsonObject reply = new JsonObject();
            reply.add("data", Store.array(s.store.table("yards")));
            return reply;
        });
        s.route("/baseInfo/getBaseInfo", r -> {
            JsonObject data = r.data();
            String type = data.has("methodType") ? data.get("methodType").getAsString() : "";
            String pid = data.has("pid") ? r.value(data, "pid") : null;
            JsonArray rows = new JsonArray();
            synchronized (s.store) {
                for (JsonObject row : s.store.table("baseInfo")) {
                    String rowPid = row.has("pid") ? row.get("pid").getAsString() : "0";
                    if (row.get("methodType").getAsString().equals(type) && (pid == null || pid.equals(rowPid))) {
                        JsonObject item = new JsonObject();
                        item.add("label", row.get("label"));
                        item.add("value", row.get("value"));
                        rows.add(item);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", rows);
            return reply;
        });
    }
}
