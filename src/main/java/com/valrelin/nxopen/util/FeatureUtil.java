/*
 * Turns modeling DTOs into NX features in a work part through NX Open builders: extrude, revolve,
 * mirror, loft, linear and circular patterns, edge blend, chamfer, shell, hole, draft and sweep.
 * Each public do* method fills one builder from its DTO, from sketches whose curves form the
 * section, or from topology resolved against featureMap, then commits it and names the feature.
 * Extrude and revolve share a boolean path in which boolFeatureList works as a queue: its head
 * supplies the target bodies and is removed once used, and recovery branches keyed on NX error
 * texts retry the whole step against the next entry. Target bodies are found by walking feature
 * parents, through mirror and pattern features, with all bodies of the work part as the last
 * resort. The DTOs passed in are changed in place: heights, contrary flags, angles, rotate type,
 * tip angle and names are rewritten as the steps run, and later calls see those values.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.valrelin.nxopen.bridge.BridgeProcessor;
import com.valrelin.nxopen.dto.Chamfer;
import com.valrelin.nxopen.dto.Direct;
import com.valrelin.nxopen.dto.Draft;
import com.valrelin.nxopen.dto.Extrude;
import com.valrelin.nxopen.dto.Feature;
import com.valrelin.nxopen.dto.Fillet;
import com.valrelin.nxopen.dto.Hole;
import com.valrelin.nxopen.dto.LinearArray;
import com.valrelin.nxopen.dto.Loft;
import com.valrelin.nxopen.dto.Mirror;
import com.valrelin.nxopen.dto.PolarArray;
import com.valrelin.nxopen.dto.Rotate;
import com.valrelin.nxopen.dto.Shell;
import com.valrelin.nxopen.dto.SketchDTO;
import com.valrelin.nxopen.dto.Sweep;
import com.valrelin.nxopen.dto.topo.TopoGeometry;
import com.valrelin.nxopen.enums.BoolType;
import com.valrelin.nxopen.enums.ChamferType;
import com.valrelin.nxopen.enums.HoleType;
import com.valrelin.nxopen.enums.RotateType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nxopen.Arc;
import nxopen.Axis;
import nxopen.Body;
import nxopen.BodyDumbRule;
import nxopen.Curve;
import nxopen.CurveDumbRule;
import nxopen.CurveFeatureRule;
import nxopen.DatumAxis;
import nxopen.DatumPlane;
import nxopen.Direction;
import nxopen.Edge;
import nxopen.EdgeDumbRule;
import nxopen.EdgeMultipleSeedTangentRule;
import nxopen.Ellipse;
import nxopen.Face;
import nxopen.FaceDumbRule;
import nxopen.FaceTangentRule;
import nxopen.ICurve;
import nxopen.Line;
import nxopen.NXException;
import nxopen.NXMatrix;
import nxopen.NXObject;
import nxopen.ObjectList;
import nxopen.Part;
import nxopen.Plane;
import nxopen.Point;
import nxopen.Point3d;
import nxopen.ScCollector;
import nxopen.Section;
import nxopen.SelectionIntentRule;
import nxopen.Sense;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.Sketch;
import nxopen.SmartObject;
import nxopen.TaggedObject;
import nxopen.TaggedObjectCollection;
import nxopen.Update;
import nxopen.Vector3d;
import nxopen.features.BodyFeature;
import nxopen.features.BooleanBuilder;
import nxopen.features.ChamferBuilder;
import nxopen.features.DatumAxisBuilder;
import nxopen.features.DatumAxisFeature;
import nxopen.features.DraftBuilder;
import nxopen.features.EdgeBlendBuilder;
import nxopen.features.ExtrudeBuilder;
import nxopen.features.FeatureBuilder;
import nxopen.features.HolePackageBuilder;
import nxopen.features.MirrorBuilder;
import nxopen.features.PatternFeature;
import nxopen.features.PatternFeatureBuilder;
import nxopen.features.Revolve;
import nxopen.features.RevolveBuilder;
import nxopen.features.ShellBuilder;
import nxopen.features.SweptBuilder;
import nxopen.features.ThroughCurves;
import nxopen.features.ThroughCurvesBuilder;
import nxopen.geometricutilities.BooleanOperation;
import nxopen.geometricutilities.BooleanRegionSelect;
import nxopen.geometricutilities.PatternDefinition;
import nxopen.geometricutilities.ProjectionOptions;
import nxopen.geometricutilities.TwoExpressionsCollectorSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 拉伸，旋转，镜像等具体的建模操作
 */
public class FeatureUtil {

    private static final Logger log = LoggerFactory.getLogger(FeatureUtil.class);

    /**
     * Builds one extrude from the curves of all given sketches and unites, subtracts or intersects
     * it with the bodies of the head of boolFeatureList, as the DTO's boolean type says. After the
     * commit, every further result feature of that head gets its own extrude through
     * doExtrudeWithMultiFeature, and the head is removed. REMOVE then recurses on what is left,
     * while the other types hand the rest of the list to doBoolNX12. The returned list holds the
     * main extrude first, then the extra and follow-up extrudes, and boolFeatureList is shortened
     * as a side effect.
     */
    public static List<nxopen.features.Feature> doExtrude(Extrude extrude, List<SketchDTO> sketchDTOList, Part workPart,
                                                     List<Feature> boolFeatureList, Session theSession) throws Exception {
        log.info("创建拉伸：{} 中", extrude.getName());
        // Fails before any builder or section is created, so an empty or null sketch list leaves
        // the part untouched.
        sketchListEmptyException(sketchDTOList);
        // A null argument asks NX for a builder that creates a new feature rather than editing an
        // existing one; the same holds for every create*Builder(null) call below.
        ExtrudeBuilder extrudeBuilder = workPart.features().createExtrudeBuilder(null);
        extrudeBuilder.allowSelfIntersectingSection(true);
        // The arguments are the section's chaining, distance and angle tolerances. The revolve and
        // loft sections use 0.0095 for chaining, and the sweep sections use 0.00095, 0.001 and
        // 0.05.
        Section section = workPart.sections().createSection(0.01, 0.01, 0.5);
        section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);
        section.allowSelfIntersection(true);

        // 草图等具体几何体的创建
        List<nxopen.features.Feature> featureList = new ArrayList<>();
        // Kept only for its first sketch, whose direction is used when the DTO gives no extrude
        // direction.
        List<Sketch> sketchList = new ArrayList<>();
        // Each sketch adds its sketch feature, and the curve-feature rule built from them selects
        // every curve those features output, so all sketches feed one section.
        for (SketchDTO sketchDTO : sketchDTOList) {
            Sketch sketch = sketchDTO.getSketch();
            sketchList.add(sketch);
            featureList.add(sketch.feature());
        }
        // 拉伸高度方向等参数
        nxopen.features.Feature[] features = new nxopen.features.Feature[featureList.size()];
        for (int i = 0; i < featureList.size(); i++) {
            features[i] = featureList.get(i);
        }
        CurveFeatureRule curveFeatureRule = workPart.scRuleFactory().createRuleCurveFeature(features);
        SelectionIntentRule[] rules = new SelectionIntentRule[]{curveFeatureRule};
        Point3d helpPoint = new Point3d(0.0, 0.0, 0.0);
        section.addToSection(rules, null, null, null, helpPoint, Section.Mode.CREATE, false);
        // N1 feeds the end limit and is negated in the DTO when contrary is true; contrary is then
        // cleared, so re-entries and follow-up copies keep the same sign. A null or zero height
        // writes "0".
        if (ObjectUtil.isNotNull(extrude.getN1Height()) && extrude.getN1Height() != 0) {
            if (BooleanUtil.isTrue(extrude.getContrary())) {
                // Example: N1 20 with contrary true is stored back as -20.0, and the end limit
                // reads "-20.0". A later pass over the same DTO finds contrary false and keeps
                // -20.0.
                extrude.setN1Height(-extrude.getN1Height());
                extrude.setContrary(false);
            }
            extrudeBuilder.limits().endExtend().value().setRightHandSide(extrude.getN1Height().toString());
        } else {
            extrudeBuilder.limits().endExtend().value().setRightHandSide("0");
        }
        // The start limit always ends up non-positive: 5 and -5 both become -5 whatever contrary2
        // says, because a value made positive by contrary2 is negated again just below. contrary2
        // is left set, and a second pass gives the same value. A null or zero N2 writes "0".
        if (ObjectUtil.isNotNull(extrude.getN2Height()) && extrude.getN2Height() != 0) {
            if (BooleanUtil.isTrue(extrude.getContrary2())) {
                extrude.setN2Height(-extrude.getN2Height());
            }
            if (extrude.getN2Height() > 0) {
                extrude.setN2Height(-extrude.getN2Height());
            }
            extrudeBuilder.limits().startExtend().value().setRightHandSide(extrude.getN2Height().toString());
        } else {
            extrudeBuilder.limits().startExtend().value().setRightHandSide("0");
        }

        // The DTO's direction vector wins when its length is non-zero; otherwise the first
        // sketch's own direction is used, so with several sketches only the first one decides.
        Direction direction = resolveExtrudeDirection(extrude, sketchList.get(0), workPart);
        extrudeBuilder.setDirection(direction);

        //布尔
        doBoolWithFeatureBuilder(extrudeBuilder, extrude.getBoolType(), workPart,
                BoolType.NEW.equals(extrude.getBoolType()) || CollectionUtil.isEmpty(boolFeatureList) ? null : boolFeatureList.get(0));

        // The boolean setup just above reads the head of boolFeatureList, or null when the list is
        // empty, so an ADD into a part with no bodies becomes NEW there. The section is attached
        // only after that setup.
        extrudeBuilder.setSection(section);
        // Stays empty until the main commit succeeds. The catch block relies on that to tell a
        // failure of the main commit, which it may recover from, from a later failure.
        List<nxopen.features.Feature> extrudeFeatures = new ArrayList<>();
        try {
            nxopen.features.Feature extrudeFeature = extrudeBuilder.commitFeature();
            setFeatureName(extrudeFeature, extrude.getName());
            extrudeFeatures.add(extrudeFeature);
            log.info("创建拉伸：{} 成功", extrude.getName());
            // The builder's boolean used only the head's first result feature, so each further
            // result feature (index 1 onward) is handled by a separate extrude built against it
            // alone.
            if (CollectionUtil.isNotEmpty(boolFeatureList) && boolFeatureList.get(0).getResultFeatures().size() > 1) {
                for (int i = 1; i < boolFeatureList.get(0).getResultFeatures().size(); i++) {
                    nxopen.features.Feature resultFeature = boolFeatureList.get(0).getResultFeatures().get(i);
                    // Each extra extrude gets a fresh millisecond suffix, and the suffixes pile up
                    // on the DTO name: "E" becomes "E_t1", then "E_t1_t2", where t1 and t2 are the
                    // times of the calls.
                    extrude.setName(extrude.getName() + "_" + System.currentTimeMillis());
                    extrudeFeatures.add(doExtrudeWithMultiFeature(extrude, sketchDTOList, workPart, resultFeature, theSession));
                }
                // The head is removed in both branches once used, so the list shrinks by one per
                // successful pass, and the recursion below ends when the list is empty.
                boolFeatureList.remove(0);
            } else if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                boolFeatureList.remove(0);
            }
            //创建前一个布尔以移除的拉伸体，如果列表为空不会进入if分支，后几个features需要listFeature也能进，故在此处多此一举判断以下
            if (BoolType.REMOVE.equals(extrude.getBoolType()) && CollectionUtil.isNotEmpty(boolFeatureList)) {
                extrude.setName(extrude.getName() + "_" + System.currentTimeMillis());
                try {
                    // Each remaining entry gets its own subtracting extrude through this
                    // recursion, and the result lists are appended in list order.
                    extrudeFeatures.addAll(doExtrude(extrude, sketchDTOList, workPart, boolFeatureList, theSession));
                } catch (NXException followUp) {
                    if (!isToolOutsideTarget(followUp)) {
                        throw followUp;
                    }
                    log.warn("创建拉伸：{} ,后续 remove 目标无交集已跳过: {}", extrude.getName(), followUp.getMessage());
                }
            } else {
                // Reached for NEW, for ADD and COMMON, and for REMOVE once the list is empty. For
                // NEW it returns at once. Otherwise it combines the new body with the result
                // bodies of every entry still in the list, and the boolean features it creates are
                // not added to the returned list.
                doBoolNX12(extrudeFeature, extrude.getBoolType(), workPart, boolFeatureList, theSession);
            }
            return extrudeFeatures;
        } catch (NXException nxException) {
            // A failure after the builder's own commit (a follow-up extrude or boolean) propagates:
            // the recovery below would commit the builder again or retry the whole step.
            if (!extrudeFeatures.isEmpty()) {
                throw nxException;
            }
            // The message must equal this text exactly. Any other wording, or a match under
            // another boolean type, falls through to the final rethrow.
            if (nxException.getMessage().equals("Unable to create revolved body from the specified section, axis and parameters.") && BoolType.ADD.equals(extrude.getBoolType())) {
                // 解决无法创建的异常
                extrude.setBoolType(BoolType.NEW.getValue());
                log.error("创建拉伸：{} ,异常:{},布尔重置为new", extrude.getName(), nxException.getMessage(), nxException.getMessage());
                return doExtrude(extrude, sketchDTOList, workPart, boolFeatureList, theSession);
            } else if (nxException.getMessage().equals("Tool body completely outside target body.") && BoolType.ADD.equals(extrude.getBoolType())) {
                // 尝试解决工具体完全在目标体外异常
                log.error("创建拉伸：{} ,布尔异常:{},模拟临时new特征", extrude.getName(), nxException.getMessage());
                // The same builder is switched to CREATE and committed again, which gives a
                // standalone temporary body that is then tested against the head's parent bodies.
                doBoolWithFeatureBuilder(extrudeBuilder, BoolType.NEW.getValue(), workPart, null);
                nxopen.features.Feature featureTemp = extrudeBuilder.commitFeature();
                featureTemp.setName(extrude.getName() + "_temp");
                // Only the parents of the head's first result feature are searched. A non-null
                // answer means a trial subtraction of the temporary body from one of them
                // succeeded.
                nxopen.features.Feature parentFeature = findParentFeature(boolFeatureList.get(0).getResultFeatures().get(0), featureTemp, workPart, theSession);
                if (parentFeature != null) {
                    // The temporary feature is queued for deletion. The builder is then set back
                    // to the DTO's boolean type against the found feature and committed again.
                    theSession.updateManager().addObjectsToDeleteList(new TaggedObject[]{featureTemp});
                    theSession.preferences().modeling().notifyOnDelete();
                    doBoolWithFeatureBuilderForMultiFeature(extrudeBuilder, extrude.getBoolType(), workPart, parentFeature, theSession);
                    nxopen.features.Feature extrudeFeature = extrudeBuilder.commitFeature();
                    setFeatureName(extrudeFeature, extrude.getName());
                    extrudeFeatures.add(extrudeFeature);
                    return extrudeFeatures;
                } else {
                    // With no intersecting parent, the head is dropped. The whole extrude is
                    // retried against the next entry, or, with no entry left, the temporary
                    // feature becomes the result under the DTO's name.
                    boolFeatureList.remove(0);
                    if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                        log.error("创建拉伸：{} ,布尔异常:{}，继续进行布尔", extrude.getName(), nxException.getMessage());
                        return doExtrude(extrude, sketchDTOList, workPart, boolFeatureList, theSession);
                    } else {
                        log.error("创建拉伸：{} ,布尔异常:{},无法查找到有交集的父级，保留new特征跳过后续步骤", extrude.getName(), nxException.getMessage());
                        setFeatureName(featureTemp, extrude.getName());
                        extrudeFeatures.add(featureTemp);
                        return extrudeFeatures;
                    }
                }
            } else if (nxException.getMessage().equals("The tool and target do not form a complete intersection or have a touch condition which will result in a region with zero wall thickness.")
                    && BoolType.ADD.equals(extrude.getBoolType())){
                // On a zero-thickness or incomplete intersection under ADD, the head is dropped
                // and the next entry is tried. With none left, the builder is committed as NEW
                // under a "_temp" name and returned in the list.
                boolFeatureList.remove(0);
                if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                    log.error("创建拉伸：{} ,异常:{}，继续进行布尔", extrude.getName(), nxException.getMessage());
                    return doExtrude(extrude, sketchDTOList, workPart, boolFeatureList, theSession);
                } else {
                    log.error("创建拉伸：{} ,异常:{},跳过此步骤布尔保留new操作，可能会存在异常", extrude.getName(), nxException.getMessage());
                    doBoolWithFeatureBuilder(extrudeBuilder, BoolType.NEW.getValue(), workPart, null);
                    nxopen.features.Feature featureTemp = extrudeBuilder.commitFeature();
                    featureTemp.setName(extrude.getName() + "_temp");
                    extrudeFeatures.add(featureTemp);
                    return extrudeFeatures;
                }
            } else if (isToolOutsideTarget(nxException)
                    && BoolType.REMOVE.equals(extrude.getBoolType())
                    && CollectionUtil.isNotEmpty(boolFeatureList) && boolFeatureList.size() > 1) {
                boolFeatureList.remove(0);
                log.warn("创建拉伸：{} ,remove 与目标无交集:{}，继续下一 boolSolid", extrude.getName(), nxException.getMessage());
                return doExtrude(extrude, sketchDTOList, workPart, boolFeatureList, theSession);
            } else {
                throw nxException;
            }
        }
    }

    /**
     * Builds one extra extrude against one given result feature. It has no recovery and leaves
     * every boolean list untouched. The sign rules are applied again to the heights the DTO holds
     * at call time; doExtrude has already cleared contrary, so N1 keeps its sign.
     */
    private static nxopen.features.Feature doExtrudeWithMultiFeature(Extrude extrude, List<SketchDTO> sketchDTOList, Part workPart,
                                                                    nxopen.features.Feature resultFeature, Session theSession) throws Exception {
        log.info("创建拉伸：{} 中", extrude.getName());
        sketchListEmptyException(sketchDTOList);
        ExtrudeBuilder extrudeBuilder = workPart.features().createExtrudeBuilder(null);
        extrudeBuilder.allowSelfIntersectingSection(true);
        Section section = workPart.sections().createSection(0.01, 0.01, 0.5);
        section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);
        section.allowSelfIntersection(true);

        // 草图等具体几何体的创建
        List<nxopen.features.Feature> featureList = new ArrayList<>();
        List<Sketch> sketchList = new ArrayList<>();
        for (SketchDTO sketchDTO : sketchDTOList) {
            Sketch sketch = sketchDTO.getSketch();
            sketchList.add(sketch);
            featureList.add(sketch.feature());
        }
        // 拉伸高度方向等参数
        nxopen.features.Feature[] features = new nxopen.features.Feature[featureList.size()];
        for (int i = 0; i < featureList.size(); i++) {
            features[i] = featureList.get(i);
        }
        CurveFeatureRule curveFeatureRule = workPart.scRuleFactory().createRuleCurveFeature(features);
        SelectionIntentRule[] rules = new SelectionIntentRule[]{curveFeatureRule};
        Point3d helpPoint = new Point3d(0.0, 0.0, 0.0);
        section.addToSection(rules, null, null, null, helpPoint, Section.Mode.CREATE, false);
        if (ObjectUtil.isNotNull(extrude.getN1Height()) && extrude.getN1Height() != 0) {
            if (BooleanUtil.isTrue(extrude.getContrary())) {
                extrude.setN1Height(-extrude.getN1Height());
            }
            extrudeBuilder.limits().endExtend().value().setRightHandSide(extrude.getN1Height().toString());
        } else {
            extrudeBuilder.limits().endExtend().value().setRightHandSide("0");
        }
        if (ObjectUtil.isNotNull(extrude.getN2Height()) && extrude.getN2Height() != 0) {
            if (BooleanUtil.isTrue(extrude.getContrary2())) {
                extrude.setN2Height(-extrude.getN2Height());
            }
            // As in doExtrude, a non-zero N2 always ends non-positive.
            if (extrude.getN2Height() > 0) {
                extrude.setN2Height(-extrude.getN2Height());
            }
            extrudeBuilder.limits().startExtend().value().setRightHandSide(extrude.getN2Height().toString());
        } else {
            extrudeBuilder.limits().startExtend().value().setRightHandSide("0");
        }

        Direction direction = resolveExtrudeDirection(extrude, sketchList.get(0), workPart);
        extrudeBuilder.setDirection(direction);

        //布尔
        extrudeBuilder.setSection(section);
        // resultFeature is passed even for NEW, where the builder is set to CREATE and the feature
        // is not read.
        doBoolWithFeatureBuilderForMultiFeature(extrudeBuilder, extrude.getBoolType(), workPart, resultFeature, theSession);

        // A failure here reaches doExtrude's catch after extrudeFeatures already holds the main
        // extrude, so it is rethrown there.
        nxopen.features.Feature extrudeFeature = extrudeBuilder.commitFeature();
        setFeatureName(extrudeFeature, extrude.getName());
        return extrudeFeature;
    }

    /**
     * 旋转的创建
     */
    public static List<nxopen.features.Feature> doRotate(Rotate rotate, List<SketchDTO> sketchDTOList, Part workPart,
                                                    List<Feature> boolFeatureList, Session theSession) throws Exception {
        log.info("创建旋转：{} 中", rotate.getName());
        sketchListEmptyException(sketchDTOList);
        // Must run before the limits are read. It replaces the relative angles with signed start
        // and end values and clears the rotate type, so the recursive retries below keep these
        // values.
        dealWithRotateData(rotate);
        RevolveBuilder revolveBuilder = workPart.features().createRevolveBuilder(null);
        // Example: SYMMETRY with angle 90 is stored as angle1 45.0 and angle2 -45.0, which gives
        // start "45.0" and end "-45.0".
        revolveBuilder.limits().startExtend().value().setRightHandSide(rotate.getAngle1().toString());
        revolveBuilder.limits().endExtend().value().setRightHandSide(rotate.getAngle2().toString());
        revolveBuilder.setTolerance(0.001);
        // Here the section is attached to the builder before it is typed and filled, while
        // doExtrude attaches it last.
        Section section = workPart.sections().createSection(0.0095, 0.01, 0.5);
        revolveBuilder.setSection(section);
        section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);

        List<nxopen.features.Feature> featureList = new ArrayList<>();
        for (SketchDTO sketchDTO : sketchDTOList) {
            Sketch sketch = sketchDTO.getSketch();
            featureList.add(sketch.feature());
        }
        nxopen.features.Feature[] features = new nxopen.features.Feature[featureList.size()];
        for (int i = 0; i < featureList.size(); i++) {
            features[i] = featureList.get(i);
        }
        CurveFeatureRule curveFeatureRule = workPart.scRuleFactory().createRuleCurveFeature(features);
        SelectionIntentRule[] rules = new SelectionIntentRule[]{curveFeatureRule};
        Point3d helpPoint = new Point3d(0.0, 0.0, 0.0);
        section.addToSection(rules, null, null, null, helpPoint, Section.Mode.CREATE, false);
        //旋转轴的具体创建
        Point3d origin = new Point3d(ObjectUtil.isNotNull(rotate.getAxis().getX()) ? rotate.getAxis().getX() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getY()) ? rotate.getAxis().getY() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getZ()) ? rotate.getAxis().getZ() : 0.0);
        Vector3d rotateAxis = new Vector3d(ObjectUtil.isNotNull(rotate.getAxis().getDx()) ? rotate.getAxis().getDx() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getDy()) ? rotate.getAxis().getDy() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getDz()) ? rotate.getAxis().getDz() : 0.0);
        // The direction and the through point are smart objects created at the same origin.
        // evaluate() brings the axis up to date from them before the builder takes it.
        Direction direction = workPart.directions().createDirection(origin, rotateAxis, SmartObject.UpdateOption.WITHIN_MODELING);
        Point throughPoint = workPart.points().createPoint(origin);

        Axis axis = workPart.axes().createAxis(throughPoint, direction, SmartObject.UpdateOption.WITHIN_MODELING);
        axis.evaluate();
        revolveBuilder.setAxis(axis);

        //布尔
        doBoolWithFeatureBuilder(revolveBuilder, rotate.getBoolType(), workPart,
                BoolType.NEW.equals(rotate.getBoolType()) || CollectionUtil.isEmpty(boolFeatureList) ? null : boolFeatureList.get(0));
        List<nxopen.features.Feature> rotateFeatures = new ArrayList<>();
        try {
            nxopen.features.Feature rotateFeature = revolveBuilder.commitFeature();
            setFeatureName(rotateFeature, rotate.getName());
            rotateFeatures.add(rotateFeature);
            log.info("创建旋转：{} 成功", rotate.getName());
            // Only the first result feature was a target above, so each further one gets its own
            // revolve with a suffixed name.
            if (CollectionUtil.isNotEmpty(boolFeatureList) && boolFeatureList.get(0).getResultFeatures().size() > 1) {
                for (int i = 1; i < boolFeatureList.get(0).getResultFeatures().size(); i++) {
                    nxopen.features.Feature resultFeature = boolFeatureList.get(0).getResultFeatures().get(i);
                    rotate.setName(rotate.getName() + "_" + System.currentTimeMillis());
                    rotateFeatures.add(doRotateWithMultiFeature(rotate, sketchDTOList, workPart, resultFeature, theSession));
                }
                boolFeatureList.remove(0);
            } else if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                boolFeatureList.remove(0);
            }
            //创建前一个布尔以移除的拉伸体，如果列表为空不会进入if分支，后几个features需要listFeature也能进，故在此处多此一举判断以下
            if (BoolType.REMOVE.equals(rotate.getBoolType()) && CollectionUtil.isNotEmpty(boolFeatureList)) {
                rotate.setName(rotate.getName() + "_" + System.currentTimeMillis());
                rotateFeatures.addAll(doRotate(rotate, sketchDTOList, workPart, boolFeatureList, theSession));
            } else {
                doBoolNX12(rotateFeature, rotate.getBoolType(), workPart, boolFeatureList, theSession);
            }
            return rotateFeatures;
        } catch (NXException nxException) {
            // As in doExtrude, a failure after the builder's own commit propagates.
            if (!rotateFeatures.isEmpty()) {
                throw nxException;
            }
            // Matched by exact message text and only under ADD. The retry switches the DTO to NEW
            // and rebuilds everything.
            if (nxException.getMessage().equals("Unable to create revolved body from the specified section, axis and parameters.") && BoolType.ADD.equals(rotate.getBoolType())) {
                // 解决无法创建的异常
                rotate.setBoolType(BoolType.NEW.getValue());
                log.error("创建旋转：{} ,异常:{},布尔重置为new", rotate.getName(), nxException.getMessage(), nxException.getMessage());
                return doRotate(rotate, sketchDTOList, workPart, boolFeatureList, theSession);
            } else if (nxException.getMessage().equals("Tool body completely outside target body.") && BoolType.ADD.equals(rotate.getBoolType())) {
                // 尝试解决工具体完全在目标体外异常
                log.error("创建拉伸：{} ,布尔异常:{},模拟临时new特征", rotate.getName(), nxException.getMessage());
                // As in doExtrude, the builder is committed once more as NEW to get a temporary
                // body for the parent search.
                doBoolWithFeatureBuilder(revolveBuilder, BoolType.NEW.getValue(), workPart, null);
                nxopen.features.Feature featureTemp = revolveBuilder.commitFeature();
                featureTemp.setName(rotate.getName() + "_temp");
                // 此时父级并不就是直接的 resultFeatures
                nxopen.features.Feature parentFeature = findParentFeature(boolFeatureList.get(0).getResultFeatures().get(0), featureTemp, workPart, theSession);
                // On a hit, the temporary revolve is queued for deletion, and the builder is
                // committed again with the DTO's boolean type against the found feature.
                if (parentFeature != null) {
                    theSession.updateManager().addObjectsToDeleteList(new TaggedObject[]{featureTemp});
                    theSession.preferences().modeling().notifyOnDelete();
                    doBoolWithFeatureBuilderForMultiFeature(revolveBuilder, rotate.getBoolType(), workPart, parentFeature, theSession);
                    nxopen.features.Feature rotateFeature = revolveBuilder.commitFeature();
                    setFeatureName(rotateFeature, rotate.getName());
                    rotateFeatures.add(rotateFeature);
                    return rotateFeatures;
                } else {
                    // Without a hit, the head is dropped. The revolve is then retried against the
                    // next entry, or the temporary body is kept under the DTO's name.
                    boolFeatureList.remove(0);
                    if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                        log.error("创建旋转：{} ,布尔异常:{}，继续进行布尔", rotate.getName(), nxException.getMessage());
                        return doRotate(rotate, sketchDTOList, workPart, boolFeatureList, theSession);
                    } else {
                        log.error("创建旋转：{} ,布尔异常:{},无法查找到有交集的父级，保留new特征跳过后续步骤", rotate.getName(), nxException.getMessage());
                        setFeatureName(featureTemp, rotate.getName());
                        rotateFeatures.add(featureTemp);
                        return rotateFeatures;
                    }
                }
            } else if (nxException.getMessage().equals("The tool and target do not form a complete intersection or have a touch condition which will result in a region with zero wall thickness.")
                    && BoolType.ADD.equals(rotate.getBoolType())){
                // Same recovery as doExtrude's zero-thickness branch, except that the fallback NEW
                // feature gets the DTO's name rather than a "_temp" suffix.
                boolFeatureList.remove(0);
                if (CollectionUtil.isNotEmpty(boolFeatureList)) {
                    log.error("创建旋转：{} ,异常:{}，继续进行布尔", rotate.getName(), nxException.getMessage());
                    return doRotate(rotate, sketchDTOList, workPart, boolFeatureList, theSession);
                } else {
                    log.error("创建旋转：{} ,异常:{},跳过此步骤布尔保留new操作，可能会存在异常", rotate.getName(), nxException.getMessage());
                    doBoolWithFeatureBuilder(revolveBuilder, BoolType.NEW.getValue(), workPart, null);
                    nxopen.features.Feature featureTemp = revolveBuilder.commitFeature();
                    setFeatureName(featureTemp, rotate.getName());
                    rotateFeatures.add(featureTemp);
                    return rotateFeatures;
                }
            } else {
                throw nxException;
            }
        }
    }

    /**
     * Creates one revolve against a single result feature. It has no recovery and leaves every
     * boolean list untouched. dealWithRotateData runs again here, but after doRotate it leaves the
     * once-normalized angles as they are.
     */
    public static nxopen.features.Feature doRotateWithMultiFeature(Rotate rotate, List<SketchDTO> sketchDTOList, Part workPart, nxopen.features.Feature resultFeature, Session theSession) throws Exception {
        log.info("创建旋转：{} 中", rotate.getName());
        sketchListEmptyException(sketchDTOList);
        dealWithRotateData(rotate);
        RevolveBuilder revolveBuilder = workPart.features().createRevolveBuilder(null);
        revolveBuilder.limits().startExtend().value().setRightHandSide(rotate.getAngle1().toString());
        revolveBuilder.limits().endExtend().value().setRightHandSide(rotate.getAngle2().toString());
        revolveBuilder.setTolerance(0.001);
        Section section = workPart.sections().createSection(0.0095, 0.01, 0.5);
        revolveBuilder.setSection(section);
        section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);

        List<nxopen.features.Feature> featureList = new ArrayList<>();
        for (SketchDTO sketchDTO : sketchDTOList) {
            Sketch sketch = sketchDTO.getSketch();
            featureList.add(sketch.feature());
        }
        nxopen.features.Feature[] features = new nxopen.features.Feature[featureList.size()];
        for (int i = 0; i < featureList.size(); i++) {
            features[i] = featureList.get(i);
        }
        CurveFeatureRule curveFeatureRule = workPart.scRuleFactory().createRuleCurveFeature(features);
        SelectionIntentRule[] rules = new SelectionIntentRule[]{curveFeatureRule};
        Point3d helpPoint = new Point3d(0.0, 0.0, 0.0);
        section.addToSection(rules, null, null, null, helpPoint, Section.Mode.CREATE, false);

        Point3d origin = new Point3d(ObjectUtil.isNotNull(rotate.getAxis().getX()) ? rotate.getAxis().getX() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getY()) ? rotate.getAxis().getY() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getZ()) ? rotate.getAxis().getZ() : 0.0);
        Vector3d rotateAxis = new Vector3d(ObjectUtil.isNotNull(rotate.getAxis().getDx()) ? rotate.getAxis().getDx() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getDy()) ? rotate.getAxis().getDy() : 0.0,
                ObjectUtil.isNotNull(rotate.getAxis().getDz()) ? rotate.getAxis().getDz() : 0.0);
        Direction direction = workPart.directions().createDirection(origin, rotateAxis, SmartObject.UpdateOption.WITHIN_MODELING);
        Point throughPoint = workPart.points().createPoint(origin);

        Axis axis = workPart.axes().createAxis(throughPoint, direction, SmartObject.UpdateOption.WITHIN_MODELING);
        axis.evaluate();
        revolveBuilder.setAxis(axis);

        // NEW passes no target. For the other types, resultFeature itself is the target source.
        doBoolWithFeatureBuilderForMultiFeature(revolveBuilder, rotate.getBoolType(), workPart,
                BoolType.NEW.equals(rotate.getBoolType()) ? null : resultFeature, theSession);
        nxopen.features.Feature feature = revolveBuilder.commitFeature();
        setFeatureName(feature, rotate.getName());
        log.info("创建旋转：{} 成功", rotate.getName());
        return feature;
    }


    /**
     * Mirrors every feature in featureList across a plane defined by the DTO. Two objects are
     * built from the same plane DTO, a datum plane and a plane, and each goes into its own slot of
     * the mirror definition. The features are added in list order, and the committed mirror is
     * named after the DTO.
     */
    public static nxopen.features.Feature doMirror(Mirror mirror, Part workPart, List<nxopen.features.Feature> featureList) throws Exception {
        log.info("创建镜像：{} 中", mirror.getName());
        DatumPlane datumPlane = PlaneUtil.createDatumPlane(mirror.getPlane(), workPart);
        Plane plane = PlaneUtil.createPlane(mirror.getPlane(), workPart);
        MirrorBuilder mirrorBuilder = workPart.features().createMirrorBuilder(null);
        mirrorBuilder.patternService().mirrorDefinition().setNewPlane(plane);
        mirrorBuilder.patternService().mirrorDefinition().existingPlane().setValue(datumPlane);
        mirrorBuilder.patternService().setPatternType(PatternDefinition.PatternEnum.MIRROR);
        for (nxopen.features.Feature feature : featureList) {
            mirrorBuilder.featureList().add(feature);
        }
        nxopen.features.Feature feature = mirrorBuilder.commitFeature();
        setFeatureName(feature, mirror.getName());
        log.info("创建镜像：{} 成功", mirror.getName());
        return feature;
    }


    /**
     * Lofts through one section per sketch, in the order of sketchDTOList, after turning every
     * later section's first loop to the winding of the first section. The committed loft is then
     * combined by doBoolNX12 with the result bodies of every entry in boolFeatureList. The list is
     * not shortened, and any boolean features created follow the loft in the returned list.
     */
    public static List<nxopen.features.Feature> doLoft(Loft loft, Part workPart, List<SketchDTO> sketchDTOList,
                                            List<Feature> boolFeatureList, Session theSession) throws Exception {
        log.info("创建放样：{} 中", loft.getName());
        sketchListEmptyException(sketchDTOList);
        ThroughCurvesBuilder throughCurvesBuilder = workPart.features().createThroughCurvesBuilder(null);
        throughCurvesBuilder.setPreserveShape(false);

        List<Section> sectionList = new ArrayList<>();
        boolean firstIsCCW = false;

        for (int i = 0; i < sketchDTOList.size(); i++) {
            Sketch sketch = sketchDTOList.get(i).getSketch();
            Section section = workPart.sections().createSection(0.0095, 0.01, 0.5);
            throughCurvesBuilder.sectionsList().append(section);
            // Points are accepted as well as curves here, while the extrude and revolve sections
            // allow only curves.
            section.setAllowedEntityTypes(Section.AllowTypes.CURVES_AND_POINTS);

            nxopen.features.Feature[] features = {sketch.feature()};
            CurveFeatureRule curveFeatureRule = workPart.scRuleFactory().createRuleCurveFeature(features);
            // Unlike the extrude and sweep sections, these sections do not allow self-intersecting
            // profiles.
            section.allowSelfIntersection(false);
            SelectionIntentRule[] rules = new SelectionIntentRule[]{curveFeatureRule};
            Point3d helpPoint = new Point3d(0.0, 0.0, 0.0);
            section.addToSection(rules, null, null, null, helpPoint, Section.Mode.CREATE, false);

            sectionList.add(section);

            // The first section's winding is the reference, and a later section with the opposite
            // winding has its loop 0 reversed. Example: sections measured CCW, CW, CCW leave the
            // first and third as built and reverse the second.
            if (i == 0) {
                firstIsCCW = isCounterClockwise(section, sketch);
            } else {
                boolean currentIsCCW = isCounterClockwise(section, sketch);
                if (firstIsCCW != currentIsCCW) {
                    section.reverseDirectionOfLoop(0);
                }
            }

        }

        Section[] sections = new Section[sectionList.size()];
        for (int i = 0; i < sectionList.size(); i++) {
            sections[i] = sectionList.get(i);
        }
        // The alignment gets the same sections, in the same order as sectionsList.
        throughCurvesBuilder.alignment().setSections(sections);
        List<nxopen.features.Feature> featureList = new ArrayList<>();
        nxopen.features.Feature feature = throughCurvesBuilder.commitFeature();
        setFeatureName(feature, loft.getName());
        featureList.add(feature);

        // Returns null for NEW, which the check below treats like an empty list.
        List<nxopen.features.Feature> boolFeatures = doBoolNX12(feature, loft.getBoolType(), workPart, boolFeatureList, theSession);
        if (CollectionUtil.isNotEmpty(boolFeatures)) {
            featureList.addAll(boolFeatures);
        }
        log.info("创建放样：{} 成功", loft.getName());
        return featureList;
    }

    /**
     * Builds a rectangular pattern of the given features, with count and pitch along a first
     * direction and, when the DTO asks, along a second. Symmetric spacing is never used, and a
     * centered request is only logged. Instances that still report errors after the update are
     * suppressed by the commit helper.
     */
    public static nxopen.features.Feature doLinearArray(LinearArray linearArray, Part workPart, List<nxopen.features.Feature> featureList) throws Exception{
        log.info("创建线性阵列：{} 中", linearArray.getName());
        PatternFeatureBuilder patternFeatureBuilder = workPart.features().createPatternFeatureBuilder(null);
        PatternDefinition patternDefinition = patternFeatureBuilder.patternService();
        // No pattern type is set here; only the rectangular definition is filled below.
        patternFeatureBuilder.setPatternMethod(PatternFeatureBuilder.PatternMethodOptions.VARIATIONAL);
        for (nxopen.features.Feature feature : featureList) {
            patternFeatureBuilder.featureList().add(feature);
        }

        // The point of the direct DTO is the direction's origin, and its d-components are the
        // vector; null parts default to 0.0.
        Point3d origin = new Point3d(ObjectUtil.isNotNull(linearArray.getDirect().getX()) ? linearArray.getDirect().getX() : 0.0,
                ObjectUtil.isNotNull(linearArray.getDirect().getY()) ? linearArray.getDirect().getY() : 0.0,
                ObjectUtil.isNotNull(linearArray.getDirect().getZ()) ? linearArray.getDirect().getZ() : 0.0);
        Vector3d vector3d = new Vector3d(ObjectUtil.isNotNull(linearArray.getDirect().getDx()) ? linearArray.getDirect().getDx() : 0.0,
                ObjectUtil.isNotNull(linearArray.getDirect().getDy()) ? linearArray.getDirect().getDy() : 0.0,
                ObjectUtil.isNotNull(linearArray.getDirect().getDz()) ? linearArray.getDirect().getDz() : 0.0);

        Direction firstDirection = workPart.directions().createDirection(origin, vector3d, SmartObject.UpdateOption.WITHIN_MODELING);
        patternDefinition.rectangularDefinition().setXDirection(firstDirection);
        // Count and pitch go in as expression text through toString. Example: itemNumber 4 and
        // distance 12.5 write "4" and "12.5".
        patternDefinition.rectangularDefinition().xspacing().ncopies().setRightHandSide(linearArray.getItemNumber().toString());
        patternDefinition.rectangularDefinition().xspacing().pitchDistance().setRightHandSide(linearArray.getDistance().toString());
        // Either centered flag only produces a log line and a bridge log entry; the symmetry
        // toggle below is set to false in every case.
        if (BooleanUtil.isTrue(linearArray.getIsCenter()) || BooleanUtil.isTrue(linearArray.getIsCenter2())) {
            log.warn("线性阵列 {} 忽略 isCenter 对称，改用单向阵列以避免越界失败", linearArray.getName());
            BridgeProcessor.logLine("线性阵列忽略 isCenter 对称: " + linearArray.getName());
        }
        patternDefinition.rectangularDefinition().setXSymmetryToggle(false);

        // direct2, itemNumber2 and distance2 are read only when the second-direction flag is true,
        // so they may be absent otherwise.
        if (BooleanUtil.isTrue(linearArray.getSecondDirection())) {
            patternDefinition.rectangularDefinition().setUseYDirectionToggle(true);
            Point3d secondOrigin = new Point3d(ObjectUtil.isNotNull(linearArray.getDirect2().getX()) ? linearArray.getDirect2().getX() : 0.0,
                    ObjectUtil.isNotNull(linearArray.getDirect2().getY()) ? linearArray.getDirect2().getY() : 0.0,
                    ObjectUtil.isNotNull(linearArray.getDirect2().getZ()) ? linearArray.getDirect2().getZ() : 0.0);
            Vector3d secondVector = new Vector3d(ObjectUtil.isNotNull(linearArray.getDirect2().getDx()) ? linearArray.getDirect2().getDx() : 0.0,
                    ObjectUtil.isNotNull(linearArray.getDirect2().getDy()) ? linearArray.getDirect2().getDy() : 0.0,
                    ObjectUtil.isNotNull(linearArray.getDirect2().getDz()) ? linearArray.getDirect2().getDz() : 0.0);

            Direction secondDirection = workPart.directions().createDirection(secondOrigin, secondVector, SmartObject.UpdateOption.WITHIN_MODELING);
            patternDefinition.rectangularDefinition().setYDirection(secondDirection);
            patternDefinition.rectangularDefinition().yspacing().ncopies().setRightHandSide(linearArray.getItemNumber2().toString());
            patternDefinition.rectangularDefinition().yspacing().pitchDistance().setRightHandSide(linearArray.getDistance2().toString());
            patternDefinition.rectangularDefinition().setYSymmetryToggle(false);
        }

        // The commit goes through the helper that switches the update failure action to SUPPRESS
        // during the commit and then suppresses instances that still fail.
        nxopen.features.Feature feature = commitPatternSuppressingFailures(patternFeatureBuilder, linearArray.getName());
        log.info("创建线性阵列：{} 成功", linearArray.getName());
        // The name is set after the commit and the log line. setFeatureName retries with the
        // current milliseconds appended if NX rejects the name.
        setFeatureName(feature, linearArray.getName());
        return feature;
    }

    /**
     * Builds a circular pattern of the given features about an axis from the DTO. The copy count
     * goes in as given, and the pitch angle is derived so that the copies span the DTO angle,
     * negated for clockwise. The rotation axis comes from a datum axis feature committed here,
     * which stays in the part.
     */
    public static nxopen.features.Feature doPolarArray(PolarArray polarArray, Part workPart, List<nxopen.features.Feature> featureList) throws Exception{
        log.info("创建环形阵列：{} 中", polarArray.getName());
        PatternFeatureBuilder patternFeatureBuilder = workPart.features().createPatternFeatureBuilder(null);
        PatternDefinition patternDefinition = patternFeatureBuilder.patternService();
        patternDefinition.setPatternType(PatternDefinition.PatternEnum.CIRCULAR);
        patternFeatureBuilder.setPatternMethod(PatternFeatureBuilder.PatternMethodOptions.VARIATIONAL);
        patternDefinition.circularDefinition().angularSpacing().ncopies().setRightHandSide(polarArray.getItemNumber().toString());
        // A full 360 splits the circle into itemNumber equal gaps, because the last copy would
        // land on the first. Any other angle puts copies at both ends, so there is one gap fewer.
        // Example: 6 copies over 360 give 60, and 4 copies over 90 give 90 / 3 = 30, with copies
        // at 0, 30, 60 and 90.
        int itemNumber = polarArray.getItemNumber();
        if (polarArray.getAngle() != 360 && polarArray.getAngle() != 360.0) {
            itemNumber--;
        }
        double pitchAngle = polarArray.getAngle() / itemNumber;
        // Example: clockwise with a pitch of 30 writes "-30.0".
        if (BooleanUtil.isTrue(polarArray.getClockwise())) {
            pitchAngle = -pitchAngle;
        }
        patternDefinition.circularDefinition().angularSpacing().pitchAngle().setRightHandSide(String.valueOf(pitchAngle));

        Point3d origin = new Point3d(ObjectUtil.isNotNull(polarArray.getAxis().getX()) ? polarArray.getAxis().getX() : 0.0,
                ObjectUtil.isNotNull(polarArray.getAxis().getY()) ? polarArray.getAxis().getY() : 0.0,
                ObjectUtil.isNotNull(polarArray.getAxis().getZ()) ? polarArray.getAxis().getZ() : 0.0);
        Vector3d rotateAxis = new Vector3d(ObjectUtil.isNotNull(polarArray.getAxis().getDx()) ? polarArray.getAxis().getDx() : 0.0,
                ObjectUtil.isNotNull(polarArray.getAxis().getDy()) ? polarArray.getAxis().getDy() : 0.0,
                ObjectUtil.isNotNull(polarArray.getAxis().getDz()) ? polarArray.getAxis().getDz() : 0.0);

        Direction axisDir = workPart.directions().createDirection(origin, rotateAxis, SmartObject.UpdateOption.WITHIN_MODELING);
        // A datum axis feature is committed from the point and direction, and its builder is
        // destroyed. The pattern axis is then built on that datum axis through a forward
        // direction, with no through point.
        DatumAxisBuilder datumAxisBuilder = workPart.features().createDatumAxisBuilder(null);

        datumAxisBuilder.setType(DatumAxisBuilder.Types.POINT_AND_DIR);
        Point throughPoint = workPart.points().createPoint(origin);
        datumAxisBuilder.setPointAndDirection(throughPoint, axisDir);
        DatumAxisFeature axisFeature = (DatumAxisFeature) datumAxisBuilder.commitFeature();
        datumAxisBuilder.destroy();

        Direction axisDirection = workPart.directions().createDirection(axisFeature.datumAxis(), Sense.FORWARD, SmartObject.UpdateOption.WITHIN_MODELING);
        Axis axis = workPart.axes().createAxis(null, axisDirection, SmartObject.UpdateOption.WITHIN_MODELING);
        axis.evaluate();
        patternDefinition.circularDefinition().setRotationAxis(axis);
        // Features are added after the rotation axis is set, in list order.
        for (nxopen.features.Feature feature : featureList) {
            patternFeatureBuilder.featureList().add(feature);
        }
        nxopen.features.Feature feature = commitPatternSuppressingFailures(patternFeatureBuilder, polarArray.getName());
        log.info("创建环形阵列：{} 成功", polarArray.getName());
        setFeatureName(feature, polarArray.getName());
        return feature;
    }

    /**
     * 调用 patternFeatureBuilder.commitFeature() 执行阵列创建并 update。
     * commit 期间临时把默认更新失败动作切到 SUPPRESS，
     * 然后对仍有错误的阵列实例逐个 suppress，结束后恢复原来的失败动作。
     */
    private static nxopen.features.Feature commitPatternSuppressingFailures
            (PatternFeatureBuilder patternFeatureBuilder, String arrayName) throws Exception {
        // The session is looked up from SessionFactory rather than taken from a caller.
        Session session = (Session) SessionFactory.get("Session");
        Update updateManager = session.updateManager();
        // The previous default is saved first, so the finally block can restore it even when the
        // commit throws.
        Update.FailureOption previous = updateManager.getDefaultUpdateFailureAction();
        nxopen.features.Feature feature;
        try {
            updateManager.setDefaultUpdateFailureAction(Update.FailureOption.SUPPRESS);
            feature = patternFeatureBuilder.commitFeature();
            try {
                // Also sets the action on the new pattern feature itself. A failure of this call
                // is ignored and does not stop the update that follows.
                updateManager.setUpdateFailureAction(feature, Update.FailureOption.SUPPRESS);
            } catch (Throwable ignored) {
                // ignore
            }
            // 以不可见的撤销标记触发一次更新
            int markId = session.setUndoMark(Session.MarkVisibility.INVISIBLE, "Pattern suppress failed instances");
            updateManager.doUpdate(markId);
            suppressRemainingFailedInstances(feature, arrayName);
            try {
                // Errors left in the update list are cleared; a failure to clear them is ignored.
                updateManager.clearErrorList();
            } catch (Throwable ignored) {
                // ignore
            }
        } finally {
            // Restores the saved default in every case. If that fails, only a warning is logged,
            // so an earlier exception from the commit still propagates.
            try {
                updateManager.setDefaultUpdateFailureAction(previous);
            } catch (Throwable e) {
                log.warn("恢复 UpdateFailureAction 失败: {}", e.getMessage());
            }
        }
        return feature;
    }

    /** 对 PatternFeature 中仍有错误的子特征执行 suppress。 */
    private static void suppressRemainingFailedInstances(nxopen.features.Feature patternFeature, String arrayName) {
        // Any other feature type, and null, is left alone.
        if (!(patternFeature instanceof PatternFeature)) {
            return;
        }
        try {
            nxopen.features.Feature[] contained = ((PatternFeature) patternFeature).getAllContainedFeatures();
            // A pattern with no contained features has nothing to check.
            if (contained == null || contained.length == 0) {
                return;
            }
            int suppressed = 0;
            for (nxopen.features.Feature child : contained) {
                // Null and already suppressed children are skipped, so repeated calls neither
                // suppress nor count a child twice.
                if (child == null || child.suppressed()) {
                    continue;
                }
                String[] errs = null;
                // A child whose errors cannot be read is skipped rather than suppressed.
                try {
                    errs = child.getFeatureErrorMessages();
                } catch (Throwable ignored) {
                    continue;
                }
                if (errs == null || errs.length == 0) {
                    // 已经成功求解，无需处理
                    continue;
                }
                try {
                    // Only the first error message goes to the bridge log. suppressed counts
                    // children actually suppressed, not children with errors.
                    child.suppress();
                    suppressed++;
                    BridgeProcessor.logLine("阵列实例已抑制: array=" + arrayName
                            + " feature=" + safeFeatureName(child)
                            + " reason=" + errs[0]);
                } catch (Throwable suppressEx) {
                    log.warn("抑制失败阵列实例失败: {} {}", arrayName, suppressEx.getMessage());
                }
            }
            if (suppressed > 0) {
                log.info("阵列 {} 抑制了 {} 个更新失败的实例（多为 isCenter 越界）", arrayName, suppressed);
                BridgeProcessor.logLine("阵列失败实例已抑制: array=" + arrayName + " count=" + suppressed);
            }
        } catch (Throwable ex) {
            log.warn("检查阵列失败实例异常: {} {}", arrayName, ex.getMessage());
        }
    }

    /**
     * Falls back to "?" when NX cannot give a name, so the suppression log line is still written.
     */
    private static String safeFeatureName(nxopen.features.Feature feature) {
        try {
            return feature.getFeatureName();
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * Sets the boolean operation of an extrude or revolve builder with resultFeature as the target
     * source, without going through a DTO. ADD with no bodies in the part turns into NEW, but
     * REMOVE and COMMON do not. An unknown type or another builder class leaves the builder's
     * boolean untouched.
     */
    private static void doBoolWithFeatureBuilderForMultiFeature(FeatureBuilder featureBuilder, String boolType, Part workPart,
                                                                nxopen.features.Feature resultFeature, Session theSession) throws Exception {
        List<Body> bodyList = new ArrayList<>();
        // An error while walking the bodies is swallowed and leaves the list short or empty, which
        // for ADD means falling back to NEW.
        try {
            TaggedObjectCollection.Iterator iterator = workPart.bodies().iterator();
            while (iterator.hasNext()) {
                bodyList.add((Body) iterator.next());
            }
        } catch (Exception e) {
            // ignore and fallback to NEW
        }
        Body[] bodies = bodyList.toArray(new Body[bodyList.size()]);
        // The downgrade changes only the local value; the DTO keeps its type.
        if (bodies.length == 0 && BoolType.ADD.equals(boolType)) {
            boolType = BoolType.NEW.getValue();
        }
        if (featureBuilder instanceof RevolveBuilder) {
            RevolveBuilder revolveBuilder = (RevolveBuilder) featureBuilder;
            if (BoolType.NEW.equals(boolType)) {
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.CREATE);
            } else if (BoolType.ADD.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.UNITE);
            } else if (BoolType.REMOVE.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.SUBTRACT);
            } else if (BoolType.COMMON.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.INTERSECT);
            }
        } else if (featureBuilder instanceof ExtrudeBuilder) {
            ExtrudeBuilder extrudeBuilder = (ExtrudeBuilder) featureBuilder;
            if (BoolType.NEW.equals(boolType)) {
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.CREATE);
            } else if (BoolType.ADD.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.UNITE);
            } else if (BoolType.REMOVE.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.SUBTRACT);
            } else if (BoolType.COMMON.equals(boolType)) {
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.INTERSECT);
            }
        }
    }

    /**
     * Same switch as the method above, but the target comes from the first result feature of the
     * given DTO, and further result features of that DTO are not targets here. The DTO may be null
     * only for NEW, for ADD in a part without bodies, or for a type that matches no branch.
     */
    private static void doBoolWithFeatureBuilder(FeatureBuilder featureBuilder, String boolType, Part workPart, Feature boolFeatureDTO) throws Exception {
        List<Body> bodyList = new ArrayList<>();
        try {
            TaggedObjectCollection.Iterator iterator = workPart.bodies().iterator();
            while (iterator.hasNext()) {
                bodyList.add((Body) iterator.next());
            }
        } catch (Exception e) {
            // ignore and fallback to NEW
        }
        Body[] bodies = bodyList.toArray(new Body[bodyList.size()]);

        if (bodies.length == 0 && BoolType.ADD.equals(boolType)) {
            boolType = BoolType.NEW.getValue();
        }
        if (featureBuilder instanceof RevolveBuilder) {
            RevolveBuilder revolveBuilder = (RevolveBuilder) featureBuilder;
            if (BoolType.NEW.equals(boolType)) {
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.CREATE);
            } else if (BoolType.ADD.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.UNITE);
            } else if (BoolType.REMOVE.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.SUBTRACT);
            } else if (BoolType.COMMON.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                revolveBuilder.booleanOperation().setTargetBodies(targetBodies);
                revolveBuilder.booleanOperation().setType(BooleanOperation.BooleanType.INTERSECT);
            }
        } else if (featureBuilder instanceof ExtrudeBuilder) {
            ExtrudeBuilder extrudeBuilder = (ExtrudeBuilder) featureBuilder;
            if (BoolType.NEW.equals(boolType)) {
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.CREATE);
            } else if (BoolType.ADD.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.UNITE);
            } else if (BoolType.REMOVE.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.SUBTRACT);
            } else if (BoolType.COMMON.equals(boolType)) {
                nxopen.features.Feature feature = boolFeatureDTO.getResultFeatures().get(0);
                Body[] targetBodies = resolveBoolTargetBodies(feature, workPart);
                extrudeBuilder.booleanOperation().setTargetBodies(targetBodies);
                extrudeBuilder.booleanOperation().setType(BooleanOperation.BooleanType.INTERSECT);
            }
        }
    }

    /**
     * Finds the bodies a boolean should target. A mirror or pattern is first traced to the
     * extrude, revolve or through-curves feature it was built from, and a feature that is still
     * not a body feature is replaced by the parent findParentFeature finds, which must be one. Its
     * own bodies are used when present, then the first ancestor with bodies, then every body of
     * the work part. It throws for a null feature, for a trace that finds no suitable parent, and
     * for a part with no bodies.
     */
    private static Body[] resolveBoolTargetBodies(nxopen.features.Feature feature, Part workPart) throws Exception {
        if (feature == null) {
            throw new IllegalStateException("布尔目标特征为空");
        }
        nxopen.features.Feature bodyOwner = feature;
        // 镜像/阵列特征需要回溯到产生实体的父特征
        if (feature instanceof nxopen.features.Mirror || feature instanceof PatternFeature) {
            // findParentFeature returns the first extrude, revolve or through-curves parent,
            // looking through chained mirrors and patterns; null means none was found.
            bodyOwner = findParentFeature(feature);
            if (bodyOwner == null) {
                throw new IllegalStateException("镜像/阵列特征无法回溯到实体父特征: " + feature.getFeatureName());
            }
        }
        // Only one lookup is tried here: findParentFeature must return a body feature directly, or
        // the method throws.
        if (!(bodyOwner instanceof BodyFeature)) {
            nxopen.features.Feature parent = findParentFeature(bodyOwner);
            if (!(parent instanceof BodyFeature)) {
                throw new IllegalStateException("特征不是 BodyFeature 且无法回溯: " + feature.getFeatureName());
            }
            bodyOwner = parent;
        }
        // Example: an extrude with one body returns that single-element array, and no parent is
        // visited.
        Body[] bodies = ((BodyFeature) bodyOwner).getBodies();
        if (bodies != null && bodies.length > 0) {
            return bodies;
        }
        // 特征存在但无实体，向父特征继续回溯
        Body[] fromParents = findBodiesFromParents(bodyOwner);
        if (fromParents != null && fromParents.length > 0) {
            log.warn("布尔目标特征 {} 无 bodies，回溯父特征得到 {} 个实体", feature.getFeatureName(), fromParents.length);
            return fromParents;
        }

        // 兜底：回退到工作部件的全部实体
        Body[] partBodies = collectWorkPartBodies(workPart);
        if (partBodies.length == 0) {
            throw new IllegalStateException("布尔目标特征无实体: " + feature.getFeatureName());
        }
        log.warn("布尔目标特征 {} 无 bodies，回退到工作部件实体 ({} 个)", feature.getFeatureName(), partBodies.length);
        return partBodies;
    }

    /**
     * 从父链查找首个有实体的特征 bodies。
     */
    private static Body[] findBodiesFromParents(nxopen.features.Feature feature) throws Exception {
        if (feature == null) {
            return null;
        }
        nxopen.features.Feature[] parents = feature.getParents();
        if (parents == null) {
            return null;
        }
        // Direct parents are checked first, then each parent's ancestors in order. Example: with
        // parent A, which has no bodies, and parent B, which has bodies, B's bodies are returned
        // before A's ancestors are searched.
        for (nxopen.features.Feature parent : parents) {
            if (parent instanceof BodyFeature) {
                Body[] bodies = ((BodyFeature) parent).getBodies();
                if (bodies != null && bodies.length > 0) {
                    return bodies;
                }
            }
        }
        for (nxopen.features.Feature parent : parents) {
            Body[] bodies = findBodiesFromParents(parent);
            if (bodies != null && bodies.length > 0) {
                return bodies;
            }
        }
        // null means no ancestor has bodies; callers then fall back to the work part.
        return null;
    }

    /**
     * 收集工作部件中的全部实体，作为最后一道兜底。
     */
    private static Body[] collectWorkPartBodies(Part workPart) throws Exception {
        List<Body> bodyList = new ArrayList<>();
        // A null part yields an empty array, which callers treat as having no bodies.
        if (workPart == null) {
            return new Body[0];
        }
        TaggedObjectCollection.Iterator iterator = workPart.bodies().iterator();
        while (iterator.hasNext()) {
            bodyList.add((Body) iterator.next());
        }
        return bodyList.toArray(new Body[0]);
    }

    /**
     * Recognizes the tool-outside-target failure by substring: the English text, its Chinese form,
     * or the numeric code. A null exception or message counts as no match.
     */
    private static boolean isToolOutsideTarget(NXException ex) {
        if (ex == null || ex.getMessage() == null) {
            return false;
        }
        String message = ex.getMessage();
        return message.contains("Tool body completely outside target body")
                || message.contains("工具体完全在目标体外")
                || message.contains("670030");
    }

    /**
     * Each component comes from the d-field when it is set, else from the plain coordinate field,
     * else 0.0. A squared length above 1e-12, that is a length above 1e-6, uses that vector from
     * the origin, and anything shorter falls back to the sketch's forward direction. Example: a
     * direction with only z 1 gives (0, 0, 1).
     */
    private static Direction resolveExtrudeDirection(Extrude extrude, Sketch sketch, Part workPart)
            throws Exception {
        Direct direct = toExtrudeDirect(extrude.getDirection());
        double dx = firstNonNull(direct.getDx(), direct.getX());
        double dy = firstNonNull(direct.getDy(), direct.getY());
        double dz = firstNonNull(direct.getDz(), direct.getZ());
        if (dx * dx + dy * dy + dz * dz > 1.0e-12) {
            Point3d origin = new Point3d(0.0, 0.0, 0.0);
            return workPart.directions().createDirection(origin,
                    new Vector3d(dx, dy, dz), SmartObject.UpdateOption.WITHIN_MODELING);
        }
        return workPart.directions().createDirection(sketch, Sense.FORWARD, SmartObject.UpdateOption.WITHIN_MODELING);
    }

    /**
     * Turns the stored direction into a Direct. null becomes a new, empty Direct, a Direct is used
     * as is, and any other object is copied into a new Direct by matching property names.
     */
    private static Direct toExtrudeDirect(Object directionObj) {
        if (directionObj == null) {
            return new Direct();
        }
        if (directionObj instanceof Direct) {
            return (Direct) directionObj;
        }
        return BeanUtil.copyProperties(directionObj, Direct.class);
    }

    /**
     * Example: (null, 2.0) gives 2.0, and (null, null) gives 0.0. A primary of 0.0 is kept, not
     * replaced.
     */
    private static double firstNonNull(Double primary, Double fallback) {
        if (ObjectUtil.isNotNull(primary)) {
            return primary;
        }
        return ObjectUtil.isNotNull(fallback) ? fallback : 0.0;
    }

    /**
     * （弃用）旧的布尔操作
     */
    @Deprecated
    private static void doBoolNX2406(nxopen.features.Feature feature, String boolType, Part workPart) throws Exception {
        List<Body> bodyList = new ArrayList<>();
        TaggedObjectCollection.Iterator iterator = workPart.bodies().iterator();
        while (iterator.hasNext()) {
            bodyList.add((Body) iterator.next());
        }
        Body[] targetBodies = bodyList.toArray(new Body[bodyList.size()]);

        BodyFeature bodyFeature = (BodyFeature) feature;

        Body[] bodies = bodyFeature.getBodies();
        BooleanBuilder booleanBuilder = workPart.features().createBooleanBuilderUsingCollector(null);
        booleanBuilder.setTolerance(0.01);
        if (BoolType.ADD.equals(boolType)) {
            booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.UNITE);
        } else if (BoolType.REMOVE.equals(boolType)) {
            booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.SUBTRACT);
        } else if (BoolType.COMMON.equals(boolType)) {
            booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.INTERSECT);
        }
        ScCollector scCollector = workPart.scCollectors().createCollector();
        BodyDumbRule bodyDumbRule = workPart.scRuleFactory().createRuleBodyDumb(bodies, true);
        SelectionIntentRule[] rules = new SelectionIntentRule[]{bodyDumbRule};
        scCollector.replaceRules(rules, false);
        booleanBuilder.setToolBodyCollector(scCollector);

        ScCollector targetCollector = workPart.scCollectors().createCollector();
        BodyDumbRule targetBodyDumbRule = workPart.scRuleFactory().createRuleBodyDumb(targetBodies, true);
        SelectionIntentRule[] targetRules = new SelectionIntentRule[]{targetBodyDumbRule};
        targetCollector.replaceRules(targetRules, false);
        booleanBuilder.targets().add(targetBodies);
        booleanBuilder.commit();
    }

    /**
     * 将特征的实体与每个布尔对象特征的结果实体逐个进行布尔操作
     */
    private static List<nxopen.features.Feature> doBoolNX12(nxopen.features.Feature feature, String boolType,
                                                        Part workPart, List<Feature> boolFeatureList, Session theSession) throws Exception {
        List<nxopen.features.Feature> boolFeatures = new ArrayList<>();
        //获取当前的布尔特征名称，供参考
        List<String> boolFeatureNames = new ArrayList<>();
        for (Feature boolFeature : boolFeatureList) {
            boolFeatureNames.add(boolFeature.getName());
        }
        log.info("创建布尔: {} 特征：{},对象特征：{}", boolType, feature.getFeatureName(), boolFeatureNames);
        // NEW returns null, not an empty list. doLoft tests the result with isNotEmpty, and
        // doExtrude and doRotate ignore it.
        if (BoolType.NEW.equals(boolType)) {
            return null;
        }
        // The feature must be a body feature, because its bodies serve as tools for every boolean
        // below.
        BodyFeature bodyFeature = (BodyFeature) feature;
        Body[] toolBodies = bodyFeature.getBodies();
        // One boolean feature per result feature of each DTO, in list order. Example: DTOs with
        // one and two result features give three booleans, all with the same tool bodies. The list
        // itself is not changed.
        for (Feature featureDto : boolFeatureList) {
            List<nxopen.features.Feature> resultFeatures = featureDto.getResultFeatures();
            for (nxopen.features.Feature resultFeature : resultFeatures) {
                // 解决布尔操作目标部件的BodyNull问题
                Body[] targetBodies = resolveBoolTargetBodies(resultFeature, workPart);
                BooleanBuilder booleanBuilder = workPart.features().createBooleanBuilderUsingCollector(null);
                BooleanRegionSelect booleanRegionSelect = booleanBuilder.booleanRegionSelect();
                booleanBuilder.setTolerance(0.001);
                if (BoolType.ADD.equals(boolType)) {
                    booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.UNITE);
                } else if (BoolType.REMOVE.equals(boolType)) {
                    booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.SUBTRACT);
                } else if (BoolType.COMMON.equals(boolType)) {
                    booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.INTERSECT);
                }
                booleanRegionSelect.assignTargets(toolBodies);
                ScCollector scCollector = workPart.scCollectors().createCollector();
                BodyDumbRule bodyDumbRule = workPart.scRuleFactory().createRuleBodyDumb(toolBodies, true);
                SelectionIntentRule[] rules = new SelectionIntentRule[]{bodyDumbRule};
                scCollector.replaceRules(rules, false);
                booleanBuilder.targets().add(targetBodies);
                booleanBuilder.setToolBodyCollector(scCollector);
                nxopen.features.Feature boolResultFeature = booleanBuilder.commitFeature();
                boolFeatures.add(boolResultFeature);
                log.info("创建布尔: {},名称：{},特征：{},对象特征：{} 成功 ", boolType, boolResultFeature.getFeatureName(),
                        feature.getFeatureName(), featureDto.getName());
            }
        }
        return boolFeatures;
    }

    /**
     * Normalizes the revolve limits in place on the DTO, then clears the rotate type, so a second
     * call on the same DTO leaves the once-normalized angles as they are.
     */
    private static void dealWithRotateData(Rotate rotate) {
        // COMPLETELY ignores both input angles and always writes 0 and 360. A type that matches no
        // branch leaves the angles as given.
        if (RotateType.COMPLETELY.equals(rotate.getRotateType())) {
            rotate.setAngle1(0.0);
            rotate.setAngle2(360.0);
        } else if (RotateType.ONE_DIRECTION.equals(rotate.getRotateType())) {
            // Wraps angle1 into the range 0 to 360, keeping 360 itself. Example: 450 becomes 90,
            // and -30 becomes 330.
            while (rotate.getAngle1() > 360) {
                rotate.setAngle1(rotate.getAngle1() - 360);
            }
            while (rotate.getAngle1() < 0) {
                rotate.setAngle1(rotate.getAngle1() + 360);
            }
            // In one direction the end is 0 and the start carries the angle, negated only when
            // contrary is explicitly false; a null contrary keeps it positive. Example: 90 with
            // contrary false gives start -90 and end 0.
            rotate.setAngle2(0.0);
            if (BooleanUtil.isFalse(rotate.getContrary())) {
                rotate.setAngle1(0 - rotate.getAngle1());
            }
        } else if (RotateType.SYMMETRY.equals(rotate.getRotateType())) {
            while (rotate.getAngle1() > 360) {
                rotate.setAngle1(rotate.getAngle1() - 360);
            }
            while (rotate.getAngle1() < 0) {
                rotate.setAngle1(rotate.getAngle1() + 360);
            }
            // Symmetry splits the wrapped angle evenly. Example: 90 gives start 45 and end -45,
            // and -60, wrapped to 300, gives 150 and -150.
            Double tempAngle = rotate.getAngle1() / 2;
            rotate.setAngle1(tempAngle);
            rotate.setAngle2(0 - tempAngle);
        } else if (RotateType.TWO_DIRECTION.equals(rotate.getRotateType())) {
            while (rotate.getAngle1() > 360) {
                rotate.setAngle1(rotate.getAngle1() - 360);
            }
            while (rotate.getAngle1() < 0) {
                rotate.setAngle1(rotate.getAngle1() + 360);
            }
            while (rotate.getAngle2() > 360) {
                rotate.setAngle2(rotate.getAngle2() - 360);
            }
            while (rotate.getAngle2() < 0) {
                rotate.setAngle2(rotate.getAngle2() + 360);
            }
            // After both angles are wrapped, angle2 is moved down by whole turns until it is not
            // above angle1. Example: angle1 30 and angle2 100 give angle2 -260, so start 30 and
            // end -260.
            while (rotate.getAngle2() > rotate.getAngle1()) {
                rotate.setAngle2(rotate.getAngle2() - 360);
            }
        }
        rotate.setRotateType(null);
    }

    /**
     * Decides the winding of the section's first loop from NX's loop start and direction and from
     * the first curve's other end. The cross product of the chord to that end and the loop
     * tangent, dotted with the sketch normal, must be positive. Example: normal (0, 0, 1), chord
     * (1, 0, 0) and tangent (0, 1, 0) give cross (0, 0, 1) and dot 1, so true. When no next point
     * is found, the loop counts as counter-clockwise.
     */
    private static boolean isCounterClockwise(Section section, Sketch sketch) throws NXException, RemoteException {
        // 获取截面的第一个闭合轮廓
        Section.StartAndDirectionOfLoopData loopData = section.getStartAndDirectionOfLoop(0);
        Point3d startPoint = loopData.startpoint;
        Vector3d tangent = loopData.direction;

        // 使用平面的法向量和第一段曲线的切线判断方向
        NXObject[] curves = section.getOutputCurves();

        // 获取第一段曲线的另一个端点
        Point3d nextPoint = findNextPoint(curves, startPoint);

        if (nextPoint == null) return true;

        // 使用叉乘判断方向
        double dx = nextPoint.x - startPoint.x;
        double dy = nextPoint.y - startPoint.y;
        double dz = nextPoint.z - startPoint.z;

        Vector3d toNext = new Vector3d(dx, dy, dz);
        Vector3d cross = crossProduct(toNext, tangent);

        Vector3d planeNormal = getPlaneNormalFromSketch(sketch);
        if (planeNormal == null) return true;

        // 通过点积判断方向是否与平面法向量一致
        double dot = cross.x * planeNormal.x + cross.y * planeNormal.y + cross.z * planeNormal.z;
        return dot > 0;
    }

    /**
     * The sketch normal is taken as the Z row (zx, zy, zz) of the sketch's orientation matrix, so
     * the result is never null.
     */
    private static Vector3d getPlaneNormalFromSketch(Sketch sketch) throws NXException, RemoteException {
        NXMatrix mat = sketch.orientation();

        return new Vector3d(
                mat.element().zx,
                mat.element().zy,
                mat.element().zz
        );
    }

    /**
     * Right-handed cross product a × b. Example: (0, 1, 0) × (1, 0, 0) = (0, 0, -1).
     */
    private static Vector3d crossProduct(Vector3d a, Vector3d b) {
        return new Vector3d(
                a.y * b.z - a.z * b.y,
                a.z * b.x - a.x * b.z,
                a.x * b.y - a.y * b.x
        );
    }

    /**
     * Looks only at the first ICurve in the array, since every case for it returns. It gives the
     * far end when one end meets the start point and the curve's start when neither end does. It
     * gives null when both ends meet it, when the curve is neither a line nor an arc, or when no
     * ICurve is present.
     */
    private static Point3d findNextPoint(NXObject[] curves, Point3d startPoint) throws NXException, RemoteException {
        for (NXObject obj : curves) {
            if (obj instanceof ICurve) {
                ICurve curve = (ICurve) obj;
                Point3d curveStart = getCurveStartPoint(curve);
                Point3d curveEnd = getCurveEndPoint(curve);

                if (curveStart == null) {
                    return null;
                }
                if (curveEnd == null) {
                    return null;
                }

                if (isPointEqual(curveStart, startPoint) && isPointEqual(curveEnd, startPoint)) {
                    return null;
                } else  if (isPointEqual(curveEnd, startPoint)) {
                    return curveStart;
                } else if (isPointEqual(curveStart, startPoint)) {
                    return curveEnd;
                } else if (!isPointEqual(curveStart, startPoint)
                         && !isPointEqual(curveEnd, startPoint)){
                    return curveStart;
                }
            }
        }
        return null;
    }

    /**
     * Compares each axis separately with tolerance 1e-3, so the points must lie in a small box,
     * not a sphere. Example: (0, 0, 0) and (0.0009, 0.0009, 0) are equal, while (0.0011, 0, 0) is
     * not.
     */
    private static boolean isPointEqual(Point3d p1, Point3d p2) {
        double tolerance = 1e-3;
        return Math.abs(p1.x - p2.x) < tolerance
                && Math.abs(p1.y - p2.y) < tolerance
                && Math.abs(p1.z - p2.z) < tolerance;
    }

    /**
     * Arc ends are computed from the arc's parameters at t = 0 and t = 1. Only lines and arcs are
     * handled; anything else yields null, which makes findNextPoint return null.
     */
    private static Point3d getCurveStartPoint(ICurve curve) throws NXException, RemoteException {
        if (curve instanceof Arc) {
            return getArcPointAtParameter((Arc) curve, 0);
        } else if (curve instanceof Line) {
            return ((Line) curve).startPoint();
        }
        return null;
    }

    /**
     * Counterpart of getCurveStartPoint, evaluated at t = 1 for arcs.
     */
    private static Point3d getCurveEndPoint(ICurve curve) throws NXException, RemoteException {
        if (curve instanceof Arc) {
            return getArcPointAtParameter((Arc) curve, 1.0);
        } else if (curve instanceof Line) {
            return ((Line) curve).endPoint();
        }
        return null;
    }

    /**
     * The angle is interpolated linearly in radians, with t 0 at the start angle and 1 at the end
     * angle. Example: radius 2, angles 0 to π and t 0.5 give angle π/2 and local point (≈0, 2).
     * That point is then mapped along the arc matrix's X and Y rows and offset by the center.
     */
    public static Point3d getArcPointAtParameter(Arc arc, double t) throws NXException, RemoteException {
        double startAngle = arc.startAngle();
        double endAngle = arc.endAngle();
        double angle = startAngle + t * (endAngle - startAngle);

        double radius = arc.radius();
        double localX = radius * Math.cos(angle);
        double localY = radius * Math.sin(angle);

        NXMatrix matrix = arc.matrix();
        Point3d center = arc.centerPoint();

        double globalX = center.x + localX * matrix.element().xx + localY * matrix.element().yx;
        double globalY = center.y + localX * matrix.element().xy + localY * matrix.element().yy;
        double globalZ = center.z + localX * matrix.element().xz + localY * matrix.element().yz;

        return new Point3d(globalX, globalY, globalZ);
    }

    /**
     * Null and empty lists both fail with a plain Exception.
     */
    private static void sketchListEmptyException(List<SketchDTO> sketchDTOList) throws Exception {
        if (CollectionUtil.isEmpty(sketchDTOList)) {
            throw new Exception("sketchDTOList is empty");
        }
    }

    /**
     * If NX rejects the name, the current milliseconds are appended and the call repeats with the
     * longer name until one is accepted.
     */
    private static void setFeatureName(nxopen.features.Feature feature, String name) {
        try {
            feature.setName(name);
        } catch (Exception e) {
            name = name + System.currentTimeMillis();
            setFeatureName(feature, name);
        }
    }

    /**
     * Returns the first extrude, revolve or through-curves parent in getParents order. If there is
     * none, it follows the first pattern or mirror parent recursively, and otherwise it returns
     * null. Other kinds of parent are not followed.
     */
    private static nxopen.features.Feature findParentFeature(nxopen.features.Feature feature) throws Exception {
        nxopen.features.Feature[] parents = feature.getParents();
        if (parents.length == 0) {
            return null;
        }
        List<nxopen.features.Feature> bodyParents = Arrays.stream(parents)
                .filter(parent -> parent instanceof nxopen.features.Extrude || parent instanceof Revolve || parent instanceof ThroughCurves)
                .collect(Collectors.toList());
        if (CollectionUtil.isNotEmpty(bodyParents)) {
            return bodyParents.get(0);
        }
        List<nxopen.features.Feature> features = Arrays.stream(parents)
                .filter(parent -> parent instanceof PatternFeature || parent instanceof nxopen.features.Mirror)
                .collect(Collectors.toList());
        if (CollectionUtil.isNotEmpty(features)) {
            return findParentFeature(features.get(0));
        }
        return null;
    }

    /**
     * Looks for a body-building parent of feature whose bodies intersect tempFeature, by a trial
     * subtraction of the temporary bodies from each parent's bodies. The first boolean that
     * commits is queued for deletion and returned, and a parent whose trial fails is searched
     * through its own parents the same way. With no body-building parents, it falls back to the
     * one-argument lookup through patterns and mirrors, which returns a parent without any trial.
     * null means no intersection was found.
     */
    private static nxopen.features.Feature findParentFeature(nxopen.features.Feature feature,
                                                             nxopen.features.Feature tempFeature,
                                                             Part workPart, Session theSession) throws Exception {
        nxopen.features.Feature[] parents = feature.getParents();
        if (parents.length == 0) {
            return null;
        }
        List<nxopen.features.Feature> bodyParents = Arrays.stream(parents)
                .filter(parent -> parent instanceof nxopen.features.Extrude || parent instanceof Revolve || parent instanceof ThroughCurves)
                .collect(Collectors.toList());
        if (CollectionUtil.isNotEmpty(bodyParents)) {
            List<String> featureNames = new ArrayList<>();
            for (nxopen.features.Feature bodyParent : bodyParents) {
                featureNames.add(bodyParent.getFeatureName());
            }
            log.info("特征：{} 其父级特征：{} 与 特征：{} 进行比较",
                    feature.getFeatureName(), featureNames, tempFeature.getFeatureName());
            nxopen.features.Feature boolResultFeature = null;
            for (nxopen.features.Feature targetFeature : bodyParents) {
                BooleanBuilder booleanBuilder = workPart.features().createBooleanBuilderUsingCollector(null);
                BooleanRegionSelect booleanRegionSelect = booleanBuilder.booleanRegionSelect();
                booleanBuilder.setTolerance(0.001);
                booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.SUBTRACT);


                // The parent's bodies are the targets and the temporary bodies the tools. Any NX
                // failure of the commit leads to the deeper search in the catch.
                booleanBuilder.targets().add(((BodyFeature) targetFeature).getBodies());
                booleanRegionSelect.assignTargets(((BodyFeature) tempFeature).getBodies());
                ScCollector toolCollector = workPart.scCollectors().createCollector();
                BodyDumbRule bodyDumbRule = workPart.scRuleFactory().createRuleBodyDumb(((BodyFeature) tempFeature).getBodies(), true);
                SelectionIntentRule[] rules = new SelectionIntentRule[]{bodyDumbRule};
                toolCollector.replaceRules(rules, false);
                booleanBuilder.setToolBodyCollector(toolCollector);
                try {
                    boolResultFeature = booleanBuilder.commitFeature();
                } catch (NXException e) {
                    log.info("findParentFeature:{}", e.getMessage());
                    boolResultFeature = findParentFeature(targetFeature, tempFeature, workPart, theSession);
                    if (boolResultFeature == null) {
                        log.info("特征：{} 其父级特征:{} 与 特征{} 无交集", feature.getFeatureName(),
                                targetFeature.getFeatureName(), tempFeature.getFeatureName());
                        continue;
                    }
                }
                if (boolResultFeature != null) {
                    log.info("特征：{} 其父级特征:{} 与 特征{} 存在交集", feature.getFeatureName(),
                            targetFeature.getFeatureName(), tempFeature.getFeatureName());
                    theSession.updateManager().addObjectsToDeleteList(new TaggedObject[]{boolResultFeature});
                    theSession.preferences().modeling().notifyOnDelete();
                    // The first intersecting parent is the answer; a later parent does not
                    // overwrite it.
                    break;
                }
            }
            return boolResultFeature;
        }
        List<nxopen.features.Feature> features = Arrays.stream(parents)
                .filter(parent -> parent instanceof PatternFeature || parent instanceof nxopen.features.Mirror)
                .collect(Collectors.toList());
        if (CollectionUtil.isNotEmpty(features)) {
            return findParentFeature(features.get(0));
        }
        return null;
    }

    /**
     * 圆角的具体创建
     *
     * @param fillet 创建所需要的圆角对象
     * @param featureMap 已经创建的features集合
     * @param workPart NX零件对象
     * @throws Exception 执行异常
     * @return 圆角特征
     */
    public static nxopen.features.Feature doFillet(Fillet fillet, Map<String, Feature> featureMap, Part workPart) throws Exception{
        log.info("创建圆角：{} 中", fillet.getName());
        List<Object> filletTopos = fillet.getFilletTopos();
        List<Object> edgeOrPlaneList = new ArrayList<>();
        // Each topology entry is resolved separately. An entry that fails to resolve, or resolves
        // to null, is skipped with a warning, and the fillet fails only when none is left.
        for (int i = 0; i < filletTopos.size(); i++) {
            try {
                Object edgeOrPlane = TopologyUtil.getTopology(filletTopos.get(i), featureMap);
                if (ObjectUtil.isNotNull(edgeOrPlane)) {
                    edgeOrPlaneList.add(edgeOrPlane);
                }
            } catch (Exception e) {
                log.warn("创建圆角：{} 跳过未匹配拓扑[{}]: {}", fillet.getName(), i, e.getMessage());
            }
        }
        if (CollectionUtil.isEmpty(edgeOrPlaneList)) {
            String msg = "创建圆角失败，未找到对应边或面: " + fillet.getName();
            log.error(msg);
            throw new Exception(msg);
        }

        EdgeBlendBuilder edgeBlendBuilder = workPart.features().createEdgeBlendBuilder(null);
        // The first resolved element decides the mode for the whole list: edges are used as seeds
        // directly, and faces contribute all their edges.
        if (edgeOrPlaneList.get(0) instanceof Edge) {
            Edge[] seedEdges = edgeOrPlaneList.stream().toArray(Edge[]::new);
            EdgeMultipleSeedTangentRule edgeMultipleSeedTangentRule = workPart.scRuleFactory()
                    .createRuleEdgeMultipleSeedTangent(seedEdges, 0.05, true);
            SelectionIntentRule[] rules = new SelectionIntentRule[]{edgeMultipleSeedTangentRule};
            ScCollector scCollector = workPart.scCollectors().createCollector();
            scCollector.replaceRules(rules, false);

            // 添加圆角属性
            edgeBlendBuilder.addChainset(scCollector, String.valueOf(fillet.getRadius()));
            edgeBlendBuilder.setTolerance(0.001);
            edgeBlendBuilder.setAllInstancesOption(false);
            edgeBlendBuilder.setRemoveSelfIntersection(true);
            edgeBlendBuilder.setPatchComplexGeometryAreas(true);
            edgeBlendBuilder.setLimitFailingAreas(true);
            edgeBlendBuilder.setConvexConcaveY(false);
            edgeBlendBuilder.setRollOverSmoothEdge(true);
            edgeBlendBuilder.setRollOntoEdge(true);
            edgeBlendBuilder.setMoveSharpEdge(true);
            edgeBlendBuilder.setTrimmingOption(false);

            edgeBlendBuilder.setOverlapOption(EdgeBlendBuilder.Overlap.ANY_CONVEXITY_ROLL_OVER);
            edgeBlendBuilder.setBlendOrder(EdgeBlendBuilder.OrderOfBlending.CONVEX_FIRST);
            edgeBlendBuilder.setSetbackOption(EdgeBlendBuilder.Setback.SEPARATE_FROM_CORNER);
            edgeBlendBuilder.setBlendFaceContinuity(EdgeBlendBuilder.FaceContinuity.TANGENT);
            nxopen.features.Feature feature = edgeBlendBuilder.commitFeature();
            // The builder is destroyed only after a successful commit. The name is set directly,
            // without setFeatureName's retry.
            edgeBlendBuilder.destroy();

            feature.setName(fillet.getName());
            log.info("创建圆角：{} 成功", fillet.getName());
            return feature;
        } else {
            // Edges are gathered in a set, so an edge that compares equal for two faces is seeded
            // once.
            Set<Edge> edgeSet = new HashSet<>();
            for (Object obj : edgeOrPlaneList) {
                Face face = (Face) obj;
                Edge[] edges = face.getEdges();
                for (Edge edge : edges) {
                    edgeSet.add(edge);
                }
            }
            Edge[] seedEdges = edgeSet.stream().toArray(Edge[]::new);
            EdgeMultipleSeedTangentRule edgeMultipleSeedTangentRule = workPart.scRuleFactory()
                    .createRuleEdgeMultipleSeedTangent(seedEdges, 0.05, true);
            SelectionIntentRule[] rules = new SelectionIntentRule[]{edgeMultipleSeedTangentRule};
            ScCollector scCollector = workPart.scCollectors().createCollector();
            scCollector.replaceRules(rules, false);

            edgeBlendBuilder.addChainset(scCollector, String.valueOf(fillet.getRadius()));
            edgeBlendBuilder.setTolerance(0.001);
            edgeBlendBuilder.setAllInstancesOption(false);
            edgeBlendBuilder.setRemoveSelfIntersection(true);
            edgeBlendBuilder.setPatchComplexGeometryAreas(true);
            edgeBlendBuilder.setLimitFailingAreas(true);
            edgeBlendBuilder.setConvexConcaveY(false);
            edgeBlendBuilder.setRollOverSmoothEdge(true);
            edgeBlendBuilder.setRollOntoEdge(true);
            edgeBlendBuilder.setMoveSharpEdge(true);
            edgeBlendBuilder.setTrimmingOption(false);
            edgeBlendBuilder.setOverlapOption(EdgeBlendBuilder.Overlap.ANY_CONVEXITY_ROLL_OVER);
            edgeBlendBuilder.setBlendOrder(EdgeBlendBuilder.OrderOfBlending.CONVEX_FIRST);
            edgeBlendBuilder.setSetbackOption(EdgeBlendBuilder.Setback.SEPARATE_FROM_CORNER);
            edgeBlendBuilder.setBlendFaceContinuity(EdgeBlendBuilder.FaceContinuity.TANGENT);
            nxopen.features.Feature feature = edgeBlendBuilder.commitFeature();
            edgeBlendBuilder.destroy();
            feature.setName(fillet.getName());
            log.info("创建圆角：{} 成功", fillet.getName());
            return feature;
        }
    }

    /**
     * 倒角的具体创建
     *
     * @param chamfer 创建所需要的倒角对象
     * @param featureMap 已经创建的features集合
     * @param workPart NX零件对象
     * @throws Exception 执行异常
     * @return 倒角特征
     */
    public static nxopen.features.Feature doChamfer(Chamfer chamfer, Map<String, Feature> featureMap, Part workPart) throws Exception{
        log.info("创建倒角：{} 中", chamfer.getName());
        List<Object> chamferTopos = chamfer.getChamferTopos();
        List<Object> edgeOrPlaneList = new ArrayList<>();
        // Resolution works as in doFillet: unmatched entries are skipped, and an empty result
        // throws an Exception without a message.
        for (int i = 0; i < chamferTopos.size(); i++) {
            try {
                Object edgeOrPlane = TopologyUtil.getTopology(chamferTopos.get(i), featureMap);
                if (ObjectUtil.isNotNull(edgeOrPlane)) {
                    edgeOrPlaneList.add(edgeOrPlane);
                }
            } catch (Exception e) {
                log.warn("创建倒角：{} 跳过未匹配拓扑[{}]: {}", chamfer.getName(), i, e.getMessage());
            }
        }
        if (CollectionUtil.isEmpty(edgeOrPlaneList)) {
            log.error("创建倒角：{} 失败，未找到对应边或面", chamfer.getName());
            throw new Exception();
        }

        if (edgeOrPlaneList.get(0) instanceof Edge) {
            Edge[] seedEdges = edgeOrPlaneList.stream().toArray(Edge[]::new);
            EdgeMultipleSeedTangentRule edgeMultipleSeedTangentRule = workPart.scRuleFactory()
                    .createRuleEdgeMultipleSeedTangent(seedEdges, 0.05, true);
            SelectionIntentRule[] rules = new SelectionIntentRule[]{edgeMultipleSeedTangentRule};
            ScCollector scCollector = workPart.scCollectors().createCollector();
            scCollector.replaceRules(rules, false);

            ChamferBuilder chamferBuilder = workPart.features().createChamferBuilder(null);
            chamferBuilder.setSmartCollector(scCollector);
            // EQUIDISTANT sets one offset, and TWO_DISTANCE sets two. DISTANCE_AND_ANGLE writes
            // the distance to both offsets and adds the angle. Any other type leaves option and
            // offsets at the builder's defaults.
            if (ChamferType.EQUIDISTANT.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.SYMMETRIC_OFFSETS);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance()));
            } else if (ChamferType.TWO_DISTANCE.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.TWO_OFFSETS);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance1()));
                chamferBuilder.setSecondOffset(String.valueOf(chamfer.getDistance2()));
            } else if (ChamferType.DISTANCE_AND_ANGLE.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.OFFSET_AND_ANGLE);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance()));
                chamferBuilder.setSecondOffset(String.valueOf(chamfer.getDistance()));
                chamferBuilder.setAngle(String.valueOf(chamfer.getAngle()));
            }
            nxopen.features.Feature feature = chamferBuilder.commitFeature();

            chamferBuilder.destroy();

            feature.setName(chamfer.getName());
            log.info("创建倒角：{} 成功", chamfer.getName());
            return feature;
        } else {
            // Face mode seeds every edge of every resolved face, then builds the same chamfer as
            // the edge branch.
            Set<Edge> edgeSet = new HashSet<>();
            for (Object obj : edgeOrPlaneList) {
                Face face = (Face) obj;
                Edge[] edges = face.getEdges();
                for (Edge edge : edges) {
                    edgeSet.add(edge);
                }
            }
            Edge[] seedEdges = edgeSet.stream().toArray(Edge[]::new);
            EdgeMultipleSeedTangentRule edgeMultipleSeedTangentRule = workPart.scRuleFactory()
                    .createRuleEdgeMultipleSeedTangent(seedEdges, 0.05, true);
            SelectionIntentRule[] rules = new SelectionIntentRule[]{edgeMultipleSeedTangentRule};
            ScCollector scCollector = workPart.scCollectors().createCollector();
            scCollector.replaceRules(rules, false);

            ChamferBuilder chamferBuilder = workPart.features().createChamferBuilder(null);
            chamferBuilder.setSmartCollector(scCollector);
            if (ChamferType.EQUIDISTANT.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.SYMMETRIC_OFFSETS);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance()));
            } else if (ChamferType.TWO_DISTANCE.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.TWO_OFFSETS);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance1()));
                chamferBuilder.setSecondOffset(String.valueOf(chamfer.getDistance2()));
            } else if (ChamferType.DISTANCE_AND_ANGLE.equals(chamfer.getChamferType())) {
                chamferBuilder.setOption(ChamferBuilder.ChamferOption.OFFSET_AND_ANGLE);
                chamferBuilder.setMethod(ChamferBuilder.OffsetMethod.EDGES_ALONG_FACES);
                chamferBuilder.setFirstOffset(String.valueOf(chamfer.getDistance()));
                chamferBuilder.setSecondOffset(String.valueOf(chamfer.getDistance()));
                chamferBuilder.setAngle(String.valueOf(chamfer.getAngle()));
            }
            nxopen.features.Feature feature = chamferBuilder.commitFeature();

            chamferBuilder.destroy();

            feature.setName(chamfer.getName());
            log.info("创建倒角：{} 成功", chamfer.getName());
            return feature;
        }
    }

    /**
     * 抽壳的创建
     *
     * @param shell 创建抽壳的对象
     * @param featureMap 已经创建的特征集合
     * @param workPart NX零件对象
     * @throws Exception 执行异常
     * @return 抽壳特征
     */
    public static nxopen.features.Feature doShell(Shell shell, Map<String, Feature> featureMap, Part workPart) throws Exception{
        log.info("创建抽壳：{} 中", shell.getName());
        ShellBuilder shellBuilder = workPart.features().createShellBuilder(null);
        shellBuilder.setTolerance(0.001);
        shellBuilder.setUseSurfaceApproximation(true);
        shellBuilder.setTgtPierceOption(false);
        // Thickness goes in as expression text. Example: 1.5 writes "1.5".
        shellBuilder.setDefaultThickness(String.valueOf(shell.getThickness()));

        // 添加去除面和厚度
        ScCollector scCollector = workPart.scCollectors().createCollector();
        shellBuilder.setRemovedFacesCollector(scCollector);
        List<Face> faceList = new ArrayList<>();
        // Each pass appends the next face and replaces the collector's rules with one tangent rule
        // per face so far. Example: three faces call replaceRules with one, two and then three
        // rules, and the last call leaves all three in place.
        for (int i = 0; i < shell.getShellFaces().size(); i++) {
            // Every entry must resolve to a Face, and none is skipped, unlike in doFillet.
            Face targetFace = (Face) TopologyUtil.getTopology(shell.getShellFaces().get(i), featureMap);
            // add(i, face) at index i is an append, since the list holds exactly i elements here.
            faceList.add(i, targetFace);
            SelectionIntentRule[] rules = new SelectionIntentRule[faceList.size()];
            for (int j = 0; j < rules.length; j++) {
                Face face = faceList.get(j);
                Face[] boundaryFaces = new Face[0];
                FaceTangentRule faceTangentRule = workPart.scRuleFactory().createRuleFaceTangent(face, boundaryFaces, 0.05);
                rules[j] = faceTangentRule;
            }
            scCollector.replaceRules(rules, false);
        }

        // 添加抽壳体
        TopoGeometry topoGeometryDTO = BeanUtil.copyProperties(shell.getShellFaces().get(0), TopoGeometry.class);
        String featureId = topoGeometryDTO.getFeatureId();
        Feature sourceFeature = featureMap.get(featureId);
        BodyFeature bodyFeature = (BodyFeature) sourceFeature.getResultFeatures().get(0);
        Body body = bodyFeature.getBodies()[0];
        shellBuilder.setBody(body);

        nxopen.features.Feature feature = shellBuilder.commitFeature();
        shellBuilder.destroy();
        feature.setName(shell.getName());
        log.info("创建抽壳:{} 成功", shell.getName());
        return feature;
    }

    /**
     * Drills holes into the target DTO's bodies, trying placement strategies in a fixed order
     * until one commits. Four strategies always run: as given; with the direction reversed; with
     * the locations nudged through HoleUtil with step 0.5 and the default direction; and nudged
     * the other way with the direction reversed. An Extrude target adds four more that shift the
     * locations through shiftLocationsAlongExtrude with 1.0 and -1.0, each with and without
     * reversal. Only placement failures move on to the next strategy, any other error is thrown at
     * once, and if every strategy fails the last failure is thrown.
     */
    public static nxopen.features.Feature doHole(Hole hole, Map<String, Feature> featureMap, Part workPart) throws Exception {
        log.info("创建打孔：{} 中", hole.getName());
        // A tip angle of exactly 180 is stored back on the DTO as 0.0 before any attempt.
        if (hole.getTipAngle() == 180) {
            hole.setTipAngle(0.0);
        }

        // HoleUtil's resolved id is tried first and the hole's own featureId second. Either way,
        // the target must have result features.
        String targetFeatureId = HoleUtil.resolveTargetFeatureId(hole, featureMap);
        Feature targetDto = featureMap.get(targetFeatureId);
        if (targetDto == null) {
            targetDto = featureMap.get(hole.getFeatureId());
        }
        if (targetDto == null || CollectionUtil.isEmpty(targetDto.getResultFeatures())) {
            throw new IllegalStateException("打孔目标特征不存在: " + hole.getFeatureId());
        }

        List<com.valrelin.nxopen.dto.Point> originalLocations = hole.getLocations();
        if (CollectionUtil.isEmpty(originalLocations)) {
            throw new IllegalStateException("打孔缺少 locations: " + hole.getId());
        }
        // The default reversal is computed once from the hole's direction. Attempts with a null
        // override recompute the same value in commitHoleFeature.
        boolean defaultReverse = HoleUtil.shouldReverseHoleDirection(hole.getDirection());

        List<HoleAttempt> attempts = new ArrayList<>();
        attempts.add(new HoleAttempt("原始孔位/方向", originalLocations, null));
        attempts.add(new HoleAttempt("仅反转钻孔方向", originalLocations, !defaultReverse));
        attempts.add(new HoleAttempt("孔位沿钻孔反方向微移", HoleUtil.nudgeLocationsAgainstDrill(
                originalLocations, hole.getDirection(), defaultReverse, 0.5), null));
        attempts.add(new HoleAttempt("微移+反转方向", HoleUtil.nudgeLocationsAgainstDrill(
                originalLocations, hole.getDirection(), !defaultReverse, 0.5), !defaultReverse));
        if (targetDto instanceof Extrude) {
            Extrude extrude = (Extrude) targetDto;
            List<com.valrelin.nxopen.dto.Point> toEnd = HoleUtil.shiftLocationsAlongExtrude(
                    originalLocations, extrude, 1.0);
            List<com.valrelin.nxopen.dto.Point> toStart = HoleUtil.shiftLocationsAlongExtrude(
                    originalLocations, extrude, -1.0);
            attempts.add(new HoleAttempt("孔位移到拉伸末端面", toEnd, null));
            attempts.add(new HoleAttempt("末端面+反转方向", toEnd, !defaultReverse));
            attempts.add(new HoleAttempt("孔位移到拉伸起始面", toStart, null));
            attempts.add(new HoleAttempt("起始面+反转方向", toStart, !defaultReverse));
        }

        NXException lastFailure = null;
        for (int i = 0; i < attempts.size(); i++) {
            HoleAttempt attempt = attempts.get(i);
            try {
                if (i > 0) {
                    log.info("打孔 {} 重试策略: {}", hole.getName(), attempt.label);
                }
                // The first attempt that commits returns. Each attempt builds a new hole builder
                // from scratch.
                return commitHoleFeature(hole, targetDto, workPart, attempt.locations, attempt.reverseOverride);
            } catch (NXException ex) {
                lastFailure = ex;
                if (!HoleUtil.isHolePlacementFailure(ex)) {
                    throw ex;
                }
                log.warn("打孔 {} 策略[{}]失败: {}", hole.getName(),
                        attempt.label, BridgeProcessor.formatUgError(ex));
            }
        }
        throw lastFailure != null ? lastFailure
                : new IllegalStateException("打孔失败且无可用重试策略: " + hole.getName());
    }

    /**
     * One placement strategy: a log label, the locations to use, and a reversal override, where
     * null means the direction's default.
     */
    private static final class HoleAttempt {
        private final String label;
        private final List<com.valrelin.nxopen.dto.Point> locations;
        private final Boolean reverseOverride;

        private HoleAttempt(String label, List<com.valrelin.nxopen.dto.Point> locations, Boolean reverseOverride) {
            this.label = label;
            this.locations = locations;
            this.reverseOverride = reverseOverride;
        }
    }

    /**
     * Builds one general hole that subtracts from the target bodies. Form and sizes follow the
     * hole type, each location gets one section rule, and the drill vector comes from the hole
     * direction, reversed when chosen.
     */
    private static nxopen.features.Feature commitHoleFeature(Hole hole, Feature targetDto, Part workPart,
                                                             List<com.valrelin.nxopen.dto.Point> locations,
                                                             Boolean reverseOverride) throws Exception {
        HolePackageBuilder holePackageBuilder = workPart.features().createHolePackageBuilder(null);
        holePackageBuilder.setTolerance(0.001);

        Body[] targetBodies = resolveHoleTargetBodies(targetDto, workPart);
        holePackageBuilder.booleanOperation().setTargetBodies(targetBodies);
        holePackageBuilder.booleanOperation().setType(BooleanOperation.BooleanType.SUBTRACT);

        holePackageBuilder.setType(HolePackageBuilder.Types.GENERAL_HOLE);
        // A hole type matching none of the three branches leaves the form and sizes at the
        // builder's defaults.
        if (HoleType.SIMPLE.equals(hole.getHoleType())) {
            holePackageBuilder.setGeneralHoleForm(HolePackageBuilder.HoleForms.SIMPLE);
            holePackageBuilder.generalTipAngle().setRightHandSide(String.valueOf(hole.getTipAngle()));
            holePackageBuilder.generalSimpleHoleDiameter().setRightHandSide(String.valueOf(hole.getDiameter()));
            holePackageBuilder.generalSimpleHoleDepth().setRightHandSide(String.valueOf(hole.getDepth()));
        } else if (HoleType.COUNTER_BORE.equals(hole.getHoleType())) {
            holePackageBuilder.setGeneralHoleForm(HolePackageBuilder.HoleForms.COUNTERBORED);
            holePackageBuilder.generalTipAngle().setRightHandSide(String.valueOf(hole.getTipAngle()));
            holePackageBuilder.generalCounterboreHoleDiameter().setRightHandSide(String.valueOf(hole.getDiameter()));
            // The counterbore hole depth adds the counterbore depth. Example: depth 10 and
            // counterbore depth 3 give 13.
            holePackageBuilder.generalCounterboreHoleDepth().setRightHandSide(String.valueOf(hole.getDepth() + hole.getCounterboreDepth()));
            holePackageBuilder.generalCounterboreDiameter().setRightHandSide(String.valueOf(hole.getCounterboreDiameter()));
            holePackageBuilder.generalCounterboreDepth().setRightHandSide(String.valueOf(hole.getCounterboreDepth()));
        } else if (HoleType.CHAMFERED_HOLE.equals(hole.getHoleType())) {
            holePackageBuilder.setGeneralHoleForm(HolePackageBuilder.HoleForms.COUNTERSINK);
            holePackageBuilder.generalTipAngle().setRightHandSide(String.valueOf(hole.getTipAngle()));
            holePackageBuilder.generalCountersinkHoleDiameter().setRightHandSide(String.valueOf(hole.getDiameter()));
            holePackageBuilder.generalCountersinkHoleDepth().setRightHandSide(String.valueOf(hole.getDepth()));
            holePackageBuilder.generalCountersinkDiameter().setRightHandSide(String.valueOf(hole.getChamferedHoleDiameter()));
            holePackageBuilder.generalCountersinkAngle().setRightHandSide(String.valueOf(hole.getChamferedHoleAngle()));
        }

        holePackageBuilder.holePosition().setAllowedEntityTypes(Section.AllowTypes.ONLY_POINTS);
        // Each location becomes a point, is wrapped in a smart point, and is added to the position
        // section by its own rule.
        for (com.valrelin.nxopen.dto.Point location : locations) {
            Point point = PointUtil.createPoint(location.getX(), location.getY(), location.getZ(), workPart);
            Point sectionPoint = workPart.points().createPoint(point, null, SmartObject.UpdateOption.WITHIN_MODELING);
            Point[] points = new Point[1];
            points[0] = sectionPoint;
            CurveDumbRule pointRule = workPart.scRuleFactory().createRuleCurveDumbFromPoints(points);
            SelectionIntentRule[] pointRules = new SelectionIntentRule[1];
            pointRules[0] = pointRule;
            holePackageBuilder.holePosition().addToSection(pointRules, null, null, null,
                    new Point3d(0.0, 0.0, 0.0), Section.Mode.CREATE, false);
        }

        DatumAxis axis = AxisUtil.createAxis(
                hole.getDirection(),
                new com.valrelin.nxopen.dto.Point(0.0, 0.0, 0.0),
                workPart);
        // FORWARD follows the datum axis as built; a reversal, when chosen, is applied to this
        // direction object below.
        Direction drillDir = workPart.directions().createDirection(axis, Sense.FORWARD,
                SmartObject.UpdateOption.WITHIN_MODELING);
        holePackageBuilder.projectionDirection().setProjectDirectionMethod(ProjectionOptions.DirectionType.VECTOR);
        // An explicit override wins; otherwise the direction's default reversal applies.
        boolean reverse = reverseOverride != null ? reverseOverride
                : HoleUtil.shouldReverseHoleDirection(hole.getDirection());
        if (reverse) {
            drillDir.reverseDirection();
        }
        holePackageBuilder.projectionDirection().setProjectVector(drillDir);

        // A commit failure surfaces in doHole, which decides whether to try the next strategy.
        nxopen.features.Feature feature = holePackageBuilder.commitFeature();
        feature.setName(hole.getName());
        holePackageBuilder.destroy();
        log.info("创建打孔：{} 成功", hole.getName());
        return feature;
    }

    /**
     * Same fallback chain as resolveBoolTargetBodies, but without the mirror and pattern step: the
     * first result feature's own bodies, then the first ancestor with bodies, then all work-part
     * bodies. It throws only when the part has no bodies.
     */
    private static Body[] resolveHoleTargetBodies(Feature targetDto, Part workPart) throws Exception {
        nxopen.features.Feature nxFeature = targetDto.getResultFeatures().get(0);
        if (nxFeature instanceof BodyFeature) {
            Body[] bodies = ((BodyFeature) nxFeature).getBodies();
            if (bodies != null && bodies.length > 0) {
                return bodies;
            }
        }
        Body[] fromParents = findBodiesFromParents(nxFeature);
        if (fromParents != null && fromParents.length > 0) {
            log.warn("打孔目标特征 {} 无 bodies，回溯父特征得到 {} 个实体", targetDto.getId(), fromParents.length);
            return fromParents;
        }
        Body[] partBodies = collectWorkPartBodies(workPart);
        if (partBodies.length > 0) {
            log.warn("打孔目标特征 {} 无 bodies，回退到工作部件实体 ({} 个)", targetDto.getId(), partBodies.length);
            return partBodies;
        }
        throw new IllegalStateException("打孔目标特征无实体: " + targetDto.getId());
    }

    /**
     * Drafts the resolved faces about a stationary neutral face, with the draft direction taken
     * from that face in REVERSE sense. Every target face joins one angle set through a tangent
     * rule, and the DTO's angle replaces the set's initial value.
     */
    public static nxopen.features.Feature doDraft(Draft draft, Map<String, Feature> featureMap, Part workPart)
            throws Exception {
        log.info("创建拔模：{} 中", draft.getName());
        DraftBuilder draftBuilder = workPart.features().createDraftBuilder(null);
        draftBuilder.setAngleTolerance(0.05);
        draftBuilder.setDistanceTolerance(0.001);
        draftBuilder.setDraftIsoclineOrTruedraft(DraftBuilder.Method.ISOCLINE);
        draftBuilder.setTypeOfDraft(DraftBuilder.Type.FACE);
        // The builder's face, face-angle and edge-angle lists are emptied, deleting their entries,
        // before the single set is added.
        draftBuilder.twoDimensionFaceSetsData().clear(ObjectList.DeleteOption.DELETE);
        draftBuilder.faceSetAngleExpressionList().clear(ObjectList.DeleteOption.DELETE);
        draftBuilder.edgeSetAngleExpressionList().clear(ObjectList.DeleteOption.DELETE);

        // The neutral plane must resolve to a Face; a null result throws a plain Exception.
        Face basicPlane = (Face) TopologyUtil.getTopology(draft.getNeutralPlane(), featureMap);
        if (ObjectUtil.isNull(basicPlane)) {
            log.error("创建拔模：{} 失败，未找到基准面", draft.getName());
            throw new Exception();
        }

        Direction direction = workPart.directions().createDirection(basicPlane, Sense.REVERSE,
                SmartObject.UpdateOption.WITHIN_MODELING);
        draftBuilder.setDirection(direction);

        Face[] faces = new Face[1];
        faces[0] = basicPlane;
        FaceDumbRule faceDumbRule = workPart.scRuleFactory().createRuleFaceDumb(faces);
        SelectionIntentRule[] faceRules = new SelectionIntentRule[1];
        faceRules[0] = faceDumbRule;
        draftBuilder.stationaryReference().replaceRules(faceRules, false);

        Set<Face> targetFaceSet = new HashSet<>();
        List<Object> draftPlanes = draft.getDraftFaces();
        // Null resolutions are skipped, but a resolution that throws stops the draft, unlike in
        // doFillet. Faces that compare equal collapse in the set.
        for (int i = 0; i < draftPlanes.size(); i++) {
            Object edgeOrPlane = TopologyUtil.getTopology(draftPlanes.get(i), featureMap);
            if (ObjectUtil.isNotNull(edgeOrPlane)) {
                targetFaceSet.add((Face) edgeOrPlane);
            }
        }
        if (CollectionUtil.isEmpty(targetFaceSet)) {
            log.error("创建拔模：{} 失败，未找到面", draft.getName());
            throw new Exception();
        }

        // The set starts with expression values "10" and "10"; only the item value is overwritten
        // with the DTO angle below.
        TwoExpressionsCollectorSet twoExpressionsCollectorSet = workPart.createTwoExpressionsCollectorSet(
                null, "10", "10", "角度", 0);
        draftBuilder.twoDimensionFaceSetsData().append(twoExpressionsCollectorSet);
        ScCollector scCollector = workPart.scCollectors().createCollector();
        twoExpressionsCollectorSet.setCollector(scCollector);

        // One tangent rule per target face, in the set's iteration order, which HashSet does not
        // fix.
        SelectionIntentRule[] rules = new SelectionIntentRule[targetFaceSet.size()];
        List<Face> faceList = targetFaceSet.stream().collect(Collectors.toList());
        for (int i = 0; i < faceList.size(); i++) {
            FaceTangentRule faceTangentRule = workPart.scRuleFactory().createRuleFaceTangent(faceList.get(i), new Face[0], 0.05);
            rules[i] = faceTangentRule;
        }
        scCollector.replaceRules(rules, false);
        twoExpressionsCollectorSet.itemValue().setRightHandSide(String.valueOf(draft.getAngle()));

        nxopen.features.Feature feature = draftBuilder.commitFeature();
        feature.setName(draft.getName());
        draftBuilder.destroy();
        log.info("创建拔模：{} 成功", draft.getName());
        return feature;
    }

    /**
     * Sweeps the first target sketch along a guide. When that sketch holds two or more full
     * circles or ellipses, the largest is swept as a solid, and each smaller one is swept and
     * subtracted from it in turn, while the sketch's other curves are ignored. Otherwise the whole
     * sketch feature is the profile. Example: circles of radius 10 and 4 give a sweep of the 10
     * loop, an "_inner_1" sweep of the 4 loop, and a subtraction named after the DTO, which is
     * returned.
     */
    public static nxopen.features.Feature doSweepV2(Sweep sweep, List<SketchDTO> targetSketchDTOList,
                                                    List<SketchDTO> guideSketchDTOList, Map<String, Feature> featureMap, Part workPart) throws Exception {
        log.info("创建扫掠：{} 中", sweep.getName());
        sketchListEmptyException(targetSketchDTOList);
        Sketch targetSketch = targetSketchDTOList.get(0).getSketch();
        List<Curve> closedLoops = collectClosedLoopCurves(targetSketch);
        if (closedLoops.size() >= 2) {
            // Sorted largest first, by radius or by the larger ellipse radius; a size that cannot
            // be read compares equal.
            closedLoops.sort((a, b) -> {
                try {
                    return Double.compare(estimateLoopSize(b), estimateLoopSize(a));
                } catch (Exception ignored) {
                    return 0;
                }
            });
            log.info("扫掠多环剖面：{}，共 {} 环，按外环实体减内环处理", sweep.getName(), closedLoops.size());
            nxopen.features.Feature result = commitSweepWithProfileCurves(sweep, new Curve[]{closedLoops.get(0)},
                    guideSketchDTOList, featureMap, workPart, sweep.getName());
            for (int i = 1; i < closedLoops.size(); i++) {
                String holeName = sweep.getName() + "_inner_" + i;
                nxopen.features.Feature hole = commitSweepWithProfileCurves(sweep, new Curve[]{closedLoops.get(i)},
                        guideSketchDTOList, featureMap, workPart, holeName);
                // result becomes each new boolean feature, so every later loop is subtracted from
                // the latest body.
                result = subtractBodyFeatures(result, hole, workPart, sweep.getName());
            }
            log.info("创建扫掠：{} 成功（多环）", sweep.getName());
            return result;
        }

        nxopen.features.Feature feature = commitSweepWithSketchFeature(sweep, targetSketch.feature(),
                guideSketchDTOList, featureMap, workPart, sweep.getName());
        log.info("创建扫掠：{} 成功", sweep.getName());
        return feature;
    }

    /**
     * Collects only full arcs and ellipses: a span of at least 2π - 1e-4 radians counts as closed.
     * Example: 0 to 2π is kept, and 0 to π is not. A null geometry array gives an empty list.
     */
    private static List<Curve> collectClosedLoopCurves(Sketch sketch) throws Exception {
        List<Curve> closed = new ArrayList<>();
        NXObject[] geometries = sketch.getAllGeometry();
        if (geometries == null) {
            return closed;
        }
        double fullCircleTol = 1e-4;
        for (NXObject geometry : geometries) {
            if (geometry instanceof Arc) {
                Arc arc = (Arc) geometry;
                double span = Math.abs(arc.endAngle() - arc.startAngle());
                if (span >= Math.PI * 2 - fullCircleTol) {
                    closed.add(arc);
                }
            } else if (geometry instanceof Ellipse) {
                Ellipse ellipse = (Ellipse) geometry;
                double span = Math.abs(ellipse.endAngle() - ellipse.startAngle());
                if (span >= Math.PI * 2 - fullCircleTol) {
                    closed.add(ellipse);
                }
            }
        }
        return closed;
    }

    /**
     * The size is used only for ordering: the arc radius, the larger ellipse radius, or 0.0 for
     * other curves.
     */
    private static double estimateLoopSize(Curve curve) throws Exception {
        if (curve instanceof Arc) {
            return ((Arc) curve).radius();
        }
        if (curve instanceof Ellipse) {
            Ellipse ellipse = (Ellipse) curve;
            return Math.max(ellipse.majorRadius(), ellipse.minorRadius());
        }
        return 0.0;
    }

    /**
     * Sweeps the whole sketch feature as one profile section. The builder is destroyed in finally,
     * whether or not the commit succeeds.
     */
    private static nxopen.features.Feature commitSweepWithSketchFeature(Sweep sweep,
            nxopen.features.Feature profileSketchFeature, List<SketchDTO> guideSketchDTOList,
            Map<String, Feature> featureMap, Part workPart, String featureName) throws Exception {
        SweptBuilder sweptBuilder = workPart.features().createSweptBuilder(null);
        try {
            Section section = workPart.sections().createSection(0.00095, 0.001, 0.05);
            sweptBuilder.sectionList().append(section);
            section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);
            section.allowSelfIntersection(true);
            CurveFeatureRule ruleSec = workPart.scRuleFactory().createRuleCurveFeature(
                    new nxopen.features.Feature[]{profileSketchFeature});
            section.addToSection(new SelectionIntentRule[]{ruleSec}, null, null, null,
                    new Point3d(0.0, 0.0, 0.0), Section.Mode.CREATE, false);
            sweptBuilder.alignmentMethod().setSections(new Section[]{section});

            Section guideSection = appendSweepGuide(sweptBuilder, sweep, guideSketchDTOList, featureMap, workPart);
            configureSweepBuilder(sweptBuilder, guideSection);

            nxopen.features.Feature feature = sweptBuilder.commitFeature();
            setFeatureName(feature, featureName);
            return feature;
        } finally {
            sweptBuilder.destroy();
        }
    }

    /**
     * Same as the sketch-feature variant, but the profile is an explicit list of curves selected
     * by a dumb rule, so only those curves form the section.
     */
    private static nxopen.features.Feature commitSweepWithProfileCurves(Sweep sweep, Curve[] profileCurves,
            List<SketchDTO> guideSketchDTOList, Map<String, Feature> featureMap, Part workPart,
            String featureName) throws Exception {
        SweptBuilder sweptBuilder = workPart.features().createSweptBuilder(null);
        try {
            Section section = workPart.sections().createSection(0.00095, 0.001, 0.05);
            sweptBuilder.sectionList().append(section);
            section.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);
            section.allowSelfIntersection(true);
            CurveDumbRule ruleSec = workPart.scRuleFactory().createRuleCurveDumb(profileCurves);
            section.addToSection(new SelectionIntentRule[]{ruleSec}, null, null, null,
                    new Point3d(0.0, 0.0, 0.0), Section.Mode.CREATE, false);
            sweptBuilder.alignmentMethod().setSections(new Section[]{section});

            Section guideSection = appendSweepGuide(sweptBuilder, sweep, guideSketchDTOList, featureMap, workPart);
            configureSweepBuilder(sweptBuilder, guideSection);

            nxopen.features.Feature feature = sweptBuilder.commitFeature();
            setFeatureName(feature, featureName);
            return feature;
        } finally {
            sweptBuilder.destroy();
        }
    }

    /**
     * Appends an empty guide section, then fills it from the first guide sketch or, when no guide
     * sketch is given, from the path edges resolved against featureMap, with one rule per edge.
     * With neither, the empty section is returned as is.
     */
    private static Section appendSweepGuide(SweptBuilder sweptBuilder, Sweep sweep,
            List<SketchDTO> guideSketchDTOList, Map<String, Feature> featureMap, Part workPart)
            throws Exception {
        Section guideSection = workPart.sections().createSection(0.00095, 0.001, 0.05);
        sweptBuilder.guideList().append(guideSection);
        guideSection.setAllowedEntityTypes(Section.AllowTypes.ONLY_CURVES);
        guideSection.allowSelfIntersection(true);

        if (CollectionUtil.isNotEmpty(guideSketchDTOList)) {
            Sketch guideSketch = guideSketchDTOList.get(0).getSketch();
            CurveFeatureRule ruleGuide = workPart.scRuleFactory().createRuleCurveFeature(
                    new nxopen.features.Feature[]{guideSketch.feature()});
            guideSection.addToSection(new SelectionIntentRule[]{ruleGuide}, null, null, null,
                    new Point3d(0.0, 0.0, 0.0), Section.Mode.CREATE, false);
        } else if (CollectionUtil.isNotEmpty(sweep.getTopoPath())) {
            List<Object> topoPath = sweep.getTopoPath();
            for (int i = 0; i < topoPath.size(); i++) {
                // Each path entry must resolve to an Edge.
                Edge edge = (Edge) TopologyUtil.getTopology(topoPath.get(i), featureMap);
                EdgeDumbRule ruleGuide = workPart.scRuleFactory().createRuleEdgeDumb(new Edge[]{edge});
                guideSection.addToSection(new SelectionIntentRule[]{ruleGuide}, null, null, null,
                        new Point3d(0.0, 0.0, 0.0), Section.Mode.CREATE, false);
            }
        }
        return guideSection;
    }

    /**
     * Uses the guide section as the spine for the area, perimeter and angular laws, and gives each
     * law a constant value: angle 0 and scale 1 for value, start and end. It then sets the same
     * tolerances, distance 0.001, chaining 0.00095 and angle 0.05, on every spine and law curve,
     * matching the sections built above.
     */
    private static void configureSweepBuilder(SweptBuilder sweptBuilder, Section guideSection) throws Exception {
        sweptBuilder.scalingMethod().areaLaw().alongSpineData().setFeatureSpine(guideSection);
        sweptBuilder.scalingMethod().perimeterLaw().alongSpineData().setFeatureSpine(guideSection);
        sweptBuilder.orientationMethod().angularLaw().alongSpineData().setFeatureSpine(guideSection);
        sweptBuilder.setG0Tolerance(0.001);
        sweptBuilder.setG1Tolerance(0.05);
        sweptBuilder.orientationMethod().angularLaw().value().setRightHandSide("0");
        sweptBuilder.orientationMethod().angularLaw().startValue().setRightHandSide("0");
        sweptBuilder.orientationMethod().angularLaw().endValue().setRightHandSide("0");
        sweptBuilder.scalingMethod().areaLaw().value().setRightHandSide("1");
        sweptBuilder.scalingMethod().areaLaw().startValue().setRightHandSide("1");
        sweptBuilder.scalingMethod().areaLaw().endValue().setRightHandSide("1");
        sweptBuilder.scalingMethod().perimeterLaw().value().setRightHandSide("1");
        sweptBuilder.scalingMethod().perimeterLaw().startValue().setRightHandSide("1");
        sweptBuilder.scalingMethod().perimeterLaw().endValue().setRightHandSide("1");

        sweptBuilder.spine().setDistanceTolerance(0.001);
        sweptBuilder.spine().setChainingTolerance(0.00095);
        sweptBuilder.alignmentMethod().alignCurve().setDistanceTolerance(0.001);
        sweptBuilder.alignmentMethod().alignCurve().setChainingTolerance(0.00095);
        sweptBuilder.orientationMethod().orientationCurve().setDistanceTolerance(0.001);
        sweptBuilder.orientationMethod().orientationCurve().setChainingTolerance(0.00095);
        sweptBuilder.orientationMethod().angularLaw().alongSpineData().spine().setDistanceTolerance(0.001);
        sweptBuilder.orientationMethod().angularLaw().alongSpineData().spine().setChainingTolerance(0.00095);
        sweptBuilder.orientationMethod().angularLaw().lawCurve().setDistanceTolerance(0.001);
        sweptBuilder.orientationMethod().angularLaw().lawCurve().setChainingTolerance(0.00095);
        sweptBuilder.scalingMethod().scalingCurve().setDistanceTolerance(0.001);
        sweptBuilder.scalingMethod().scalingCurve().setChainingTolerance(0.00095);
        sweptBuilder.scalingMethod().areaLaw().alongSpineData().spine().setDistanceTolerance(0.001);
        sweptBuilder.scalingMethod().areaLaw().alongSpineData().spine().setChainingTolerance(0.00095);
        sweptBuilder.scalingMethod().areaLaw().lawCurve().setDistanceTolerance(0.001);
        sweptBuilder.scalingMethod().areaLaw().lawCurve().setChainingTolerance(0.00095);
        sweptBuilder.scalingMethod().perimeterLaw().alongSpineData().spine().setDistanceTolerance(0.001);
        sweptBuilder.scalingMethod().perimeterLaw().alongSpineData().spine().setChainingTolerance(0.00095);
        sweptBuilder.scalingMethod().perimeterLaw().lawCurve().setDistanceTolerance(0.001);
        sweptBuilder.scalingMethod().perimeterLaw().lawCurve().setChainingTolerance(0.00095);

        sweptBuilder.spine().setAngleTolerance(0.05);
        sweptBuilder.alignmentMethod().alignCurve().setAngleTolerance(0.05);
        sweptBuilder.orientationMethod().orientationCurve().setAngleTolerance(0.05);
        sweptBuilder.orientationMethod().angularLaw().alongSpineData().spine().setAngleTolerance(0.05);
        sweptBuilder.orientationMethod().angularLaw().lawCurve().setAngleTolerance(0.05);
        sweptBuilder.scalingMethod().scalingCurve().setAngleTolerance(0.05);
        sweptBuilder.scalingMethod().areaLaw().alongSpineData().spine().setAngleTolerance(0.05);
        sweptBuilder.scalingMethod().areaLaw().lawCurve().setAngleTolerance(0.05);
        sweptBuilder.scalingMethod().perimeterLaw().alongSpineData().spine().setAngleTolerance(0.05);
        sweptBuilder.scalingMethod().perimeterLaw().lawCurve().setAngleTolerance(0.05);
    }

    /**
     * Subtracts the tool feature's bodies from the target feature's bodies as one boolean feature
     * named name; both features must be body features. The builder is destroyed in finally.
     */
    private static nxopen.features.Feature subtractBodyFeatures(nxopen.features.Feature targetFeature,
            nxopen.features.Feature toolFeature, Part workPart, String name) throws Exception {
        Body[] targetBodies = ((BodyFeature) targetFeature).getBodies();
        Body[] toolBodies = ((BodyFeature) toolFeature).getBodies();
        BooleanBuilder booleanBuilder = workPart.features().createBooleanBuilderUsingCollector(null);
        try {
            booleanBuilder.setTolerance(0.001);
            booleanBuilder.setOperation(nxopen.features.Feature.BooleanType.SUBTRACT);
            booleanBuilder.booleanRegionSelect().assignTargets(toolBodies);
            booleanBuilder.targets().add(targetBodies);
            ScCollector toolCollector = workPart.scCollectors().createCollector();
            toolCollector.replaceRules(new SelectionIntentRule[]{
                    workPart.scRuleFactory().createRuleBodyDumb(toolBodies, true)}, false);
            booleanBuilder.setToolBodyCollector(toolCollector);
            nxopen.features.Feature boolFeature = booleanBuilder.commitFeature();
            setFeatureName(boolFeature, name);
            return boolFeature;
        } finally {
            booleanBuilder.destroy();
        }
    }

}
