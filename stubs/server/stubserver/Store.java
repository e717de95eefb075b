/*
 * The stand-in server's data: named tables of JSON rows, in memory, seeded from seed.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** The bytes of the stored files (table files), by id. */
    public final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    private int lastId = 1000;

    /** Adds the tables of a data file beside this class (seed.json, or one of an area's routes). */
    public void load(String resource) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    table(table.getKey()).add(row.getAsJsonObject());
                }
            }
        }
    }

    /** The rows of a table (made empty on first use); callers synchronize on the store to change it. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Adds the row under a new id and returns that id. */
    public synchronized String insert(String table, JsonObject row) {
        String id = String.valueOf(++lastId);
        row.addProperty("id", id);
        table(table).add(row);
        return id;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }
}
