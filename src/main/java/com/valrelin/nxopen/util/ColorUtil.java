/*
 * Colours model features by matching a requested RGB triple on a 0–255 scale to the nearest
 * palette entry of the part and committing a colour feature on the feature and its related
 * features. doColorWithFeature drives the flow: findClosestColorIndex picks the palette index, and
 * getRelatedFeatures gathers the targets with help from getBodyFromFeature. The palette is read
 * once into a static cache on the first lookup and is reused for every later call, whatever part
 * is passed.
 */
package com.valrelin.nxopen.util;

import cn.hutool.core.collection.CollectionUtil;

import com.valrelin.nxopen.dto.Feature;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nxopen.Body;
import nxopen.ColorManager;
import nxopen.NXColor;
import nxopen.NXObject;
import nxopen.Part;
import nxopen.features.BodyFeature;
import nxopen.features.ColorFeatureBuilder;
import nxopen.features.Extrude;
import nxopen.features.PatternFeature;
import nxopen.features.Revolve;
import nxopen.features.SketchFeature;
import nxopen.features.ThroughCurves;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 颜色工具类
 */
public class ColorUtil {

    private static final Logger log = LoggerFactory.getLogger(ColorUtil.class);
    /**
     * 执行特征上色操作
     */
    public static void doColorWithFeature(Feature featureDTO, Part workPart, List<Double> rgb) throws Exception {
        // A null or empty list returns before any builder is created; otherwise the list must hold
        // at least three values, red, green and blue, on the 0–255 scale of the palette cache.
        if (CollectionUtil.isEmpty(rgb)) {
            return;
        }
        //直接设置颜色
        // 获取颜色特征构建器
        ColorFeatureBuilder colorFeatureBuilder = workPart.features().createColorFeatureBuilder();
        // 设置颜色来源，支持指定颜色或选择面颜色
        colorFeatureBuilder.setSpecifyColor(ColorFeatureBuilder.OperationType.SPECIFY_COLOR);
        // 查找最接近的颜色索引
        // Index -1 means the palette held no colours, and nothing is committed.
        int closestColorIndex = findClosestColorIndex(workPart, rgb);
        if (closestColorIndex == -1) {
            log.error("未找到合适的颜色。");
            // The builder was created before the lookup, so it is destroyed on this early return.
            colorFeatureBuilder.destroy();
            return;
        }
        NXColor nxColor = workPart.colors().find(closestColorIndex);
        // NX keeps components in 0.0–1.0, so each is multiplied by 255 to log it on the same scale
        // as the input.
        log.info("设置颜色：{}, 名称：{}, id：{}, RGB:[{},{},{}]", featureDTO.getName(), nxColor.label(), nxColor.handle(), nxColor.getRgb().r * 255, nxColor.getRgb().g * 255, nxColor.getRgb().b * 255);
        colorFeatureBuilder.setColor(nxColor);
        //返回特征本身及其相关特征集合
        Set<nxopen.features.Feature> relatedFeatures = getRelatedFeatures(featureDTO);
        // All related features go in as one array; an empty set yields an empty array.
        colorFeatureBuilder.selectFeature().add(relatedFeatures.toArray(new nxopen.features.Feature[0]));
        // A failed commit is logged with its exception and not rethrown, and either way execution
        // reaches the destroy call below.
        try {
            colorFeatureBuilder.commit();
            log.info("设置颜色：{} 成功, 名称：{}, id：{}, RGB:[{},{},{}]", featureDTO.getName(), nxColor.label(), nxColor.handle(), nxColor.getRgb().r * 255, nxColor.getRgb().g * 255, nxColor.getRgb().b * 255);
        } catch (Exception e) {
            log.error("设置颜色：{} 失败, 名称：{}, id：{}, RGB:[{},{},{}]", featureDTO.getName(), nxColor.label(), nxColor.handle(), nxColor.getRgb().r * 255, nxColor.getRgb().g * 255, nxColor.getRgb().b * 255, e);
        }
        colorFeatureBuilder.destroy();
    }

    /**
     * Maps palette index to {r, g, b} on 0–255. It is filled by the first findClosestColorIndex
     * call and never reloaded, so later parts reuse the first part's palette.
     */
    private static Map<Integer, double[]> colorCache = null;

    /**
     * 查找最接近RGB值的颜色索引
     *
     * @param rgb RGB颜色值
     * @return 最接近颜色的索引
     * @throws RemoteException
     */
    public static int findClosestColorIndex(Part workPart, List<Double> rgb) throws RemoteException {
        if (colorCache == null) {
            colorCache = loadColorPalette(workPart);
        }
        // Squared Euclidean distance ranks the same as plain distance, so no square root is taken.
        // Example: input [255, 0, 0] against entry [204, 0, 0] gives 51² = 2601, while an exact
        // match gives 0 and wins. On a tie the strict < keeps the first entry met in map iteration
        // order, and an empty cache leaves -1.
        int closestIndex = -1;
        double minDistSq = Double.MAX_VALUE;
        for (Map.Entry<Integer, double[]> entry : colorCache.entrySet()) {
            int idx = entry.getKey();
            double[] col = entry.getValue();
            double dr = rgb.get(0) - col[0];
            double dg = rgb.get(1) - col[1];
            double db = rgb.get(2) - col[2];
            double distSq = dr * dr + dg * dg + db * db;
            if (distSq < minDistSq) {
                minDistSq = distSq;
                closestIndex = idx;
            }
        }
        return closestIndex;
    }

    /**
     * 加载颜色调色板
     * @return 颜色调色板
     * @throws RemoteException
     */
    private static Map<Integer, double[]> loadColorPalette(Part workPart) throws RemoteException {
        Map<Integer, double[]> map = new HashMap<>();
        ColorManager colorManager = workPart.colors();
        // Indices 1 to 216 are probed one by one; an index whose lookup throws or returns null is
        // skipped, so the map may hold fewer entries.
        for (int i = 1; i <= 216; i++) {
            try {
                NXColor nxColor = colorManager.find(i);
                if (nxColor != null) {
                    NXColor.Rgb rgb = nxColor.getRgb(); // 0.0 ~ 1.0
                    // 转换为 0.0~255.0
                    double[] rgb01 = new double[3];
                    rgb01[0] = rgb.r;
                    rgb01[1] = rgb.g;
                    rgb01[2] = rgb.b;
                    // Scaled to 0–255 so distances compare directly with the caller's values; for
                    // example, r = 0.8 becomes 204.
                    double[] rgb255 = {rgb01[0] * 255.0, rgb01[1] * 255.0, rgb01[2] * 255.0};
                    map.put(i, rgb255);
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /**
     * 获取特征相关联的特征集合，不包括草图
     *
     * @param featureDTO 特征DTO对象
     * @return 特征相关联的特征集合的Set<Feature>
     */
    public static Set<nxopen.features.Feature> getRelatedFeatures(Feature featureDTO) throws Exception {
        // Only the first result feature is used. An empty result list makes get(0) throw, and a
        // null first entry returns an empty set.
        nxopen.features.Feature feature = featureDTO.getResultFeatures().get(0);
        Set<nxopen.features.Feature> result = new HashSet<>();
        if (feature == null) {
            return result;
        }
        // 阵列特征：包含其直接包含的特征（不包括草图）
        if (feature instanceof PatternFeature) {
            PatternFeature patternFeature = (PatternFeature) feature;
            nxopen.features.Feature[] immediateContainedFeatures = patternFeature.getImmediateContainedFeatures();
            if (immediateContainedFeatures != null) {
                // 添加直接包含的特征
                for (nxopen.features.Feature contained : immediateContainedFeatures) {
                    if (!(contained instanceof SketchFeature)) {
                        result.add(contained);
                    }
                }
            }
        } else if (feature instanceof Extrude || feature instanceof Revolve || feature instanceof ThroughCurves) {
            // Extrude, revolve and through-curves features add themselves, every feature recorded
            // on their body and their non-sketch parents, and the HashSet drops any feature
            // reached twice. Any other feature type yields an empty set.
            result.add(feature);
             Body body = getBodyFromFeature(feature);
             if (body != null) {
                 nxopen.features.Feature[] bodyFeatures = body.getFeatures();
                 if (bodyFeatures != null) {
                     result.addAll(Arrays.asList(bodyFeatures));
                 }
             }
            nxopen.features.Feature[] parents = feature.getParents();
            if (parents != null) {
                for (nxopen.features.Feature parent : parents) {
                    if (!(parent instanceof SketchFeature)) {
                        result.add(parent);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从特征中获取实体体
     * @param feature 特征
     * @return 实体体
     * @throws Exception
     */
    private static Body getBodyFromFeature(nxopen.features.Feature feature) throws Exception {
        // A body feature returns its first body. Otherwise, or when it has no bodies, the first
        // Body among the feature's entities is returned, or null if there is none.
        if (feature instanceof BodyFeature) {
            Body[] bodies = ((BodyFeature) feature).getBodies();
            if (bodies != null && bodies.length > 0) {
                return bodies[0];
            }
        }
        NXObject[] entities = feature.getEntities();
        for (NXObject obj : entities) {
            if (obj instanceof Body) {
                return (Body) obj;
            }
        }
        return null;
    }
}
