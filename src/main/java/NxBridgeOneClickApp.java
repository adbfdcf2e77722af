/*
 * Registers two menu actions and two NX applications with the menu bar manager. When an
 * application is entered or a panel button is pressed, it loads a plugin jar through its own class
 * loader and calls the plugin's classes by reflection. The constructor, run from startup, stores
 * the UI and registers the callbacks. enterMenuApplication starts the bridge, and actionCallback
 * records the NX parent window handle and then opens a panel on a daemon thread. The class loader
 * is built once and shared, and static flags stop registration and bridge start from repeating.
 * Progress and failures go to the NX log and to an appended file in the bridge directory, and
 * exceptions are swallowed.
 */
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Set;

import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;
import nxopen.UI;
import nxopen.menubar.MenuBarManager;
import nxopen.menubar.MenuButtonEvent;

/**
 * One instance serves as the init, enter, exit and action callback for every application id it
 * registers.
 */
public class NxBridgeOneClickApp implements MenuBarManager.InitializeMenuApplication,
        MenuBarManager.EnterMenuApplication, MenuBarManager.ExitMenuApplication, MenuBarManager.ActionCallback {

    private static final String APP_ID_GATEWAY = "UG_APP_GATEWAY";
    private static final String APP_ID_MODELING = "UG_APP_MODELING";
    /**
     * initCallbacks registers each id at most once. An id whose registration throws is not
     * recorded, so the next construction tries it again.
     */
    private static final String[] APP_IDS = {APP_ID_GATEWAY, APP_ID_MODELING};

    /**
     * These are the action names given to addMenuAction. actionCallback does not dispatch on them;
     * it compares the pressed button's name instead.
     */
    private static final String ACTION_SHOW = "NXBRIDGE_ONECLICK__show_panel";
    private static final String ACTION_SHOW_DEV = "NXBRIDGE_ONECLICK__show_dev_panel";
    /**
     * The second button opens this address. The same string also selects showDev in
     * invokeWebPanel.
     */
    private static final String DEV_PANEL_URL = "http://localhost:5173/";
    
    private static final String DEFAULT_BRIDGE_DIR = "D:\\codes\\NXOpen\\bridge";
    /**
     * Computed once when the class is initialised, from environment variables and file checks. A
     * jar that appears after that is not picked up by this field.
     */
    private static final String DEFAULT_PLUGIN_JAR = resolveDefaultPluginJar();

    private static volatile boolean registered = false;
    private static volatile boolean bridgeStarted = false;
    /**
     * Created lazily by the synchronized getPluginClassLoader and reused for every reflective
     * call, so plugin classes and their static state are loaded only once.
     */
    private static volatile URLClassLoader pluginClassLoader;
    private static final Set<String> registeredApps = new HashSet<String>();

    /**
     * Each constructor call overwrites this, and initCallbacks registers through whichever UI was
     * stored last.
     */
    private static UI ui;
        private static final String WEBVIEW_JAR_NAME = "webview-1.0.10.jar";

    /**
     * Throws if the UI cannot be obtained or a menu action fails to register. startup catches that
     * and only logs it.
     */
    public NxBridgeOneClickApp() throws Exception {
        ui = (UI) SessionFactory.get("UI");
        initCallbacks();
        debugLog("NxBridgeOneClickApp constructed");
    }

	/**
	 * NX sees no exception from here; a failed construction appears only in the logs.
	 */
	public static void startup(String[] args){

		try{

			new NxBridgeOneClickApp();

		}catch(Exception ex){

			debugLog("startup failed: " + ex.getMessage());

		}

	}


  public static int getUnloadOption() {
        return 3;
    }

    @Override
    public int initializeMenuApplication() {
        debugLog("initializeMenuApplication");
        return 0;
    }

    @Override
    public int enterMenuApplication() {
        debugLog("enterMenuApplication");
        try {
            // Starting here runs the bridge worker as soon as a registered application is entered,
            // before any panel button is pressed. Later calls return at once through the
            // bridgeStarted check.
            ensureBridgeStarted();
        } catch (Throwable ex) {
            debugLog("bridge start failed: " + ex.getMessage());
        }
        return 0;
    }

    @Override
    public int exitMenuApplication() {
        return 0;
    }

    /**
     * Always returns CONTINUE, including after a failure. An unknown button name is ignored.
     */
    @Override
    public MenuBarManager.CallbackStatus actionCallback(MenuButtonEvent buttonEvent) {
        String buttonName = "";
        try {
            buttonName = buttonEvent.activeButton().buttonName();
            debugLog("actionCallback: " + buttonName);
            if ("NXBRIDGE_PANEL_BUTTON".equals(buttonName)) {
                // The handle is written on the calling thread before the worker thread is started,
                // so the file and the cached value exist before the panel is opened.
                captureNxParentHwnd();
                // A null URL makes invokeWebPanel call the plugin's parameterless show().
                openPanel(null, "actionCallback");
            } else if ("NXBRIDGE_DEV_PANEL_BUTTON".equals(buttonName)) {
                captureNxParentHwnd();
                openPanel(DEV_PANEL_URL, "actionCallback-dev");
            }
        } catch (Throwable ex) {
            debugLog("actionCallback failed: " + ex.getMessage());
        }
        return MenuBarManager.CallbackStatus.CONTINUE;
    }

    /**
     * The registered flag guards only the two actions. The loop below still runs on every
     * construction and retries any application id that failed earlier.
     */
    private void initCallbacks() throws Exception {
        if (!registered) {
            ui.menuBarManager().addMenuAction(ACTION_SHOW, this);
            ui.menuBarManager().addMenuAction(ACTION_SHOW_DEV, this);
            registered = true;
            debugLog("callbacks registered");
        }

        for (String appId : APP_IDS) {
            if (!registeredApps.contains(appId)) {
                try {
                    // The same instance is passed as the init, enter and exit callback.
                    ui.menuBarManager().registerApplication(appId, this, this, this, true, true, true);
                    registeredApps.add(appId);
                    debugLog("registered app: " + appId);
                } catch (Throwable ex) {
                    debugLog("registerApplication skipped for " + appId + ": " + ex.getMessage());
                }
            }
        }
    }

    /**
     * A zero handle writes nothing. Otherwise the handle is saved as decimal text, and failures at
     * any step are only logged.
     */
    private static void captureNxParentHwnd() {
        try {
            UFSession ufSession = (UFSession) SessionFactory.get("UFSession");
            long hwnd = ufSession.ui().getDefaultParent().Pointer();
            if (hwnd == 0L) {
                debugLog("capture parent HWND is 0");
                return;
            }
            Path hwndFile = Paths.get(
                    System.getenv("NX_BRIDGE_DIR") != null ? System.getenv("NX_BRIDGE_DIR") : DEFAULT_BRIDGE_DIR,
                    "nx-parent.hwnd");
            // Files.write truncates an existing file, so the file holds only the most recent
            // handle.
            java.nio.file.Files.write(hwndFile, Long.toString(hwnd).getBytes(StandardCharsets.UTF_8));
            // 同时缓存到插件内
            try {
                // This may create the plugin loader, so capturing the handle can be the first step
                // that loads the plugin jar.
                URLClassLoader cl = getPluginClassLoader();
                Class<?> embedder = cl.loadClass("com.valrelin.nxopen.bridge.NxWindowEmbedder");
                // NxWindowEmbedder and the setter are package-private, hence getDeclaredMethod.
                Method setter = embedder.getDeclaredMethod("setCachedParentHwnd", long.class);
                setter.setAccessible(true);
                setter.invoke(null, hwnd);
            } catch (Throwable ignored) {
                // 静默忽略
            }
            debugLog("capture parent HWND=" + hwnd);
        } catch (Throwable ex) {
            debugLog("capture parent failed: " + ex.getMessage());
        }
    }

    /**
     * Returns at once. The work runs on a daemon thread, so the NX callback is not blocked and the
     * thread does not keep the JVM alive.
     */
    private static void openPanel(final String url, String source) {
        debugLog("openPanel from " + source + (url != null ? " url=" + url : ""));
        Thread worker = new Thread(() -> {
            try {
                ensureBridgeStarted();
                invokeWebPanel(url);
                debugLog("openPanel success");
            } catch (Throwable ex) {
                // Some exceptions, such as those thrown through reflection, carry a null message,
                // so toString keeps at least the exception class in the log.
                String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                debugLog("openPanel failed: " + msg);
            }
        }, "nx-bridge-open-panel");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * bridgeStarted is set only after main returns, so a failed start is retried on the next call.
     * The check is not synchronized, so two threads can both reach main; BridgeJournal.main is
     * synchronized and starts a single worker.
     */
    private static void ensureBridgeStarted() throws Exception {
        if (bridgeStarted) {
            return;
        }
        URLClassLoader cl = getPluginClassLoader();
        Class<?> journal = cl.loadClass("com.valrelin.nxopen.bridge.BridgeJournal");
        Method main = journal.getMethod("main", String[].class);
        // The cast to Object passes the empty array as the single String[] argument instead of
        // spreading it as the varargs list.
        main.invoke(null, (Object) new String[0]);
        bridgeStarted = true;
        debugLog("bridge started");
    }

    /**
     * Chooses one of three static methods of the panel class. A null or blank URL calls show(),
     * the dev URL calls showDev(), and any other URL calls show(String).
     */
    private static void invokeWebPanel(String url) throws Exception {
        URLClassLoader cl = getPluginClassLoader();
        Class<?> panel = cl.loadClass("com.valrelin.nxopen.bridge.NxBridgeWebPanel");
        if (url == null || url.trim().isEmpty()) {
            panel.getMethod("show").invoke(null);
        } else if (DEV_PANEL_URL.equals(url)) {
            panel.getMethod("showDev").invoke(null);
        } else {
            panel.getMethod("show", String.class).invoke(null, url);
        }
    }

  	/**
  	 * The lookup order is the journal classes variable, then the folder of the plugin jar, then a
  	 * fixed path. The fixed path is not checked here; getPluginClassLoader leaves it out if it is
  	 * missing.
  	 */
  	private static Path resolveWebViewJar() {
		Path fromClasspath = findJarOnClasspath(WEBVIEW_JAR_NAME);
		if (fromClasspath != null) {
			return fromClasspath;
		}
		// Only the sibling file is checked. The plugin jar path is used as the base even when that
		// jar does not exist.
		Path sibling = resolvePluginJar().getParent().resolve(WEBVIEW_JAR_NAME);
		if (Files.exists(sibling)) {
			return sibling;
		}
		return Paths.get("D:\\codes\\NXOpen\\libs\\webview\\webview-1.0.10.jar");
	}

    /**
     * synchronized so that the panel worker and the NX thread share one loader. With this class's
     * loader as parent, classes visible here resolve through the parent first.
     */
    private static synchronized URLClassLoader getPluginClassLoader() throws Exception {
        if (pluginClassLoader != null) {
            return pluginClassLoader;
        }
        Path pluginJar = resolvePluginJar();
        Path webViewJar = resolveWebViewJar();
        // The plugin jar is added even if it is missing. Later loadClass calls then fail unless
        // the parent loader already has the class.
        URL[] urls = Files.exists(webViewJar)
                ? new URL[]{pluginJar.toUri().toURL(), webViewJar.toUri().toURL()}
                : new URL[]{pluginJar.toUri().toURL()};
        pluginClassLoader = new URLClassLoader(urls, NxBridgeOneClickApp.class.getClassLoader());
        return pluginClassLoader;
    }

    /**
     * A matching entry in the journal classes variable wins over the default, and the default is
     * not checked for existence.
     */
    private static Path resolvePluginJar() {
        Path fromClasspath = findJarOnClasspath("nx-bridge-plugin.jar");
        if (fromClasspath != null) {
            return fromClasspath;
        }
        return Paths.get(DEFAULT_PLUGIN_JAR);
    }

    /**
     * 动态解析默认插件 JAR 路径。
     * 优先级：UGII_USER_DIR 环境变量 → LOCALAPPDATA 下各 NX 版本的用户目录 → 固定路径（兜底）。
     */
    private static String resolveDefaultPluginJar() {
        // 1) UGII_USER_DIR 环境变量
        String ugiiUserDir = System.getenv("UGII_USER_DIR");
        if (ugiiUserDir != null && !ugiiUserDir.trim().isEmpty()) {
            Path jar = Paths.get(ugiiUserDir.trim(), "nx-bridge-plugin.jar");
            if (Files.exists(jar)) return jar.toString();
        }
        // 2) 扫 LOCALAPPDATA 下的常见 NX 版本目录（Siemens\<ver>\nxbridge_user）
        String localAppData = System.getenv("LOCALAPPDATA");
        if (localAppData != null && !localAppData.trim().isEmpty()) {
            // Versions are tried in this order, and the first existing jar is used.
            for (String ver : new String[]{"NX110", "NX2206", "NX12"}) {
                Path jar = Paths.get(localAppData.trim(), "Siemens", ver,
                        "nxbridge_user", "nx-bridge-plugin.jar");
                if (Files.exists(jar)) return jar.toString();
            }
        }
        // 3) 兜底：固定路径
        return System.getProperty("user.home")
                + "\\AppData\\Local\\Siemens\\NX12\\nxbridge_user\\nx-bridge-plugin.jar";
    }

    /**
     * Returns the first existing entry whose file name matches, ignoring case. Returns null when
     * the variable is unset or blank, or when nothing matches.
     */
    private static Path findJarOnClasspath(String jarName) {
        String env = System.getenv("UGII_JAVA_USER_JOURNAL_CLASSES");
        if (env == null || env.trim().isEmpty()) {
            return null;
        }
        // The separator is ';' when one is present or when the value starts with a drive letter (a
        // Windows list), otherwise ':'. For example, "a.jar;b.jar" and "a.jar:b.jar" give two
        // entries, and "D:\nx\nx-bridge-plugin.jar" stays one.
        String separator = env.contains(";") || env.trim().matches("[A-Za-z]:[\\\\/].*") ? ";" : ":";
        // split takes a regular expression, but both ';' and ':' are literal there.
        for (String entry : env.split(separator)) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            Path path = Paths.get(trimmed);
            if (path.getFileName() != null && jarName.equalsIgnoreCase(path.getFileName().toString())
                    && Files.exists(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * Trims the variable and falls back to the default directory when it is unset or blank.
     */
    private static Path resolveBridgeDir() {
        String env = System.getenv("NX_BRIDGE_DIR");
        if (env != null && !env.trim().isEmpty()) {
            return Paths.get(env.trim());
        }
        return Paths.get(DEFAULT_BRIDGE_DIR);
    }

    /**
     * Writes to the NX session log. Any exception, including failing to get the session, is
     * swallowed, so logging does not throw from here.
     */
    private static void safeLog(String message) {
        try {
            Session s = (Session) SessionFactory.get("Session");
            s.logFile().writeLine("[NxBridgeOneClickApp] " + message);
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * Also appends to bridge.log and creates the file if needed. The directory is not created, so
     * if it is missing only the file entry is lost.
     */
    private static void debugLog(String message) {
        safeLog(message);
        try {
            Path log = resolveBridgeDir().resolve("bridge.log");
            java.nio.file.Files.write(log,
                    ("[NxBridgeOneClickApp] " + message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // ignore
        }
    }
}
