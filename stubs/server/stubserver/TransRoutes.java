/*
 * The stand-in server's shipments (table trans of trans.json: direct sales rkType "4", transfers
 * out "3" and in "2", sales "1", purchases "0") and contracts (table contracts):
 * /coaltrans/zcd lists and details for the shipment screens (requests without companyId; those
 * with it belong to the loading/dispatch orders), /coaltrans/zcdCGSave (operType "0" new, "1" edit),
 * /coaltrans/zcdXSSave and /coaltrans/transOutSave (receipts), /contractQy/xs (contracts with sums).
 * A seeded row's "photos" become files in FileRoutes' store, named by its vid_pic1..8.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class TransRoutes {
    /** Keys every shipment row carries ("" when unknown), as the list and detail screens read them. */
    private static final String[] FIELDS = {"rkType", "coalMineId", "coalMineName", "coalMineSubId",
            "coalFieldId", "coalFieldName", "coalFieldSubId", "coalTypeId", "coalTypeName", "shUnitId", "shUnit",
            "carTeamId", "carTeamName", "licensn", "driver", "driverTel", "pcdNo", "zhuangCheDate", "pweight",
            "mweight", "jweight", "tranPrice", "remark", "daohuoFlag", "checkFlag", "ruChangDate", "rcJweight",
            "kouDun", "zxxsCoalTypeId", "zxxsCoalTypeName", "inputUserId", "inputUserName", "inputDate",
            "vid_pic1", "vid_pic2", "vid_pic3", "vid_pic4", "vid_pic5", "vid_pic6", "vid_pic7", "vid_pic8"};
    /** List filters: request key -> row key. */
    private static final String[][] FILTERS = {{"rkType", "rkType"}, {"coalMineId", "coalMineId"},
            {"coalMineIdEj", "coalMineSubId"}, {"carTeamId", "carTeamId"}, {"paichedh", "pcdNo"},
            {"coalTypeId", "coalTypeId"}, {"coalFieldId", "coalFieldId"}, {"coalFieldSubId", "coalFieldSubId"},
            {"shUnitId", "shUnitId"}, {"daohuoFlag", "daohuoFlag"}};
    /** Sort codes "1".."6": ascending/descending by these columns. */
    private static final String[] SORTS = {"coalMineName", "coalFieldName", "coalTypeName"};
    /** A shipment not arrived this many hours after loading is overdue. */
    private static final int TRANSIT_HOURS = 24;
    private static final int PAGE = 20;

    static void register(final StubServer s) throws IOException {
        s.store.load("trans.json");
        synchronized (s.store) {
            int color = 0;
            for (JsonObject row : s.store.table("trans")) {
                complete(row);
                if (row.has("photos")) {
                    int n = 0;
                    for (JsonElement name : row.remove("photos").getAsJsonArray()) {
                        byte[] png = png(0xFF000000 | (0x3366CC * ++color & 0xFFFFFF));
                        row.add("vid_pic" + ++n, FileRoutes.put(s, name.getAsString(), "1", png).get("path"));
                    }
                }
            }
        }
        s.route("/coaltrans/zcd", r -> {
            JsonObject data = r.data();
            if (data.has("companyId")) {
                return null;
            }
            return "4".equals(r.value(data, "operType")) ? list(s, r, data) : detail(s, r, data);
        });
        s.route("/coaltrans/zcdCGSave", r -> {
            JsonObject data = r.data();
            synchronized (s.store) {
                JsonObject row;
                if ("1".equals(r.value(data, "operType"))) {
                    row = s.store.find("trans", "id", r.value(data, "id"));
                    if (row == null || !"0".equals(row.get("daohuoFlag").getAsString())) {
                        return StubServer.reply(false, row == null ? "单据不存在" : "已到货的单据不能修改");
                    }
                } else {
                    row = new JsonObject();
                    s.store.insert("trans", row);
                }
                for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                    if (!e.getKey().matches("id|funMenuId|operType|dataBaseName")) {
                        row.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
                    }
                }
                row.addProperty("zhuangCheDate", normal(r.value(data, "zhuangCheDate")));
                complete(row);
            }
            return StubServer.reply(true, "保存成功");
        });
        s.route("/coaltrans/zcdXSSave", r -> receipt(s, r, r.data(), "rcJweight", "ruChangDate", "kouDun",
                "zxxsCoalTypeId", "zxxsCoalTypeName"));
        s.route("/coaltrans/transOutSave", r -> receipt(s, r, r.data(), "rcJweight", "ruChangDate", "kouDun",
                "remark"));
        s.route("/contractQy/xs", r -> {
            String type = r.value(r.data(), "ctt_type");
            JsonArray rows = new JsonArray();
            synchronized (s.store) {
                for (JsonObject c : s.store.table("contracts")) {
                    if (c.get("ctt_type").getAsString().equals(type)) {
                        JsonObject out = c.deepCopy();
                        out.addProperty("ctt_dun_yue", text(num(c, "ctt_dun").subtract(num(c, "transrec_dun_sum"))));
                        out.addProperty("ctt_money_yue",
                                text(num(c, "finacial_money_sum").subtract(num(c, "transrec_money_sum"))));
                        rows.add(out);
                    }
                }
            }
            return rows;
        });
    }

    private static JsonArray list(StubServer s, StubServer.Request r, JsonObject data) {
        String currentTime = r.value(data, "currentTime");
        LocalDateTime now = currentTime.isEmpty() ? LocalDateTime.now() : time(currentTime);
        boolean overdueOnly = !currentTime.isEmpty() || "1".equals(r.value(data, "outTimeFlag"));
        String begin = key(r.value(data, "beginZhuangCheDate"));
        String end = key(r.value(data, "endZhuangCheDate"));
        String plate = r.value(data, "licensn");
        String rkType = r.value(data, "rkType");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JsonObject> found = new ArrayList<>();
        int entered = 0;
        synchronized (s.store) {
            for (JsonObject row : s.store.table("trans")) {
                boolean all = true;
                for (String[] f : FILTERS) {
                    String want = r.value(data, f[0]);
                    all &= want.isEmpty() || want.equals(row.get(f[1]).getAsString());
                }
                String date = key(row.get("zhuangCheDate").getAsString());
                all &= begin.isEmpty() || date.compareTo(begin) >= 0;
                all &= end.isEmpty() || date.substring(0, Math.min(date.length(), end.length())).compareTo(end) <= 0;
                all &= row.get("licensn").getAsString().contains(plate);
                boolean late = overdue(row, now);
                if (all && (late || !overdueOnly)) {
                    JsonObject out = row.deepCopy();
                    out.addProperty("outTimeFlag", late ? "1" : "0");
                    found.add(out);
                }
                if (row.get("rkType").getAsString().equals(rkType) && row.get("inputDate").getAsString().startsWith(today)) {
                    entered++;
                }
            }
        }
        String sort = r.value(data, "sort");
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> key(o.get("zhuangCheDate").getAsString()))
                .reversed();
        if (sort.matches("[1-6]")) {
            final String column = SORTS[(Integer.parseInt(sort) - 1) / 2];
            Comparator<JsonObject> by = Comparator.comparing(o -> o.get(column).getAsString());
            order = (Integer.parseInt(sort) % 2 == 1 ? by : by.reversed()).thenComparing(order);
        }
        found.sort(order);
        BigDecimal weight = BigDecimal.ZERO;
        BigDecimal arrived = BigDecimal.ZERO;
        for (JsonObject row : found) {
            weight = weight.add(num(row, "jweight"));
            if ("1".equals(row.get("daohuoFlag").getAsString())) {
                arrived = arrived.add(num(row, "rcJweight"));
            }
        }
        String count = r.value(data, "datacount");
        int from = count.isEmpty() ? 0 : Integer.parseInt(count);
        JsonArray page = new JsonArray();
        for (JsonObject row : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
            row.addProperty("car_num", String.valueOf(found.size()));
            row.addProperty("totalweight", text(weight));
            row.addProperty("dhtotalweight", text(arrived));
            row.addProperty("lrcount", String.valueOf(entered));
            page.add(row);
        }
        return page;
    }

    private static JsonArray detail(StubServer s, StubServer.Request r, JsonObject data) {
        JsonArray out = new JsonArray();
        String rkType = r.value(data, "rkType");
        synchronized (s.store) {
            JsonObject row = s.store.find("trans", "id", r.value(data, "id"));
            if (row != null && (rkType.isEmpty() || rkType.equals(row.get("rkType").getAsString()))) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("outTimeFlag", overdue(row, LocalDateTime.now()) ? "1" : "0");
                out.add(copy);
            }
        }
        return out;
    }

    /** Marks a shipment arrived with the receipt's fields (the id comes in the data or the form). */
    private static JsonObject receipt(StubServer s, StubServer.Request r, JsonObject data, String... keys) {
        synchronized (s.store) {
            JsonObject row = s.store.find("trans", "id", r.value(data, "id"));
            if (row == null || !"0".equals(row.get("daohuoFlag").getAsString())) {
                return StubServer.reply(false, row == null ? "单据不存在" : "该单据已到货");
            }
            for (String k : keys) {
                row.addProperty(k, r.value(data, k));
            }
            row.addProperty("ruChangDate", normal(r.value(data, "ruChangDate")));
            row.addProperty("daohuoFlag", "1");
        }
        return StubServer.reply(true, "收货成功");
    }

    private static boolean overdue(JsonObject row, LocalDateTime now) {
        LocalDateTime loaded = time(row.get("zhuangCheDate").getAsString());
        return "0".equals(row.get("daohuoFlag").getAsString()) && loaded != null && now != null
                && loaded.plusHours(TRANSIT_HOURS).isBefore(now);
    }

    private static void complete(JsonObject row) {
        for (String f : FIELDS) {
            if (!row.has(f) || row.get(f).isJsonNull()) {
                row.addProperty(f, "");
            }
        }
    }

    /** The numbers of a date-time as written in any padding ("2024-3-5 8:30", "2024-03-05 08:30:00"). */
    private static int[] parts(String text) {
        String[] p = text.trim().isEmpty() ? new String[0] : text.trim().split("\\D+");
        int[] n = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            n[i] = Integer.parseInt(p[i]);
        }
        return n;
    }

    /** A comparable key of the parts given: yyyyMMdd[HH[mm[ss]]]. */
    private static String key(String text) {
        StringBuilder b = new StringBuilder();
        int[] n = parts(text);
        for (int i = 0; i < n.length && i < 6; i++) {
            b.append(String.format(i == 0 ? "%04d" : "%02d", n[i]));
        }
        return b.toString();
    }

    private static LocalDateTime time(String text) {
        int[] given = parts(text);
        int[] n = Arrays.copyOf(given, 6);
        return given.length < 3 ? null : LocalDateTime.of(n[0], n[1], n[2], n[3], n[4], n[5]);
    }

    /** A date-time as stored: yyyy-MM-dd HH:mm:ss (the text as sent when it is none). */
    private static String normal(String text) {
        LocalDateTime t = time(text);
        return t == null ? text : String.format("%04d-%02d-%02d %02d:%02d:%02d", t.getYear(), t.getMonthValue(),
                t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
    }

    private static BigDecimal num(JsonObject row, String key) {
        String v = row.has(key) ? row.get(key).getAsString().trim() : "";
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    private static String text(BigDecimal n) {
        return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
    }

    /** A small solid-colour PNG standing in for a photo taken with the order. */
    private static byte[] png(int argb) throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
