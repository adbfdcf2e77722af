/*
 * Receives transfer packets from the web panel, either as an HTTP body or as a queue id whose
 * message is pulled out of the page with evalAsync. Packets are handled one at a time on a single
 * daemon executor thread. Single JSON transfers and reassembled chunked transfers are applied to
 * NX through NxWebModelApplier on the bridge thread, and other modes are written to files. Results
 * go back to the page as packets dispatched as an 'nx-bridge-host' CustomEvent. The attached view,
 * the pending id queue and the map of partly received batches are shared state; attach must come
 * before ids can be queued, and detach discards all of them.
 */
package com.valrelin.nxopen.bridge;

import ca.weblite.webview.EmbeddedWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Web 上行消息 drain → evalAsync 取回 → 本类处理 Bridge 逻辑 → eval 下发 Web。
 */
final class NxWebTransferHost {
    private static final NxWebTransferHost INSTANCE = new NxWebTransferHost();
    /**
     * One thread keeps packets in arrival order, so the start, chunks and end of a batch are
     * stored in sequence. It is a daemon so it does not keep the JVM alive.
     */
    private static final ExecutorService MESSAGE_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "nx-bridge-web-transfer");
                t.setDaemon(true);
                return t;
            });
    /**
     * Ids are offered by enqueueMessageIndex and polled by drainPendingMessages, so each id is
     * fetched at most once.
     */
    private static final ConcurrentLinkedQueue<String> PENDING_QUEUE_IDS = new ConcurrentLinkedQueue<String>();
    private static final long FETCH_TIMEOUT_MS = 3000L;
    /**
     * Key and time of the last accepted HTTP payload; both are read and written under the class
     * lock in shouldIgnoreDuplicate.
     */
    private static volatile String lastPayloadKey = "";
    private static volatile long lastPayloadAtMs = 0L;

    /**
     * Partly received chunked transfers, keyed by name. An entry lives from transferLargeStart
     * until a transferLargeEnd that finds every chunk present.
     */
    private final Map<String, LargeBatch> batches = new ConcurrentHashMap<String, LargeBatch>();
    private volatile EmbeddedWebView webView;

    private NxWebTransferHost() {
    }

    static NxWebTransferHost getInstance() {
        return INSTANCE;
    }

    static void attach(EmbeddedWebView view) {
        INSTANCE.webView = view;
    }

    /**
     * Clearing the view makes reply a no-op and makes enqueueMessageIndex drop new ids. Unfinished
     * batches and queued ids are discarded.
     */
    static void detach() {
        INSTANCE.webView = null;
        INSTANCE.batches.clear();
        PENDING_QUEUE_IDS.clear();
    }

    /**
     * 处理 HTTP 上行的 transfer 消息。
     */
    static void handlePayloadFromHttp(String payload) {
        // Host-to-web and empty-cmd packets are dropped before the duplicate check, so they never
        // replace the remembered key. Handling runs later on the executor thread, and this method
        // returns without waiting for it.
        if (payload == null || payload.trim().isEmpty()) {
            throw new IllegalArgumentException("empty body");
        }
        String json = unwrapJsonString(payload.trim());
        String cmd = cmdFrom(json);
        if (isHostToWebCmd(cmd)) {
            return;
        }
        if (shouldIgnoreDuplicate(json)) {
            return;
        }
        BridgeProcessor.logLine("[transfer] received " + cmdPreview(json));
        MESSAGE_EXECUTOR.execute(() -> INSTANCE.handlePayload(json));
    }

    /**
     * The key is the length plus the String hash. A payload with the same key arriving within 1500
     * ms of the last accepted one is ignored; for example, the same body posted twice 200 ms apart
     * runs once. A different payload in between resets the key.
     */
    private static boolean shouldIgnoreDuplicate(String json) {
        long now = System.currentTimeMillis();
        String key = json.length() + ":" + json.hashCode();
        synchronized (NxWebTransferHost.class) {
            if (key.equals(lastPayloadKey) && now - lastPayloadAtMs < 1500L) {
                return true;
            }
            lastPayloadKey = key;
            lastPayloadAtMs = now;
            return false;
        }
    }

    /**
     * Gives the cmd for logs, or a size note such as "(no cmd, 42 bytes)" when parsing fails or
     * cmd is missing. isInboundClientCmd relies on that prefix.
     */
    static String cmdPreview(String json) {
        String cmd = cmdFrom(json);
        if (cmd.isEmpty()) {
            return "(no cmd, " + json.length() + " bytes)";
        }
        return cmd;
    }

    /**
     * A parse error or non-object JSON yields an empty cmd, which isHostToWebCmd treats as not to
     * be processed.
     */
    private static String cmdFrom(String json) {
        try {
            Map<String, Object> packet = parsePacketStatic(json);
            if (packet == null) {
                return "";
            }
            return stringVal(packet.get("cmd"));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parsePacketStatic(String payload) {
        Object parsed = JSON.parse(payload, Feature.IgnoreAutoType);
        if (parsed instanceof Map) {
            return (Map<String, Object>) parsed;
        }
        return null;
    }

    /**
     * A body sent as a quoted JSON string literal is unescaped to its inner packet text. If it
     * does not parse to a string, the trimmed body is kept as is.
     */
    private static String unwrapJsonString(String payload) {
        if (payload.length() >= 2 && payload.startsWith("\"") && payload.endsWith("\"")) {
            try {
                Object parsed = JSON.parse(payload, Feature.IgnoreAutoType);
                if (parsed instanceof String) {
                    return (String) parsed;
                }
            } catch (Exception ignored) {
            }
        }
        return payload;
    }

    /**
     * Runs on the caller's thread and fetches each queued id in turn. Each fetch can block for up
     * to FETCH_TIMEOUT_MS.
     */
    static void drainPendingMessages(EmbeddedWebView view) {
        if (view == null) {
            return;
        }
        String queueId;
        while ((queueId = PENDING_QUEUE_IDS.poll()) != null) {
            INSTANCE.fetchAndProcess(view, queueId);
        }
    }

    /**
     * 将 Web 端的队列 id 入队，由 drainPendingMessages 取回处理；面板未就绪时丢弃。
     */
    static void enqueueMessageIndex(String queueId) {
        if (queueId == null || queueId.isEmpty()) {
            return;
        }
        if (INSTANCE.webView == null) {
            BridgeProcessor.logLine("[WebView2] dropped id=" + queueId + " (panel not ready)");
            return;
        }
        PENDING_QUEUE_IDS.offer(queueId);
        BridgeProcessor.logLine("[WebView2] queued id=" + queueId);
    }

    /**
     * The script reads and deletes the page's queued entry in one evaluation, so a message is
     * taken at most once. Strings come back as is, other values as JSON text, and a missing entry
     * or a script error as an empty string.
     */
    private void fetchAndProcess(EmbeddedWebView view, String queueId) {
        // Backslashes are escaped before quotes so the id stays inside the single-quoted script
        // literals. In the other order, the backslash added before a quote would itself be
        // doubled.
        String escapedId = queueId.replace("\\", "\\\\").replace("'", "\\'");
        String fetchScript = "(function(){try{"
                + "var m=window.__nxBridgeQueue&&window.__nxBridgeQueue['" + escapedId + "'];"
                + "delete window.__nxBridgeQueue['" + escapedId + "'];"
                + "if(m===undefined||m===null)return '';"
                + "return typeof m==='string'?m:JSON.stringify(m);"
                + "}catch(e){return '';}})()";

        try {
            CompletableFuture<String> future = view.evalAsync(fetchScript);
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(FETCH_TIMEOUT_MS);
            // Waits by pumping the view's events between 1 ms sleeps until the result arrives.
            // After 3000 ms the id is abandoned; because it was already polled, it is not retried.
            while (!future.isDone()) {
                if (System.nanoTime() > deadline) {
                    BridgeProcessor.logLine("[WebView2] fetch timeout id=" + queueId);
                    return;
                }
                NxBridgeWebPanel.pumpEventsSafe(view);
                Thread.sleep(1L);
            }
            final String payload = future.get();
            if (payload == null || payload.isEmpty()) {
                BridgeProcessor.logLine("[WebView2] empty payload id=" + queueId);
                return;
            }
            // Handing off to the executor lets drainPendingMessages go on to the next id without
            // waiting for processing.
            MESSAGE_EXECUTOR.execute(() -> handlePayload(payload));
        } catch (Exception e) {
            BridgeProcessor.logError("[WebView2] fetch failed id=" + queueId, e);
        }
    }

    /**
     * Runs on the executor thread; payloads that are not JSON objects are dropped silently. For
     * the large-transfer commands, data holds inner JSON text that is parsed again. Any exception,
     * including malformed inner JSON, is sent to the page as transferError carrying the message.
     */
    @SuppressWarnings("unchecked")
    private void handlePayload(String payload) {
        try {
            Map<String, Object> packet = parsePacket(payload);
            if (packet == null) {
                return;
            }
            String cmd = stringVal(packet.get("cmd"));
            // Checked again because payloads fetched through the queue never pass through
            // handlePayloadFromHttp's filter.
            if (isHostToWebCmd(cmd)) {
                return;
            }
            String mode = stringVal(packet.get("mode"));
            String data = stringVal(packet.get("data"));
            logBrief(cmd, data == null ? 0 : data.length());

            switch (cmd) {
                case "transferSingle":
                    handleTransferSingle(data, mode);
                    break;
                case "transferLargeStart":
                    handleLargeStart(data);
                    break;
                case "transferLargeData":
                    handleLargeData(data);
                    break;
                case "transferLargeEnd":
                    handleLargeEnd(data);
                    break;
                default:
                    BridgeProcessor.logLine("[transfer] ignored unknown cmd: " + cmd);
                    break;
            }
        } catch (Exception e) {
            BridgeProcessor.logError("Web transfer failed", e);
            Map<String, Object> err = new LinkedHashMap<String, Object>();
            err.put("success", false);
            err.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
            reply("transferError", "json", JSON.toJSONString(err));
        }
    }

    /**
     * An empty cmd, one ending in Ack, Echo or Error, or transferLargeRetry is never handled.
     * These match the names reply sends, so the host's own packets are not processed if they come
     * back.
     */
    private static boolean isHostToWebCmd(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return true;
        }
        return cmd.endsWith("Ack") || cmd.endsWith("Echo") || cmd.endsWith("Error")
                || "transferLargeRetry".equals(cmd);
    }

    /**
     * True only for previews holding a real cmd, not the size note cmdPreview produces for packets
     * without one.
     */
    static boolean isInboundClientCmd(String cmdPreview) {
        return cmdPreview != null && !cmdPreview.isEmpty() && !cmdPreview.startsWith("(no cmd");
    }

    /**
     * Any mode other than json (case-insensitive) saves data as a text file and acks at once with
     * its path. JSON data is cached and applied asynchronously, so its ack comes only after the
     * apply.
     */
    private void handleTransferSingle(String data, String mode) {
        if (!"json".equalsIgnoreCase(mode)) {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            try {
                Path saved = saveReceived("single", ".txt", data);
                result.put("success", true);
                result.put("message", "Saved text payload");
                result.put("path", saved.toString());
            } catch (Exception e) {
                result.put("success", false);
                result.put("error", e.getMessage());
            }
            reply("transferSingleAck", "json", JSON.toJSONString(result));
            return;
        }

        cacheProdJsonIfNeeded(data);
        scheduleApplyToUg(data, "transferSingleAck", null);
    }

    /**
     * Applying runs on the bridge thread, not the executor. A single transfer gets ackCmd with
     * success, message, part_name and part_path, or with the error. A large batch gets
     * transferLargeEcho on success, or transferLargeError with the batch name and error.
     */
    private void scheduleApplyToUg(String jsonData, String ackCmd, String largeBatchName) {
        BridgeProcessor.runOnBridgeThread(() -> {
            Map<String, Object> applyResult = new LinkedHashMap<String, Object>();
            try {
                Map<String, Object> ug = NxWebModelApplier.applyJsonToUg(jsonData);
                applyResult.put("success", true);
                applyResult.put("message", ug.get("message"));
                applyResult.put("part_name", ug.get("part_name"));
                applyResult.put("part_path", ug.get("part_path"));
                BridgeProcessor.logLine("Web JSON 已写入 UG: " + ug.get("part_name"));
            } catch (Exception e) {
                String err = e.getMessage() != null ? e.getMessage() : e.toString();
                applyResult.put("success", false);
                applyResult.put("error", err);
                BridgeProcessor.logError("Web JSON 写入 UG 失败", e);
            }
            if (largeBatchName != null) {
                if (Boolean.TRUE.equals(applyResult.get("success"))) {
                    replyLargeEcho(largeBatchName);
                } else {
                    Map<String, Object> err = new LinkedHashMap<String, Object>();
                    err.put("name", largeBatchName);
                    err.put("error", applyResult.get("error"));
                    reply("transferLargeError", "json", JSON.toJSONString(err));
                }
            } else {
                reply(ackCmd, "json", JSON.toJSONString(applyResult));
            }
        });
    }

    /**
     * A repeated start with the same name replaces the earlier batch and loses its chunks. A
     * missing or non-positive size, such as "0" or "abc", is rejected.
     */
    @SuppressWarnings("unchecked")
    private void handleLargeStart(String data) {
        Map<String, Object> body = JSON.parseObject(data, Map.class, Feature.IgnoreAutoType);
        String name = stringVal(body.get("name"));
        int size = intVal(body.get("size"), 0);
        if (name.isEmpty() || size <= 0) {
            throw new IllegalArgumentException("transferLargeStart requires name and size");
        }
        batches.put(name, new LargeBatch(name, size));
    }

    /**
     * Each chunk is stored at its index, and a resent index overwrites the earlier chunk. The hash
     * is optional; when given, it must equal fnv1a32Hex of the chunk text, or the packet fails
     * with transferError and nothing is stored.
     */
    @SuppressWarnings("unchecked")
    private void handleLargeData(String data) {
        Map<String, Object> body = JSON.parseObject(data, Map.class, Feature.IgnoreAutoType);
        String name = stringVal(body.get("name"));
        int index = intVal(body.get("index"), -1);
        String chunk = stringVal(body.get("data"));
        String hash = stringVal(body.get("hash"));
        LargeBatch batch = batches.get(name);
        if (batch == null) {
            throw new IllegalStateException("Unknown large batch: " + name);
        }
        if (index < 0 || index >= batch.size) {
            throw new IllegalArgumentException("Invalid chunk index: " + index);
        }
        if (!hash.isEmpty() && !hash.equals(fnv1a32Hex(chunk))) {
            throw new IllegalArgumentException("Chunk hash mismatch at index " + index);
        }
        batch.chunks[index] = chunk;
        batch.received[index] = true;
    }

    /**
     * The mode defaults to json and is stored on the batch before assembling, because assemble
     * reads it.
     */
    @SuppressWarnings("unchecked")
    private void handleLargeEnd(String data) {
        Map<String, Object> body = JSON.parseObject(data, Map.class, Feature.IgnoreAutoType);
        String name = stringVal(body.get("name"));
        String mode = stringVal(body.get("mode"));
        if (mode.isEmpty()) {
            mode = "json";
        }
        LargeBatch batch = batches.get(name);
        if (batch == null) {
            throw new IllegalStateException("Unknown large batch: " + name);
        }
        batch.endMode = mode;

        List<Integer> missing = batch.missingIndices();
        // If any chunk is missing, the batch stays open and the page gets transferLargeRetry
        // listing the missing indices, e.g. {"name":"m","data":[2,5]}. A later end call can then
        // complete it.
        if (!missing.isEmpty()) {
            Map<String, Object> retry = new LinkedHashMap<String, Object>();
            retry.put("name", name);
            retry.put("data", missing);
            reply("transferLargeRetry", "json", JSON.toJSONString(retry));
            return;
        }

        // The batch is removed before applying, so a failure after this point cannot be recovered
        // by resending chunks.
        String assembled = batch.assemble();
        batches.remove(name);

        // Modes starting with json are cached; all others are saved under received. Only json and
        // jsons are applied to NX, and any other mode is echoed right after caching or saving.
        if (mode.startsWith("json")) {
            cacheProdJsonIfNeeded(assembled);
        } else {
            try {
                Path saved = saveReceived(name, ".txt", assembled);
                BridgeProcessor.logLine("Large transfer saved: " + saved);
            } catch (Exception e) {
                throw new IllegalStateException("Save large transfer failed: " + e.getMessage(), e);
            }
        }

        if ("json".equals(mode) || "jsons".equals(mode)) {
            scheduleApplyToUg(assembled, "transferLargeEcho", name);
            return;
        }
        replyLargeEcho(name);
    }

    private void replyLargeEcho(String name) {
        Map<String, Object> echo = Collections.<String, Object>singletonMap("name", name);
        reply("transferLargeEcho", "json", JSON.toJSONString(echo));
    }

    /**
     * Drops the reply when no view is attached. The packet is serialized with fastjson, embedded
     * directly as the detail of an nx-bridge-host CustomEvent, and evaluated through
     * view.dispatch. Its data field stays a JSON string that the page has to parse again.
     */
    private void reply(String cmd, String mode, String data) {
        EmbeddedWebView view = webView;
        if (view == null) {
            return;
        }
        Map<String, Object> packet = new LinkedHashMap<String, Object>();
        packet.put("cmd", cmd);
        packet.put("mode", mode);
        packet.put("data", data);
        String detailJson = JSON.toJSONString(packet);
        String js = "window.dispatchEvent(new CustomEvent('nx-bridge-host',{detail:" + detailJson + "}));";
        try {
            view.dispatch(() -> view.eval(js));
            logBrief("host->" + cmd, data.length());
            NxBridgeWebPanel.ensurePumpRunning();
        } catch (Exception e) {
            BridgeProcessor.logError("Web reply failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parsePacket(String payload) {
        Object parsed = JSON.parse(payload, Feature.IgnoreAutoType);
        if (parsed instanceof Map) {
            return (Map<String, Object>) parsed;
        }
        return null;
    }

    private static final DateTimeFormatter CACHE_NAME_FMT =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");

    /**
     * Skipped in dev mode. Failures are only logged and never stop the transfer.
     */
    private static void cacheProdJsonIfNeeded(String jsonText) {
        if (NxBridgeWebPanel.isDevMode()) {
            return;
        }
        if (jsonText == null || jsonText.isEmpty()) {
            return;
        }
        try {
            Path saved = saveCacheJson(jsonText);
            BridgeProcessor.logLine("Transfer JSON cached: " + saved);
        } catch (Exception e) {
            BridgeProcessor.logError("Transfer JSON cache failed", e);
        }
    }

    /**
     * Names the file by the current time to the millisecond and appends _1, _2 and so on while
     * that name exists. CREATE_NEW makes the write fail rather than overwrite a file.
     */
    private static Path saveCacheJson(String content) throws Exception {
        Path dir = BridgeProcessor.getBridgeDir().resolve("cache");
        Files.createDirectories(dir);

        String stamp = LocalDateTime.now().format(CACHE_NAME_FMT);
        Path file = dir.resolve(stamp + ".json");
        int n = 1;
        while (Files.exists(file)) {
            file = dir.resolve(stamp + "_" + n + ".json");
            n++;
        }

        Files.write(file, content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
        return file;
    }

    /**
     * Characters other than letters, digits, dot, underscore and hyphen become underscores ("a/b
     * c" gives "a_b_c"), followed by the current epoch milliseconds.
     */
    private static Path saveReceived(String name, String suffix, String content) throws Exception {
        Path dir = BridgeProcessor.getBridgeDir().resolve("received");
        Files.createDirectories(dir);
        String safeName = name.replaceAll("[^a-zA-Z0-9._-]", "_");
        Path file = dir.resolve(safeName + "-" + System.currentTimeMillis() + suffix);
        Files.write(file, content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
        return file;
    }

    private static void logBrief(String cmd, int size) {
        BridgeProcessor.logLine("[WebView2] " + cmd + " (" + size + " bytes)");
    }

    private static String stringVal(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue (2.9 gives 2). Strings are parsed as integers, and null or
     * unparsable input such as "1.5" gives the default.
     */
    private static int intVal(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 32-bit FNV-1a over the UTF-8 bytes, using the standard offset basis and prime. Masking after
     * each multiply keeps the value within 32 bits inside a long, and the result is eight
     * zero-padded lowercase hex digits.
     */
    static String fnv1a32Hex(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        long hash = 0x811c9dc5L;
        for (byte b : bytes) {
            hash ^= (b & 0xffL);
            hash = (hash * 0x01000193L) & 0xffffffffL;
        }
        return String.format("%08x", hash);
    }

    /**
     * Chunks and received flags are index-aligned arrays sized at start. missingIndices checks
     * only the flags, so an empty-string chunk still counts as received.
     */
    private static final class LargeBatch {
        final String name;
        final int size;
        final String[] chunks;
        final boolean[] received;
        String endMode = "json";

        LargeBatch(String name, int size) {
            this.name = name;
            this.size = size;
            this.chunks = new String[size];
            this.received = new boolean[size];
        }

        List<Integer> missingIndices() {
            List<Integer> missing = new ArrayList<Integer>();
            for (int i = 0; i < size; i++) {
                if (!received[i]) {
                    missing.add(i);
                }
            }
            return missing;
        }

        /**
         * jsons joins chunks as array elements, so {"a":1} and {"b":2} become [{"a":1},{"b":2}].
         * texts encodes them as a JSON array of strings, and any other mode concatenates them,
         * skipping nulls.
         */
        String assemble() {
            if ("jsons".equals(endMode)) {
                return "[" + String.join(",", chunks) + "]";
            }
            if ("texts".equals(endMode)) {
                return JSON.toJSONString(Arrays.asList(chunks));
            }
            StringBuilder sb = new StringBuilder();
            for (String chunk : chunks) {
                if (chunk != null) {
                    sb.append(chunk);
                }
            }
            return sb.toString();
        }
    }
}
