/*
 * The stand-in server's files: /coaltrans/upload stores the multipart part fileList and answers
 * its id; GET /files/<id>/<name> serves it back (the path a stored file row carries). Other routes
 * store their seeded files the same way through put.
 */
package stubserver;

import com.google.gson.JsonObject;

class FileRoutes {
    static void register(final StubServer s) {
        s.route("/coaltrans/upload", r -> {
            JsonObject reply = new JsonObject();
            byte[] file = r.files.get("fileList");
            if (file == null) {
                reply.addProperty("errorCode", 1);
                reply.addProperty("errorMsg", "没有收到文件");
                return reply;
            }
            String id = put(s, r.fileNames.get("fileList"), r.form.getOrDefault("userId", ""), file)
                    .get("id").getAsString();
            reply.addProperty("errorCode", 0);
            reply.addProperty("errorMsg", "");
            reply.addProperty("data", id);
            return reply;
        });
        s.route("/files/", r -> {
            String[] parts = r.path.split("/");
            return parts.length > 2 ? s.store.contents.get(parts[2]) : null;
        });
    }

    /** Stores a file as an upload does: a row {id,name,userId,path} in table files, and its bytes. */
    static JsonObject put(StubServer s, String name, String userId, byte[] file) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("userId", userId);
        String id = s.store.insert("files", row);
        row.addProperty("path", "/files/" + id + "/" + name);
        s.store.contents.put(id, file);
        return row;
    }
}
