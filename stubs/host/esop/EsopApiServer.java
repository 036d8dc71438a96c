/*
 * Stand-in for the ESOP API server (ApiCenter's learun/adms/ESOP/* calls) and for the website that serves the
 * update package. Every answer is worked out from the request and a data file a user can edit (read again on each
 * request; stubs/esop-data.json by default): "devices" maps a MachineGuid to its board's KBID and Code, "boards"
 * maps a KBID to its tasks (GetKanBanTaskResponse's fields, OrderInfo as OrderInfoEntity's), and "versions" maps an
 * AppCode to its newest Ver and FileUrl. Any GET serves a file under the given folder, with Content-Length.
 */
package esop;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class EsopApiServer {

    private final HttpServer server;

    private final File dataFile;

    private final File filesDir;

    public EsopApiServer(int port, File dataFile, File filesDir) throws IOException {
        this.dataFile = dataFile;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/learun/adms/ESOP/", this::api);
        server.createContext("/", this::file);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String call = exchange.getRequestURI().getPath().substring("/learun/adms/ESOP/".length());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Code", 200);
        answer.put("Info", "");
        if (call.equals("KanBanVerify")) {
            JsonElement device = data.getAsJsonObject("devices").get(text(request, "MachineGuid"));
            if (device == null) {
                answer.put("Code", 400);
                answer.put("Info", "设备未注册：" + text(request, "MachineGuid"));
            } else {
                JsonObject board = device.getAsJsonObject().deepCopy();
                request.entrySet().forEach(field -> board.add(field.getKey(), field.getValue()));
                answer.put("Data", board);
            }
        } else if (call.equals("GetKanBanTask")) {
            JsonElement tasks = data.getAsJsonObject("boards").get(text(request, "Data"));
            if (tasks != null && tasks.getAsJsonArray().size() > 0) {
                answer.put("Data", tasks);
            }
        } else if (call.equals("CheckUpdate")) {
            JsonElement newest = data.getAsJsonObject("versions").get(text(request, "Code"));
            if (newest != null) {
                JsonObject version = newest.getAsJsonObject().deepCopy();
                version.addProperty("Last", compareVersions(text(request, "Ver"), text(version, "Ver")) >= 0);
                answer.put("Data", version);
            }
        } else {
            answer.put("Code", 404);
            answer.put("Info", "没有这个接口：" + call);
        }
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9".
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = part(left, i) - part(right, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        return index < parts.length && parts[index].matches("\\d+") ? Integer.parseInt(parts[index]) : 0;
    }
}
