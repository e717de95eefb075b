/*
 * The stand-in server's loading and dispatch orders (table zcd; rkType "5" 装车单, "1" 派车单, kept
 * apart by rkType), seeded from zcd.json and pcd.json:
 * /coaltrans/zcd answers only requests whose data has companyId (the shipment screens send that
 * path without it): with an id the order as a one-row array, else the list (filters, sort codes,
 * 20 rows from datacount, or the page pageNum of pageSize rows when the form has them, the totals
 * on every row); /coaltrans/zcdSave stores a new order or changes one by id while not loaded or
 * voided; /coaltrans/toVoid voids an order not yet loaded (arrivalState "2");
 * /coaltrans/zcdSomeSave stores the offline commit's plain JSON array;
 * /gps/getTrack answers the track points held for a plate (form licensn).
 * A dispatch order's supplier is its plan's (mtSupplierId/Name) unless it names one, and until
 * it is loaded its weight is the expected net weight it was dispatched with (vehicleHzWeight).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ZcdRoutes {
    static final int PAGE = 20;
    /** The keys every order answers with, as strings. */
    static final String[] KEYS = {"id", "rkType", "companyId", "yardId", "yardCode", "planCode", "supplierId",
            "supplierName", "materielId", "materielName", "carrierUnitId", "carrierUnitName", "shUnitId", "shUnit",
            "collectPlaceId", "collectPlaceName", "carType", "vehicleNumber", "loadingDate", "jWeight", "remark",
            "poundNumber", "driverName", "driverTelephone", "arrivalState", "checkFlag", "fileIds", "inputUserId",
            "inputUserName", "inputDate", "createDate", "transportTo", "transportToDetail", "vehicleHzWeight",
            "driverNumber", "axleNumber", "mtCustomerId", "mtCustomerName", "mtSupplierId", "mtSupplierName"};
    /** The offline commit's names (zcddata columns) and the order keys they fill. */
    static final String[][] OFFLINE = {{"driver", "driverName"}, {"driverTel", "driverTelephone"},
            {"pcdNo", "poundNumber"}, {"coalMineId", "supplierId"}, {"coalMineName", "supplierName"},
            {"zhuangCheDate", "loadingDate"}, {"licensn", "vehicleNumber"}, {"jweight", "jWeight"},
            {"daohuoFlag", "arrivalState"}};

    static void register(final StubServer s) throws java.io.IOException {
        s.store.load("zcd.json");
        s.store.load("pcd.json");
        synchronized (s.store) {
            for (JsonObject order : s.store.table("zcd")) {
                complete(order);
            }
        }
        s.route("/coaltrans/zcd", r -> {
            JsonObject data = r.data();
            if (!data.has("companyId")) {
                return null;
            }
            synchronized (s.store) {
                return data.has("id") ? detail(s, r, data) : list(s, r, data);
            }
        });
        s.route("/coaltrans/zcdSave", r -> {
            JsonObject data = r.data();
            String id = r.value(data, "id");
            String rkType = r.value(data, "rkType");
            if (r.value(data, "vehicleNumber").isEmpty()) {
                return StubServer.reply(false, "请录入车号");
            }
            if ("5".equals(rkType) && r.value(data, "supplierId").isEmpty()) {
                return StubServer.reply(false, "请选择供应商");
            }
            if ("5".equals(rkType) && r.value(data, "materielId").isEmpty()) {
                return StubServer.reply(false, "请选择煤种");
            }
            synchronized (s.store) {
                JsonObject order = new JsonObject();
                if (!id.isEmpty()) {
                    order = s.store.find("zcd", "id", id);
                    if (order == null || !order.get("rkType").getAsString().equals(rkType)) {
                        return StubServer.reply(false, "单据不存在");
                    }
                    if ("1".equals(order.get("arrivalState").getAsString())) {
                        return StubServer.reply(false, "已到货的单据不能修改");
                    }
                    if ("2".equals(order.get("arrivalState").getAsString())) {
                        return StubServer.reply(false, "已作废的单据不能修改");
                    }
                }
                LinkedHashSet<String> files = new LinkedHashSet<>();
                split(files, order.has("fileIds") ? order.get("fileIds").getAsString() : "");
                split(files, r.value(data, "fileIds"));
                for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                    if (!e.getKey().equals("id")) {
                        order.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                    }
                }
                order.addProperty("fileIds", String.join(",", files));
                if (data.has("shUnitId")) {
                    order.addProperty("collectPlaceId", r.value(data, "shUnitId"));
                    order.addProperty("collectPlaceName", r.value(data, "shUnit"));
                }
                for (String key : new String[]{"yardId", "yardCode", "planCode"}) {
                    if (r.form.containsKey(key)) {
                        order.addProperty(key, r.form.get(key));
                    }
                }
                if (id.isEmpty()) {
                    order.addProperty("inputDate", now());
                    order.addProperty("createDate", now());
                    s.store.insert("zcd", order);
                }
                complete(order);
            }
            return StubServer.reply(true, "保存成功");
        });
        s.route("/coaltrans/zcdSomeSave", r -> {
            JsonArray rows;
            try {
                rows = new JsonParser().parse(r.form.getOrDefault("data", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return StubServer.reply(false, "数据格式错误");
            }
            if (rows.size() == 0) {
                return StubServer.reply(false, "没有可提交的数据");
            }
            synchronized (s.store) {
                for (JsonElement element : rows) {
                    JsonObject row = element.getAsJsonObject();
                    JsonObject user = s.store.find("users", "id", row.has("userId") ? row.get("userId").getAsString() : "");
                    JsonObject order = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                        order.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                    }
                    for (String[] name : OFFLINE) {
                        if (row.has(name[0])) {
                            order.add(name[1], order.remove(name[0]));
                        }
                    }
                    if (!order.has("inputDate") || order.get("inputDate").getAsString().isEmpty()) {
                        order.addProperty("inputDate", now());
                    }
                    order.addProperty("companyId", user == null ? "" : user.get("companyId").getAsString());
                    s.store.insert("zcd", order);
                    complete(order);
                }
            }
            return StubServer.reply(true, "成功提交" + rows.size() + "条");
        });
        s.route("/coaltrans/toVoid", r -> {
            JsonObject data = r.data();
            synchronized (s.store) {
                JsonObject order = s.store.find("zcd", "id", r.value(data, "id"));
                if (order == null) {
                    return StubServer.reply(false, "单据不存在");
                }
                if (!"0".equals(order.get("arrivalState").getAsString())) {
                    return StubServer.reply(false, "已装车或已作废的单据不能作废");
                }
                order.addProperty("arrivalState", "2");
            }
            return StubServer.reply(true, "作废成功");
        });
        s.route("/gps/getTrack", r -> {
            JsonObject track = s.store.find("tracks", "licensn", r.form.getOrDefault("licensn", ""));
            JsonObject reply = new JsonObject();
            reply.add("data", track == null ? new JsonArray() : track.get("points"));
            return reply;
        });
    }

    private static JsonArray detail(StubServer s, StubServer.Request r, JsonObject data) {
        JsonArray out = new JsonArray();
        JsonObject order = s.store.find("zcd", "id", r.value(data, "id"));
        if (order != null && is(order, "rkType", r.value(data, "rkType"))
                && is(order, "companyId", r.value(data, "companyId"))) {
            out.add(order.deepCopy());
        }
        return out;
    }

    private static JsonArray list(StubServer s, StubServer.Request r, JsonObject data) {
        List<JsonObject> hits = new ArrayList<>();
        String from = dateKey(r.value(data, "beginLoadingDate"));
        String to = dateKey(r.value(data, "endLoadingDate"));
        for (JsonObject o : s.store.table("zcd")) {
            boolean hit = is(o, "rkType", r.value(data, "rkType")) && is(o, "companyId", r.value(data, "companyId"))
                    && is(o, "yardId", r.form.getOrDefault("yardId", "")) && is(o, "planCode", r.form.getOrDefault("planCode", ""));
            for (String key : new String[]{"supplierId", "materielId", "arrivalState", "carrierUnitId", "collectPlaceId"}) {
                hit = hit && is(o, key, r.value(data, key));
            }
            for (String key : new String[]{"poundNumber", "vehicleNumber"}) {
                hit = hit && o.get(key).getAsString().toUpperCase().contains(r.value(data, key).toUpperCase());
            }
            String date = dateKey(o.get("loadingDate").getAsString());
            if (hit && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
                hits.add(o);
            }
        }
        String sort = r.value(data, "sort");
        String key = sort.equals("1") || sort.equals("2") ? "supplierName" : sort.equals("3") || sort.equals("4") ? "loadingDate"
                : sort.equals("5") || sort.equals("6") ? "materielName" : null;
        Comparator<JsonObject> byId = Comparator.comparing(o -> Long.parseLong(o.get("id").getAsString()));
        Comparator<JsonObject> order = key == null ? byId.reversed() : "loadingDate".equals(key)
                ? Comparator.comparing((JsonObject o) -> dateKey(o.get(key).getAsString())).thenComparing(byId)
                : Comparator.comparing((JsonObject o) -> o.get(key).getAsString(), Collator.getInstance(Locale.CHINA)).thenComparing(byId);
        hits.sort(sort.equals("2") || sort.equals("4") || sort.equals("6") ? order.reversed() : order);

        BigDecimal sum = BigDecimal.ZERO;
        int today = 0;
        for (JsonObject o : hits) {
            sum = sum.add(number(o.get("jWeight").getAsString()));
            today += o.get("inputDate").getAsString().startsWith(now().substring(0, 10)) ? 1 : 0;
        }
        String offset = r.value(data, "datacount");
        String size = r.form.getOrDefault("pageSize", "");
        int rows = size.isEmpty() ? PAGE : Integer.parseInt(size);
        int first = !size.isEmpty() ? (Integer.parseInt(r.form.getOrDefault("pageNum", "1")) - 1) * rows
                : offset.isEmpty() ? 0 : Integer.parseInt(offset);
        JsonArray page = new JsonArray();
        for (int i = first; i < hits.size() && page.size() < rows; i++) {
            JsonObject row = hits.get(i).deepCopy();
            row.addProperty("vehicleNumbers", String.valueOf(hits.size()));
            row.addProperty("jweightSum", sum.stripTrailingZeros().toPlainString());
            row.addProperty("lrcount", String.valueOf(today));
            page.add(row);
        }
        return page;
    }

    /** Every key the screens read, as a string; the receiving unit also answers as collectPlace. */
    private static void complete(JsonObject order) {
        for (String key : KEYS) {
            if (!order.has(key) || order.get(key).isJsonNull()) {
                order.addProperty(key, "");
            }
        }
        if (order.get("collectPlaceId").getAsString().isEmpty()) {
            order.addProperty("collectPlaceId", order.get("shUnitId").getAsString());
        }
        if (order.get("collectPlaceName").getAsString().isEmpty()) {
            order.addProperty("collectPlaceName", order.get("shUnit").getAsString());
        }
        if ("1".equals(order.get("rkType").getAsString())) {
            if (order.get("supplierId").getAsString().isEmpty()) {
                order.add("supplierId", order.get("mtSupplierId"));
                order.add("supplierName", order.get("mtSupplierName"));
            }
            if (!order.get("vehicleHzWeight").getAsString().isEmpty()
                    && (!"1".equals(order.get("arrivalState").getAsString()) || order.get("jWeight").getAsString().isEmpty())) {
                order.add("jWeight", order.get("vehicleHzWeight"));
            }
        }
    }

    /** No filter value, or the order's own. */
    private static boolean is(JsonObject order, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals(order.get(key).getAsString());
    }

    private static void split(LinkedHashSet<String> ids, String list) {
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
    }

    /** "2024-3-5 9:5" and "2024-03-05 09:05:00" alike as "20240305090500", to compare. */
    static String dateKey(String date) {
        StringBuilder key = new StringBuilder();
        for (String part : date.trim().split("[^0-9]+")) {
            if (!part.isEmpty()) {
                key.append(key.length() == 0 ? part : String.format("%02d", Integer.parseInt(part)));
            }
        }
        while (key.length() > 0 && key.length() < 14) {
            key.append('0');
        }
        return key.toString();
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

}
