// A stand-in for the app's backend (WeServerRequest.BaseServerUrl and its paths, the sign service and
// the photo/plate services), because the real servers cannot be had. A small JDK HTTP server on
// loopback that does the work from the request shapes the app sends: it checks accounts against its
// data file and refuses others, serves each account's templates, photo stages, news and policies,
// stores uploaded files, batches and logs under its storage folder, numbers estimates and jobs,
// runs the PartsTrader / ORM transfers and reports their status, reads plates from its data or the
// photo's file name and builds the signed agreement PDF (iText).
package com.valraria.weestimate.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@code main(port [data file [storage folder]])} or {@link #start(int, File, File)}; port 0
 * takes a free port. {@link #baseUrl()} is what BaseServerUrl is set to (it ends with a slash).
 */
public class WeServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PLATE_IN_NAME = Pattern.compile("(?i)plate[_-]([a-z0-9]+)");

    private final HttpServer server;
    private final JsonObject data;
    private final File storage;
    private final Map<String, JsonObject> transfers = new HashMap<>();
    private final Map<String, JsonObject> ptJobs = new HashMap<>();
    private long nextEstId;
    private long nextJobNum;

    private WeServer(HttpServer server, JsonObject data, File storage) {
        this.server = server;
        this.data = data;
        this.storage = storage;
        this.nextEstId = data.has("nextEstId") ? data.get("nextEstId").getAsLong() : 1;
        this.nextJobNum = data.has("nextJobNum") ? data.get("nextJobNum").getAsLong() : 1;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        File storage = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("we-server").toFile();
        WeServer s = start(port, dataFile, storage);
        System.out.println("Server at " + s.baseUrl() + " (storage " + storage + ")");
    }

    /**
     * With the project's data file (stubs/server-data.json, looked for from the working folder
     * upwards) and a new temporary storage folder.
     */
    public static WeServer start(int port) throws IOException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server-data.json").isFile()) dir = dir.getParentFile();
        if (dir == null) throw new IOException("stubs/server-data.json not found");
        return start(port, new File(dir, "stubs/server-data.json"), Files.createTempDirectory("we-server").toFile());
    }

    public static WeServer start(int port, File dataFile, File storage) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WeServer s = new WeServer(http, data, storage);
        storage.mkdirs();
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            switch (path) {
                case "/smart-account-check2": sendJson(ex, accountCheck(json(body))); break;
                case "/receive-logs/": sendJson(ex, receiveLogs(json(body))); break;
                case "/batch-receive/": sendJson(ex, receiveBatch(json(body))); break;
                case "/get-job-num/": sendJson(ex, jobNumber(json(body))); break;
                case "/node/alt-upload": sendJson(ex, photoUpload(multipart(ex, body))); break;
                case "/node/plate-process": sendJson(ex, plate(multipart(ex, body))); break;
                case "/orm/auth/": sendJson(ex, auth("orm", json(body))); break;
                case "/orm/pt_auth/": sendJson(ex, auth("pt", json(body))); break;
                case "/orm/upload/": sendJson(ex, transfer("orm", json(body))); break;
                case "/orm/pt_upload/": sendJson(ex, transfer("pt", json(body))); break;
                case "/orm/status/": sendJson(ex, transferStatus("orm", json(body))); break;
                case "/orm/pt_status/": sendJson(ex, transferStatus("pt", json(body))); break;
                case "/orm/pt_job/": sendJson(ex, ptJob(json(body))); break;
                case "/sign-template": signTemplate(ex); break;
                case "/pdf-sign-create": signPdf(ex, multipart(ex, body)); break;
                default:
                    if (path.startsWith("/files/")) sendFile(ex, path.substring("/files/".length()));
                    else send(ex, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // region accounts and server data

    private JsonObject findAccount(String code) {
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject acc = a.getAsJsonObject();
            if (acc.get("accountCode").getAsString().equalsIgnoreCase(code == null ? "" : code.trim())) return acc;
        }
        return null;
    }

    /** The account when the code is known and the app password matches it, else null. */
    private JsonObject checkAccount(String code, String appPassword) {
        JsonObject acc = findAccount(code);
        if (acc == null) return null;
        String pwd = acc.has("appPassword") ? acc.get("appPassword").getAsString() : "";
        return pwd.equals(appPassword == null ? "" : appPassword) ? acc : null;
    }

    private JsonObject template(JsonObject acc) {
        return data.getAsJsonObject("templates").getAsJsonObject(acc.get("template").getAsString());
    }

    private JsonObject accountCheck(JsonObject req) {
        JsonObject acc = checkAccount(str(req, "accountCode"), str(req, "appPassword"));
        if (acc == null) return error("Invalid account code or app password");
        JsonObject res = ok();
        for (Map.Entry<String, JsonElement> e : acc.getAsJsonObject("settings").entrySet()) res.add(e.getKey(), e.getValue());
        JsonObject tpl = template(acc);
        res.add("customFields", tpl.get("customFields"));
        res.add("photoStages", tpl.get("photoStages"));
        res.add("news", data.get("news"));
        res.add("policies", acc.has("policies") ? acc.get("policies") : data.get("policies"));
        return res;
    }

    // endregion

    private synchronized JsonObject receiveLogs(JsonObject req) throws IOException {
        if (!"AddMessages".equals(str(req, "request"))) return error("Unknown request");
        JsonArray messages = req.getAsJsonArray("data");
        StringBuilder lines = new StringBuilder();
        for (JsonElement m : messages) {
            JsonObject line = m.getAsJsonObject().deepCopy();
            line.addProperty("accountId", str(req, "accountId"));
            line.addProperty("serial", str(req, "serial"));
            line.addProperty("modelName", str(req, "modelName"));
            lines.append(GSON.toJson(line)).append('\n');
        }
        Files.write(new File(storage, "logs.jsonl").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        JsonObject res = ok();
        res.addProperty("count", messages.size());
        return res;
    }

    // region photos and batches

    private JsonObject photoUpload(Map<String, Part> form) throws IOException {
        Part file = form.get("file");
        String photoPath = form.containsKey("photoPath") ? form.get("photoPath").text() : "";
        if (findAccount(form.containsKey("accountCode") ? form.get("accountCode").text() : "") == null)
            return error("Unknown account");
        if (file == null || photoPath.isEmpty() || photoPath.contains("..")) return error("Missing file or path");
        File target = new File(new File(storage, "files"), photoPath);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file.bytes);
        JsonObject res = ok();
        res.addProperty("url", baseUrl() + "files/" + photoPath);
        return res;
    }

    private synchronized JsonObject receiveBatch(JsonObject req) throws IOException {
        JsonObject acc = checkAccount(str(req, "accountCode"), str(req, "appPassword"));
        if (acc == null) return error("Invalid account code or app password");

        // A custom-mode account's batch may only carry the fields of its template
        if (acc.getAsJsonObject("settings").get("isCustomMode").getAsBoolean()) {
            JsonArray fields = template(acc).getAsJsonArray("customFields");
            for (String key : req.getAsJsonObject("metadata").keySet()) {
                boolean known = false;
                for (JsonElement f : fields) known |= f.getAsJsonObject().get("name").getAsString().equals(key);
                if (!known) return error("MetaTpl not found: " + key);
            }
        }
        // Every photo must have been uploaded here first
        for (JsonElement u : req.getAsJsonArray("mediaUrls")) {
            String url = u.getAsString();
            String prefix = baseUrl() + "files/";
            if (!url.startsWith(prefix) || !new File(new File(storage, "files"), url.substring(prefix.length())).isFile())
                return error("Media not found: " + url);
        }

        long estId = nextEstId++;
        JsonObject batch = req.deepCopy();
        batch.addProperty("estId", estId);
        batch.addProperty("accountCode", acc.get("accountCode").getAsString());
        batch.remove("appPassword");
        saveBatch(batch);
        JsonObject res = ok();
        res.addProperty("estId", estId);
        return res;
    }

    private File batchFile(long estId) {
        return new File(new File(storage, "batches"), estId + ".json");
    }

    private void saveBatch(JsonObject batch) throws IOException {
        File f = batchFile(batch.get("estId").getAsLong());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), GSON.toJson(batch).getBytes(StandardCharsets.UTF_8));
    }

    /** The stored batch of this estimate id when it belongs to the account, else null. */
    private JsonObject loadBatch(long estId, String accountCode) throws IOException {
        File f = batchFile(estId);
        if (!f.isFile()) return null;
        JsonObject batch = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        return batch.get("accountCode").getAsString().equalsIgnoreCase(accountCode == null ? "" : accountCode.trim()) ? batch : null;
    }

    /** An estimate sent without a job number gets the next one when it is first asked for. */
    private synchronized JsonObject jobNumber(JsonObject req) throws IOException {
        JsonObject batch = loadBatch(req.get("recordId").getAsLong(), str(req, "accCode"));
        if (batch == null) return error("Record not found");
        String jobNum = str(batch, "jobNum");
        if (jobNum.isEmpty() || jobNum.equals("000")) {
            jobNum = String.valueOf(nextJobNum++);
            batch.addProperty("jobNum", jobNum);
            saveBatch(batch);
        }
        JsonObject res = ok();
        res.addProperty("jobNum", jobNum);
        return res;
    }

    // endregion

    // region PartsTrader and ORM

    private boolean validUser(String service, String userName, String password) {
        JsonArray users = data.getAsJsonObject(service.equals("pt") ? "partsTrader" : "orm").getAsJsonArray("users");
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("userName").getAsString().equals(userName) && user.get("password").getAsString().equals(password))
                return true;
        }
        return false;
    }

    private JsonObject auth(String service, JsonObject req) {
        if (findAccount(str(req, "AccountCode")) == null) return error("Unknown account");
        boolean valid = validUser(service, str(req, "UserName"), str(req, "Password"));
        JsonObject res = new JsonObject();
        if (service.equals("pt") && !valid) {
            res.addProperty("result", "error");
            res.addProperty("description", "Invalid UserName or Password");
        } else {
            res.addProperty("result", valid);
        }
        return res;
    }

    /** Hands the stored batch on to the service in the background; its status is 1 once done. */
    private synchronized JsonObject transfer(String service, JsonObject req) throws IOException {
        if (!validUser(service, str(req, "UserName"), str(req, "Password"))) return error("Invalid UserName or Password");
        long estId = req.get("EstimateId").getAsLong();
        JsonObject batch = loadBatch(estId, str(req, "AccountCode"));
        if (batch == null) return error("Estimate not found: " + estId);

        JsonObject t = new JsonObject();
        t.addProperty("status", 0);
        String key = service + "/" + estId;
        transfers.put(key, t);
        String target = service + (req.has("UsePtTestUrl") && req.get("UsePtTestUrl").getAsBoolean() ? "-test" : "");
        new Thread(() -> {
            try {
                JsonObject delivery = batch.deepCopy();
                delivery.addProperty("userName", str(req, "UserName"));
                File f = new File(new File(storage, target), estId + ".json");
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), GSON.toJson(delivery).getBytes(StandardCharsets.UTF_8));
                synchronized (WeServer.this) { t.addProperty("status", 1); }
            } catch (IOException e) {
                synchronized (WeServer.this) { t.addProperty("status", -1); }
            }
        }).start();
        return ok();
    }

    private synchronized JsonObject transferStatus(String service, JsonObject req) {
        if (!validUser(service, str(req, "UserName"), str(req, "Password"))) return error("Invalid UserName or Password");
        JsonObject t = transfers.get(service + "/" + req.get("EstimateId").getAsLong());
        if (t == null) return error("No upload for this estimate");
        if (t.get("status").getAsInt() < 0) return error("The transfer failed");
        JsonObject res = ok();
        res.addProperty("status", t.get("status").getAsInt());
        return res;
    }

    private synchronized JsonObject ptJob(JsonObject req) {
        if (!validUser("pt", str(req, "userName"), str(req, "password"))) {
            JsonObject res = error("Invalid UserName or Password");
            res.addProperty("error_code", 201);
            return res;
        }
        JsonObject res = ok();
        switch (str(req, "request")) {
            case "getSponsors":
                res.add("result", data.getAsJsonObject("partsTrader").get("sponsors"));
                return res;
            case "createJob": {
                JsonObject job = req.getAsJsonObject("data");
                String id = str(job, "JobIdentifier");
                if (id.isEmpty() || !job.has("Parts") || job.getAsJsonArray("Parts").size() == 0) {
                    res = error("A job needs an identifier and parts");
                    res.addProperty("error_code", 400);
                    return res;
                }
                job = job.deepCopy();
                job.addProperty("accCode", str(req, "accCode"));
                job.addProperty("state", "created");
                ptJobs.put(id, job);
                return res;
            }
            case "moveJob": {
                JsonObject job = ptJobs.get(str(req, "data"));
                if (job == null) {
                    res = error("Job not found");
                    res.addProperty("error_code", 404);
                    return res;
                }
                job.addProperty("state", "sent");
                return res;
            }
            default:
                res = error("Unknown request");
                res.addProperty("error_code", 400);
                return res;
        }
    }

    // endregion

    /** A plate its data file names for this photo, else one written in the file name (plate_ABC123.jpg), else none. */
    private JsonObject plate(Map<String, Part> form) {
        if (findAccount(form.containsKey("accountCode") ? form.get("accountCode").text() : "") == null)
            return error("Unknown account");
        Part file = form.get("file");
        if (file == null) return error("No photo");
        String plate = "";
        JsonObject plates = data.getAsJsonObject("plates");
        if (plates != null && plates.has(file.fileName)) plate = plates.get(file.fileName).getAsString();
        else {
            Matcher m = PLATE_IN_NAME.matcher(file.fileName);
            if (m.find()) plate = m.group(1).toUpperCase(Locale.US);
        }
        JsonObject res = ok();
        res.addProperty("plate", plate);
        res.addProperty("country", form.containsKey("country") ? form.get("country").text() : "");
        return res;
    }

    // region sign service

    /** The agreement page of the account, its fields filled in; "Next" hands them to Android.loadSign. */
    private void signTemplate(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String dataParam = "";
        if (query != null) for (String p : query.split("&"))
            if (p.startsWith("data=")) dataParam = URLDecoder.decode(p.substring(5), "UTF-8");
        JsonObject req = JsonParser.parseString(dataParam.isEmpty() ? "{}" : dataParam).getAsJsonObject();
        if (findAccount(str(req, "accountCode")) == null) {
            send(ex, 404, "text/plain", "Unknown account".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = agreementText(req);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Agreement</title></head><body>"
                + "<p id=\"agreement\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p>"
                + "<script>var params = " + GSON.toJson(req) + ";"
                + "function canGoNextAndroid() { Android.loadSign(JSON.stringify(params)); }</script>"
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String agreementText(JsonObject req) {
        String text = data.get("signTemplate").getAsString();
        JsonObject fields = req.has("customFields") ? req.getAsJsonObject("customFields") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            text = text.replace("{{" + e.getKey() + "}}", e.getValue().getAsString());
        return text.replaceAll("\\{\\{[^}]*\\}\\}", "");
    }

    /** The agreement (from the params the page handed on) with the signature image, as a PDF. */
    private void signPdf(HttpExchange ex, Map<String, Part> form) throws Exception {
        if (findAccount(form.containsKey("accountCode") ? form.get("accountCode").text() : "") == null || !form.containsKey("file")) {
            send(ex, 403, "text/plain", "Unknown account or no signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = JsonParser.parseString(form.containsKey("params") ? form.get("params").text() : "{}").getAsJsonObject();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(agreementText(params)));
        Image sign = Image.getInstance(form.get("file").bytes);
        sign.scaleToFit(300, 150);
        doc.add(sign);
        doc.close();
        send(ex, 200, "application/pdf", out.toByteArray());
    }

    // endregion

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File f = new File(new File(storage, "files"), URLDecoder.decode(path, "UTF-8"));
        if (path.contains("..") || !f.isFile()) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    // region plumbing

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        return o;
    }

    private static JsonObject error(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("error_desc", desc);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One field of a multipart/form-data body. */
    private static final class Part {
        String fileName = "";
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before the delimiter
            Matcher name = PART_NAME.matcher(headers);
            Matcher file = PART_FILE.matcher(headers);
            if (file.find()) part.fileName = file.group(1);
            if (name.find()) parts.put(name.group(1), part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // endregion
}
