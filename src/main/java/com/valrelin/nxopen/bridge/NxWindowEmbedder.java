/*
 * Lays an AWT panel over the NX graphics viewport on Windows using JNA User32 calls. dock finds
 * the NX main window handle in this order: in-memory cache, then the nx-parent.hwnd file, then the
 * UF session, then the largest top-level window of this process. It also gets the panel's own
 * handle from its AWT peer. It then either reparents the panel into the largest visible descendant
 * window (embedded) or keeps it floating as an owned window; both paths take their geometry from
 * resolveCanvasArea. A Swing Timer then re-applies the chosen layout whenever the canvas size
 * changes. All docking state lives in static fields that undock resets.
 */
package com.valrelin.nxopen.bridge;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nxopen.SessionFactory;
import nxopen.UFSession;

/**
 * Places the AWT panel right-aligned over the NX graphics viewport, either as a floating owned window
 * or, when NX_BRIDGE_WEB_EMBED is set, as a child window of the viewport.
 */
final class NxWindowEmbedder {

    /**
     * Zero handle used as the insert-after argument of SetWindowPos in bringToFront, which puts
     * the panel at the top of the Z order.
     */
    private static final WinDef.HWND HWND_TOP = new WinDef.HWND(Pointer.createConstant(0));

    /**
     * Panel width is kept between 300 and 400 pixels, and its height never drops below 360.
     */
    private static final int PANEL_MAX_WIDTH = 400;
    private static final int PANEL_MIN_WIDTH = 300;
    private static final int PANEL_MIN_HEIGHT = 360;
    private static final int VIEWPORT_TOP_MARGIN = 8;
    private static final int VIEWPORT_RIGHT_MARGIN = 12;
    private static final int VIEWPORT_BOTTOM_MARGIN = 20;
    /**
     * These two offsets are used only by the estimate in resolveCanvasArea when no viewport child
     * window qualifies.
     */
    private static final int MENU_TOP_OFFSET = 120;
    private static final int STATUS_BOTTOM_OFFSET = 36;
    private static final int MIN_VIEWPORT_WIDTH = 320;
    private static final int MIN_VIEWPORT_HEIGHT = 240;
    private static final int RESIZE_POLL_MS = 800;

    /**
     * At most one timer runs; startResizeTracker stops any previous one before creating a new one,
     * and undock stops it and sets it to null.
     */
    private static Timer resizeTimer;
    /**
     * A zero handle means nothing is docked; the timer tick and bringToFront both check for this
     * before making native calls.
     */
    private static long dockedChildHwnd;
    private static long dockedRootHwnd;
    /**
     * Records the host window chosen by the most recent embedded layout.
     */
    private static long dockedViewportHwnd;
    /**
     * Volatile because setCachedParentHwnd may be called from a different thread than the one that
     * resolves the parent. Once this is non-zero, resolveNxParentHwnd returns it without any
     * further lookup.
     */
    private static volatile long cachedParentHwnd;
    /**
     * The canvas size the current layout was computed for. The timer relays out only when the
     * measured size differs from it.
     */
    private static int lastViewportWidth;
    private static int lastViewportHeight;
    private static Window dockedWindow;
    /**
     * Chooses which apply method the timer calls, and whether undock must reverse a reparenting.
     */
    private static boolean floatingMode;

    private NxWindowEmbedder() {
    }

    /**
     * A constant that does not depend on the current viewport size.
     */
    static int preferredWidth() {
        return PANEL_MAX_WIDTH;
    }

    /**
     * After trimming, accepts "1", or "true" or "yes" in any letter case. An unset variable or any
     * other value selects floating mode.
     */
    private static boolean useEmbeddedDock() {
        String env = System.getenv("NX_BRIDGE_WEB_EMBED");
        if (env == null) {
            return false;
        }
        env = env.trim();
        return "1".equals(env) || "true".equalsIgnoreCase(env) || "yes".equalsIgnoreCase(env);
    }

    /**
     * Zero is ignored, so this method cannot clear a cached handle.
     */
    static void setCachedParentHwnd(long hwnd) {
        if (hwnd != 0L) {
            cachedParentHwnd = hwnd;
            BridgeProcessor.logLine("NxWindowEmbedder: cached parent HWND=" + hwnd);
        }
    }

    /**
     * Returns false without touching the stored state when not on Windows or when either handle is
     * missing. The window must already have a native peer, otherwise hwndOf yields 0.
     */
    static boolean dock(Window window) {
        if (!isWindows()) {
            return false;
        }

        long parentHwnd = resolveNxParentHwnd();
        if (parentHwnd == 0L) {
            BridgeProcessor.logLine("NxWindowEmbedder: parent HWND not found");
            return false;
        }

        long childHwnd = hwndOf(window);
        if (childHwnd == 0L) {
            BridgeProcessor.logLine("NxWindowEmbedder: child HWND not found");
            return false;
        }

        // Stored before the tracker starts, because the timer tick reads only these fields. The
        // sizes are zeroed so nothing carries over from an earlier docking.
        dockedRootHwnd = parentHwnd;
        dockedChildHwnd = childHwnd;
        dockedWindow = window;
        lastViewportWidth = 0;
        lastViewportHeight = 0;

        // Both branches lay the panel out immediately and then start polling for size changes.
        if (useEmbeddedDock()) {
            floatingMode = false;
            applyViewportDock(childHwnd, parentHwnd, window);
            startResizeTracker();
            BridgeProcessor.logLine("NxWindowEmbedder: embedded panel in NX viewport (NX_BRIDGE_WEB_EMBED=1)");
        } else {
            floatingMode = true;
            applyFloatingDock(window, parentHwnd, childHwnd);
            startResizeTracker();
            BridgeProcessor.logLine("NxWindowEmbedder: floating panel aligned to NX viewport");
        }
        return true;
    }

    /**
     * The AWT steps run on the event thread. The native Z-order steps run only while docked, and
     * their failures are only logged.
     */
    static void bringToFront(Window window) {
        if (window == null) {
            return;
        }

        Runnable awtTask = () -> {
            if (!window.isVisible()) {
                window.setVisible(true);
            }
            window.toFront();
            window.requestFocus();
        };
        // Runs inline on the event thread; otherwise the task is queued, so the native calls below
        // may execute before it.
        if (SwingUtilities.isEventDispatchThread()) {
            awtTask.run();
        } else {
            SwingUtilities.invokeLater(awtTask);
        }

        if (!isWindows() || dockedChildHwnd == 0L) {
            return;
        }

        try {
            WinDef.HWND hwnd = hwnd(dockedChildHwnd);
            // SW_RESTORE brings the window back from a minimized state. The SetWindowPos flags
            // leave position and size unchanged, so only the Z order and visibility change.
            User32.INSTANCE.ShowWindow(hwnd, User32.SW_RESTORE);
            User32.INSTANCE.SetWindowPos(
                    hwnd,
                    HWND_TOP,
                    0,
                    0,
                    0,
                    0,
                    User32.SWP_NOMOVE | User32.SWP_NOSIZE | User32.SWP_SHOWWINDOW);
            User32.INSTANCE.BringWindowToTop(hwnd);
            User32.INSTANCE.SetForegroundWindow(hwnd);
            BridgeProcessor.logLine("NxWindowEmbedder: panel brought to front");
        } catch (Throwable ex) {
            BridgeProcessor.logLine("NxWindowEmbedder: bringToFront failed: " + ex.getMessage());
        }
    }

    /**
     * One-shot placement with no timer and no owner window. For a canvas 1600 wide, panelWidth
     * gives 400 and x = screenX + 1600 - 400 - 12 = screenX + 1188. Without an NX parent, the
     * panel is centered on the screen instead.
     */
    static void positionAdjacentToNx(Window window) {
        if (!isWindows()) {
            return;
        }
        long parentHwnd = resolveNxParentHwnd();
        if (parentHwnd == 0L) {
            centerOnScreen(window);
            return;
        }
        CanvasArea area = resolveCanvasArea(parentHwnd, 0L);
        int panelWidth = panelWidth(area.width);
        int panelHeight = panelHeight(area.height);
        int x = area.screenX + Math.max(0, area.width - panelWidth - VIEWPORT_RIGHT_MARGIN);
        int y = area.screenY + VIEWPORT_TOP_MARGIN;
        window.setBounds(x, y, panelWidth, panelHeight);
        window.setVisible(true);
        BridgeProcessor.logLine("NxWindowEmbedder: floating panel right-aligned at " + x + "," + y
                + " size=" + panelWidth + "x" + panelHeight);
    }

    /**
     * The timer is stopped first so that a tick cannot lay the panel out again during or after
     * undocking.
     */
    static void undock(Window window) {
        if (resizeTimer != null) {
            resizeTimer.stop();
            resizeTimer = null;
        }
        if (!isWindows() || dockedChildHwnd == 0L) {
            clearDockState();
            return;
        }
        try {
            // Only embedded mode reparents the panel. It is hidden before it becomes top-level
            // again, gets back the popup style that docking replaced with WS_CHILD, and the
            // platform then chooses its next location.
            if (!floatingMode) {
                window.setVisible(false);
                WinDef.HWND child = hwnd(dockedChildHwnd);
                User32.INSTANCE.SetParent(child, null);
                int style = User32.INSTANCE.GetWindowLong(child, User32.GWL_STYLE);
                style &= ~User32.WS_CHILD;
                style |= User32.WS_POPUP;
                User32.INSTANCE.SetWindowLong(child, User32.GWL_STYLE, style);
                window.setLocationByPlatform(true);
            }
        } catch (Throwable ex) {
            BridgeProcessor.logLine("NxWindowEmbedder: undock failed: " + ex.getMessage());
        }
        clearDockState();
    }

    private static void clearDockState() {
        dockedChildHwnd = 0L;
        dockedRootHwnd = 0L;
        dockedViewportHwnd = 0L;
        dockedWindow = null;
        floatingMode = false;
        lastViewportWidth = 0;
        lastViewportHeight = 0;
    }

    /**
     * On a 1920x1080 screen: height = min(640, 920) = 640, x = (1920 - 400) / 2 = 760, y = (1080 -
     * 640) / 4 = 110. The panel therefore sits in the upper part of the screen.
     */
    private static void centerOnScreen(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int width = PANEL_MAX_WIDTH;
        int height = Math.min(640, screen.height - 160);
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 4;
        window.setBounds(x, y, width, height);
        window.setVisible(true);
    }

    /**
     * Swing Timer actions run on the event thread. A tick does nothing while undocked or while the
     * canvas keeps the same width and height; a move without a resize does not trigger a relayout.
     */
    private static void startResizeTracker() {
        if (resizeTimer != null) {
            resizeTimer.stop();
        }
        resizeTimer = new Timer(RESIZE_POLL_MS, e -> {
            if (dockedChildHwnd == 0L || dockedRootHwnd == 0L || dockedWindow == null) {
                return;
            }
            CanvasArea area = resolveCanvasArea(dockedRootHwnd, dockedChildHwnd);
            if (area.width == lastViewportWidth && area.height == lastViewportHeight) {
                return;
            }
            if (floatingMode) {
                applyFloatingDock(dockedWindow, dockedRootHwnd, dockedChildHwnd);
            } else {
                applyViewportDock(dockedChildHwnd, dockedRootHwnd, dockedWindow);
            }
        });
        resizeTimer.start();
    }

    /**
     * Works in screen coordinates: the panel stays a top-level window placed over the canvas's
     * screen rectangle. The owner is set again on every call.
     */
    private static void applyFloatingDock(Window window, long parentHwnd, long childHwnd) {
        CanvasArea area = resolveCanvasArea(parentHwnd, childHwnd);
        int width = panelWidth(area.width);
        int height = panelHeight(area.height);
        int x = area.screenX + Math.max(0, area.width - width - VIEWPORT_RIGHT_MARGIN);
        int y = area.screenY + VIEWPORT_TOP_MARGIN;
        lastViewportWidth = area.width;
        lastViewportHeight = area.height;
        window.setBounds(x, y, width, height);
        if (!window.isVisible()) {
            window.setVisible(true);
        }
        attachFloatingOwner(childHwnd, parentHwnd);
        // Makes the AWT size match the computed bounds and refreshes the web view layout.
        syncAwtWindowSize(window, width, height);
        BridgeProcessor.logLine("NxWindowEmbedder: floating panel at " + x + "," + y
                + " size=" + width + "x" + height);
    }

    /**
     * Both handles must be non-zero. A window owned by another stays above its owner in the Z
     * order. Failures are logged and the panel simply remains unowned.
     */
    private static void attachFloatingOwner(long childHwnd, long parentHwnd) {
        if (childHwnd == 0L || parentHwnd == 0L) {
            return;
        }
        try {
            WinDef.HWND child = hwnd(childHwnd);
            // GWL_HWNDPARENT makes the NX window the owner of the panel
            User32.INSTANCE.SetWindowLongPtr(
                    child,
                    User32.GWL_HWNDPARENT,
                    Pointer.createConstant(parentHwnd));
        } catch (Throwable ex) {
            BridgeProcessor.logLine("NxWindowEmbedder: attach floating owner failed: " + ex.getMessage());
        }
    }

    /**
     * Coordinates here are relative to the host window's client area, which is why screenX and
     * screenY are not used. The style change is what makes the panel a real child of the host
     * window, and undock reverses it.
     */
    private static void applyViewportDock(long childHwnd, long parentHwnd, Window window) {
        CanvasArea area = resolveCanvasArea(parentHwnd, childHwnd);
        dockedViewportHwnd = area.hostHwnd;

        WinDef.HWND parent = hwnd(area.hostHwnd);
        WinDef.HWND child = hwnd(childHwnd);

        User32.INSTANCE.SetParent(child, parent);

        int style = User32.INSTANCE.GetWindowLong(child, User32.GWL_STYLE);
        style |= User32.WS_CHILD | User32.WS_VISIBLE;
        style &= ~User32.WS_POPUP;
        User32.INSTANCE.SetWindowLong(child, User32.GWL_STYLE, style);

        // For a 1200x800 viewport: width = min(400, max(300, 1188)) = 400, height = max(360, 800 -
        // 8 - 20) = 772, x = 1200 - 400 - 12 = 788, y = 8.
        int width = panelWidth(area.width);
        int height = panelHeight(area.height);
        int x = Math.max(0, area.width - width - VIEWPORT_RIGHT_MARGIN);
        int y = VIEWPORT_TOP_MARGIN;

        lastViewportWidth = area.width;
        lastViewportHeight = area.height;

        // A null insert-after together with SWP_NOZORDER keeps the current stacking, and
        // SWP_NOACTIVATE avoids taking focus from NX.
        User32.INSTANCE.SetWindowPos(
                child,
                null,
                x,
                y,
                width,
                height,
                User32.SWP_NOZORDER | User32.SWP_NOACTIVATE | User32.SWP_SHOWWINDOW);

        syncAwtWindowSize(window, width, height);
        BridgeProcessor.logLine("NxWindowEmbedder: viewport HWND=" + area.hostHwnd
                + " canvas=" + area.width + "x" + area.height
                + " panel=" + width + "x" + height + " at " + x + "," + y);
    }

    /**
     * The native resize alone does not update AWT's own size. This keeps Java layout and the web
     * view matching the native window, on the event thread.
     */
    private static void syncAwtWindowSize(Window window, int width, int height) {
        if (window == null) {
            return;
        }
        Runnable task = () -> {
            window.setSize(width, height);
            window.validate();
            NxBridgeWebPanel.syncWebViewLayout();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Viewport 350 wide: max(300, 338) = 338, so the width is 338. Viewport 200 wide: max(300,
     * 188) = 300, so the panel is wider than the viewport.
     */
    private static int panelWidth(int viewportWidth) {
        int maxWidth = Math.max(PANEL_MIN_WIDTH, viewportWidth - VIEWPORT_RIGHT_MARGIN);
        return Math.min(PANEL_MAX_WIDTH, maxWidth);
    }

    /**
     * A viewport 300 high gives max(360, 272) = 360, so the panel can extend past the bottom of
     * the viewport.
     */
    private static int panelHeight(int viewportHeight) {
        return Math.max(PANEL_MIN_HEIGHT, viewportHeight - VIEWPORT_TOP_MARGIN - VIEWPORT_BOTTOM_MARGIN);
    }

    /**
     * Prefers the largest qualifying descendant window; otherwise it estimates a canvas inside the
     * main window. Example estimate for a 1000x600 client area: y = min(120, 150) = 120, width =
     * 1000, height = max(240, 600 - 120 - 36) = 444. The origin comes from the outer window
     * rectangle, so the offsets are measured from the window's outer corner.
     */
    private static CanvasArea resolveCanvasArea(long parentHwnd, long excludeChildHwnd) {
        long canvasHwnd = findGraphicsViewportHwnd(parentHwnd, excludeChildHwnd);
        if (canvasHwnd != 0L) {
            ClientRect rect = clientRect(canvasHwnd);
            WinDef.POINT origin = windowOriginOnScreen(canvasHwnd);
            return new CanvasArea(canvasHwnd, rect.width, rect.height, origin.x, origin.y);
        }

        // No viewport child found: estimate the canvas inside the main window below menus and above the status bar
        ClientRect parentRect = clientRect(parentHwnd);
        int x = 0;
        int y = Math.min(MENU_TOP_OFFSET, Math.max(0, parentRect.height / 4));
        int width = Math.max(MIN_VIEWPORT_WIDTH, parentRect.width - x);
        int height = Math.max(MIN_VIEWPORT_HEIGHT, parentRect.height - y - STATUS_BOTTOM_OFFSET);
        WinDef.POINT origin = windowOriginOnScreen(parentHwnd);
        return new CanvasArea(parentHwnd, width, height, origin.x + x, origin.y + y);
    }

    /**
     * Single-element arrays let the lambda update the result. The panel itself, the parent, hidden
     * windows, AWT windows and any client area smaller than 320x240 are skipped. The largest area
     * wins, and a tie keeps the first window found. Returns 0 when nothing qualifies.
     */
    private static long findGraphicsViewportHwnd(long parentHwnd, long excludeChildHwnd) {
        long[] best = new long[1];
        int[] bestArea = new int[1];

        enumDescendants(hwnd(parentHwnd), hwnd -> {
            long value = Pointer.nativeValue(hwnd.getPointer());
            if (value == excludeChildHwnd || value == parentHwnd) {
                return;
            }
            if (!User32.INSTANCE.IsWindowVisible(hwnd)) {
                return;
            }
            if (isAwtWindow(hwnd)) {
                return;
            }
            ClientRect rect = clientRect(value);
            if (rect.width < MIN_VIEWPORT_WIDTH || rect.height < MIN_VIEWPORT_HEIGHT) {
                return;
            }
            int area = rect.width * rect.height;
            if (area > bestArea[0]) {
                bestArea[0] = area;
                best[0] = value;
            }
        });

        return best[0];
    }

    /**
     * EnumChildWindows already reaches nested windows, and this also recurses into each child, so
     * deeper windows may be visited more than once. The caller keeps only a maximum, so repeats do
     * not change its result.
     */
    private static void enumDescendants(WinDef.HWND parent, Consumer<WinDef.HWND> visitor) {
        User32.INSTANCE.EnumChildWindows(parent, (hwnd, data) -> {
            visitor.accept(hwnd);
            enumDescendants(hwnd, visitor);
            return true;
        }, null);
    }

    /**
     * AWT's native window classes carry "SunAwt" in their names. This keeps Java windows,
     * including the panel, out of the candidate lists.
     */
    private static boolean isAwtWindow(WinDef.HWND hwnd) {
        char[] cls = new char[256];
        User32.INSTANCE.GetClassName(hwnd, cls, cls.length);
        String className = Native.toString(cls);
        return className.contains("SunAwt");
    }

    /**
     * Negative extents are clamped to 0, so a failed call yields an empty rectangle rather than
     * negative sizes.
     */
    private static ClientRect clientRect(long hwnd) {
        WinDef.RECT rect = new WinDef.RECT();
        User32.INSTANCE.GetClientRect(hwnd(hwnd), rect);
        int width = Math.max(0, rect.right - rect.left);
        int height = Math.max(0, rect.bottom - rect.top);
        return new ClientRect(width, height);
    }

    /**
     * The top-left of the full window rectangle in screen coordinates, so any border or caption
     * is included, not just the client area.
     */
    private static WinDef.POINT windowOriginOnScreen(long hwnd) {
        WinDef.RECT rect = new WinDef.RECT();
        User32.INSTANCE.GetWindowRect(hwnd(hwnd), rect);
        WinDef.POINT point = new WinDef.POINT();
        point.x = rect.left;
        point.y = rect.top;
        return point;
    }

    /**
     * Each successful lookup beyond the memory cache also fills cachedParentHwnd, so later calls
     * skip the slower sources.
     */
    private static long resolveNxParentHwnd() {
        if (cachedParentHwnd != 0L) {
            return cachedParentHwnd;
        }
        long fromFile = readCachedParentFromFile();
        if (fromFile != 0L) {
            cachedParentHwnd = fromFile;
            return fromFile;
        }
        long fromUf = resolveFromUfSession();
        if (fromUf != 0L) {
            return fromUf;
        }
        return findNxMainWindowFallback();
    }

    /**
     * The file must hold a decimal number. A missing file, a read error or unparsable text all
     * give 0, which moves on to the next source.
     */
    private static long readCachedParentFromFile() {
        try {
            Path file = BridgeProcessor.getBridgeDir().resolve("nx-parent.hwnd");
            if (!Files.exists(file)) {
                return 0L;
            }
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
            return Long.parseLong(text);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Goes through the NX Open UF session's default UI parent. Any throwable is logged and gives
     * 0.
     */
    private static long resolveFromUfSession() {
        try {
            UFSession ufSession = (UFSession) SessionFactory.get("UFSession");
            long hwnd = ufSession.ui().getDefaultParent().Pointer();
            if (hwnd != 0L) {
                cachedParentHwnd = hwnd;
            }
            return hwnd;
        } catch (Throwable ex) {
            BridgeProcessor.logLine("UF getDefaultParent failed: " + ex.getMessage());
            return 0L;
        }
    }

    /**
     * Keeps only windows of this process that are visible, have no parent and are not AWT windows.
     * Their outer rectangles are compared by area. Returns 0 and leaves the cache unchanged when
     * nothing matches.
     */
    private static long findNxMainWindowFallback() {
        int pid = Kernel32.INSTANCE.GetCurrentProcessId();
        long[] found = new long[1];
        int[] maxArea = new int[1];

        // Largest visible top-level non-AWT window of this process
        User32.INSTANCE.EnumWindows((hwnd, data) -> {
            IntByReference windowPid = new IntByReference();
            User32.INSTANCE.GetWindowThreadProcessId(hwnd, windowPid);
            if (windowPid.getValue() != pid) {
                return true;
            }
            if (!User32.INSTANCE.IsWindowVisible(hwnd)) {
                return true;
            }
            if (User32.INSTANCE.GetParent(hwnd) != null) {
                return true;
            }
            if (isAwtWindow(hwnd)) {
                return true;
            }
            WinDef.RECT rect = new WinDef.RECT();
            User32.INSTANCE.GetWindowRect(hwnd, rect);
            int area = (rect.right - rect.left) * (rect.bottom - rect.top);
            if (area > maxArea[0]) {
                maxArea[0] = area;
                found[0] = Pointer.nativeValue(hwnd.getPointer());
            }
            return true;
        }, null);

        if (found[0] != 0L) {
            cachedParentHwnd = found[0];
            BridgeProcessor.logLine("NxWindowEmbedder: fallback parent HWND=" + found[0]);
        }
        return found[0];
    }

    /**
     * Reads the peer reflectively and calls its getHWnd. A window that is not displayable has no
     * peer, which gives 0; any reflection failure is logged and also gives 0.
     */
    private static long hwndOf(Window window) {
        try {
            Method getPeer = Component.class.getDeclaredMethod("getPeer");
            getPeer.setAccessible(true);
            Object peer = getPeer.invoke(window);
            if (peer == null) {
                return 0L;
            }
            return (Long) peer.getClass().getMethod("getHWnd").invoke(peer);
        } catch (Throwable ex) {
            BridgeProcessor.logLine("Resolve child HWND failed: " + ex.getMessage());
            return 0L;
        }
    }

    private static WinDef.HWND hwnd(long value) {
        return new WinDef.HWND(Pointer.createConstant(value));
    }

    /**
     * Case-insensitive match of "win" in os.name; a missing property reads as not Windows.
     */
    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }

    private static final class ClientRect {
        final int width;
        final int height;

        ClientRect(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * hostHwnd is the viewport window, or the main window when the estimate is used. width and
     * height are client-area sizes, and screenX and screenY are the screen position of the
     * top-left corner.
     */
    private static final class CanvasArea {
        final long hostHwnd;
        final int width;
        final int height;
        final int screenX;
        final int screenY;

        CanvasArea(long hostHwnd, int width, int height, int screenX, int screenY) {
            this.hostHwnd = hostHwnd;
            this.width = width;
            this.height = height;
            this.screenX = screenX;
            this.screenY = screenY;
        }
    }
}
