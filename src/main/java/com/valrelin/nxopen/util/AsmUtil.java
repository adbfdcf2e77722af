/*
 * Builds an NX assembly from a parsed JSON map: creates a new assembly part file, builds or reuses
 * one part file per part entry, adds each as a component at the origin, then moves it by that
 * entry's 4x4 matrix. asmFunction drives the loop and shares three maps across iterations: file
 * names already used, part id to output path, and output path to loaded part. An entry with a
 * refId reuses the part built for that id, so the referenced entry must come earlier in the list.
 * All parts are saved together at the end.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.valrelin.nxopen.dto.AssemblyDTO;
import com.valrelin.nxopen.dto.PartInfoDTO;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import nxopen.BasePart;
import nxopen.Matrix3x3;
import nxopen.NXObject;
import nxopen.Part;
import nxopen.PartCollection;
import nxopen.Point3d;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.UFSession;
import nxopen.Vector3d;
import nxopen.assemblies.Component;
import nxopen.assemblies.ComponentAssembly;
import nxopen.positioning.ComponentNetwork;
import nxopen.positioning.ComponentPositioner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsmUtil {

    private static final Logger log = LoggerFactory.getLogger(AsmUtil.class);

    public static void asmFunction(Map map,String outputPath) throws Exception {

        AssemblyDTO assemblyDTO = BeanUtil.copyProperties(map, AssemblyDTO.class);

        // The assembly file is named after the assembly, and its part files are written into the
        // same directory.
        String outputFilePath = outputPath + File.separator + assemblyDTO.getName()+".prt";

        File outputFile = new File(outputFilePath);
        String outputFileDirPath = outputFile.getParent();
        // An existing file at that path is deleted before newPart creates the assembly there.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (!outputFile.getParentFile().getAbsoluteFile().exists()) {
            outputFile.getParentFile().getAbsoluteFile().mkdirs();
        }

        Session theSession = (Session) SessionFactory.get("Session");
        UFSession theUfSession = (UFSession) SessionFactory.get("UFSession");
        int units = 1;

        theUfSession.part().newPart(outputFilePath, units);//新建文件

        PartCollection partCollection = theSession.parts();
        // The work part read here is the assembly just created, and each component below is added
        // to it.
        Part workPart = partCollection.work();
        Map<String, String> prtResultMap = new HashMap<>();
        Set<String> fileNameSet = new HashSet<>();
        Map<String, BasePart> partMap = new HashMap<>();
        for (PartInfoDTO partInfoDTO : assemblyDTO.getPartList()) {

            BasePart basePart;

            // With a refId, the path built for that id is looked up, then the loaded part; if that
            // id was not built earlier, both lookups give null and basePart.name() below throws
            // NullPointerException.
            if (ObjectUtil.isNotNull(partInfoDTO.getRefId())) {
                String outputPrtFilePath = prtResultMap.get(partInfoDTO.getRefId());
                basePart = partMap.get(outputPrtFilePath);
            } else {
                String name = partInfoDTO.getName();
                int i = 0;
                // Set.add returns false on a duplicate, so the loop appends a counter until the
                // name is new; the suffix accumulates, so with "bolt" and "bolt_1" taken it tries
                // "bolt_1" then "bolt_1_2".
                while (!fileNameSet.add(name)) {
                    i++;
                    name = name + "_" + i;
                }
                String outputPrtFilePath = outputFileDirPath + File.separator + name + ".prt";

                // Builds this entry's modeling sequences into a separate part file at that path,
                // which is then found in the session by name below.
                PrtUtil.prtFunction(partInfoDTO.getSequences(),null,outputPrtFilePath);

                // Keyed by the entry's id so later entries can point back to it through refId.
                prtResultMap.put(partInfoDTO.getId(), outputPrtFilePath);

                // The part is found by its deduplicated name without extension, which must match
                // the name it carries in the session.
                basePart = theSession.parts().findObject(name);

                // Keyed by output path, so every entry referencing one id shares a single loaded
                // part.
                partMap.put(outputPrtFilePath, basePart);

            }

            // Each component is first added at the origin with identity orientation; its real pose
            // comes from movePrtByMatrix.
            Matrix3x3 identity = new Matrix3x3();
            identity.zz = 1;
            identity.yy = 1;
            identity.xx = 1;


            // A random dashless UUID suffix keeps component names distinct when one part is added
            // several times.
            String partName = basePart.name() +"_" + UUID.randomUUID().toString().replace("-", "");

            ComponentAssembly.AddComponentData added = workPart.componentAssembly().addComponent(basePart, "Entire Part", partName, new Point3d(0,0,0),identity, -1);
            try {
                List<Double> matrix = partInfoDTO.getMatrix();
                // The matrix list is unboxed into a double array; a null element throws
                // NullPointerException here, and the finally block still disposes the load status.
                movePrtByMatrix(workPart,theSession,matrix.stream().mapToDouble(Double::doubleValue).toArray(),added.component);
                log.info("Added and positioned component: {}", partName);
            } finally {
                // Properly dispose of the loadStatus object
                if (added.loadStatus != null) {
                    added.loadStatus.dispose();
                }
            }

        }
        // saveAll writes the session's parts together, the assembly and its component part files
        // alike.
        partCollection.saveAll();

        log.info("装配完成，输出：{} ", outputFilePath);
    }



    /**
     * Moves a component based on a 4x4 transformation matrix.
     *
     * @param matrix 16-element array representing the transformation matrix in row major order
     */
    private static void movePrtByMatrix(Part workPart, Session theSession, double[] matrix, Component targetComponent)
        throws Exception {
        // Get positioner
        ComponentPositioner componentPositioner = workPart.componentAssembly().positioner();
        // Clearing any earlier network first means each call positions only its own component.
        componentPositioner.clearNetwork();
        componentPositioner.beginMoveComponent();
        // Establish network for movement
        ComponentNetwork componentNetwork = (ComponentNetwork) componentPositioner.establishNetwork();
        componentNetwork.setMoveObjectsState(true);
        componentNetwork.setNetworkArrangementsMode(ComponentNetwork.ArrangementsMode.EXISTING);
        // Remove all constraints
        componentNetwork.removeAllConstraints();
        // Create component objects of interest
        NXObject[] movableObjects = new NXObject[1];
        movableObjects[0] = targetComponent;
        // Only the target component is in the moving group, so the drag below moves it alone.
        componentNetwork.setMovingGroup(movableObjects);
        componentNetwork.solve();
        // Set up translation and rotation from matrix
        Vector3d translation = new Vector3d(matrix[3], matrix[7], matrix[11]);
        // Translation comes from the last column and rotation from the upper-left 3x3 block of the
        // row-major matrix: element (r,c) is matrix[4r+c], so row 1, column 3 is matrix[7], the Y
        // translation.
        Matrix3x3 rotation = new Matrix3x3();
        rotation.xx = matrix[0];
        rotation.xy = matrix[1];
        rotation.xz = matrix[2];
        rotation.yx = matrix[4];
        rotation.yy = matrix[5];
        rotation.yz = matrix[6];
        rotation.zx = matrix[8];
        rotation.zy = matrix[9];
        rotation.zz = matrix[10];
        // Drag the handle to specify movement
        componentNetwork.beginDrag();
        // Move the handle to the desired location
        componentNetwork.dragByTransform(translation, rotation);
        // endDrag closes the drag opened by beginDrag, and applyToModel then commits the move to
        // the component.
        componentNetwork.endDrag();
        // I'm done dragging handles
        componentNetwork.applyToModel();
        // Transformation is done, clean up and make sure the newly moved handles and constraint
        // arrangements are set to the primary arrangement
        componentNetwork.solve();
        // After solving, the network is cleared and non-persistent constraints deleted, then a
        // session update runs so the model reflects the move.
        componentPositioner.clearNetwork();
        componentPositioner.deleteNonPersistentConstraints();
        theSession.updateManager().doUpdate(0);
        // Reset the dialog
        componentPositioner.endMoveComponent();
        // endMoveComponent closes the move opened by beginMoveComponent, and the positioner is
        // then set back to the primary arrangement.
        componentPositioner.setPrimaryArrangement(null);
    }
}
