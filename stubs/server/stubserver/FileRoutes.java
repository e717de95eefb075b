/*
 * The stand-in server's files: /coaltrans/upload stores the multipart part fileList and answers
 * its id; GET /files/<id>/<name> serves it back (the path a stored file row carries).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FileRoutes {
    static void register(final StubServer s) {
        final Map<String, byte[]> contents = new ConcurrentHashMap<>();
        s.route("/coaltrans/upload", r -> {
            JsonObject reply = new JsonObject();
            byte[] file = r.files.get("fileList");
            if (file == null) {
                reply.addProperty("errorCode", 1);
                reply.addProperty("errorMsg", "没有收到文件");
                return reply;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", r.fileNames.get("fileList"));
            row.addProperty("userId", r.form.getOrDefault("userId", ""));
            String id = s.store.insert("files", row);
            row.addProperty("path", "/files/" + id + "/" + row.get("name").getAsString());
            contents.put(id, file);
            reply.addProperty("errorCode", 0);
            reply.addProperty("errorMsg", "");
            reply.addProperty("data", id);
            return reply;
        });
        s.route("/files/", r -> {
            String[] parts = r.path.split("/");
            return parts.length > 2 ? contents.get(parts[2]) : null;
        });
    }
}
