// Stand-in for Salesforce: a small server on 127.0.0.1 that answers the REST calls the adapter
// sends (OAuth token, objects, describe, create, update, delete, queryAll with batches) for one
// in-memory org loaded from a JSON file.
package stubs.salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The Salesforce stand-in server. Start it with {@link #start(int, JsonObject)} or from the
 * command line with a port and the org file.
 */
public final class SalesforceStandIn {

    private static final int DEFAULT_BATCH_SIZE = 2000;

    private final JsonObject org;
    private final Map<String, ObjectType> objects = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Cursor> cursors = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private long lastId;
    private long lastCursor;

    private SalesforceStandIn(int port, JsonObject org) throws IOException {
        this.org = org;
        for (Map.Entry<String, JsonElement> entry : org.getAsJsonObject("objects").entrySet()) {
            objects.put(entry.getKey(), new ObjectType(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @param org the org: connected app, user, session timeout and objects
     * @return the running stand-in
     * @throws IOException when the port can't be had
     */
    public static SalesforceStandIn start(int port, JsonObject org) throws IOException {
        return new SalesforceStandIn(port, org);
    }

    /**
     * @param path the org file
     * @return the org it holds
     * @throws IOException when it can't be read
     */
    public static JsonObject readOrg(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * @param args the port (default 8765) and the org file (default stubs/org.json)
     * @throws IOException when the org file can't be read or the port can't be had
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        SalesforceStandIn standIn = start(port, readOrg(args.length > 1 ? args[1] : "stubs/org.json"));
        System.out.println("Salesforce stand-in listening on " + standIn.getInstanceUrl());
    }

    /**
     * @return the URL API calls go to, as the token response gives it
     */
    public String getInstanceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Stops the server.
     */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = dispatch(exchange);
            }
        } catch (Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            reply = new Failure(500, "UNKNOWN_EXCEPTION", e.toString()).reply;
        }
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
        String method = "PATCH".equals(params.get("_HttpMethod")) ? "PATCH" : exchange.getRequestMethod();
        if (path.equals("/services/oauth2/token") && method.equals("POST")) {
            return token(params);
        }
        authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        // The API version in the path is taken as given and any text is served here, while
        // Salesforce refuses a version it does not support.
        String[] parts = path.startsWith("/services/data/") ? path.substring(15).split("/") : new String[0];
        String version = parts.length > 0 ? parts[0] : "";
        String resource = parts.length > 1 ? parts[1] : "";
        if (resource.equals("sobjects") && parts.length == 2 && method.equals("GET")) {
            return listObjects();
        } else if (resource.equals("sobjects") && parts.length == 4 && parts[3].equals("describe")
                && method.equals("GET")) {
            return new Reply(200, objectType(parts[2]).definition);
        } else if (resource.equals("sobjects") && parts.length == 3 && method.equals("POST")) {
            return create(objectType(parts[2]), readBody(exchange));
        } else if (resource.equals("sobjects") && parts.length == 4 && method.equals("PATCH")) {
            return update(objectType(parts[2]), parts[3], readBody(exchange));
        } else if (resource.equals("sobjects") && parts.length == 4 && method.equals("DELETE")) {
            return delete(objectType(parts[2]), parts[3]);
        } else if (resource.equals("queryAll") && parts.length == 2 && method.equals("GET")) {
            return query(version, params.get("q"), exchange.getRequestHeaders().getFirst("Sforce-Query-Options"));
        } else if (resource.equals("query") && parts.length == 3 && method.equals("GET")) {
            return nextRecords(version, parts[2]);
        }
        throw notFound();
    }

    private Reply token(Map<String, String> params) {
        if (!"password".equals(params.get("grant_type"))) {
            throw oauthFailure("unsupported_grant_type", "grant type not supported");
        } else if (!org.get("clientId").getAsString().equals(params.get("client_id"))) {
            throw oauthFailure("invalid_client_id", "client identifier invalid");
        } else if (!org.get("clientSecret").getAsString().equals(params.get("client_secret"))) {
            throw oauthFailure("invalid_client", "invalid client credentials");
        } else if (!org.get("username").getAsString().equals(params.get("username"))
                || !org.get("password").getAsString().equals(params.get("password"))) {
            throw oauthFailure("invalid_grant", "authentication failure");
        }
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        StringBuilder token = new StringBuilder("00D000000000001!");
        for (byte b : secret) {
            token.append(String.format("%02x", b));
        }
        long now = System.currentTimeMillis();
        sessions.put(token.toString(), now + org.get("sessionTimeoutSeconds").getAsLong() * 1000);
        // The token reply lacks the id and signature properties that Salesforce's password-grant
        // response carries.
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token.toString());
        body.addProperty("instance_url", getInstanceUrl());
        body.addProperty("token_type", "Bearer");
        body.addProperty("issued_at", String.valueOf(now));
        return new Reply(200, body);
    }

    private void authorize(String authorization) {
        Long expiry = authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring(7)) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new Failure(401, "INVALID_SESSION_ID", "Session expired or invalid");
        }
    }

    private Reply listObjects() {
        JsonArray list = new JsonArray();
        for (ObjectType type : objects.values()) {
            JsonObject entry = new JsonObject();
            // Each entry here carries only name, label and keyPrefix, while Salesforce lists many
            // more properties per object and adds encoding and maxBatchSize to the body.
            for (String key : new String[] {"name", "label", "keyPrefix"}) {
                entry.add(key, type.definition.get(key));
            }
            list.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("sobjects", list);
        return new Reply(200, body);
    }

    private Reply create(ObjectType type, JsonObject values) {
        Map<String, Object> record = new LinkedHashMap<>();
        write(type, record, values, "createable");
        String id = type.definition.get("keyPrefix").getAsString() + String.format("%012dAAA", ++lastId);
        Object now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        // Only Id, CreatedDate and LastModifiedDate are filled by the server here, while
        // Salesforce also sets audit fields such as CreatedById and SystemModstamp.
        record.put("Id", id);
        record.put("CreatedDate", now);
        record.put("LastModifiedDate", now);
        type.records.put(id, record);
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("success", true);
        body.add("errors", new JsonArray());
        return new Reply(201, body);
    }

    private Reply update(ObjectType type, String id, JsonObject values) {
        Map<String, Object> record = new LinkedHashMap<>(record(type, id));
        write(type, record, values, "updateable");
        record.put("LastModifiedDate", Instant.now().truncatedTo(ChronoUnit.MILLIS));
        type.records.put(id, record);
        return new Reply(204, null);
    }

    private Reply delete(ObjectType type, String id) {
        record(type, id);
        // The record is removed outright, so a later queryAll here never returns it, while
        // Salesforce's queryAll still returns deleted records with IsDeleted set.
        type.records.remove(id);
        return new Reply(204, null);
    }

    /**
     * Puts the values into the record by each field's type, refusing unknown fields and fields
     * without the flag, then checks that no required field is left empty.
     */
    private void write(ObjectType type, Map<String, Object> record, JsonObject values, String flag) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            JsonObject field = type.fields.get(entry.getKey());
            if (field == null) {
                throw new Failure(400, "INVALID_FIELD",
                        "No such column '" + entry.getKey() + "' on sobject of type " + type.name);
            } else if (!field.get(flag).getAsBoolean()) {
                throw new Failure(400, "INVALID_FIELD_FOR_INSERT_UPDATE",
                        "Unable to create/update fields: " + entry.getKey() + ".");
            }
            try {
                record.put(entry.getKey(), entry.getValue().isJsonNull() ? null
                        : Soql.parseValue(field.get("type").getAsString(), entry.getValue().getAsString()));
            } catch (IllegalArgumentException | UnsupportedOperationException | IllegalStateException e) {
                throw new Failure(400, "JSON_PARSER_ERROR",
                        "Cannot deserialize " + entry.getValue() + " for field " + entry.getKey());
            }
        }
        List<String> missing = new ArrayList<>();
        for (JsonObject field : type.fields.values()) {
            String name = field.get("name").getAsString();
            if (field.get("createable").getAsBoolean() && !field.get("nillable").getAsBoolean()
                    && record.get(name) == null) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            throw new Failure(400, "REQUIRED_FIELD_MISSING", "Required fields are missing: " + missing);
        }
    }

    private Reply query(String version, String text, String options) {
        if (text == null) {
            throw new Failure(400, "MALFORMED_QUERY", "A query string has to be specified");
        }
        Soql soql = new Soql(text, name -> objects.containsKey(name) ? objects.get(name).fields : null);
        ObjectType type = objects.get(soql.getObjectName());
        List<JsonObject> rows = new ArrayList<>();
        for (Map<String, Object> record : soql.run(type.records.values())) {
            JsonObject row = new JsonObject();
            JsonObject attributes = new JsonObject();
            attributes.addProperty("type", type.name);
            attributes.addProperty("url", "/services/data/" + version + "/sobjects/" + type.name + "/" + record.get("Id"));
            row.add("attributes", attributes);
            for (String field : soql.getFields()) {
                row.add(field, Soql.toJson(record.get(field)));
            }
            rows.add(row);
        }
        int batchSize = DEFAULT_BATCH_SIZE;
        if (options != null && options.trim().startsWith("batchSize=")) {
            // Any batch size from 1 up is honoured exactly here, while Salesforce keeps it between
            // 200 and 2,000 and may return fewer rows per batch than asked.
            batchSize = Math.max(1, Integer.parseInt(options.trim().substring(10)));
        }
        return page(version, String.format("01g%015d", ++lastCursor), new Cursor(rows, batchSize), 0);
    }

    private Reply nextRecords(String version, String locator) {
        int dash = locator.lastIndexOf('-');
        Cursor cursor = dash > 0 ? cursors.get(locator.substring(0, dash)) : null;
        if (cursor == null) {
            throw new Failure(400, "INVALID_QUERY_LOCATOR", "invalid query locator");
        }
        return page(version, locator.substring(0, dash), cursor, Integer.parseInt(locator.substring(dash + 1)));
    }

    private Reply page(String version, String cursorId, Cursor cursor, int start) {
        int end = Math.min(cursor.rows.size(), start + cursor.batchSize);
        JsonArray records = new JsonArray();
        for (JsonObject row : cursor.rows.subList(Math.min(start, end), end)) {
            records.add(row);
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalSize", cursor.rows.size());
        body.addProperty("done", end >= cursor.rows.size());
        if (end < cursor.rows.size()) {
            // A cursor here stays until its last batch is served and never times out, unlike a
            // Salesforce query locator, which expires after a time without use.
            cursors.put(cursorId, cursor);
            body.addProperty("nextRecordsUrl", "/services/data/" + version + "/query/" + cursorId + "-" + end);
        } else {
            cursors.remove(cursorId);
        }
        body.add("records", records);
        return new Reply(200, body);
    }

    private ObjectType objectType(String name) {
        ObjectType type = objects.get(name);
        if (type == null) {
            throw notFound();
        }
        return type;
    }

    private Map<String, Object> record(ObjectType type, String id) {
        Map<String, Object> record = type.records.get(id);
        if (record == null) {
            throw notFound();
        }
        return record;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            if (!body.isJsonObject()) {
                throw new Failure(400, "JSON_PARSER_ERROR", "The request body must be a JSON object");
            }
            return body.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new Failure(400, "JSON_PARSER_ERROR", e.getMessage());
        }
    }

    private static Map<String, String> queryParams(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static Failure notFound() {
        return new Failure(404, "NOT_FOUND", "The requested resource does not exist");
    }

    private static Failure oauthFailure(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return new Failure(new Reply(400, body));
    }

    /**
     * One object of the org: its describe, its fields by name and its records by Id.
     */
    private static final class ObjectType {
        private final String name;
        private final JsonObject definition;
        private final Map<String, JsonObject> fields = new LinkedHashMap<>();
        private final Map<String, Map<String, Object>> records = new LinkedHashMap<>();

        ObjectType(String name, JsonObject definition) {
            this.name = name;
            this.definition = definition;
            definition.addProperty("name", name);
            for (JsonElement field : definition.getAsJsonArray("fields")) {
                fields.put(field.getAsJsonObject().get("name").getAsString(), field.getAsJsonObject());
            }
        }
    }

    /**
     * The rows of a query answered a batch at a time.
     */
    private static final class Cursor {
        private final List<JsonObject> rows;
        private final int batchSize;

        Cursor(List<JsonObject> rows, int batchSize) {
            this.rows = rows;
            this.batchSize = batchSize;
        }
    }

    /**
     * A status and a JSON body, or no body.
     */
    static final class Reply {
        private final int status;
        private final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * A failed request, answered in Salesforce's error shape.
     */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final Reply reply;

        Failure(int status, String errorCode, String message) {
            this(new Reply(status, errorArray(errorCode, message)));
        }

        Failure(Reply reply) {
            super(reply.body.toString());
            this.reply = reply;
        }

        private static JsonArray errorArray(String errorCode, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            error.addProperty("errorCode", errorCode);
            JsonArray errors = new JsonArray();
            errors.add(error);
            return errors;
        }
    }
}
