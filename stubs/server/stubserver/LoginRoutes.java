/*
 * The stand-in server's login: /mobileLogin checks the plain username and password against the
 * seeded users and answers the user's id, name, menu, company and database.
 */
package stubserver;

import com.google.gson.JsonObject;

class LoginRoutes {
    static void register(final StubServer s) {
        s.route("/mobileLogin", r -> {
            JsonObject user = s.store.find("users", "username", r.form.getOrDefault("username", ""));
            JsonObject reply = new JsonObject();
            if (user == null || !user.get("password").getAsString().equals(r.form.get("password"))) {
                reply.addProperty("status", 1);
                reply.addProperty("message", "用户名或密码错误");
                return reply;
            }
            reply.addProperty("status", 0);
            for (String key : new String[]{"id", "name", "companyId", "dataBaseName"}) {
                reply.addProperty(key, user.get(key).getAsString());
            }
            reply.add("menu", user.get("menu"));
            return reply;
        });
    }
}
