/*
 * Shows a Swing window with the bridge's running state, directory, last command id, success and
 * failure counts, and the tail of bridge.log. showWindow creates one shared instance, brings it to
 * the front and starts a one-second Swing Timer that calls refreshNow, which reads BridgeJournal
 * and BridgeProcessor's static getters. Closing the window stops the timer and clears the
 * instance, so the next showWindow builds a fresh frame.
 */
package com.valrelin.nxopen.bridge;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * 桥接状态窗口（Swing），用于在 NX 内快速查看运行状态。
 */
public class BridgeStatusWindow {
    private static final int LOG_TAIL_LINES = 40;
    /**
     * Non-null only while a window is open; windowClosed resets it to null.
     */
    private static volatile BridgeStatusWindow instance;

    private final JFrame frame;
    private final JLabel runningLabel = new JLabel();
    private final JLabel bridgeDirLabel = new JLabel();
    private final JLabel lastCmdLabel = new JLabel();
    private final JLabel countLabel = new JLabel();
    private final JTextArea logText = new JTextArea(16, 80);
    private final Timer refreshTimer;

    private BridgeStatusWindow() {
        frame = new JFrame("NX Bridge 状态");
        // DISPOSE_ON_CLOSE is what makes windowClosed fire below, and that listener stops the
        // timer and clears the instance.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout(8, 8));

        JPanel top = new JPanel(new GridLayout(4, 1, 0, 4));
        top.add(runningLabel);
        top.add(bridgeDirLabel);
        top.add(lastCmdLabel);
        top.add(countLabel);

        logText.setEditable(false);
        logText.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton refreshButton = new JButton("刷新");
        refreshButton.addActionListener(e -> refreshNow());
        bottom.add(refreshButton);

        frame.add(top, BorderLayout.NORTH);
        frame.add(new JScrollPane(logText), BorderLayout.CENTER);
        frame.add(bottom, BorderLayout.SOUTH);
        frame.pack();
        frame.setLocationRelativeTo(null);

        // A Swing Timer fires on the event dispatch thread, so refreshNow can update the
        // components directly; only showWindow starts it.
        refreshTimer = new Timer(1000, e -> refreshNow());
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                refreshTimer.stop();
                instance = null;
            }
        });
    }

    public static void showWindow() {
        // Repeated calls reuse the open window and refresh it at once instead of building a second
        // frame.
        if (instance == null) {
            instance = new BridgeStatusWindow();
        }
        instance.frame.setVisible(true);
        instance.frame.toFront();
        instance.refreshNow();
        instance.refreshTimer.start();
    }

    private void refreshNow() {
        runningLabel.setText("运行状态: " + (BridgeJournal.isStarted() ? "运行中" : "未启动"));
        bridgeDirLabel.setText("桥接目录: " + BridgeProcessor.getBridgeDir());
        String cmd = BridgeProcessor.getLastCommandId();
        lastCmdLabel.setText("最近命令: " + ((cmd == null || cmd.trim().isEmpty()) ? "-" : cmd));
        countLabel.setText("处理统计: success=" + BridgeProcessor.getProcessedCount()
                + " failed=" + BridgeProcessor.getFailedCount());
        logText.setText(readLogTail(BridgeProcessor.getLogFile(), LOG_TAIL_LINES));
        // Moving the caret to the end scrolls the text area to the newest log lines.
        logText.setCaretPosition(logText.getDocument().getLength());
    }

    private static String readLogTail(Path file, int maxLines) {
        try {
            if (!Files.exists(file)) {
                return "(暂无日志)";
            }
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            int from = Math.max(0, lines.size() - maxLines);
            StringBuilder sb = new StringBuilder();
            for (int i = from; i < lines.size(); i++) {
                sb.append(lines.get(i)).append(System.lineSeparator());
            }
            return sb.toString();
        } catch (Exception e) {
            return "(读取日志失败) " + e.getMessage();
        }
    }
}
