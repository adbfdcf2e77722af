package com.valrelin.nxopen.bridge;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import cn.hutool.core.io.FileUtil;

import nxopen.SessionFactory;
import nxopen.UFSession;

/**
 * The bridge as NX runs it, once per test JVM: a work part, then BridgeJournal.main (its worker and
 * HTTP server stay up for every later test).
 */
final class BridgeTestSupport {
    static final Path DIR = BridgeProcessor.getBridgeDir();
    static final Path WORK = DIR.resolve("work.prt");

    private BridgeTestSupport() {
    }

    /**
     * Starts the bridge on an emptied bridge dir if not yet started, and makes a fresh work part
     * (other tests change it); returns once the HTTP server answers.
     */
    static synchronized void start() throws Exception {
        if (!BridgeJournal.isStarted()) {
            FileUtil.del(DIR.toFile());
        }
        ((UFSession) SessionFactory.get("UFSession")).part().newPart(WORK.toString(), 1);
        Files.deleteIfExists(DIR.resolve("work.prt.txt"));
        BridgeJournal.main(new String[0]);
        await("HTTP bridge", () -> {
            try (Socket probe = new Socket("127.0.0.1", 39281)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A model of one extruded circle whose extrude is named name. */
    static String pin(String name, double height) {
        return "{\"sequences\":[{\"type\":\"sketch\",\"id\":\"s\",\"name\":\"S\","
                + "\"matrix\":[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1],"
                + "\"geometries\":[{\"type\":\"circle\",\"center\":{\"x\":0,\"y\":0},\"radius\":3}]},"
                + "{\"type\":\"extrude\",\"id\":\"e\",\"name\":\"" + name + "\",\"sketches\":[\"s\"],"
                + "\"boolType\":\"new\",\"n1Height\":" + height + "}],\"bodyColors\":[]}";
    }

    static String read(Path file) throws Exception {
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    static String listing() throws Exception {
        return read(DIR.resolve("work.prt.txt"));
    }

    static String log() throws Exception {
        return read(BridgeProcessor.getLogFile());
    }

    /** Sends a request to the HTTP bridge as a browser would; answers the whole response (status line, headers, body). */
    static String http(String method, String body, String... headers) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder request = new StringBuilder(method + " /transfer HTTP/1.1\r\nHost: 127.0.0.1:39281\r\n");
        for (String header : headers) {
            request.append(header).append("\r\n");
        }
        request.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        try (Socket socket = new Socket("127.0.0.1", 39281)) {
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                text.write(buf, 0, n);
            }
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
