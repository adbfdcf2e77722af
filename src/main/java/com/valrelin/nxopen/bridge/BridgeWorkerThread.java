/*
 * Runs BridgeProcessor.runLoop on a non-daemon thread named NXOpen-Bridge and records the stop
 * reason in BridgeJournal when the loop throws.
 */
package com.valrelin.nxopen.bridge;

public class BridgeWorkerThread extends Thread {

    public BridgeWorkerThread() {
        super("NXOpen-Bridge");
        setDaemon(false);
    }

    @Override
    public void run() {
        try {
            BridgeProcessor.runLoop();
        } catch (Exception e) {
            BridgeJournal.markStopped(e.getMessage());
            e.printStackTrace();
        }
    }
}
