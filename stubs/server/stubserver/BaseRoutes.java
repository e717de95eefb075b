/*
 * The stand-in server's base data: the yards of /yard/getYardList (20 from datacount) and the
 * choice lists of /baseInfo/getBaseInfo (by methodType, and by pid where the request names one;
 * rows without a pid belong to pid "0"). The lists the master-data screens own (suppliers, car
 * teams, coal types, customers) are the records YjRoutes holds for those screens, under their ids.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class BaseRoutes {
    /** methodType, the master-data table that holds its list (pid "0"), the name key of its rows. */
    private static final String[][] MASTER_DATA = {{"1", "suppliers", "quancheng"}, {"2", "carteams", "name"},
            {"3", "materiels", "name"}, {"7", "customers", "quancheng"}};

    static void register(final StubServer s) throws java.io.IOException {
        s.store.load("base.json");
        s.route("/yard/getYardList", r -> {
            String count = r.value(r.data(), "datacount");
            int skip = count.isEmpty() ? 0 : Integer.parseInt(count);
            java.util.List<JsonObject> yards = s.store.table("yards");
            JsonObject reply = new JsonObject();
            reply.add("data", Store.array(yards.subList(Math.min(skip, yards.size()), Math.min(skip + 20, yards.size()))));
            return reply;
        });
        s.route("/baseInfo/getBaseInfo", r -> {
            JsonObject data = r.data();
            String type = data.has("methodType") ? data.get("methodType").getAsString() : "";
            String pid = data.has("pid") ? r.value(data, "pid") : null;
            JsonArray rows = new JsonArray();
            synchronized (s.store) {
                for (String[] owner : MASTER_DATA) {
                    if (owner[0].equals(type) && (pid == null || pid.equals("0"))) {
                        for (JsonObject row : s.store.table(owner[1])) {
                            rows.add(item(row.get(owner[2]), row.get("id")));
                        }
                    }
                }
                for (JsonObject row : s.store.table("baseInfo")) {
                    String rowPid = row.has("pid") ? row.get("pid").getAsString() : "0";
                    if (row.get("methodType").getAsString().equals(type) && (pid == null || pid.equals(rowPid))) {
                        rows.add(item(row.get("label"), row.get("value")));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", rows);
            return reply;
        });
    }

    private static JsonObject item(JsonElement label, JsonElement value) {
        JsonObject item = new JsonObject();
        item.add("label", label);
        item.add("value", value);
        return item;
    }
}
