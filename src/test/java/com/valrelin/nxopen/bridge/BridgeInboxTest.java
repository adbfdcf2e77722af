package com.valrelin.nxopen.bridge;

import static com.valrelin.nxopen.bridge.BridgeTestSupport.DIR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Commands dropped in the inbox of the running bridge. */
public class BridgeInboxTest {

    @Before
    public void start() throws Exception {
        BridgeTestSupport.start();
    }

    static JSONObject send(String id, String command) throws Exception {
        Files.write(DIR.resolve("inbox/cmd-" + id + ".json"), command.getBytes(StandardCharsets.UTF_8));
        Path resp = DIR.resolve("outbox/resp-" + id + ".json");
        BridgeTestSupport.await("done/cmd-" + id, () -> Files.exists(DIR.resolve("done/cmd-" + id + ".json")));
        return JSON.parseObject(BridgeTestSupport.read(resp));
    }

    @Test
    public void twoCommandsRebuildTheWorkPartWithTheSecondModel() throws Exception {
        assertEquals(Boolean.TRUE, send("in1", "{\"model\":" + BridgeTestSupport.pin("First", 5) + "}").get("success"));
        JSONObject resp = send("in2", "{\"model\":" + BridgeTestSupport.pin("Second", 8) + "}");
        assertEquals(Boolean.TRUE, resp.get("success"));
        assertEquals("work", resp.get("part_name"));
        assertEquals(BridgeTestSupport.WORK.toString(), resp.get("part_path"));
        assertEquals("已在活动 NX 窗口中重建当前零件", resp.get("message"));
        String listing = BridgeTestSupport.listing();
        assertTrue(listing, listing.contains("\"Second\" Extrude: start=0; end=8.0;"));
        assertFalse(listing, listing.contains("First"));
        assertFalse(Files.exists(DIR.resolve("inbox/cmd-in2.json")));
        assertTrue(BridgeTestSupport.log().contains("命令完成: in2 part=work"));
        assertEquals("NX Bridge 运行中，等待 MCP 命令...", BridgeTestSupport.read(BridgeProcessor.getStatusFile()));
    }

    @Test
    public void commandThatIsNotJsonOrHasNoModelFailsAndTheLoopGoesOn() throws Exception {
        JSONObject notJson = send("bad1", "not json");
        assertEquals(Boolean.FALSE, notJson.get("success"));
        assertTrue(notJson.toString(), notJson.getString("error").length() > 0);
        JSONObject noModel = send("bad2", "{\"other\":1}");
        assertEquals(Boolean.FALSE, noModel.get("success"));
        assertTrue(noModel.toString(), noModel.getString("error").length() > 0);
        assertTrue(BridgeTestSupport.log().contains("命令失败: bad2"));
    }
}
