/*
 * The stand-in server's freight prices, price adjustments and master data, seeded from yj.json:
 * /coaltrans/yunjia (list with operType, detail without), /coaltrans/yunjiaSave, /coaltrans/checkFlag,
 * /coaltrans/advance (DES data from YJTJ, plain fields from adjustPrice), /tranprice/list and /history, the
 * customer, supplier, materiel and carteam lists and saves (BaseRoutes offers the same records in
 * its choice lists), and /huochang/list (the yards).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class YjRoutes {
    private static final String[] PRICE_TYPE = {"采购", "销售", "调拨", "直销"};
    private static final String[] LUHAO_TYPE = {"百分比或千分比", "吨数", "不计路耗"};
    private static final String[] YFJS_TYPE = {"原发净重", "收货净重", "原发净重减扣吨", "收货净重减扣吨", "从收货净重和原发净重减最小吨数"};
    private static final String[] KOUKUAN_JD = {"小数位四舍五入到个位", "小数进位到10位", "小数位全抹", "保留两位小数", "个位10以下全抹"};
    private static final String[] TRANS_MONEY_JD = {"小数位四舍五入到个位", "10位舍9.9元以下", "小数位全抹", "保留两位小数"};
    private static final String[] STATUS = {"执行中", "执行完毕"};
    private static final String[] CHECK_FLAG = {"未审核", "已审核"};
    private static final String[] IS_STOP = {"启用", "停用"};
    private static final String[] HANSHUI = {"不含税", "含税"};
    /** The record keys a freight-price save sets, as YJTZ/YJBJ send them (left) and as held (right). */
    private static final String[][] SAVED = {{"priceType", "priceType"}, {"fahuoId", "fahuoId"},
            {"fahuoName", "fahuoName"}, {"shouhuoId", "shouhuoId"}, {"shouhuoName", "shouhuoName"},
            {"mtMateriel.id", "coalTypeId"}, {"coalTypeName", "coalTypeName"}, {"mtCarteam.id", "carTeamId"},
            {"carTeamName", "carTeamName"}, {"currPrice", "currPrice"}, {"useDate", "useDate"}, {"yfLuhao", "yfLuhao"},
            {"inforCost", "inforCost"}, {"daohuoQx", "daohuoQx"}, {"yfLuhaoType", "yfLuhaoType"},
            {"yfjsType", "yfjsType"}, {"remarks", "remarks"}, {"isStop", "isStop"}, {"status", "status"},
            {"checkFlag", "checkFlag"}, {"kkbz", "kkbz"}, {"kouKuanJd", "kouKuanJd"}, {"transMoneyJd", "transMoneyJd"}};
    /** What an adjustment sets on the new record: request key (left), record key (right). */
    private static final String[][] ADVANCED = {{"itemPrice", "currPrice"}, {"pointKkbz", "kkbz"},
            {"carTeamId", "carTeamId"}, {"yfLuhaoType", "yfLuhaoType"}, {"yfLuhao", "yfLuhao"},
            {"inforCost", "inforCost"}, {"hanshuiFlag", "hanshuiFlag"}, {"shuilvs", "shuilv"}};

    static void register(final StubServer s) throws java.io.IOException {
        s.store.load("yj.json");
        final Store st = s.store;
        s.route("/coaltrans/yunjia", r -> {
            JsonObject d = r.data();
            if (r.value(d, "operType").isEmpty()) {
                JsonArray one = new JsonArray();
                JsonObject row = st.find("yunjia", "id", r.value(d, "id"));
                if (row != null) {
                    one.add(shown(row, false));
                }
                return one;
            }
            List<JsonObject> rows = new ArrayList<>();
            long from = time(r.value(d, "beginZhuangCheDate")), to = time(r.value(d, "endZhuangCheDate"));
            synchronized (st) {
                for (JsonObject row : st.table("yunjia")) {
                    long use = time(get(row, "useDate"));
                    if (is(row, "checkFlag", r.value(d, "checkFlag")) && is(row, "status", r.value(d, "status"))
                            && is(row, "fahuoId", r.value(d, "coalMineId")) && is(row, "shouhuoId", r.value(d, "coalFieldId"))
                            && is(row, "carTeamId", r.value(d, "carTeamId")) && is(row, "priceType", r.value(d, "coalTypeId"))
                            && (from < 0 || use >= from) && (to < 0 || use <= to)) {
                        rows.add(row);
                    }
                }
            }
            sort(rows, r.value(d, "sort"));
            int offset = number(r.value(d, "datacount"), 0);
            JsonArray page = new JsonArray();
            for (int i = offset; i < rows.size() && i < offset + 20; i++) {
                JsonObject row = shown(rows.get(i), false);
                row.addProperty("count", String.valueOf(rows.size()));
                page.add(row);
            }
            return page;
        });
        s.route("/coaltrans/yunjiaSave", r -> {
            JsonObject d = r.data();
            JsonObject row = new JsonObject();
            if (d.has("id")) {
                row = st.find("yunjia", "id", d.get("id").getAsString());
                if (row == null) {
                    return StubServer.reply(false, "运价不存在");
                }
            }
            if (get(d, "fahuoId").isEmpty() || get(d, "shouhuoId").isEmpty() || get(d, "currPrice").isEmpty()) {
                return StubServer.reply(false, "发货地、收货地和运价不能为空");
            }
            synchronized (st) {
                for (String[] key : SAVED) {
                    row.addProperty(key[1], get(d, key[0]));
                }
                if (get(row, "useDate").isEmpty()) {
                    row.addProperty("useDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                if (!row.has("id")) {
                    row.addProperty("endDate", "");
                    st.insert("yunjia", row);
                }
            }
            return StubServer.reply(true, "保存成功");
        });
        s.route("/coaltrans/checkFlag", r -> {
            JsonObject d = r.data();
            JsonObject row = st.find("yunjia", "id", r.value(d, "id"));
            String flag = r.value(d, "checkFlag");
            if (row == null) {
                return StubServer.reply(false, "运价不存在");
            }
            if (flag.equals(get(row, "checkFlag"))) {
                return StubServer.reply(false, "该运价已是" + label(CHECK_FLAG, flag) + "状态");
            }
            synchronized (st) {
                row.addProperty("checkFlag", flag);
            }
            return StubServer.reply(true, "1".equals(flag) ? "审核成功" : "反审核成功");
        });
        s.route("/coaltrans/advance", r -> {
            JsonObject d = r.data();
            JsonObject old = st.find("yunjia", "id", r.value(d, "id"));
            String date = r.value(d, "useDateNew");
            if (date.matches("\\d+")) {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(date)));
            }
            JsonObject reply;
            if (old == null || time(date) < 0 || r.value(d, "itemPrice").isEmpty()) {
                reply = StubServer.reply(false, old == null ? "运价不存在" : "价格和执行日期不能为空");
                reply.addProperty("errorCode", 1);
                reply.addProperty("errorMsg", reply.get("msg").getAsString());
                return reply;
            }
            synchronized (st) {
                JsonObject next = old.deepCopy();
                next.remove("id");
                for (String[] key : ADVANCED) {
                    if (!r.value(d, key[0]).isEmpty()) {
                        next.addProperty(key[1], r.value(d, key[0]));
                    }
                }
                next.addProperty("useDate", date);
                next.addProperty("endDate", "");
                next.addProperty("status", "0");
                next.addProperty("checkFlag", "0");
                old.addProperty("endDate", date);
                if (time(date) <= System.currentTimeMillis()) {
                    old.addProperty("status", "1");
                }
                st.insert("yunjia", next);
            }
            reply = StubServer.reply(true, "保存成功");
            reply.addProperty("errorCode", 0);
            reply.addProperty("errorMsg", "");
            return reply;
        });
        s.route("/tranprice/list", r -> {
            Map<String, String> f = r.form;
            List<JsonObject> rows = new ArrayList<>();
            synchronized (st) {
                for (JsonObject row : st.table("yunjia")) {
                    if (is(row, "priceType", f.getOrDefault("priceType", "")) && is(row, "status", f.getOrDefault("status", ""))
                            && is(row, "checkFlag", f.getOrDefault("checkFlag", ""))
                            && get(row, "shouhuoName").contains(f.getOrDefault("shouhuoName", ""))
                            && get(row, "fahuoName").contains(f.getOrDefault("fahuoName", ""))) {
                        rows.add(row);
                    }
                }
            }
            sort(rows, "0");
            JsonArray page = new JsonArray();
            for (JsonObject row : page(rows, f.get("pageNo"), f.get("rows"))) {
                page.add(shown(row, true));
            }
            return page;
        });
        s.route("/tranprice/history", r -> {
            List<JsonObject> rows = new ArrayList<>();
            synchronized (st) {
                for (JsonObject row : st.table("yunjia")) {
                    boolean route = time(get(row, "useDate")) <= System.currentTimeMillis();
                    for (String key : new String[]{"priceType", "fahuoId", "shouhuoId", "carTeamId", "coalTypeId"}) {
                        route &= is(row, key, r.form.getOrDefault(key, ""));
                    }
                    if (route) {
                        rows.add(row);
                    }
                }
            }
            // The route's prices started by now, newest first: the first is current, the next its history.
            Collections.sort(rows, (a, b) -> Long.compare(time(get(b, "useDate")), time(get(a, "useDate"))));
            JsonObject reply = new JsonObject();
            reply.addProperty("errorCode", 0);
            if (rows.size() > 0) {
                reply.add("current", shown(rows.get(0), true));
            }
            if (rows.size() > 1) {
                reply.add("history", shown(rows.get(1), true));
            }
            return reply;
        });
        masterData(s, "customer", "customers", "quancheng");
        masterData(s, "supplier", "suppliers", "quancheng");
        masterData(s, "materiel", "materiels", "name");
        masterData(s, "carteam", "carteams", "name");
        s.route("/huochang/list", r -> {
            JsonArray yards = new JsonArray();
            synchronized (st) {
                for (JsonObject yard : st.table("yards")) {
                    JsonObject item = new JsonObject();
                    item.add("name", yard.get("name"));
                    item.add("id", yard.get("id"));
                    yards.add(item);
                }
            }
            return yards;
        });
    }

    /** <path>/list pages the table by page/rows, filtered by the name key in the DES data; <path>/save adds or edits. */
    private static void masterData(final StubServer s, String path, final String table, final String nameKey) {
        final Store st = s.store;
        s.route("/" + path + "/list", r -> {
            String keyword = r.value(r.data(), nameKey);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (st) {
                for (JsonObject row : st.table(table)) {
                    if (get(row, nameKey).contains(keyword)) {
                        rows.add(row);
                    }
                }
            }
            return Store.array(page(rows, r.form.get("page"), r.form.get("rows")));
        });
        s.route("/" + path + "/save", r -> {
            JsonObject d = r.data();
            String name = get(d, nameKey).trim(), code = get(d, "code").trim(), id = get(d, "id");
            if (name.isEmpty() || code.isEmpty() || get(d, "hcid").isEmpty()) {
                return StubServer.reply(false, "名称、编码和货场不能为空");
            }
            JsonObject row = id.isEmpty() ? new JsonObject() : st.find(table, "id", id);
            if (row == null) {
                return StubServer.reply(false, "记录不存在");
            }
            synchronized (st) {
                for (JsonObject other : st.table(table)) {
                    if (other != row && get(other, "code").equals(code)) {
                        return StubServer.reply(false, "编码已存在");
                    }
                }
                row.addProperty(nameKey, name);
                row.addProperty("code", code);
                row.addProperty("hcid", get(d, "hcid"));
                if (id.isEmpty()) {
                    row.addProperty("state", "0");
                    st.insert(table, row);
                }
            }
            return StubServer.reply(true, "保存成功");
        });
    }

    /** A held price as the app reads it: codes with their labels, all strings but an int status for tranprice/list. */
    private static JsonObject shown(JsonObject row, boolean intStatus) {
        JsonObject out = row.deepCopy();
        out.addProperty("strPriceType", label(PRICE_TYPE, get(row, "priceType")));
        out.addProperty("strYfLuhaoType", label(LUHAO_TYPE, get(row, "yfLuhaoType")));
        out.addProperty("strYfjsType", label(YFJS_TYPE, get(row, "yfjsType")));
        out.addProperty("strKouKuanJd", label(KOUKUAN_JD, get(row, "kouKuanJd")));
        out.addProperty("strTransMoneyJd", label(TRANS_MONEY_JD, get(row, "transMoneyJd")));
        out.addProperty("strStatus", label(STATUS, get(row, "status")));
        out.addProperty("strCheckFlag", label(CHECK_FLAG, get(row, "checkFlag")));
        out.addProperty("strIsStop", label(IS_STOP, get(row, "isStop")));
        out.addProperty("strHanshuiFlag", label(HANSHUI, get(row, "hanshuiFlag")));
        if (intStatus) {
            out.addProperty("status", number(get(row, "status"), 0));
        }
        return out;
    }

    /** Sort codes of the freight-price list: 1/2 by 发货地, 5/6 by 煤种, 7/8 by 车队 (ascending, descending); else newest first. */
    private static void sort(List<JsonObject> rows, String code) {
        final Collator chinese = Collator.getInstance(Locale.CHINA);
        final String key = code.equals("1") || code.equals("2") ? "fahuoName"
                : code.equals("5") || code.equals("6") ? "coalTypeName" : code.equals("7") || code.equals("8") ? "carTeamName" : null;
        Comparator<JsonObject> byId = (a, b) -> Integer.compare(number(get(b, "id"), 0), number(get(a, "id"), 0));
        if (key == null) {
            Collections.sort(rows, byId);
            return;
        }
        Comparator<JsonObject> byKey = (a, b) -> chinese.compare(get(a, key), get(b, key));
        Collections.sort(rows, "2".equals(code) || "6".equals(code) || "8".equals(code) ? byKey.reversed() : byKey);
    }

    /** The rows of a 1-based page of the given size (20 when not sent). */
    private static List<JsonObject> page(List<JsonObject> rows, String page, String size) {
        int n = number(size, 20), from = (number(page, 1) - 1) * n;
        return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(Math.max(from, 0), Math.min(rows.size(), from + n));
    }

    /** An empty filter value matches every row. */
    private static boolean is(JsonObject row, String key, String value) {
        return value.isEmpty() || value.equals(get(row, key));
    }

    private static String get(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String label(String[] labels, String code) {
        int i = number(code, -1);
        return i >= 0 && i < labels.length ? labels[i] : "";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Epoch ms of "y-M-d H:m[:s]" or "y-M-d", or -1. */
    private static long time(String s) {
        for (String pattern : new String[]{"yyyy-M-d H:m", "yyyy-M-d"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return -1;
    }
}
