/*
 * Command-line entry point: reads the UTF-8 JSON file named by the first argument, parses it into
 * a map and passes it, with the output directory from the second argument, to either the assembly
 * builder or the single-part builder.
 */
package com.valrelin.nxopen.main;

import cn.hutool.core.util.BooleanUtil;

import com.alibaba.fastjson.JSON;
import com.valrelin.nxopen.util.AsmUtil;
import com.valrelin.nxopen.util.PrtUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class main {

    private static final Logger log = LoggerFactory.getLogger(main.class);
    public static void main(String[] args) throws Exception {

        String inputFileName = args[0];         //read
        String outputPath = args[1];            //write

        Boolean isAsm = false;
        String json = "";
        try {
            log.info("读取：{}",inputFileName);
            byte[] bytes = Files.readAllBytes(Paths.get(inputFileName));
            json = new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable input ends the run with the read error itself.
            throw e;
        }
        Map root = JSON.parseObject(json, Map.class);
        // A top-level partList key alone marks an assembly; any other document is built as a
        // single part.
        if(root.containsKey("partList")){
            isAsm = true;
        }
        if(BooleanUtil.isTrue(isAsm)){
           AsmUtil.asmFunction(root,outputPath);
        }else{
            PrtUtil.prtMainFunction(root,outputPath);
        }
    }
}
