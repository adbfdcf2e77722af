/*
 * Holds the script injected into the panel's WebView2 page, the attach and detach calls to
 * NxWebTransferHost, and a truncating logger that writes into the bridge log. The script sends
 * transfer messages from the page to the local HTTP endpoint built from HttpBridgeServer.PORT and
 * PATH, and leaves other messages to the page's original postMessage.
 */
package com.valrelin.nxopen.bridge;

import ca.weblite.webview.EmbeddedWebView;

/**
 * NX 面板内 WebView2 消息桥接（Java 侧）。
 * <ul>
 *   <li>注入脚本：面板前端 {@code window.chrome.webview.postMessage} / {@code window.__nxBridge.apply}
 *   发出的 transfer 类消息转发到本地 HTTP 接口</li>
 *   <li>消息摘要通过 {@link BridgeProcessor#logLine} 写入桥接日志</li>
 * </ul>
 */
final class NxWebMessageLogger {

    private static final int LOG_PREVIEW = 240;

    /**
     * A window flag makes a second run of the script do nothing. A packet counts as transfer when
     * it is an object whose cmd string starts with transfer, such as transferSingle. It is POSTed
     * as JSON, fetch errors go only to the console, and no response is read. apply stringifies
     * objects and wraps the result as {cmd:'transferSingle',mode:'json',data}. Same-window message
     * events carrying transfer packets are forwarded too.
     */
    static final String INSTALL_BRIDGE_SCRIPT =
        "(function(){"
            + "if(window.__nxBridgeInstalled)return;"
            + "window.__nxBridgeInstalled=true;"
            + "var transferUrl='http://127.0.0.1:" + HttpBridgeServer.PORT + HttpBridgeServer.PATH + "';"
            + "function isTransferPacket(m){return !!(m&&typeof m==='object'&&typeof m.cmd==='string'&&m.cmd.indexOf('transfer')===0);}"
            + "function sendPacket(m){"
            + "try{"
            + "fetch(transferUrl,{method:'POST',headers:{'Content-Type':'application/json'},"
            + "body:JSON.stringify(m),keepalive:false})"
            + ".catch(function(e){console.error('[NX Bridge] HTTP transfer failed',e);});"
            + "}catch(e){console.error('[NX Bridge] postMessage failed',e);}"
            + "}"
            + "window.__nxBridge=window.__nxBridge||{};"
            + "window.__nxBridge.postMessage=sendPacket;"
            + "window.__nxBridge.apply=function(json){"
            + "var data=(typeof json==='string')?json:JSON.stringify(json);"
            + "sendPacket({cmd:'transferSingle',mode:'json',data:data});"
            + "};"
            + "window.chrome=window.chrome||{};"
            + "window.chrome.webview=window.chrome.webview||{};"
            + "var nativePostMessage=window.chrome.webview.postMessage;"
            + "window.chrome.webview.postMessage=function(message){"
            + "if(isTransferPacket(message)){sendPacket(message);return;}"
            + "if(typeof nativePostMessage==='function'){"
            + "return nativePostMessage.call(window.chrome.webview,message);"
            + "}"
            + "};"
            + "window.addEventListener('message',function(event){"
            + "if(event&&event.source===window&&isTransferPacket(event.data)){sendPacket(event.data);}"
            + "});"
            + "})();";

    private NxWebMessageLogger() {
    }

    static void registerCallbacks(EmbeddedWebView webView) {
        NxWebTransferHost.attach(webView);
    }

    static void unregister() {
        NxWebTransferHost.detach();
    }

    static void logBrief(String direction, String payload) {
        String preview = payload == null ? "" : payload;
        if (preview.length() > LOG_PREVIEW) {
            // A payload longer than 240 characters keeps its first 240 and gains its full length;
            // for example, a 1000-character payload logs 240 characters then ...(1000 bytes). A
            // null payload logs as empty.
            preview = preview.substring(0, LOG_PREVIEW) + "...(" + payload.length() + " bytes)";
        }
        String line = "[WebView2 " + direction + "] " + preview;
        BridgeProcessor.logLine(line);
    }
}
