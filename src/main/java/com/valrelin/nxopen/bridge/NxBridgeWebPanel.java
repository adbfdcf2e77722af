/*
 * Shows a web UI either inside a WebView2 view hosted on an AWT canvas in an undecorated frame, or
 * in the system browser. The browser is used off Windows, when environment variables request
 * external mode, and after any embedded attempt has failed. show chooses the URL and the route. On
 * the event thread, openEmbeddedPanel then prepares the WebView2 user data folder and runtime
 * check, builds and docks the frame through NxWindowEmbedder, attaches the view, and keeps a
 * daemon pump thread draining messages and pumping view events every 5 ms. All state is static and
 * shared by the event thread, pump, watchdog and diagnostics threads; webView identity checks and
 * PUMP_LOCK keep stale views from being pumped or finished.
 */
package com.valrelin.nxopen.bridge;

import ca.weblite.webview.AttachState;
import ca.weblite.webview.EmbeddedWebView;
import ca.weblite.webview.WebViewAttachListener;

import com.sun.jna.platform.win32.Kernel32;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

public final class NxBridgeWebPanel {

    /**
     * Production web UI. For local development use {@link #showDev()}.
     */
    private static final String DEFAULT_URL = "https://plugin.modeler.example/";
    /**
     * Used for the frame title and the title label, with " (Dev)" appended when the URL is a dev
     * URL.
     */
    private static final String PANEL_TITLE = "创模AI";
    /**
     * Build stamp included in panel log lines.
     */
    private static final String BUILD_STAMP = "2026-07-15-restore-http";

    /**
     * isDevUrl also accepts any URL containing this host and port, so the timestamped URLs from
     * buildDevUrl count as dev.
     */
    private static final String DEV_URL = "http://localhost:5173/";

    /**
     * Null until ensureFrame runs, and null again after closePanel or tearDownFrameQuietly; the
     * pump loop, startWebView and completeWebViewSetup all require it non-null.
     */
    private static Frame frame;
    /**
     * The one live view; listeners, watchdog and diagnostics compare their captured view against
     * it and do nothing once it has been replaced or cleared.
     */
    private static volatile EmbeddedWebView webView;
    /**
     * True only after completeWebViewSetup has navigated; it gates layout sync and web view focus.
     */
    private static volatile boolean webViewReady;
    private static volatile Thread pumpThread;
    /**
     * Together with pumpThread identity, decides whether the pump loop keeps running.
     */
    private static volatile boolean pumping;
    /**
     * Never cleared in this class, so after one failure every later show goes straight to the
     * external browser for the rest of the process.
     */
    private static volatile boolean embeddedUnavailable;
    private static volatile String embeddedUnavailableReason;
    /**
     * Caches a successful user data folder setup so the directory and process environment are
     * prepared once.
     */
    private static volatile boolean webView2EnvironmentConfigured;
    /**
     * The URL the live view was started with, or null when there is no view; compared by
     * needsWebViewReload.
     */
    private static volatile String currentUrl;
    private static Label devBanner;
    private static Panel northPanel;
    private static Panel titleBar;
    private static Label titleLabel;
    private static Canvas webCanvas;
    /**
     * Package-visible so pumping and disposal serialize on the same monitor.
     */
    static final Object PUMP_LOCK = new Object();
    /**
     * Last size pushed to the view; reset to 0 so the next syncWebViewLayout always applies a
     * size.
     */
    private static int lastWebViewWidth;
    private static int lastWebViewHeight;

    private NxBridgeWebPanel() {
    }

    public static void show() {
        show(null);
    }

    /**
     * Opens the panel on the local dev server URL.
     */
    public static void showDev() {
        // The timestamp makes every dev URL distinct, so calling showDev while a view exists
        // always fails the equality check in needsWebViewReload and forces a fresh load.
        show(buildDevUrl());
    }

    private static String buildDevUrl() {
        return DEV_URL + "?_nx_dev=" + System.currentTimeMillis();
    }

    public static void show(String urlOverride) {
        // A null, empty or whitespace override falls back to resolveUrl; "  x  " becomes "x".
        final String url = (urlOverride != null && !urlOverride.trim().isEmpty())
                ? urlOverride.trim()
                : resolveUrl();
        if (!isWindows()) {
            openExternal(url);
            return;
        }
        if (isExternalMode()) {
            BridgeProcessor.logLine("WebView2 embedded panel disabled by environment; opening external browser");
            openExternal(url);
            return;
        }
        if (embeddedUnavailable) {
            BridgeProcessor.logLine("WebView2 embedded panel unavailable"
                    + (embeddedUnavailableReason == null ? "" : ": " + embeddedUnavailableReason)
                    + "; opening external browser");
            openExternal(url);
            return;
        }
        // Touches the AWT toolkit before queuing work; a failure is only logged, and the embedded
        // attempt still proceeds.
        ensureAwtToolkit();
        Runnable task = () -> openEmbeddedPanel(url);
        // Runs inline on the event dispatch thread, otherwise queues, so frame building always
        // happens on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    private static void ensureAwtToolkit() {
        try {
            Toolkit.getDefaultToolkit();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("AWT toolkit init failed: " + ex.getMessage());
        }
    }

    public static void openExternalFallback() {
        openExternal(resolveUrl());
    }

    private static void openEmbeddedPanel(String url) {
        try {
            BridgeProcessor.logLine("WebView2 panel opening (" + BUILD_STAMP + "): " + url);
            // A false result means the browser was already opened and embedded mode marked
            // unavailable.
            if (!prepareWebView2Environment(url)) {
                return;
            }
            ensureFrame(url);
            if (!frame.isVisible()) {
                frame.setVisible(true);
            }
            boolean docked = NxWindowEmbedder.dock(frame);
            // When docking fails, the frame is only placed beside the host window instead.
            if (!docked) {
                NxWindowEmbedder.positionAdjacentToNx(frame);
            }
            // Brings the frame forward even before a view exists; completeWebViewSetup activates
            // again once the view is ready.
            activatePanel();
            // Three cases: no view yet attaches one, a view on a different URL is disposed and
            // reattached, and a view on the same URL is only refocused.
            if (webView == null) {
                if (webCanvas != null) {
                    startWebView(webCanvas, url);
                }
            } else if (needsWebViewReload(url)) {
                reloadWebView(url);
            } else {
                activatePanel();
            }
            // Restarts the pump if a previous pump thread has ended.
            ensurePumpRunning();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 panel open failed (" + BUILD_STAMP + "): " + ex.getMessage());
        }
    }

    /**
     * Brings the panel to the front and moves focus to the canvas and, once ready, the web view.
     */
    private static void activatePanel() {
        if (frame != null) {
            NxWindowEmbedder.bringToFront(frame);
        }
        if (webCanvas != null) {
            webCanvas.requestFocus();
        }
        EmbeddedWebView view = webView;
        if (view != null && webViewReady) {
            try {
                view.requestFocus();
            } catch (Throwable ex) {
                BridgeProcessor.logLine("WebView2 requestFocus failed: " + ex.getMessage());
            }
        }
    }

    private static boolean needsWebViewReload(String url) {
        // With no current URL there is nothing to compare, so no reload. Both remaining branches
        // compare the same way, so any string difference, for dev or production URLs, triggers a
        // reload.
        if (currentUrl == null) {
            return false;
        }
        if (isDevUrl(url) || isDevUrl(currentUrl)) {
            return !url.equals(currentUrl);
        }
        return !url.equals(currentUrl);
    }

    private static void reloadWebView(String url) {
        BridgeProcessor.logLine("WebView2 panel reloading (" + BUILD_STAMP + "): " + currentUrl + " -> " + url);
        // Stops the pump first so its loop exits instead of pumping a view that is about to be
        // disposed.
        stopPump();
        disposeWebViewQuietly();
        currentUrl = null;
        if (webCanvas != null) {
            startWebView(webCanvas, url);
        }
    }

    private static void disposeWebViewQuietly() {
        // Readiness and the size cache are reset even when there is no view to dispose.
        webViewReady = false;
        lastWebViewWidth = 0;
        lastWebViewHeight = 0;
        EmbeddedWebView view = webView;
        // Clearing webView before disposal makes the pump, diagnostics, watchdog and attach
        // callbacks treat this view as stale from here on.
        webView = null;
        if (view == null) {
            return;
        }
        try {
            // Message callbacks are unregistered before disposal; each step logs its own failure
            // so the next step still runs.
            NxWebMessageLogger.unregister();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 unregister failed: " + ex.getMessage());
        }
        try {
            // Under PUMP_LOCK, so no pump or diagnostics thread is inside pumpEvents on the view
            // while it is disposed.
            synchronized (PUMP_LOCK) {
                view.dispose();
            }
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 dispose failed: " + ex.getMessage());
        }
        currentUrl = null;
    }

    private static void ensureFrame(String url) {
        ensureFrame();
        if (frame != null) {
            updateDevBanner(url);
        }
    }

    private static void updateDevBanner(String url) {
        if (frame == null) {
            return;
        }
        // The banner is created once and added below the title bar; for production URLs it is
        // hidden, not removed. Its initial text is replaced straight away by the actual URL.
        boolean dev = isDevUrl(url);
        if (dev) {
            if (devBanner == null) {
                devBanner = new Label(" DEV MODE: " + DEV_URL + " ");
                devBanner.setBackground(new Color(255, 140, 0));
                devBanner.setForeground(Color.BLACK);
                devBanner.setFont(new Font("SansSerif", Font.BOLD, 12));
                northPanel.add(devBanner, BorderLayout.SOUTH);
            }
            devBanner.setText(" DEV MODE: " + url + " ");
            devBanner.setVisible(true);
        } else if (devBanner != null) {
            devBanner.setVisible(false);
        }
        if (titleLabel != null) {
            titleLabel.setText(dev ? (PANEL_TITLE + " (Dev)") : PANEL_TITLE);
        }
        frame.setTitle(dev ? (PANEL_TITLE + " (Dev)") : PANEL_TITLE);
    }

    private static boolean isDevUrl(String url) {
        // Null-safe: DEV_URL.equals(null) is false and the contains check is skipped.
        return DEV_URL.equals(url) || (url != null && url.contains("localhost:5173"));
    }

    /**
     * Based on currentUrl, so this is false whenever no view is live.
     */
    static boolean isDevMode() {
        return isDevUrl(currentUrl);
    }

    private static void ensureFrame() {
        // Returns at once when a frame exists; widgets are rebuilt only after a teardown has
        // nulled frame.
        if (frame != null) {
            return;
        }
        frame = new Frame(PANEL_TITLE);
        // Undecorated, so the title bar built below with its own close button stands in for the
        // native one.
        frame.setUndecorated(true);
        frame.setBackground(Color.WHITE);
        // Width comes from NxWindowEmbedder; the height starts at 560 pixels.
        frame.setSize(NxWindowEmbedder.preferredWidth(), 560);
        frame.setLayout(new BorderLayout());

        northPanel = new Panel(new BorderLayout());
        titleBar = buildTitleBar();
        northPanel.add(titleBar, BorderLayout.NORTH);
        frame.add(northPanel, BorderLayout.NORTH);

        webCanvas = new Canvas();
        webCanvas.setBackground(Color.WHITE);
        frame.add(webCanvas, BorderLayout.CENTER);

        // Every frame resize pushes the new canvas size to the view through syncWebViewLayout.
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                syncWebViewLayout();
            }
        });

        // A native close request takes the same path as the close button.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closePanel();
            }
        });
    }

    private static Panel buildTitleBar() {
        // Title label sits on the west side and the close button on the east side, both on the
        // same light grey background.
        Panel bar = new Panel(new BorderLayout(4, 0));
        bar.setBackground(new Color(240, 240, 240));
        titleLabel = new Label(PANEL_TITLE);
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 13));
        Panel titleWrap = new Panel(new FlowLayout(FlowLayout.LEFT, 8, 4));
        titleWrap.setBackground(bar.getBackground());
        titleWrap.add(titleLabel);
        bar.add(titleWrap, BorderLayout.WEST);

        Button closeButton = new Button("×");
        closeButton.setFont(new Font("SansSerif", Font.BOLD, 16));
        closeButton.addActionListener(e -> closePanel());
        Panel closeWrap = new Panel(new FlowLayout(FlowLayout.RIGHT, 6, 2));
        closeWrap.setBackground(bar.getBackground());
        closeWrap.add(closeButton);
        bar.add(closeWrap, BorderLayout.EAST);
        return bar;
    }

    /**
     * Order matters: stop the pump, undock, dispose the view, then hide and dispose the frame and
     * null every widget field so the next show builds a fresh frame. Closing does not mark
     * embedded mode unavailable.
     */
    private static void closePanel() {
        BridgeProcessor.logLine("WebView2 panel closing (" + BUILD_STAMP + ")");
        try {
            stopPump();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 stopPump failed: " + ex.getMessage());
        }
        Frame closingFrame = frame;
        if (closingFrame != null) {
            try {
                NxWindowEmbedder.undock(closingFrame);
            } catch (Throwable ex) {
                BridgeProcessor.logLine("WebView2 undock failed: " + ex.getMessage());
            }
        }
        disposeWebViewQuietly();
        if (closingFrame != null) {
            try {
                closingFrame.setVisible(false);
                closingFrame.dispose();
            } catch (Throwable ex) {
                BridgeProcessor.logLine("WebView2 frame dispose failed: " + ex.getMessage());
            }
        }
        frame = null;
        northPanel = null;
        titleBar = null;
        titleLabel = null;
        devBanner = null;
        webCanvas = null;
    }

    /**
     * Resizes the web view to the canvas whenever the canvas size has changed.
     */
    static void syncWebViewLayout() {
        // Skipped until the view is ready, so the first real sizing happens from
        // completeWebViewSetup.
        if (webView == null || webCanvas == null || !webViewReady) {
            return;
        }
        // Clamped to at least 1, so a canvas not yet laid out at 0x0 yields a 1x1 view.
        int width = Math.max(1, webCanvas.getWidth());
        int height = Math.max(1, webCanvas.getHeight());
        // Repeated resize events at the same size, say 800x560 twice, call setBounds only once.
        if (width == lastWebViewWidth && height == lastWebViewHeight) {
            return;
        }
        lastWebViewWidth = width;
        lastWebViewHeight = height;
        try {
            webView.setBounds(0, 0, width, height);
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 layout sync failed: " + ex.getMessage());
        }
    }

    /**
     * Synchronized on the class, like completeWebViewSetup and handleAttachFailure, so setup and
     * failure handling for a view never interleave.
     */
    private static synchronized void startWebView(Canvas canvas, String url) {
        if (webView != null || frame == null) {
            return;
        }
        // Recorded before attaching so a failure handler can reopen the same URL in the browser.
        currentUrl = url;
        webViewReady = false;
        lastWebViewWidth = 0;
        lastWebViewHeight = 0;
        try {
            EmbeddedWebView view = EmbeddedWebView.attach(canvas, true);
            webView = view;
            // Pumping starts right after attach begins, before either listener method fires.
            ensurePumpRunning();
            view.addOnAttachComplete(new WebViewAttachListener() {
                @Override
                public void onAttached(EmbeddedWebView attached) {
                    // Both listener results are moved to the event dispatch thread before touching
                    // the frame or view.
                    SwingUtilities.invokeLater(() -> completeWebViewSetup(attached, url));
                }

                @Override
                public void onAttachFailed(EmbeddedWebView attached, Throwable cause) {
                    SwingUtilities.invokeLater(() -> handleAttachFailure(attached, cause));
                }
            });
            // An attach that completes synchronously is finished inline; otherwise the watchdog
            // only logs if it stays pending.
            if (view.getAttachState() == AttachState.ATTACHED) {
                completeWebViewSetup(view, url);
            } else {
                scheduleAttachWatchdog(view);
            }
        } catch (Throwable ex) {
            // An exception from attach itself is handled like an attach failure: teardown, mark
            // unavailable, open externally.
            handleStartupFailure("WebView2 panel failed (" + BUILD_STAMP + ")", ex, url);
        }
    }

    private static synchronized void completeWebViewSetup(EmbeddedWebView view, String url) {
        // Ignores a view that has since been replaced or a frame that has since been closed.
        if (webView != view || frame == null) {
            return;
        }
        try {
            // The bridge script is registered for page loads before navigate, then also evaluated
            // into the current document by reinstallBridgeScript.
            HttpBridgeServer.ensureStarted();
            NxWebMessageLogger.registerCallbacks(view);
            view.addOnBeforeLoad(NxWebMessageLogger.INSTALL_BRIDGE_SCRIPT);
            view.navigate(url);
            // Set before syncWebViewLayout and activatePanel because both check it.
            webViewReady = true;
            BridgeProcessor.logLine("WebView2 panel opened (" + BUILD_STAMP + "): " + url);
            reinstallBridgeScript();
            scheduleBridgeDiagnostics();
            ensurePumpRunning();
            syncWebViewLayout();
            activatePanel();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 post-attach setup failed (" + BUILD_STAMP + "): " + ex.getMessage());
            // A failure after attach goes through the same fallback as a failed attach.
            handleAttachFailure(view, ex);
        }
    }

    private static void scheduleAttachWatchdog(EmbeddedWebView view) {
        // Waits 8 seconds and logs only if the same view is still current and not ready; it
        // neither cancels the attach nor falls back.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(8000L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
            if (webView != view || webViewReady) {
                return;
            }
            BridgeProcessor.logLine("WebView2 attach still pending after 8s (state="
                    + safeAttachState(view) + ") - WebView2 Runtime may be missing/blocked");
        }, "nx-bridge-webview2-attach-watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static String safeAttachState(EmbeddedWebView view) {
        try {
            // Any exception while reading the state is reported as "unknown" so the log line is
            // still written.
            return String.valueOf(view.getAttachState());
        } catch (Throwable ex) {
            return "unknown";
        }
    }

    private static synchronized void handleAttachFailure(EmbeddedWebView view, Throwable cause) {
        if (webView != view) {
            return;
        }
        // Falls back to the configured URL when no current URL was recorded.
        String failedUrl = currentUrl != null ? currentUrl : resolveUrl();
        BridgeProcessor.logLine("WebView2 attach failed (" + BUILD_STAMP + "): "
                + (cause == null ? "unknown" : cause.getMessage()));
        disposeWebViewQuietly();
        tearDownFrameQuietly();
        markEmbeddedUnavailable(cause == null ? "attach failed" : cause.getMessage());
        openExternal(failedUrl);
    }

    static void pumpEventsSafe(EmbeddedWebView view) {
        // A null view is ignored without taking the lock.
        if (view == null) {
            return;
        }
        // Serializes pumping between the pump thread and the diagnostics thread. A view disposed
        // or replaced while this thread waited for the lock is not pumped.
        synchronized (PUMP_LOCK) {
            if (view != webView) {
                return;
            }
            view.pumpEvents(true);
        }
    }

    /**
     * Starts a pump only when a view and a frame exist and no pump thread is alive; clearing
     * pumping first stops startPump's guard from blocking a restart.
     */
    static void ensurePumpRunning() {
        if (webView == null || frame == null) {
            return;
        }
        if (pumpThread != null && pumpThread.isAlive()) {
            return;
        }
        pumping = false;
        pumpThread = null;
        startPump();
    }

    private static void startPump() {
        if (pumping || webView == null) {
            return;
        }
        pumping = true;
        pumpThread = new Thread(() -> {
            try {
                // Re-reads webView and frame on each pass, so disposing the view or closing the
                // frame ends the loop within about 5 ms. A pump that stopPump replaced ends too,
                // even when a new pump has set pumping again.
                while (pumping && pumpThread == Thread.currentThread() && webView != null && frame != null) {
                    // Pending messages are drained into the view before each pump pass.
                    NxWebTransferHost.drainPendingMessages(webView);
                    pumpEventsSafe(webView);
                    Thread.sleep(5L);
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (Throwable ex) {
                BridgeProcessor.logLine("WebView2 pump stopped: " + ex.getMessage());
            } finally {
                // Cleared by the current pump only, so ensurePumpRunning can restart it after an
                // error exit, and an old pump ending late does not stop its successor.
                if (pumpThread == Thread.currentThread()) {
                    pumping = false;
                }
            }
        }, "nx-bridge-webview2-pump");
        // Daemon, so the pump never keeps the JVM alive.
        pumpThread.setDaemon(true);
        pumpThread.start();
        BridgeProcessor.logLine("WebView2 pump started");
    }

    private static void stopPump() {
        // Clearing the flag and nulling the field both end the loop; the interrupt cuts short its
        // 5 ms sleep.
        pumping = false;
        if (pumpThread != null) {
            pumpThread.interrupt();
            pumpThread = null;
        }
    }

    private static void reinstallBridgeScript() {
        if (webView == null) {
            return;
        }
        try {
            // Evaluates the script into the already loaded document; only Exception is caught
            // here, not Throwable.
            webView.eval(NxWebMessageLogger.INSTALL_BRIDGE_SCRIPT);
        } catch (Exception ex) {
            BridgeProcessor.logLine("WebView2 bridge script inject failed: " + ex.getMessage());
        }
    }

    private static void scheduleBridgeDiagnostics() {
        EmbeddedWebView view = webView;
        if (view == null) {
            return;
        }
        // After 3 seconds, evaluates a script reporting href, readyState and the focused tag,
        // pumping the view itself until the result arrives or 8 seconds pass. The staleness check
        // happens only before the evaluation; pumpEventsSafe skips a view replaced later.
        Thread diag = new Thread(() -> {
            try {
                Thread.sleep(3000L);
                if (webView != view) {
                    return;
                }
                String script = "(function(){try{return JSON.stringify({"
                        + "href:document.location.href,"
                        + "ready:document.readyState,"
                        + "active:(document.activeElement&&document.activeElement.tagName)||''"
                        + "});}catch(e){return JSON.stringify({error:String(e)});}})()";
                CompletableFuture<String> future = view.evalAsync(script);
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(8L);
                while (!future.isDone() && System.nanoTime() < deadline) {
                    pumpEventsSafe(view);
                    Thread.sleep(5L);
                }
                if (!future.isDone()) {
                    BridgeProcessor.logLine("WebView2 bridge diag: timeout");
                    return;
                }
                BridgeProcessor.logLine("WebView2 bridge diag: " + future.get());
            } catch (Exception ex) {
                BridgeProcessor.logLine("WebView2 bridge diag failed: " + ex.getMessage());
            }
        }, "nx-bridge-web-diag");
        diag.setDaemon(true);
        diag.start();
    }

    private static String resolveUrl() {
        // A non-blank NX_BRIDGE_WEB_URL, trimmed, overrides the default URL.
        String env = System.getenv("NX_BRIDGE_WEB_URL");
        if (env != null && !env.trim().isEmpty()) {
            return env.trim();
        }
        return DEFAULT_URL;
    }

    private static boolean prepareWebView2Environment(String url) {
        // The user data folder must be ready before the runtime check; either failure marks
        // embedded mode unavailable and opens the browser.
        if (!configureWebView2UserDataFolder()) {
            markEmbeddedUnavailable("cannot create writable WebView2 user data folder");
            openExternal(url);
            return false;
        }
        // The runtime lookup is skipped when NX_BRIDGE_SKIP_WEBVIEW2_CHECK is truthy.
        if (!isRuntimeCheckDisabled() && !hasWebView2Runtime()) {
            markEmbeddedUnavailable("Microsoft Edge WebView2 Runtime not found");
            BridgeProcessor.logLine("Install Microsoft Edge WebView2 Evergreen Runtime x64, "
                    + "or set NX_BRIDGE_SKIP_WEBVIEW2_CHECK=1 if a fixed runtime is supplied.");
            openExternal(url);
            return false;
        }
        return true;
    }

    private static boolean configureWebView2UserDataFolder() {
        if (webView2EnvironmentConfigured) {
            return true;
        }
        String existing = System.getenv("WEBVIEW2_USER_DATA_FOLDER");
        Path dir;
        // An existing WEBVIEW2_USER_DATA_FOLDER is used as given; otherwise a webview2-user-data
        // folder under the bridge directory is used.
        if (existing != null && !existing.trim().isEmpty()) {
            dir = new File(existing.trim()).toPath();
        } else {
            dir = BridgeProcessor.getBridgeDir().resolve("webview2-user-data");
        }
        try {
            // No-op for an existing directory; if the path exists as a regular file this throws
            // and the method returns false.
            Files.createDirectories(dir);
            if (!Files.isDirectory(dir) || !Files.isWritable(dir)) {
                BridgeProcessor.logLine("WebView2 user data folder is not writable: " + dir);
                return false;
            }
            // Only sets the process environment variable when it was not already provided; a
            // failure leaves the configured flag false so the next call retries.
            if (existing == null || existing.trim().isEmpty()) {
                try {
                    Kernel32.INSTANCE.SetEnvironmentVariable(
                            "WEBVIEW2_USER_DATA_FOLDER",
                            dir.toAbsolutePath().toString());
                } catch (Throwable ex) {
                    BridgeProcessor.logLine("Set WEBVIEW2_USER_DATA_FOLDER failed: " + ex.getMessage());
                    return false;
                }
            }
            webView2EnvironmentConfigured = true;
            BridgeProcessor.logLine("WebView2 user data folder: " + dir.toAbsolutePath());
            return true;
        } catch (Exception ex) {
            BridgeProcessor.logLine("Prepare WebView2 user data folder failed: " + ex.getMessage());
            return false;
        }
    }

    private static boolean hasWebView2Runtime() {
        String fixedRuntime = System.getenv("WEBVIEW2_BROWSER_EXECUTABLE_FOLDER");
        // A non-blank fixed runtime folder only has to exist; the standard install locations are
        // then not searched.
        if (fixedRuntime != null && !fixedRuntime.trim().isEmpty()) {
            return Files.exists(new File(fixedRuntime.trim()).toPath());
        }
        String programFilesX86 = System.getenv("ProgramFiles(x86)");
        String programFiles = System.getenv("ProgramFiles");
        String localAppData = System.getenv("LOCALAPPDATA");
        // Looks under the 32-bit and 64-bit program folders and the per-user local app data
        // folder, succeeding on the first match.
        return hasMsEdgeWebViewExe(programFilesX86)
                || hasMsEdgeWebViewExe(programFiles)
                || hasMsEdgeWebViewExe(localAppData);
    }

    private static boolean hasMsEdgeWebViewExe(String baseDir) {
        if (baseDir == null || baseDir.trim().isEmpty()) {
            return false;
        }
        Path application = new File(baseDir, "Microsoft\\EdgeWebView\\Application").toPath();
        if (!Files.isDirectory(application)) {
            return false;
        }
        // Matches when any child of the Application folder contains msedgewebview2.exe; the
        // listing stream is closed, and I/O errors count as no runtime.
        try (Stream<Path> children = Files.list(application)) {
            return children.anyMatch(path -> Files.exists(path.resolve("msedgewebview2.exe")));
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean isRuntimeCheckDisabled() {
        return isTruthy(System.getenv("NX_BRIDGE_SKIP_WEBVIEW2_CHECK"));
    }

    private static boolean isExternalMode() {
        String mode = System.getenv("NX_BRIDGE_WEBVIEW_MODE");
        if (mode != null) {
            mode = mode.trim();
            // "external" or "browser", in any case, selects external mode; other values fall
            // through to the two boolean flags.
            if ("external".equalsIgnoreCase(mode) || "browser".equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return isTruthy(System.getenv("NX_BRIDGE_DISABLE_EMBEDDED_WEBVIEW"))
                || isTruthy(System.getenv("NX_BRIDGE_WEBVIEW_EXTERNAL"));
    }

    private static boolean isTruthy(String value) {
        if (value == null) {
            return false;
        }
        value = value.trim();
        // After trimming, only "1", "true", "yes" and "on" count, case-insensitively; "0", "",
        // "false" and null are false.
        return "1".equals(value)
                || "true".equalsIgnoreCase(value)
                || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value);
    }

    private static void handleStartupFailure(String prefix, Throwable ex, String url) {
        String message = ex == null ? "unknown" : ex.getMessage();
        BridgeProcessor.logLine(prefix + ": " + message);
        // Same fallback sequence as handleAttachFailure, but without the stale-view check and
        // always using the given URL.
        disposeWebViewQuietly();
        tearDownFrameQuietly();
        markEmbeddedUnavailable(message);
        openExternal(url);
    }

    private static void markEmbeddedUnavailable(String reason) {
        // Sticky for the process; the reason is repeated in later show log lines.
        embeddedUnavailable = true;
        embeddedUnavailableReason = reason;
    }

    /**
     * The same frame teardown as closePanel without the pump stop and view disposal; a
     * still-running pump leaves its loop once frame is null.
     */
    private static void tearDownFrameQuietly() {
        Frame closingFrame = frame;
        if (closingFrame == null) {
            return;
        }
        try {
            NxWindowEmbedder.undock(closingFrame);
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 undock failed: " + ex.getMessage());
        }
        try {
            closingFrame.setVisible(false);
            closingFrame.dispose();
        } catch (Throwable ex) {
            BridgeProcessor.logLine("WebView2 frame dispose failed: " + ex.getMessage());
        }
        frame = null;
        northPanel = null;
        titleBar = null;
        titleLabel = null;
        devBanner = null;
        webCanvas = null;
    }

    private static boolean isWindows() {
        // Defaults to an empty name, so a missing os.name is treated as not Windows.
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }

    private static void openExternal(String url) {
        try {
            // An invalid URI or an unsupported desktop action is only logged; nothing else is
            // attempted.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            BridgeProcessor.logLine("Open browser failed: " + ex.getMessage());
        }
    }
}
