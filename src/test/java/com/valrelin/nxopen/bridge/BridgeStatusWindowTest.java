package com.valrelin.nxopen.bridge;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The status window of BridgePluginEntry after inbox commands (needs a display; CI runs it under Xvfb). */
public class BridgeStatusWindowTest {

    private static JFrame window() {
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && "NX Bridge 状态".equals(f.getTitle())) {
                return (JFrame) f;
            }
        }
        return null;
    }

    private static void collect(Container c, List<Component> into) {
        for (Component child : c.getComponents()) {
            into.add(child);
            if (child instanceof Container) {
                collect((Container) child, into);
            }
        }
    }

    /** The four labels, then the log text; when press, the refresh button is pressed first. */
    private static String shown(boolean press) throws Exception {
        StringBuilder text = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            List<Component> all = new ArrayList<Component>();
            collect(window().getContentPane(), all);
            for (Component c : all) {
                if (press && c instanceof AbstractButton && "刷新".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
            for (Component c : all) {
                if (c instanceof JLabel) {
                    text.append(((JLabel) c).getText()).append('\n');
                } else if (c instanceof JTextArea) {
                    text.append(((JTextArea) c).getText());
                }
            }
        });
        return text.toString();
    }

    private static String counts() {
        return "处理统计: success=" + BridgeProcessor.getProcessedCount() + " failed=" + BridgeProcessor.getFailedCount();
    }

    @Test
    public void labelsShowTheLastCommandAndCountsAfterRefreshAndTimer() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        BridgeTestSupport.start();
        BridgePluginEntry.main(new String[0]);
        BridgeTestSupport.await("window", () -> window() != null);
        try {
            BridgeInboxTest.send("win1", "{\"model\":" + BridgeTestSupport.pin("Win", 2) + "}");
            String now = shown(true);
            assertTrue(now, now.startsWith("运行状态: 运行中\n桥接目录: " + BridgeTestSupport.DIR + "\n最近命令: win1\n"
                    + counts() + "\n"));
            assertTrue(now, now.contains("命令完成: win1 part=work"));
            BridgeInboxTest.send("win2", "no json");
            BridgeTestSupport.await("timer refresh", () -> shown(false).contains("最近命令: win2\n" + counts() + "\n"));
            assertTrue(shown(false).contains("命令失败: win2"));
        } finally {
            SwingUtilities.invokeAndWait(() -> window().dispose());
        }
    }
}
