package com.valrelin.nxopen.bridge;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * NX 桥接入口：单实例启动后台工作线程监听 inbox。
 * <p>
 * 通过状态文件写入运行状态（不调用 NXOpen API）。
 */
public class BridgeJournal {

    /**
     * Reset by markStopped so that a later main call can start a new worker.
     */
    private static volatile boolean started = false;
    private static BridgeWorkerThread workerThread;

    public static synchronized void main(String[] args) throws Exception {
        // A repeated call starts no second worker; synchronized, so two calls at once start one.
        if (started) {
            // 重复调用时只更新状态
            writeStatus("NX Bridge 已在运行，无需重复启动");
            return;
        }
        started = true;

        workerThread = new BridgeWorkerThread();
        workerThread.start();

        writeStatus("NX Bridge 已在后台启动，NX 界面可正常操作。监听: "
                + BridgeProcessor.getBridgeDir().resolve("inbox"));
    }

    static void markStopped(String message) {
        started = false;
        writeStatus("NX Bridge 异常退出: " + message);
    }

    private static void writeStatus(String msg) {
        try {
            // Overwrites the status file. Write failures are ignored.
            Files.write(BridgeProcessor.getStatusFile(), msg.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {}
    }

    public static boolean isStarted() { return started; }
}
