/*
 * Starts the bridge through BridgeJournal.main, then shows the status window on the Swing event
 * thread.
 */
package com.valrelin.nxopen.bridge;

import javax.swing.SwingUtilities;

public class BridgePluginEntry {

    public static void main(String[] args) throws Exception {
        BridgeJournal.main(args);
        SwingUtilities.invokeLater(BridgeStatusWindow::showWindow);
    }

    public static int getUnloadOption(String dummy) {
        return 2;
    }
}
