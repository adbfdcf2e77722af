/*
 * Creates a new part file at a given path in one of two ways. createOutPutFileV1 calls the UF part
 * API with a units flag. createOutPutFileV2 runs a FileNew builder on a millimetre model template
 * and makes the result the displayed part. Both first remove any file already at the path and
 * create missing parent directories.
 */
package com.valrelin.nxopen.util;

import java.io.File;

import nxopen.FileNew;
import nxopen.FileNewTemplateType;
import nxopen.Part;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;

/**
 * 文件工具类
 */
public class FileUtil {


    /**
     * 创建输出文件
     *
     * @param outputFilePath 输出文件路径
     * @throws Exception 异常信息
     */
    public static void createOutPutFileV1(String outputFilePath) throws Exception {
        File outputFile = new File(outputFilePath);
        // Any existing file is deleted first, so the new part is created at a path with nothing on
        // it.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (!outputFile.getParentFile().getAbsoluteFile().exists()) {
            outputFile.getParentFile().getAbsoluteFile().mkdirs();
        }
        // The UF session is fetched by name here rather than passed in, unlike in
        // createOutPutFileV2.
        UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
        int units = 1;
        theUfSession.part().newPart(outputFilePath, units);
    }

    public static void createOutPutFileV2(String outputFilePath, Session theSession) throws Exception {
        File outputFile = new File(outputFilePath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (!outputFile.getParentFile().getAbsoluteFile().exists()) {
            outputFile.getParentFile().getAbsoluteFile().mkdirs();
        }
        FileNew fileNew = theSession.parts().fileNew();
        fileNew.setTemplateFileName("model-plain-1-mm-template.prt");
        fileNew.setUseBlankTemplate(false);
        fileNew.setApplicationName("ModelTemplate");
        fileNew.setUnits(Part.Units.MILLIMETERS);
        fileNew.setRelationType("");
        fileNew.setUsesMasterModel("No");
        fileNew.setTemplateType(FileNewTemplateType.ITEM);
        fileNew.setTemplatePresentationName("模型");
        fileNew.setItemType("");
        fileNew.setSpecialization("");
        fileNew.setCanCreateAltrep(false);
        fileNew.setNewFileName(outputFilePath);
        fileNew.setMasterFileName("");
        // The new part becomes the displayed part. The commit creates it, and destroy then
        // releases the builder.
        fileNew.setMakeDisplayedPart(true);
        fileNew.commit();
        fileNew.destroy();
    }
}
