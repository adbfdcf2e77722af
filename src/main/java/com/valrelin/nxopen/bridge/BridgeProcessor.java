/*
 * Runs a polling file bridge and a direct apply path, and both rebuild the active NX work part
 * from a model map through PrtUtil.prtMainFunctionOnWorkPart. On one thread, runLoop takes one
 * cmd-*.json from inbox at a time, writes a resp-*.json to outbox, moves the command to done, and
 * then runs any tasks queued by runOnBridgeThread. applyModelJson and applyModelMap apply a model
 * directly and return a result map instead. Both paths update the shared success and failure
 * counters and append to a timestamped bridge.log, and the inbox path also records the last
 * command id; other classes read all of these through the static getters.
 */
package com.valrelin.nxopen.bridge;

import com.alibaba.fastjson.JSON;
import com.valrelin.nxopen.util.PrtUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import nxopen.NXException;
import nxopen.Part;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;
import nxopen.uf.UF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件桥接：后台线程轮询外部 bridge/inbox，把模型写入当前激活 NX 窗口。
 */
public class BridgeProcessor {

    private static final Logger log = LoggerFactory.getLogger(BridgeProcessor.class);

    /**
     * This is a compile-time constant, so it is already set when the BRIDGE_DIR initializer below
     * calls resolveBridgeDir during class loading.
     */
    private static final String DEFAULT_BRIDGE_DIR = "D:\\codes\\NXOpen\\bridge";
    /**
     * Resolved once at class initialization, so setting nx.bridge.dir or NX_BRIDGE_DIR afterwards
     * does not move the bridge; every path below derives from it.
     */
    private static final Path BRIDGE_DIR = Paths.get(resolveBridgeDir());
    private static final Path INBOX = BRIDGE_DIR.resolve("inbox");
    private static final Path OUTBOX = BRIDGE_DIR.resolve("outbox");
    private static final Path DONE = BRIDGE_DIR.resolve("done");
    private static final Path LOG_FILE = BRIDGE_DIR.resolve("bridge.log");
    private static final Path STATUS_FILE = BRIDGE_DIR.resolve("status.txt");

    /**
     * The status window reads these counters, and both the inbox path and applyModelMap increment
     * them, so atomic counters keep increments from different threads from being lost.
     */
    private static final AtomicLong PROCESSED_COUNT = new AtomicLong(0);
    private static final AtomicLong FAILED_COUNT = new AtomicLong(0);
    /**
     * Only the inbox path writes this; volatile lets the status window's refresh see the newest
     * id. It stays empty until the first command arrives.
     */
    private static volatile String lastCommandId = "";

    /** 待在桥接线程执行的任务，见 {@link #drainBridgeTasks()}。 */
    private static final BlockingQueue<Runnable> BRIDGE_TASKS = new LinkedBlockingQueue<Runnable>();

    /** 任务入队，实际在 {@link #runLoop()} 所在线程执行。 */
    public static void runOnBridgeThread(Runnable task) {
        // Null tasks are dropped here so the drain loop never calls run on null.
        if (task == null) {
            return;
        }
        // The queue is unbounded, so offer always succeeds; tasks run in FIFO order at the next
        // drain.
        BRIDGE_TASKS.offer(task);
    }

    /**
     * Runs queued tasks, including any queued while draining, until the queue is empty. A task
     * that throws an Exception is logged with its stack trace and the remaining tasks still run.
     */
    private static void drainBridgeTasks() {
        Runnable task;
        while ((task = BRIDGE_TASKS.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                logError("Bridge task failed", e);
            }
        }
    }

    /** 确保文件桥接目录存在 */
    public static void ensureDirs() throws IOException {
        // createDirectories also creates BRIDGE_DIR itself and does nothing for directories that
        // already exist, so repeated calls are harmless.
        Files.createDirectories(INBOX);
        Files.createDirectories(OUTBOX);
        Files.createDirectories(DONE);
    }

    /** 写入桥接日志文件与控制台 */
    public static void logLine(String msg) {
        appendToLogFile(msg);
        log.info(msg);
    }

    /** 写入错误：日志文件中附带完整堆栈 */
    public static void logError(String msg, Throwable ex) {
        // A null message becomes an empty entry. Each stack-trace line goes on its own line
        // indented by two spaces, so one entry spans several lines and only the first carries the
        // timestamp.
        StringBuilder body = new StringBuilder(msg != null ? msg : "");
        if (ex != null) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            for (String line : sw.toString().split("\\R")) {
                body.append(System.lineSeparator()).append("  ").append(line);
            }
        }
        appendToLogFile(body.toString());
        if (ex != null) {
            log.error(msg, ex);
        } else {
            log.error(msg);
        }
    }

    /**
     * Each entry is prefixed with System.currentTimeMillis() and a space, and rotation is checked
     * before every append. An IOException from rotating or writing is swallowed, so logging never
     * throws to its callers.
     */
    private static void appendToLogFile(String body) {
        try {
            rotateLogIfHuge();
            String entry = System.currentTimeMillis() + " " + body + System.lineSeparator();
            Files.write(LOG_FILE, entry.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // 桥接目录不可写时不阻断 NX 主流程
        }
    }

    /**
     * Once bridge.log reaches 512,000 bytes it is renamed to bridge.log.old, replacing any earlier
     * backup, so only one backup is kept and the next append creates a fresh bridge.log. A missing
     * log file skips the size check.
     */
    private static void rotateLogIfHuge() throws IOException {
        if (!Files.exists(LOG_FILE)) {
            return;
        }
        long size = Files.size(LOG_FILE);
        if (size < 512_000L) {
            return;
        }
        java.nio.file.Path backup = BRIDGE_DIR.resolve("bridge.log.old");
        Files.move(LOG_FILE, backup, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Default open options create or truncate the file, so it always holds only the latest state
     * text.
     */
    private static void writeStatus(String msg) throws IOException {
        Files.write(STATUS_FILE, msg.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 主循环：轮询 inbox，执行 cmd-*.json，写入 outbox 响应。
     */
    public static void runLoop() throws Exception {
        // The directories must exist before the first inbox scan and log write; if creating them
        // throws, runLoop fails before the loop starts.
        ensureDirs();
        HttpBridgeServer.ensureStarted();
        logLine("NX Bridge 已启动，监听: " + INBOX);
        writeStatus("NX Bridge 运行中，等待 MCP 命令...");

        // The loop never exits normally. Each iteration handles at most one command and then
        // drains queued tasks, so tasks wait behind a command in progress; an exception inside an
        // iteration is logged and the loop continues.
        while (true) {
            try {
                processOneIfPresent();
                drainBridgeTasks();
            } catch (Exception e) {
                logLine("轮询异常: " + e.getMessage());
                log.error("Bridge 轮询异常", e);
            }
            // The pause sits outside the try, so an InterruptedException here ends runLoop and
            // propagates to the caller.
            Thread.sleep(300);
        }
    }

    /**
     * Takes only the first matching file the directory stream yields, and the file system sets
     * that order, not name or age. When no command file exists this returns without touching
     * status, id or counters.
     */
    private static void processOneIfPresent() throws Exception {
        Path cmdFile = null;
        try (java.nio.file.DirectoryStream<Path> stream =
                     Files.newDirectoryStream(INBOX, "cmd-*.json")) {
            for (Path p : stream) {
                cmdFile = p;
                break;
            }
        }
        if (cmdFile == null) {
            return;
        }

        // Removing the prefix and suffix gives the id; for example, cmd-42.json gives 42 and the
        // response path outbox/resp-42.json.
        String cmdId = cmdFile.getFileName().toString().replace("cmd-", "").replace(".json", "");
        lastCommandId = cmdId;
        Path respFile = OUTBOX.resolve("resp-" + cmdId + ".json");
        Map<String, Object> result = new HashMap<String, Object>();
        logLine("收到命令: " + cmdId);
        writeStatus("NX Bridge 正在处理命令 " + cmdId + "...");

        // A failure while reading, parsing, finding the work part or rebuilding becomes a
        // success=false response carrying the exception message (or toString when the message is
        // null) and raises the failed counter; the response is still written below.
        try {
            String text = new String(Files.readAllBytes(cmdFile), StandardCharsets.UTF_8);
            Map cmd = JSON.parseObject(text, Map.class);
            Map model = (Map) cmd.get("model");

            Session session = (Session) SessionFactory.get("Session");
            Part workPart = session.parts().work();
            // With no work part set, the command fails with an instruction to create or open a
            // part first.
            if (workPart == null) {
                throw new IllegalStateException("请先在 NX 中新建或打开一个零件，并设为工作部件");
            }

            String partName = workPart.leaf();
            String partPath = workPart.fullPath();
            PrtUtil.prtMainFunctionOnWorkPart(model);

            result.put("success", true);
            result.put("part_name", partName);
            result.put("part_path", partPath);
            result.put("message", "已在活动 NX 窗口中重建当前零件");
            logLine("命令完成: " + cmdId + " part=" + partName);
            PROCESSED_COUNT.incrementAndGet();
        } catch (Exception ex) {
            logLine("命令失败: " + cmdId + " " + ex.getMessage());
            log.error("处理命令失败: {}", cmdId, ex);
            result.put("success", false);
            result.put("error", ex.getMessage() != null ? ex.getMessage() : ex.toString());
            FAILED_COUNT.incrementAndGet();
        }

        // The response is written before the command is moved. If either step throws, the
        // exception reaches runLoop, the command file stays in inbox, and a later iteration picks
        // it up again.
        Files.write(respFile, JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
        // REPLACE_EXISTING lets a repeated id be moved over the earlier copy already in done.
        Files.move(cmdFile, DONE.resolve(cmdFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        writeStatus("NX Bridge 运行中，等待 MCP 命令...");
    }

    public static Path getBridgeDir() {
        return BRIDGE_DIR;
    }

    /**
     * Precedence is the nx.bridge.dir system property, then the NX_BRIDGE_DIR environment
     * variable, then the default. Blank or whitespace-only values are skipped, and the chosen
     * value is trimmed.
     */
    private static String resolveBridgeDir() {
        String byProp = System.getProperty("nx.bridge.dir");
        if (byProp != null && !byProp.trim().isEmpty()) {
            return byProp.trim();
        }
        String byEnv = System.getenv("NX_BRIDGE_DIR");
        if (byEnv != null && !byEnv.trim().isEmpty()) {
            return byEnv.trim();
        }
        return DEFAULT_BRIDGE_DIR;
    }

    public static Path getStatusFile() {
        return STATUS_FILE;
    }

    public static Path getLogFile() {
        return LOG_FILE;
    }

    public static long getProcessedCount() {
        return PROCESSED_COUNT.get();
    }

    public static long getFailedCount() {
        return FAILED_COUNT.get();
    }

    public static String getLastCommandId() {
        return lastCommandId;
    }

    /**
     * 解析 MCP nx_update 单件格式 JSON，并应用到当前工作部件。
     */
    public static Map<String, Object> applyModelJson(String jsonText) throws Exception {
        // Blank text is rejected before parsing. The parsed root may be a wrapper whose model
        // field is an object or the model itself; see extractModelMap.
        if (jsonText == null || jsonText.trim().isEmpty()) {
            throw new IllegalArgumentException("JSON 不能为空");
        }
        Map root = JSON.parseObject(jsonText, Map.class);
        // parseObject can return a null map, and this check turns that into an argument error
        // instead of a later NullPointerException.
        if (root == null) {
            throw new IllegalArgumentException("JSON 解析失败");
        }
        return applyModelMap(extractModelMap(root));
    }

    /**
     * Validation failures (null model, missing or null sequences, no work part) throw without
     * touching either counter; only a failure inside the rebuild counts as failed.
     */
    public static Map<String, Object> applyModelMap(Map model) throws Exception {
        if (model == null) {
            throw new IllegalArgumentException("model 不能为空");
        }
        if (!model.containsKey("sequences") || model.get("sequences") == null) {
            throw new IllegalArgumentException("JSON 缺少 sequences 字段（MCP nx_update 单件格式）");
        }

        Session session = (Session) SessionFactory.get("Session");
        Part workPart = session.parts().work();
        if (workPart == null) {
            throw new IllegalStateException("请先在 NX 中新建或打开一个零件，并设为工作部件");
        }

        String partName = workPart.leaf();
        String partPath = workPart.fullPath();
        logLine("面板 Apply 开始: part=" + partName);
        try {
            PrtUtil.prtMainFunctionOnWorkPart(model);
        } catch (Exception ex) {
            // The formatted UG text goes into a one-line entry, logError then adds the full stack
            // trace, and the original exception is rethrown unchanged for the caller to report.
            String err = formatUgError(ex);
            logLine("面板 Apply 失败: part=" + partName + " " + err);
            logError("面板 Apply 失败: part=" + partName, ex);
            FAILED_COUNT.incrementAndGet();
            throw ex;
        }

        Map<String, Object> result = new HashMap<String, Object>();
        result.put("success", true);
        result.put("part_name", partName);
        result.put("part_path", partPath);
        result.put("message", "已应用到当前零件");
        PROCESSED_COUNT.incrementAndGet();
        logLine("面板 Apply 成功: part=" + partName);
        return result;
    }

    /** 把异常格式化为 UG 错误提示，优先使用 NX 内置错误文本。 */
    public static String formatUgError(Throwable ex) {
        // Uses the first NXException in the cause chain. The result is "UG Error [code]" followed
        // by the resolved or NX text, plus the outer message after a blank line when it differs
        // from both. Without an NXException, the plain message is returned, or toString when the
        // message is null.
        StringBuilder sb = new StringBuilder();
        NXException nx = findNxException(ex);
        if (nx != null) {
            int code = nx.errorCode();
            String ugMsg = resolveUgFailMessage(code);
            if (ugMsg == null || ugMsg.trim().isEmpty()) {
                ugMsg = nx.getMessage();
            }
            sb.append("UG Error [").append(code).append("]\n");
            sb.append(ugMsg != null ? ugMsg : nx.toString());
            String context = ex.getMessage();
            if (context != null && !context.isEmpty() && !context.equals(ugMsg) && !context.equals(nx.getMessage())) {
                sb.append("\n\n").append(context);
            }
            return sb.toString();
        }
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    /**
     * Follows getCause links from ex itself outward and returns null when no link is an
     * NXException or ex is null.
     */
    private static NXException findNxException(Throwable ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof NXException) {
                return (NXException) t;
            }
        }
        return null;
    }

    /**
     * Code 0 skips the lookup. Otherwise it tries getTranslatedFailMessage and falls back to
     * getFailMessage when that throws or returns blank. Any other failure yields null, and
     * formatUgError then uses the exception's own message.
     */
    private static String resolveUgFailMessage(int errorCode) {
        if (errorCode == 0) {
            return null;
        }
        try {
            UFSession ufSession = (UFSession) SessionFactory.get("UFSession");
            UF uf = ufSession.UF();
            try {
                String translated = uf.getTranslatedFailMessage(errorCode);
                if (translated != null && !translated.trim().isEmpty()) {
                    return translated;
                }
            } catch (Throwable ignored) {
                // 失败时回退 getFailMessage
            }
            return uf.getFailMessage(errorCode);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For {"model":{...}} this returns the inner map. When model is missing or not an object, the
     * root itself is the model, so a bare {"sequences":...} also works.
     */
    private static Map extractModelMap(Map root) {
        Object modelObj = root.get("model");
        if (modelObj instanceof Map) {
            return (Map) modelObj;
        }
        return root;
    }
}
