package com.valrelin.nxopen.bridge;

import static com.valrelin.nxopen.bridge.BridgeTestSupport.DIR;
import static com.valrelin.nxopen.bridge.BridgeTestSupport.http;
import static com.valrelin.nxopen.bridge.BridgeTestSupport.log;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Transfer packets POSTed to the running bridge, as the web panel's injected script sends them. */
public class HttpTransferTest {

    @Before
    public void start() throws Exception {
        BridgeTestSupport.start();
    }

    static String packet(String cmd, String mode, Object data) throws Exception {
        JSONObject p = new JSONObject(true);
        p.put("cmd", cmd);
        p.put("mode", mode);
        p.put("data", data instanceof String ? data : JSON.toJSONString(data));
        String answer = http("POST", p.toJSONString(), "Content-Type: application/json");
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 ") && answer.endsWith("\r\n\r\n{\"success\":true}"));
        return answer;
    }

    static JSONObject chunk(String name, int index, String data, String hash) {
        JSONObject c = new JSONObject(true);
        c.fluentPut("name", name).fluentPut("index", index).fluentPut("data", data).fluentPut("hash", hash);
        return c;
    }

    @Test
    public void singleJsonTransferIsAppliedToTheWorkPartAndCached() throws Exception {
        String model = BridgeTestSupport.pin("Posted", 6);
        packet("transferSingle", "json", model);
        BridgeTestSupport.await("Posted in the part", () -> BridgeTestSupport.listing().contains("\"Posted\" Extrude"));
        BridgeTestSupport.await("cache", () -> DIR.resolve("cache").toFile().exists()
                && Arrays.stream(DIR.resolve("cache").toFile().listFiles()).anyMatch(f -> model.equals(read(f))));
    }

    @Test
    public void textTransferIsSavedUnderReceived() throws Exception {
        packet("transferSingle", "text", "plain words 1");
        BridgeTestSupport.await("received text", () -> DIR.resolve("received").toFile().exists()
                && Arrays.stream(DIR.resolve("received").toFile().listFiles())
                        .anyMatch(f -> f.getName().startsWith("single-") && "plain words 1".equals(read(f))));
    }

    @Test
    public void largeTransferEndedWithAChunkMissingWaitsForItThenApplies() throws Exception {
        int logStart = log().length();
        String model = BridgeTestSupport.pin("Large", 9);
        String a = model.substring(0, 40);
        String b = model.substring(40);
        packet("transferLargeStart", "json", new JSONObject().fluentPut("name", "big").fluentPut("size", 2));
        packet("transferLargeData", "json", chunk("big", 0, a, NxWebTransferHost.fnv1a32Hex(a)));
        packet("transferLargeEnd", "json", new JSONObject().fluentPut("name", "big").fluentPut("mode", "json"));
        packet("transferLargeData", "json", chunk("big", 1, b, NxWebTransferHost.fnv1a32Hex(b)));
        packet("transferLargeEnd", "json", new JSONObject().fluentPut("name", "big").fluentPut("mode", "json"));
        BridgeTestSupport.await("Large in the part", () -> BridgeTestSupport.listing().contains("\"Large\" Extrude"));
        String logged = log().substring(logStart);
        assertFalse(logged, logged.contains("失败"));
    }

    @Test
    public void chunkWithWrongHashOrUnknownBatchIsLogged() throws Exception {
        packet("transferLargeStart", "json", new JSONObject().fluentPut("name", "bad").fluentPut("size", 1));
        packet("transferLargeData", "json", chunk("bad", 0, BridgeTestSupport.pin("Bad", 1), "00000000"));
        packet("transferLargeData", "json", chunk("nobatch", 0, "x", ""));
        BridgeTestSupport.await("both logged", () -> log().contains("Chunk hash mismatch at index 0")
                && log().contains("Unknown large batch: nobatch"));
    }

    @Test
    public void emptyBodyIs400AndPreflightFromAnotherOriginIsAllowed() throws Exception {
        String empty = http("POST", "");
        assertTrue(empty, empty.startsWith("HTTP/1.1 400 ") && empty.endsWith("{\"success\":false,\"error\":\"empty body\"}"));
        String preflight = http("OPTIONS", "", "Origin: https://panel.example", "Access-Control-Request-Method: POST",
                "Access-Control-Request-Headers: content-type", "Access-Control-Request-Private-Network: true").toLowerCase();
        assertTrue(preflight, preflight.startsWith("http/1.1 204 "));
        assertTrue(preflight, preflight.contains("access-control-allow-origin: https://panel.example\r\n"));
        assertTrue(preflight, preflight.contains("access-control-allow-methods: post, options\r\n"));
        assertTrue(preflight, preflight.contains("access-control-allow-headers: content-type\r\n"));
        assertTrue(preflight, preflight.contains("access-control-allow-private-network: true\r\n"));
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
