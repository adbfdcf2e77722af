/*
 * Rebuilds an NX part from a deserialized list of modeling steps: sketches with their geometry,
 * body-creating features (extrude, rotate, loft, sweep), copying features (mirror, linear and
 * polar arrays) and edits (fillet, chamfer, shell, hole, draft), then body colors. Two entry
 * points exist. One prepares an output file and builds into the session's work part; the other
 * first deletes every feature of the open work part. Both switch the default update-failure action
 * to SUPPRESS for the build, restore it afterwards and then save all parts. buildSequences keeps
 * per-run maps keyed by step id and a running "current body" feature, so later steps find earlier
 * results by id. A failed step is logged and skipped, and its id is pointed at the current body.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.valrelin.nxopen.bridge.BridgeProcessor;
import com.valrelin.nxopen.dto.Arc;
import com.valrelin.nxopen.dto.BodyColorDTO;
import com.valrelin.nxopen.dto.Chamfer;
import com.valrelin.nxopen.dto.Circle;
import com.valrelin.nxopen.dto.Draft;
import com.valrelin.nxopen.dto.Ellipse;
import com.valrelin.nxopen.dto.EllipseArc;
import com.valrelin.nxopen.dto.Extrude;
import com.valrelin.nxopen.dto.Fillet;
import com.valrelin.nxopen.dto.Geometry;
import com.valrelin.nxopen.dto.Hole;
import com.valrelin.nxopen.dto.Line;
import com.valrelin.nxopen.dto.LinearArray;
import com.valrelin.nxopen.dto.Loft;
import com.valrelin.nxopen.dto.Mirror;
import com.valrelin.nxopen.dto.Point;
import com.valrelin.nxopen.dto.PolarArray;
import com.valrelin.nxopen.dto.Rotate;
import com.valrelin.nxopen.dto.Sequence;
import com.valrelin.nxopen.dto.Shell;
import com.valrelin.nxopen.dto.SketchDTO;
import com.valrelin.nxopen.dto.Spline;
import com.valrelin.nxopen.dto.Sweep;
import com.valrelin.nxopen.enums.BoolType;
import com.valrelin.nxopen.enums.GeometryType;
import com.valrelin.nxopen.enums.SequenceType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nxopen.NXException;
import nxopen.Part;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.Sketch;
import nxopen.Update;
import nxopen.features.Feature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; all build state lives in locals of buildSequences, so separate calls share
 * nothing but the NX session.
 */
public class PrtUtil {
    private static final Logger log = LoggerFactory.getLogger(PrtUtil.class);

    /**
     * 创建部件
     *
     * @param map        序列化map
     * @param outputFile 输出文件
     */
    public static void prtMainFunction(Map map, String outputFile) throws Exception {
        // Both keys are optional: a missing key yields null. A null or empty sequence list makes
        // prtFunction return without creating a file or saving. A non-list value fails the cast
        // with ClassCastException.
        List<Object> sequencesObj = (List) map.get("sequences");
        List<Object> bodyColorsObj = (List) map.get("bodyColors");
        prtFunction(sequencesObj, bodyColorsObj, outputFile);
    }

    /**
     * Builds into the part already open as the work part instead of a new file; everything in that
     * part's feature list is deleted first.
     */
    public static void prtMainFunctionOnWorkPart(Map map) throws Exception {
        List<Object> sequencesObj = (List) map.get("sequences");
        List<Object> bodyColorsObj = (List) map.get("bodyColors");
        // The session is looked up from SessionFactory by the name "Session"; work() is the part
        // NX currently treats as the work part.
        Session theSession = (Session) SessionFactory.get("Session");
        Part workPart = theSession.parts().work();
        if (workPart == null) {
            throw new IllegalStateException("请先在 NX 中新建或打开一个零件，并设为工作部件");
        }
        // Deletion runs before the failure action is switched, so an error while clearing is not
        // suppressed and aborts the call before anything is built.
        clearPartFeatures(workPart, theSession);
        // Kept so the finally block can put back the session's own setting; null means "nothing to
        // restore".
        Update.FailureOption previousFailure = null;
        try {
            // If reading or setting the action throws, previousFailure is reset to null and the
            // restore below is skipped.
            previousFailure = theSession.updateManager().getDefaultUpdateFailureAction();
            // With SUPPRESS, feature update failures during the build are suppressed rather than
            // stopping the whole update.
            theSession.updateManager().setDefaultUpdateFailureAction(Update.FailureOption.SUPPRESS);
        } catch (Throwable ignored) {
            previousFailure = null;
        }
        try {
            buildSequences(sequencesObj, bodyColorsObj, workPart, theSession);
        } finally {
            // Runs even when buildSequences throws. Errors here are swallowed so they cannot
            // replace the build's own exception.
            try {
                if (previousFailure != null) {
                    theSession.updateManager().setDefaultUpdateFailureAction(previousFailure);
                }
                // Clears the update errors collected while the failure action was SUPPRESS.
                theSession.updateManager().clearErrorList();
            } catch (Throwable ignored) {
            }
        }
        // Reached only when buildSequences returns normally; an exception escaping it skips the
        // save.
        theSession.parts().saveAll();
    }

    /**
     * @param sequencesObj 序列化信息
     * @param bodyColorsObj 颜色信息
     * @param outputFilePath 文件输出路径
     */
    public static void prtFunction(List<Object> sequencesObj, List<Object> bodyColorsObj, String outputFilePath) throws Exception {
        if (CollectionUtil.isNotEmpty(sequencesObj)) {
            Session theSession = (Session) SessionFactory.get("Session");
            // The work part is read after this call, so the build targets whichever part is the
            // work part once the output file has been prepared.
            FileUtil.createOutPutFileV1(outputFilePath);
            Part workPart = theSession.parts().work();
            Update.FailureOption previousFailure = null;
            try {
                previousFailure = theSession.updateManager().getDefaultUpdateFailureAction();
                theSession.updateManager().setDefaultUpdateFailureAction(Update.FailureOption.SUPPRESS);
            } catch (Throwable ignored) {
                previousFailure = null;
            }
            try {
                buildSequences(sequencesObj, bodyColorsObj, workPart, theSession);
            } finally {
                try {
                    if (previousFailure != null) {
                        theSession.updateManager().setDefaultUpdateFailureAction(previousFailure);
                    }
                    theSession.updateManager().clearErrorList();
                } catch (Throwable ignored) {
                }
            }
            theSession.parts().saveAll();
            log.info("输出：{} ", outputFilePath);
        }
    }

    /**
     * Adds every existing feature to the update manager's delete list, walking the array from last
     * to first, then performs all deletions in one doUpdate. An empty or null feature array
     * returns before any undo mark is set.
     */
    private static void clearPartFeatures(Part workPart, Session session) throws NXException, RemoteException {
        Feature[] features = workPart.features().getFeatures();
        if (features == null || features.length == 0) {
            return;
        }

        // doUpdate needs an undo mark id; an invisible mark keeps this deletion out of the visible
        // undo list.
        int markId = session.setUndoMark(Session.MarkVisibility.INVISIBLE, "Clear work part features");
        for (int i = features.length - 1; i >= 0; i--) {
            session.updateManager().addToDeleteList(features[i]);
        }
        session.updateManager().doUpdate(markId);
    }

    /**
     * Processes steps strictly in list order, because each step can only reference ids registered
     * by earlier steps. Every step runs in its own try block, so one failure never stops the loop.
     * Colors are applied only after all steps, using the final id map.
     */
    private static void buildSequences(List<Object> sequencesObj, List<Object> bodyColorsObj, Part workPart, Session theSession) throws Exception {
        if (CollectionUtil.isEmpty(sequencesObj)) {
            return;
        }
        // Sketch id to parsed sketch, with the created NX Sketch attached; feature steps resolve
        // their profile and guide ids through it.
        Map<String, SketchDTO> sketchDTOMap = new HashMap<>();
        // Step id to feature DTO whose resultFeatures hold the NX features it produced; failed
        // steps may be mapped to the current body instead.
        Map<String, com.valrelin.nxopen.dto.Feature> featureMap = new HashMap<>();
        // Step id to the feature DTO that owns the body that step created or changed; used first
        // when resolving boolean targets.
        Map<String, com.valrelin.nxopen.dto.Feature> bodyOwnerById = new HashMap<>();
        // Collects the second feature returned by doLoft when it returns exactly two.
        List<Feature> boolFeatureList = new ArrayList<>();
        // Most recent feature that owns a body, replaced by each registerBodyFeature result; it is
        // the fallback for empty or unusable boolean targets and for failed steps.
        com.valrelin.nxopen.dto.Feature lastSolidOwner = null;
        for (Object sequenceObj : sequencesObj) {
            // Declared outside the try so the catch block can report them; they stay null if
            // parsing fails before they are read.
            String currentId = null;
            String currentName = null;
            String currentType = null;
            try {
                Sequence sequence = BeanUtil.copyProperties(sequenceObj, Sequence.class);
                currentType = sequence.getType();
                // Id and name come from the raw map, not the DTO. Non-map input leaves currentId
                // null, which disables the failure fallback in the catch block.
                if (sequenceObj instanceof Map) {
                    Map<?, ?> seqMap = (Map<?, ?>) sequenceObj;
                    Object idObj = seqMap.get("id");
                    Object nameObj = seqMap.get("name");
                    currentId = idObj == null ? null : String.valueOf(idObj);
                    currentName = nameObj == null ? null : String.valueOf(nameObj);
                }
                if (SequenceType.SKETCH.equals(sequence.getType())) {
                    SketchDTO sketchDTO = BeanUtil.copyProperties(sequenceObj, SketchDTO.class);
                    Sketch sketch = SketchUtil.createSketch(workPart, sketchDTO);
                    sketchDTO.setSketch(sketch);
                    // Registered before its geometry is added; a later sketch with the same id
                    // replaces this entry.
                    sketchDTOMap.put(sketchDTO.getId(), sketchDTO);
                    if (CollectionUtil.isNotEmpty(sketchDTO.getGeometries())) {
                        // 1-based counter used only in log lines. It advances for every geometry,
                        // including types no branch handles, and those are skipped silently.
                        int i = 1;
                        for (Object geometryObj : sketchDTO.getGeometries()) {
                            Geometry geometry = BeanUtil.copyProperties(geometryObj, Geometry.class);
                            if (GeometryType.LINE.equals(geometry.getType())) {
                                log.info("创建直线 {}", i);
                                Line line = BeanUtil.copyProperties(geometryObj, Line.class);
                                GeometryUtil.createLine(line, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.ARC.equals(geometry.getType())) {
                                log.info("创建弧线 {}", i);
                                Arc arc = BeanUtil.copyProperties(geometryObj, Arc.class);
                                GeometryUtil.createArc(arc, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.CIRCLE.equals(geometry.getType())) {
                                log.info("创建圆 {}", i);
                                Circle circle = BeanUtil.copyProperties(geometryObj, Circle.class);
                                GeometryUtil.createCircle(circle, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.ELLIPSE.equals(geometry.getType())) {
                                log.info("创建椭圆 {}", i);
                                Ellipse ellipse = BeanUtil.copyProperties(geometryObj, Ellipse.class);
                                GeometryUtil.createEllipse(ellipse, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.SPLINE.equals(geometry.getType())) {
                                log.info("创建样条{}", i);
                                // Only splines activate the sketch (with view reorientation)
                                // before creation. The spline is converted with a fastjson
                                // serialize-then-parse round trip instead of BeanUtil.
                                sketch.activate(Sketch.ViewReorient.TRUE);
                                Spline spline = JSON.parseObject(JSON.toJSONString(geometryObj), Spline.class);
                                GeometryUtil.createSpline(spline, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.VERTEX.equals(geometry.getType())) {
                                log.info("创建点{}", i);
                                // Vertices go through resolveVertexPoint so coordinates nested
                                // under "position" are also accepted.
                                Point point = resolveVertexPoint(geometryObj);
                                GeometryUtil.createPoint(point, sketchDTO.getMatrix(), theSession, workPart);
                            } else if (GeometryType.ELLIPSE_ARC.equals(geometry.getType())) {
                                log.info("创建椭圆弧{}", i);
                                EllipseArc ellipseArc = BeanUtil.copyProperties(geometryObj, EllipseArc.class);
                                GeometryUtil.createEllipseArc(ellipseArc, sketchDTO.getMatrix(), theSession, workPart);
                            }
                            i++;
                        }
                    }

                } else if (SequenceType.EXTRUDE.equals(sequence.getType())) {
                    Extrude extrude = BeanUtil.copyProperties(sequenceObj, Extrude.class);

                    // Ids are resolved in order; an id not in sketchDTOMap adds a null entry
                    // rather than failing here.
                    List<SketchDTO> sketchDTOList = getSketchDTOList(extrude.getSketches(), sketchDTOMap);
                    // Resolved with lastSolidOwner as it stood before this step. It may throw for
                    // an unknown id, which skips this step.
                    List<com.valrelin.nxopen.dto.Feature> boolList = resolveBoolSolidFeatures(extrude.getBoolSolids(), extrude.getBoolType(), featureMap, bodyOwnerById, lastSolidOwner);
                    List<Feature> resultFeatures = FeatureUtil.doExtrude(extrude, sketchDTOList, workPart, boolList, theSession);
                    // Stored on the DTO so later steps that reference this id can reach the NX
                    // features.
                    extrude.setResultFeatures(resultFeatures);
                    // An extrude always owns its body, so it becomes the new lastSolidOwner.
                    lastSolidOwner = registerBodyFeature(extrude, SequenceType.EXTRUDE, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.ROTATE.equals(sequence.getType())) {
                    Rotate rotate = BeanUtil.copyProperties(sequenceObj, Rotate.class);

                    List<SketchDTO> sketchDTOList = getSketchDTOList(rotate.getSketches(), sketchDTOMap);
                    List<com.valrelin.nxopen.dto.Feature> boolList = resolveBoolSolidFeatures(rotate.getBoolSolids(), rotate.getBoolType(), featureMap, bodyOwnerById, lastSolidOwner);
                    List<Feature> resultFeatures = FeatureUtil.doRotate(rotate, sketchDTOList, workPart, boolList, theSession);
                    rotate.setResultFeatures(resultFeatures);
                    lastSolidOwner = registerBodyFeature(rotate, SequenceType.ROTATE, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.MIRROR_FEATURE.equals(sequence.getType())) {
                    Mirror mirror = BeanUtil.copyProperties(sequenceObj, Mirror.class);

                    // getFeatureRefList throws if any referenced id is unknown or has no results.
                    // Otherwise the NX result features of all sources are flattened into one list
                    // for the mirror.
                    List<List<Feature>> sourceResultFeatures = getFeatureRefList(mirror.getFeatures(), featureMap).stream().map(com.valrelin.nxopen.dto.Feature::getResultFeatures).collect(Collectors.toList());
                    List<Feature> featureList = new ArrayList<>();
                    for (List<Feature> features : sourceResultFeatures) {
                        featureList.addAll(features);
                    }
                    Feature feature = FeatureUtil.doMirror(mirror, workPart, featureList);
                    mirror.setResultFeatures(CollectionUtil.newArrayList(feature));
                    // Source ids are passed so registerBodyFeature can decide whether the mirror
                    // owns a new body or only adds to the current one.
                    lastSolidOwner = registerBodyFeature(mirror, SequenceType.MIRROR_FEATURE, mirror.getFeatures(), featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.LOFT.equals(sequence.getType())) {
                    Loft loft = BeanUtil.copyProperties(sequenceObj, Loft.class);
                    List<SketchDTO> sketchDTOList = getSketchDTOList(loft.getSketches(), sketchDTOMap);
                    List<com.valrelin.nxopen.dto.Feature> boolList = resolveBoolSolidFeatures(loft.getBoolSolids(), loft.getBoolType(), featureMap, bodyOwnerById, lastSolidOwner);
                    List<Feature> features = FeatureUtil.doLoft(loft, workPart, sketchDTOList, boolList, theSession);
                    // Only the first returned feature counts as the loft's result; an empty return
                    // throws here and skips the step.
                    loft.setResultFeatures(CollectionUtil.newArrayList(features.get(0)));
                    lastSolidOwner = registerBodyFeature(loft, SequenceType.LOFT, null, featureMap, bodyOwnerById, lastSolidOwner);
                    // With exactly two features, the second goes to boolFeatureList and does not
                    // become a result of the loft.
                    if (features.size() == 2) {
                        boolFeatureList.add(features.get(1));
                    }

                } else if (SequenceType.LINEAR_ARRAY.equals(sequence.getType())) {
                    LinearArray linearArray = BeanUtil.copyProperties(sequenceObj, LinearArray.class);

                    // Same source handling as mirror: every referenced id must exist with results,
                    // and their NX features are flattened in list order.
                    List<List<Feature>> sourceResultFeatures = getFeatureRefList(linearArray.getFeatures(), featureMap).stream().map(com.valrelin.nxopen.dto.Feature::getResultFeatures).collect(Collectors.toList());
                    List<Feature> featureList = new ArrayList<>();
                    for (List<Feature> features : sourceResultFeatures) {
                        featureList.addAll(features);
                    }
                    Feature feature = FeatureUtil.doLinearArray(linearArray, workPart, featureList);
                    linearArray.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(linearArray, SequenceType.LINEAR_ARRAY, linearArray.getFeatures(), featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.POLAR_ARRAY.equals(sequence.getType())) {
                    PolarArray polarArray = BeanUtil.copyProperties(sequenceObj, PolarArray.class);
                    // Same flattening as linear array; the polar pattern is built from the
                    // combined list.
                    List<List<Feature>> sourceResultFeatures = getFeatureRefList(polarArray.getFeatures(), featureMap).stream().map(com.valrelin.nxopen.dto.Feature::getResultFeatures).collect(Collectors.toList());
                    List<Feature> featureList = new ArrayList<>();
                    for (List<Feature> features : sourceResultFeatures) {
                        featureList.addAll(features);
                    }
                    Feature feature = FeatureUtil.doPolarArray(polarArray, workPart, featureList);
                    polarArray.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(polarArray, SequenceType.POLAR_ARRAY, polarArray.getFeatures(), featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.FILLET.equals(sequence.getType())) {
                    Fillet fillet = BeanUtil.copyProperties(sequenceObj, Fillet.class);
                    // The fillet receives the whole featureMap and resolves its own references
                    // from it.
                    Feature feature = FeatureUtil.doFillet(fillet, featureMap, workPart);
                    fillet.setResultFeatures(CollectionUtil.newArrayList(feature));
                    // A fillet never becomes lastSolidOwner; its id is mapped to the current body,
                    // or to itself when no body exists yet.
                    lastSolidOwner = registerBodyFeature(fillet, SequenceType.FILLET, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.CHAMFER.equals(sequence.getType())) {
                    Chamfer chamfer = BeanUtil.copyProperties(sequenceObj, Chamfer.class);
                    // Chamfer, shell, hole and draft follow the fillet pattern: they look up their
                    // targets in featureMap and are registered as edits of the current body.
                    Feature feature = FeatureUtil.doChamfer(chamfer, featureMap, workPart);
                    chamfer.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(chamfer, SequenceType.CHAMFER, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.SHELL.equals(sequence.getType())) {
                    Shell shell = BeanUtil.copyProperties(sequenceObj, Shell.class);
                    Feature feature = FeatureUtil.doShell(shell, featureMap, workPart);
                    shell.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(shell, SequenceType.SHELL, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.HOLE.equals(sequence.getType())) {
                    Hole hole = BeanUtil.copyProperties(sequenceObj, Hole.class);
                    Feature feature = FeatureUtil.doHole(hole, featureMap, workPart);
                    hole.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(hole, SequenceType.HOLE, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.DRAFT.equals(sequence.getType())) {
                    Draft draft = BeanUtil.copyProperties(sequenceObj, Draft.class);
                    Feature feature = FeatureUtil.doDraft(draft, featureMap, workPart);
                    draft.setResultFeatures(CollectionUtil.newArrayList(feature));
                    lastSolidOwner = registerBodyFeature(draft, SequenceType.DRAFT, null, featureMap, bodyOwnerById, lastSolidOwner);

                } else if (SequenceType.SWEEP.equals(sequence.getType())) {
                    Sweep sweep = BeanUtil.copyProperties(sequenceObj, Sweep.class);
                    // The sketchPath ids give the guide sketches and the profile ids give the
                    // swept sections; unknown ids become null entries.
                    List<SketchDTO> guideSketchDTOList = getSketchDTOList(sweep.getSketchPath(), sketchDTOMap);
                    List<SketchDTO> targetSketchDTOList = getSketchDTOList(sweep.getProfile(), sketchDTOMap);
                    Feature feature = FeatureUtil.doSweepV2(sweep, targetSketchDTOList, guideSketchDTOList, featureMap, workPart);
                    sweep.setResultFeatures(CollectionUtil.newArrayList(feature));
                    // A sweep creates a body, so it becomes lastSolidOwner like extrude, rotate
                    // and loft.
                    lastSolidOwner = registerBodyFeature(sweep, SequenceType.SWEEP, null, featureMap, bodyOwnerById, lastSolidOwner);
                }
            } catch (Exception e) {
                // BridgeProcessor.formatUgError formats the NX error for the message, which names
                // the step's type, id and name.
                String msg = String.format("建模跳过失败特征 [type=%s, id=%s, name=%s]: %s",
                        currentType, currentId, currentName, BridgeProcessor.formatUgError(e));
                log.error(msg, e);
                BridgeProcessor.logError(msg, e);
                // When a body-type step fails after some body exists, its id is pointed at that
                // body in both maps so later references still resolve. Example: extrude "e1"
                // succeeds and "e2" fails; a later extrude with boolSolids ["e2"] finds e2 mapped
                // to e1 in bodyOwnerById and combines with e1. Failed sketches get no fallback.
                if (currentId != null && lastSolidOwner != null && isBodySequenceType(currentType)) {
                    featureMap.put(currentId, lastSolidOwner);
                    bodyOwnerById.put(currentId, lastSolidOwner);
                    BridgeProcessor.logLine(String.format("特征 %s 失败，后续依赖回退到 %s", currentId, lastSolidOwner.getId()));
                }
            }
        }

        // A null color list is skipped. Ids with no featureMap entry are ignored, and each color
        // failure is logged without stopping the others.
        if (ObjectUtil.isNotNull(bodyColorsObj)) {
            for (Object bodyColor : bodyColorsObj) {
                try {
                    BodyColorDTO bodyColorDTO = BeanUtil.copyProperties(bodyColor, BodyColorDTO.class);
                    // Ids that fell back after a failure get the color applied through the
                    // current-body feature.
                    com.valrelin.nxopen.dto.Feature feature = featureMap.get(bodyColorDTO.getId());
                    if (feature != null) {
                        ColorUtil.doColorWithFeature(feature, workPart, bodyColorDTO.getColor());
                    }
                } catch (Exception e) {
                    BridgeProcessor.logError("设置颜色失败", e);
                }
            }
        }
    }

    /**
     * Copies flat x/y/z first. Values under a "position" map only fill coordinates still null,
     * each converted via String.valueOf then Double.valueOf, so numbers and numeric strings both
     * work and other text throws NumberFormatException. Z defaults to 0.0; x and y may stay null.
     * Example: {"position":{"x":1,"y":"2"}} gives x=1.0, y=2.0, z=0.0.
     */
    private static Point resolveVertexPoint(Object geometryObj) {
        Point vertex = BeanUtil.copyProperties(geometryObj, Point.class);
        if (geometryObj instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) geometryObj;
            Object position = map.get("position");
            if (position instanceof Map) {
                Map<?, ?> pos = (Map<?, ?>) position;
                if (vertex.getX() == null && pos.get("x") != null) {
                    vertex.setX(Double.valueOf(String.valueOf(pos.get("x"))));
                }
                if (vertex.getY() == null && pos.get("y") != null) {
                    vertex.setY(Double.valueOf(String.valueOf(pos.get("y"))));
                }
                if (vertex.getZ() == null && pos.get("z") != null) {
                    vertex.setZ(Double.valueOf(String.valueOf(pos.get("z"))));
                }
            }
        }
        if (vertex.getZ() == null) {
            vertex.setZ(0.0);
        }
        return vertex;
    }

    /**
     * Keeps the order of the given ids. A null or empty list returns an empty list, and an unknown
     * id adds null.
     */
    private static List<SketchDTO> getSketchDTOList(List<String> sketches, Map<String, SketchDTO> sketchDTOMap) {
        List<SketchDTO> sketchDTOList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(sketches)) {
            for (String sketchId : sketches) {
                sketchDTOList.add(sketchDTOMap.get(sketchId));
            }
        }
        return sketchDTOList;
    }

    /**
     * Fails fast with IllegalStateException on the first id that is unknown or has no result
     * features; the caller's step is then skipped. A null or empty id list gives an empty result.
     */
    private static List<com.valrelin.nxopen.dto.Feature> getFeatureRefList(List<String> featureIds, Map<String, com.valrelin.nxopen.dto.Feature> featureMap) {
        List<com.valrelin.nxopen.dto.Feature> features = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(featureIds)) {
            for (String featureId : featureIds) {
                com.valrelin.nxopen.dto.Feature feature = featureMap.get(featureId);
                if (feature == null) {
                    throw new IllegalStateException("features 目标特征不存在: " + featureId);
                }
                if (CollectionUtil.isEmpty(feature.getResultFeatures())) {
                    throw new IllegalStateException("features 目标特征无结果: " + featureId);
                }
                features.add(feature);
            }
        }
        return features;
    }

    /**
     * With no ids, the current body is the only target, and only when it has results and boolType
     * is non-null and not NEW. Otherwise the list is empty. With ids, each must resolve to a
     * feature with results, or the whole step throws.
     */
    private static List<com.valrelin.nxopen.dto.Feature> resolveBoolSolidFeatures(List<String> boolFeatures, String boolType, Map<String, com.valrelin.nxopen.dto.Feature> featureMap, Map<String, com.valrelin.nxopen.dto.Feature> bodyOwnerById, com.valrelin.nxopen.dto.Feature lastSolidOwner) {
        List<com.valrelin.nxopen.dto.Feature> features = new ArrayList<>();
        if (CollectionUtil.isEmpty(boolFeatures)) {
            if (lastSolidOwner != null && CollectionUtil.isNotEmpty(lastSolidOwner.getResultFeatures())
                    && boolType != null && !BoolType.NEW.equals(boolType)) {
                // The fallback is written both to the logger and to the bridge log so it shows up
                // in the bridge output.
                log.warn("boolSolids 为空且 boolType={}，回退到 {}", boolType, lastSolidOwner.getId());
                BridgeProcessor.logLine(String.format("boolSolids 为空，回退到 %s", lastSolidOwner.getId()));
                features.add(lastSolidOwner);
            }
            return features;
        }
        for (String boolFeatureId : boolFeatures) {
            com.valrelin.nxopen.dto.Feature resolved = resolveOneBoolSolid(boolFeatureId, featureMap, bodyOwnerById, lastSolidOwner);
            if (resolved == null) {
                throw new IllegalStateException("boolSolids 目标特征不存在: " + boolFeatureId);
            }
            if (CollectionUtil.isEmpty(resolved.getResultFeatures())) {
                throw new IllegalStateException("boolSolids 目标特征无结果: " + resolved.getId());
            }
            features.add(resolved);
        }
        return features;
    }

    /**
     * Tries three sources in order. First, a bodyOwnerById entry with results, which may be a
     * different feature: a fillet "f1" registered under body "e1" resolves to e1. Second, a
     * featureMap entry with results: a body creator is used as is, any other type falls back to
     * the current body when one has results, and otherwise the feature itself is used. Third, a
     * missing id falls back to the current body. Null is returned only when every option fails.
     */
    private static com.valrelin.nxopen.dto.Feature resolveOneBoolSolid(
            String boolFeatureId,
            Map<String, com.valrelin.nxopen.dto.Feature> featureMap,
            Map<String, com.valrelin.nxopen.dto.Feature> bodyOwnerById,
            com.valrelin.nxopen.dto.Feature lastSolidOwner) {
        com.valrelin.nxopen.dto.Feature mapped = bodyOwnerById.get(boolFeatureId);
        if (mapped != null && CollectionUtil.isNotEmpty(mapped.getResultFeatures())) {
            // The owner differs from the requested id when that id is an edit, a non-owning copy
            // or a failed step mapped to a body; this is only logged.
            if (!mapped.getId().equals(boolFeatureId)) {
                log.warn("boolSolids {} 非实体归属特征，回退到 {}", boolFeatureId, mapped.getId());
                BridgeProcessor.logLine(String.format("boolSolids %s 回退到实体归属 %s", boolFeatureId, mapped.getId()));
            }
            return mapped;
        }

        com.valrelin.nxopen.dto.Feature feature = featureMap.get(boolFeatureId);
        if (feature != null && CollectionUtil.isNotEmpty(feature.getResultFeatures())) {
            if (isPrimarySolidCreator(feature.getType())) {
                return feature;
            }
            if (lastSolidOwner != null && CollectionUtil.isNotEmpty(lastSolidOwner.getResultFeatures())) {
                log.warn("boolSolids {} (type={}) 不宜作布尔目标，回退到 {}", boolFeatureId, feature.getType(), lastSolidOwner.getId());
                BridgeProcessor.logLine(String.format("boolSolids %s 回退到 %s", boolFeatureId, lastSolidOwner.getId()));
                return lastSolidOwner;
            }
            // 无可回退的实体时直接使用该特征
            return feature;
        }

        if (lastSolidOwner != null && CollectionUtil.isNotEmpty(lastSolidOwner.getResultFeatures())) {
            log.warn("boolSolids {} 不存在，回退到 {}", boolFeatureId, lastSolidOwner.getId());
            BridgeProcessor.logLine(String.format("boolSolids %s 缺失，回退到 %s", boolFeatureId, lastSolidOwner.getId()));
            return lastSolidOwner;
        }
        return null;
    }

    /**
     * 登记特征并更新实体归属表。
     * <dl>
     *   <dt>特征登记表 (featureMap)</dt><dd>按序列 id 保存该序列的特征</dd>
     *   <dt>实体归属表 (bodyOwnerById)</dt><dd>按序列 id 记录承载该实体的特征</dd>
     * </dl>
     * <p>产生实体的特征（拉伸、旋转、放样、扫掠）归属自身；镜像、阵列仅在源特征产生或复制实体时归属自身；
     * 其余特征归属当前实体承载特征。
     *
     * @return 本步之后的当前实体承载特征
     */
    private static com.valrelin.nxopen.dto.Feature registerBodyFeature(
            com.valrelin.nxopen.dto.Feature feature,
            SequenceType type,
            List<String> sourceFeatureIds,
            Map<String, com.valrelin.nxopen.dto.Feature> featureMap,
            Map<String, com.valrelin.nxopen.dto.Feature> bodyOwnerById,
            com.valrelin.nxopen.dto.Feature lastSolidOwner) {
        // Always stores the feature under its own id, replacing any earlier entry, including one
        // written by the failure fallback.
        featureMap.put(feature.getId(), feature);
        if (isPrimarySolidCreator(type)) {
            bodyOwnerById.put(feature.getId(), feature);
            return feature;
        }
        // A mirror or array owns itself, and becomes the current body, only when a source creates
        // or copies a body. Example: mirror "m1" of extrude "e1" owns itself. A mirror of fillet
        // "f1" (owned by e1) is mapped to the current body, and lastSolidOwner stays unchanged.
        if (isSolidDuplicator(type)) {
            if (sourcesCreateOrDuplicateSolids(sourceFeatureIds, featureMap, bodyOwnerById)) {
                bodyOwnerById.put(feature.getId(), feature);
                return feature;
            }
            // With no current body the feature is mapped to itself, but the null lastSolidOwner is
            // returned, so it does not become the current body.
            com.valrelin.nxopen.dto.Feature owner = lastSolidOwner != null ? lastSolidOwner : feature;
            bodyOwnerById.put(feature.getId(), owner);
            return lastSolidOwner;
        }
        // Edits (fillet, chamfer, shell, hole, draft) never change the current body; they are
        // mapped to it, or to themselves when none exists.
        com.valrelin.nxopen.dto.Feature owner = lastSolidOwner != null ? lastSolidOwner : feature;
        bodyOwnerById.put(feature.getId(), owner);
        return lastSolidOwner;
    }

    /**
     * Returns true at the first source that is a body creator or a copy feature owning its own
     * body. It returns false at once when it meets an unknown id before such a source, so an
     * earlier missing id hides a later qualifying one. Empty or null ids give false. A failed id
     * mapped by the fallback is judged by the type of the body it points to.
     */
    private static boolean sourcesCreateOrDuplicateSolids(
            List<String> sourceFeatureIds,
            Map<String, com.valrelin.nxopen.dto.Feature> featureMap,
            Map<String, com.valrelin.nxopen.dto.Feature> bodyOwnerById) {
        if (CollectionUtil.isEmpty(sourceFeatureIds)) {
            return false;
        }
        for (String sourceId : sourceFeatureIds) {
            com.valrelin.nxopen.dto.Feature source = featureMap.get(sourceId);
            if (source == null) {
                return false;
            }
            if (isPrimarySolidCreator(source.getType())) {
                return true;
            }
            com.valrelin.nxopen.dto.Feature owner = bodyOwnerById.get(sourceId);
            // Compares by identity: the copy counts only if bodyOwnerById maps the id to that very
            // DTO, meaning it registered as a body of its own.
            if (owner == source && isSolidDuplicator(source.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Body creators: these always own the body they produce. This overload takes the enum; the
     * next one tests a type string with equals.
     */
    private static boolean isPrimarySolidCreator(SequenceType type) {
        return type == SequenceType.EXTRUDE
                || type == SequenceType.ROTATE
                || type == SequenceType.LOFT
                || type == SequenceType.SWEEP;
    }

    /**
     * String form of the same test, used on feature DTO types read from the input.
     */
    private static boolean isPrimarySolidCreator(String type) {
        return SequenceType.EXTRUDE.equals(type)
                || SequenceType.ROTATE.equals(type)
                || SequenceType.LOFT.equals(type)
                || SequenceType.SWEEP.equals(type);
    }

    /**
     * Copying features, whose body ownership depends on their sources; this overload takes the
     * enum.
     */
    private static boolean isSolidDuplicator(SequenceType type) {
        return type == SequenceType.MIRROR_FEATURE
                || type == SequenceType.LINEAR_ARRAY
                || type == SequenceType.POLAR_ARRAY;
    }

    /**
     * String form of the same test, used for source features during registration.
     */
    private static boolean isSolidDuplicator(String type) {
        return SequenceType.MIRROR_FEATURE.equals(type)
                || SequenceType.LINEAR_ARRAY.equals(type)
                || SequenceType.POLAR_ARRAY.equals(type);
    }

    /**
     * Every step type buildSequences handles except SKETCH; only these get the failure fallback to
     * the current body.
     */
    private static boolean isBodySequenceType(String type) {
        return SequenceType.EXTRUDE.equals(type)
                || SequenceType.ROTATE.equals(type)
                || SequenceType.MIRROR_FEATURE.equals(type)
                || SequenceType.LOFT.equals(type)
                || SequenceType.LINEAR_ARRAY.equals(type)
                || SequenceType.POLAR_ARRAY.equals(type)
                || SequenceType.FILLET.equals(type)
                || SequenceType.CHAMFER.equals(type)
                || SequenceType.SHELL.equals(type)
                || SequenceType.HOLE.equals(type)
                || SequenceType.DRAFT.equals(type)
                || SequenceType.SWEEP.equals(type);
    }
}
