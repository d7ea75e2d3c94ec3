// Stand-in for the app's backend, a server: the JDK's HTTP server on 127.0.0.1 doing the work of
// every endpoint the jobs reach from its own small data (merchants, the category tree) and state
// (uploaded files, bound and activated labels). HttpUtil is pointed at it by the
// "cardservice.server" system property. Replies are {"code":0,"msg":…,"data":…}.
package com.evtanix.cardservice.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CardServer {
    /** Merchant token → {unionPayRegionCode, deliveryAddress}. */
    private static final String[][] ACCOUNTS = {
            {"token-sz", "440300", "广东省,深圳市"},
            {"token-bj", "110100", "北京市,北京市"},
    };
    /** The category tree: parent mccCode, mccCode, name; parent 0 is the first level. */
    private static final Object[][] CATEGORIES = {
            {0, 54, "食品零售"}, {0, 58, "餐饮"}, {0, 72, "生活服务"},
            {54, 5411, "超市"}, {54, 5499, "便利店"},
            {58, 5812, "餐馆"}, {58, 5814, "快餐"},
            {72, 7230, "美发"},
    };
    /** Merchants: merCode, name, city code, mcc. */
    private static final String[][] MERCHANTS = {
            {"M44030001", "南山老街餐馆", "440300", "5812"},
            {"M44030002", "福田湘菜馆", "440300", "5812"},
            {"M44030003", "科技园粤菜馆", "440300", "5812"},
            {"M44030004", "深圳便民快餐", "440300", "5814"},
            {"M44030005", "华强北超市", "440300", "5411"},
            {"M11010001", "东城烤鸭店", "110100", "5812"},
            {"M11010002", "西城便利店", "110100", "5499"},
    };
    private static final int PAGE = 2;

    private HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> nameOffsets = new HashMap<>();
    /** tagUuid → {merCode, qrCode, nfcTag, active}. */
    public final Map<String, JSONObject> labels = new HashMap<>();
    public final List<String> requests = new ArrayList<>();

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] reply;
        synchronized (this) {
            requests.add(path);
            if (exchange.getRequestMethod().equals("GET") && files.containsKey(path)) {
                reply = files.get(path);
            } else {
                JSONObject answer;
                try {
                    answer = answer(path, exchange.getRequestHeaders().getFirst("Authorization"),
                            exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } catch (Exception e) {
                    answer = fail("请求参数错误: " + e.getMessage(), null);
                }
                reply = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private JSONObject answer(String path, String token, String type, byte[] body) throws Exception {
        if (path.endsWith("/file/upload")) {
            byte[] file = multipart(type, body).get("file");
            if (file == null || file.length == 0) {
                return fail("未收到文件", null);
            }
            String name = "/files/" + UUID.randomUUID() + ".jpg";
            files.put(name, file);
            return ok(url() + name);
        }
        if (path.endsWith("/agtReal/personalCertification")) {
            return faceCheck(multipart(type, body));
        }
        JSONObject json = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (path.endsWith("/tag/merchant/info")) {
            for (String[] account : ACCOUNTS) {
                if (account[0].equals(token)) {
                    return ok(new JSONObject().put("unionPayRegionCode", account[1]).put("deliveryAddress", account[2]));
                }
            }
            return fail("登录已失效，请重新登录", null);
        }
        if (path.contains("/tag/mcc/")) {
            int parent = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            JSONArray list = new JSONArray();
            for (Object[] category : CATEGORIES) {
                if ((int) category[0] == parent) {
                    list.put(new JSONObject().put("mccCode", category[1]).put("mccName", category[2]));
                }
            }
            return list.length() == 0 ? fail("商户类别不存在", null) : ok(list);
        }
        if (path.endsWith("/tag/merchant/names")) {
            return names(json.optString("cityCode"), json.optString("mcc"));
        }
        if (path.endsWith("/tag/bind")) {
            return bind(json.optString("merCode"), json.optString("tagUuid"));
        }
        if (path.endsWith("/tag/active")) {
            JSONObject label = labels.get(json.optString("tagUuid"));
            if (label == null || !label.getString("merCode").equals(json.optString("merCode"))
                    || !label.getString("qrCode").equals(json.optString("qrCode"))
                    || !label.getString("nfcTag").equals(json.optString("nfcTag"))) {
                return fail("标签信息不一致，激活失败", null);
            }
            label.put("active", true);
            return ok(null);
        }
        return null;
    }

    private JSONObject names(String cityCode, String mcc) throws Exception {
        List<String[]> found = new ArrayList<>();
        for (String[] merchant : MERCHANTS) {
            if (merchant[2].equals(cityCode) && merchant[3].equals(mcc)) {
                found.add(merchant);
            }
        }
        if (found.isEmpty()) {
            return fail("该地区暂无此类商户", null);
        }
        String key = cityCode + "/" + mcc;
        int offset = nameOffsets.getOrDefault(key, 0) % found.size();
        nameOffsets.put(key, offset + PAGE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(PAGE, found.size()); i++) {
            String[] merchant = found.get((offset + i) % found.size());
            list.put(new JSONObject().put("merCode", merchant[0]).put("merName", merchant[1]));
        }
        return ok(new JSONObject().put("canChange", found.size() > PAGE).put("merList", list));
    }

    private JSONObject bind(String merCode, String tagUuid) throws Exception {
        boolean known = false;
        for (String[] merchant : MERCHANTS) {
            known |= merchant[0].equals(merCode);
        }
        if (!known) {
            return fail("商户不存在", null);
        }
        if (tagUuid.isEmpty()) {
            return fail("未读取到标签", null);
        }
        JSONObject label = labels.get(tagUuid);
        if (label == null) {
            String serial = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            label = new JSONObject().put("merCode", merCode).put("qrCode", "https://qr.example/" + serial)
                    .put("nfcTag", "UPTAG" + merCode + tagUuid + serial).put("active", false);
            labels.put(tagUuid, label);
        } else if (!label.getString("merCode").equals(merCode)) {
            return fail("该标签已绑定其他商户", null);
        }
        return ok(new JSONObject().put("qrCode", label.get("qrCode")).put("nfcTag", label.get("nfcTag")));
    }

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** Passes a well-formed 18-character ID number whose check digit is right, with a capture. */
    private JSONObject faceCheck(Map<String, byte[]> form) throws Exception {
        String idcard = form.containsKey("idcard") ? new String(form.get("idcard"), StandardCharsets.UTF_8) : "";
        if (!form.containsKey("file") || form.get("file").length == 0) {
            return fail("未收到人像照片", "10000");
        }
        if (!idcard.matches("\\d{17}[0-9Xx]")) {
            return fail("身份证号码格式错误", "10013");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idcard.charAt(17))) {
            return fail("身份证号码与姓名不一致", "10012");
        }
        return ok("认证通过");
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(String msg, String data) {
        try {
            return new JSONObject().put("code", 1).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
