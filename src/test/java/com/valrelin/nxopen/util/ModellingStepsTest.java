/*
 * Drives PrtUtil.prtMainFunction with models built from string helpers and asserts on fragments of
 * the saved listing. Each kind of modelling step is covered: sketch geometry, extrude, revolve,
 * loft, sweep, mirror, arrays, fillet, chamfer, shell, hole, draft and body colours. Parts are
 * written under target/steps-test with a counter in the name, so every call in the run gets its
 * own file, and the files remain after the tests. Feature numbers in the expected text, such as
 * EXTRUDE(2) or SKETCH(4), follow the order of the steps, so adding or reordering a step shifts
 * them.
 */
package com.valrelin.nxopen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

/**
 * Each step kind run through PrtUtil.prtMainFunction as main runs it, checked in the saved
 * part's listing. Models are written with ' for ".
 */
public class ModellingStepsTest {

    /**
     * Shared by every listing call in this JVM. Only its increment keeps part file names from
     * colliding.
     */
    private static int parts;

    /** Runs the model (a whole model, or the steps of its sequence list) and returns the listing. */
    static String listing(String model) throws Exception {
        // A model that starts with {'sequences' is passed whole, so top-level keys such as
        // bodyColors survive. Anything else is taken as steps and wrapped in a sequence list.
        String json = (model.startsWith("{'sequences'") ? model : "{'sequences':[" + model + "]}").replace('\'', '"');
        Path prt = Paths.get("target", "steps-test", "part" + (++parts) + ".prt").toAbsolutePath();
        // fastjson parses into a raw Map. prtMainFunction saves the part at prt and its listing at
        // prt plus .txt, and the listing is what is read back.
        PrtUtil.prtMainFunction(JSON.parseObject(json, Map.class), prt.toString());
        return new String(Files.readAllBytes(Paths.get(prt + ".txt")), StandardCharsets.UTF_8);
    }

    /** A sketch of the 20 x 10 rectangle with its corner at (x, 0, z). */
    static String rect(String id, int x, int z) {
        // The translation sits in matrix entries 12 to 14. For example, rect("sb", 30, 0) puts the
        // rectangle's corners at (30, 0, 0) and (50, 10, 0).
        return "{'type':'sketch','id':'" + id + "','name':'" + id + "','matrix':[1,0,0,0,0,1,0,0,0,0,1,0," + x + ",0," + z
                + ",1],'geometries':[{'type':'line','x1':0,'y1':0,'x2':20,'y2':0},{'type':'line','x1':20,'y1':0,'x2':20,'y2':10},"
                + "{'type':'line','x1':20,'y1':10,'x2':0,'y2':10},{'type':'line','x1':0,'y1':10,'x2':0,'y2':0}]}";
    }

    /** A 20 x 10 x 12 box "Box" (step id box) made by extrude EXTRUDE(1). */
    static final String BOX = rect("s1", 0, 0)
            + ",{'type':'extrude','id':'box','name':'Box','sketches':['s1'],'n1Height':12,'boolType':'new'}";

    /**
     * An edge description on the box step, given by its two end points.
     */
    static String line(double x1, double y1, double z1, double x2, double y2, double z2) {
        return "{'type':'line','featureId':'box','x1':" + x1 + ",'y1':" + y1 + ",'z1':" + z1 + ",'x2':" + x2 + ",'y2':" + y2
                + ",'z2':" + z2 + "}";
    }

    /**
     * A face description on the box step, given by a normal and a point on the face.
     */
    static String plane(int nx, int ny, int nz, double x, double y, double z) {
        return "{'type':'plane','featureId':'box','vDir':{'x':" + nx + ",'y':" + ny + ",'z':" + nz + "},'loc':{'x':" + x
                + ",'y':" + y + ",'z':" + z + "}}";
    }

    /**
     * Checks each fragment separately. A failure shows the missing fragment followed by the whole
     * listing.
     */
    static void has(String listing, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in\n" + listing, listing.contains(part));
        }
    }

    @Test
    public void sketchGeometriesKeepTheirJsonValuesAndASplineWithoutPointsFailsItsSketch() throws Exception {
        // Sketch a sits at z = 5, so every 2D point gains z 5, and a vertex's own z is added to
        // it.
        String l = listing("{'type':'sketch','id':'a','name':'Shapes','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,5,1],'geometries':["
                + "{'type':'line','x1':0,'y1':0,'x2':20,'y2':0},"
                + "{'type':'arc','center':{'x':20,'y':5},'start':{'x':20,'y':0},'end':{'x':20,'y':10},'radius':5,'sweep':false},"
                + "{'type':'arc','center':{'x':0,'y':0},'start':{'x':1,'y':0},'end':{'x':0,'y':1},'radius':1,'sweep':true},"
                + "{'type':'circle','cx':10,'cy':5,'radius':2},{'type':'ellipse','center':{'x':40,'y':5},'rx':6,'ry':3,'angle':0.5},"
                + "{'type':'spline','fitPoints':[{'x':70,'y':0},{'x':75,'y':4},{'x':80,'y':0}]},"
                + "{'type':'spline','points':[{'x':80,'y':0},{'x':85,'y':-3}]},"
                + "{'type':'vertex','x':1,'y':2,'z':3},{'type':'vertex','position':{'x':4,'y':5}}]},"
                // on an XZ sketch the ellipse arc's angles come from its own 2D points: a quarter
                + "{'type':'sketch','id':'b','name':'XZ','matrix':[1,0,0,0,0,0,1,0,0,-1,0,0,0,0,0,1],'geometries':["
                + "{'type':'EllipseArc','center':{'x':0,'y':0},'start':{'x':6,'y':0},'end':{'x':0,'y':3},'rx':6,'ry':3,'angle':0,'sweep':true}]},"
                + "{'type':'sketch','id':'c','name':'Empty','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1],'geometries':["
                + "{'type':'spline'},{'type':'vertex','x':9,'y':9}]}");
        // The first arc, with sweep false, runs from -π/2 to π/2 about (20, 5). The second, with
        // sweep true, lists start π/2 and end 0, the reverse of its start (1, 0) and end (0, 1).
        // The vertex z 3 plus the sketch z 5 gives Point(1, 2, 8).
        has(l, "Line((0, 0, 5) -> (20, 0, 5))",
                "Arc(centre=(20, 5, 5), radius=5, start=-1.570796327, end=1.570796327",
                "Arc(centre=(0, 0, 5), radius=1, start=1.570796327, end=0,",
                "Arc(centre=(10, 5, 5), radius=2, start=0, end=6.283185307",
                "Ellipse(centre=(40, 5, 5), radii=6/3, start=0, end=6.283185307, rotation=0.5",
                "Spline(fitPoints=[(70, 0, 5), (75, 4, 5), (80, 0, 5)])", "Spline(fitPoints=[(80, 0, 5), (85, -3, 5)])",
                "Point(1, 2, 8)", "Point(4, 5, 5)",
                "Ellipse(centre=(0, 0, 0), radii=6/3, start=1.570796327, end=0, rotation=0",
                "\"Empty\" SketchFeature");
        // In Empty the spline has no points. The sketch feature is still listed, but its later
        // vertex (9, 9) is not.
        assertFalse(l, l.contains("Point(9, 9"));
    }

    @Test
    public void extrudeTakesLimitsDirectionAndBooleansWithContraryKeptOnEveryRemovePass() throws Exception {
        // sc lies at z = 12 with one circle over each rectangle: (5, 5) over sa and (35, 5) over
        // sb.
        String l = listing(rect("sa", 0, 0) + "," + rect("sb", 30, 0)
                + ",{'type':'sketch','id':'sc','name':'Cut','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,0,0,12,1],'geometries':["
                + "{'type':'circle','cx':5,'cy':5,'radius':2},{'type':'circle','cx':35,'cy':5,'radius':2}]},"
                + "{'type':'extrude','id':'a','name':'A','sketches':['sa'],'n1Height':12,'boolType':'add'},"
                + "{'type':'extrude','id':'b','name':'B','sketches':['sb'],'n1Height':12},"
                + "{'type':'extrude','id':'cut','name':'Cut','sketches':['sc'],'n1Height':10,'contrary':true,"
                + "'boolType':'remove','boolSolids':['a','b']},"
                + "{'type':'extrude','id':'side','name':'Side','sketches':['sc'],'n1Height':3,'n2Height':2,"
                + "'direction':{'dx':1,'dy':0,'dz':0},'boolType':'common'}");
        // A, with add, and B, with no boolType, each get their own body. contrary gives Cut end
        // -10, downward from z = 12. n1 3 and n2 2 give Side start -2 and end 3 along +X,
        // intersecting EXTRUDE(1).
        has(l, "EXTRUDE(1) \"A\" Extrude: start=0; end=12.0;", "boolean={type=CREATE}", "EXTRUDE(1) \"A\": features=",
                "EXTRUDE(2) \"B\": features=",
                "EXTRUDE(3) \"Cut\" Extrude: start=0; end=-10.0;", "boolean={targets=[EXTRUDE(1)], type=SUBTRACT}",
                "boolean={targets=[EXTRUDE(2)], type=SUBTRACT}",
                "EXTRUDE(5) \"Side\" Extrude: start=-2.0; end=3.0;", "direction=Direction((0, 0, 0) -> (1, 0, 0)); "
                        + "boolean={targets=[EXTRUDE(1)], type=INTERSECT}",
                "direction=Direction((0, 0, 12) -> (0, 0, 1))");
        // The second remove pass, against EXTRUDE(2), gets a numeric suffix that is not fixed, so
        // it is matched by pattern and must keep end -10.
        assertTrue(l, l.matches("(?s).*EXTRUDE\\(4\\) \"Cut_\\d+\" Extrude: start=0; end=-10\\.0;.*"));
    }

    @Test
    public void booleanTargetsFallBackToTheOwnerOrTheCurrentSolidAndFailWithNoSolid() throws Exception {
        // Orphan removes with no solid yet and fails. The next step, box, is then EXTRUDE(1) and B
        // is EXTRUDE(2).
        String l = listing(rect("sa", 0, 0) + "," + rect("sb", 30, 0)
                + ",{'type':'extrude','id':'orphan','name':'Orphan','sketches':['sa'],'n1Height':1,'boolType':'remove','boolSolids':['nope']},"
                + "{'type':'extrude','id':'box','name':'A','sketches':['sa'],'n1Height':12,'boolType':'new'},"
                + "{'type':'fillet','id':'f1','name':'R','radius':1,'filletTopos':[" + line(0, 0, 12, 20, 0, 12) + "]},"
                + "{'type':'extrude','id':'b','name':'B','sketches':['sb'],'n1Height':12,'boolType':'new'},"
                + "{'type':'extrude','id':'u','name':'Unknown','sketches':['sa'],'n1Height':2,'boolType':'remove','boolSolids':['nope']},"
                + "{'type':'extrude','id':'o','name':'Owner','sketches':['sa'],'n1Height':2,'boolType':'add','boolSolids':['f1']}");
        // The failed step leaves no trace in the listing.
        assertFalse(l, l.contains("\"Orphan\""));
        // The unknown solid name falls back to the latest body, B, which is EXTRUDE(2). Naming the
        // fillet f1 falls back to the body it rounds, the box, which is EXTRUDE(1).
        has(l, "\"Unknown\" Extrude: start=0; end=2.0; allowSelfIntersectingSection=true; direction=Direction((0, 0, 0) -> "
                + "(0, 0, 1)); boolean={targets=[EXTRUDE(2)], type=SUBTRACT}",
                "\"Owner\" Extrude: start=0; end=2.0; allowSelfIntersectingSection=true; direction=Direction((0, 0, 0) -> "
                        + "(0, 0, 1)); boolean={targets=[EXTRUDE(1)], type=UNITE}");
    }

    @Test
    public void rotateNormalisesEachRotateTypeOnceAboutItsAxis() throws Exception {
        // Missing axis components count as 0, so the axis passes through (1, 0, 0) along +Z.
        String revolve = ",{'type':'rotate','sketches':['p'],'axis':{'x':1,'dz':1},";
        // The profile sketch lies in the XZ plane, a 5 x 4 rectangle spanning x 5 to 10, clear of
        // the axis at x = 1.
        String l = listing("{'type':'sketch','id':'p','name':'P','matrix':[1,0,0,0,0,0,1,0,0,-1,0,0,0,0,0,1],'geometries':["
                + "{'type':'line','x1':5,'y1':0,'x2':10,'y2':0},{'type':'line','x1':10,'y1':0,'x2':10,'y2':4},"
                + "{'type':'line','x1':10,'y1':4,'x2':5,'y2':4},{'type':'line','x1':5,'y1':4,'x2':5,'y2':0}]}"
                + revolve + "'id':'r1','name':'Full','rotateType':'completely','angle1':10,'angle2':20,'boolType':'new'}"
                + revolve + "'id':'r2','name':'One','rotateType':'oneDirection','angle1':450,'contrary':false,'boolType':'new'}"
                + revolve + "'id':'r3','name':'Sym','rotateType':'symmetry','angle1':300,'boolType':'remove','boolSolids':['r1','r2']}"
                + revolve + "'id':'r4','name':'Two','rotateType':'twoDirection','angle1':30,'angle2':90,'boolType':'add'}");
        // completely ignores 10 and 20 and gives 0 to 360. oneDirection 450 gives -90 to 0.
        // symmetry 300 splits into 150 and -150. twoDirection 30 and 90 gives 30 to -270.
        has(l, "REVOLVE(1) \"Full\" Revolve: start=0.0; end=360.0;", "REVOLVE(2) \"One\" Revolve: start=-90.0; end=0.0;",
                "REVOLVE(3) \"Sym\" Revolve: start=150.0; end=-150.0;", "\"Two\" Revolve: start=30.0; end=-270.0;",
                "axis=Axis(point=Point(1, 0, 0), direction=Direction((1, 0, 0) -> (0, 0, 1)))");
        // The remove against r1 and r2 runs twice. The second pass shows the same 150/-150, so the
        // angles are normalised only once.
        assertTrue(l, l.matches("(?s).*REVOLVE\\(4\\) \"Sym_\\d+\" Revolve: start=150\\.0; end=-150\\.0;.*"));
    }

    @Test
    public void loftTakesOneSectionPerSketchAndKeepsParallelCirclesUnreversed() throws Exception {
        // two circles about +X on sketches whose X axes differ
        String l = listing("{'type':'sketch','id':'a','name':'A','matrix':[0,1,0,0,0,0,1,0,1,0,0,0,0,0,0,1],"
                + "'geometries':[{'type':'circle','cx':0,'cy':0,'radius':5}]},"
                + "{'type':'sketch','id':'b','name':'B','matrix':[0,0,1,0,0,-1,0,0,1,0,0,0,20,0,0,1],"
                + "'geometries':[{'type':'circle','cx':0,'cy':0,'radius':3}]},"
                + "{'type':'loft','id':'l','name':'Tube','sketches':['a','b'],'boolType':'new'}");
        // Each sketch becomes one section holding its whole sketch feature.
        has(l, "THROUGH_CURVES(1) \"Tube\" ThroughCurves: sections=[Section{rules=[CurveFeatureRule{features=[SKETCH(1)]}], "
                + "outputs=1}, Section{rules=[CurveFeatureRule{features=[SKETCH(2)]}], outputs=1}];",
                "THROUGH_CURVES(1) \"Tube\": features=[THROUGH_CURVES(1)]");
        // Both circles share the normal sense, so no loop is reversed between the sections.
        assertFalse(l, l.contains("reversedLoops"));
    }

    @Test
    public void sweepFollowsAGuideSketchOrATopoPathAndSubtractsInnerLoops() throws Exception {
        // Sketch numbering: s1 is SKETCH(1), g SKETCH(2), ring SKETCH(3) and r SKETCH(4).
        String l = listing(BOX
                + ",{'type':'sketch','id':'g','name':'Guide','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,50,0,0,1],"
                + "'geometries':[{'type':'line','x1':0,'y1':0,'x2':0,'y2':30}]},"
                + "{'type':'sketch','id':'ring','name':'Ring','matrix':[1,0,0,0,0,0,1,0,0,-1,0,0,50,0,0,1],"
                + "'geometries':[{'type':'circle','cx':0,'cy':0,'radius':1.5},{'type':'circle','cx':0,'cy':0,'radius':3}]},"
                + "{'type':'sweep','id':'pipe','name':'Pipe','profile':['ring'],'sketchPath':['g']},"
                + "{'type':'sketch','id':'r','name':'Rect','matrix':[0,1,0,0,0,0,1,0,1,0,0,0,0,0,12,1],"
                + "'geometries':[{'type':'circle','cx':0,'cy':0,'radius':1}]},"
                + "{'type':'sweep','id':'rail','name':'Rail','profile':['r'],'topoPath':[" + line(0, 0, 12, 20, 0, 12) + ","
                + line(20, 0, 12, 20, 10, 12) + "]}");
        // The two concentric ring circles become two sweeps. The outer one, radius 3, is Pipe. The
        // inner one, radius 1.5, is Pipe_inner_1. A Pipe subtract then removes SWEPT(2) from
        // SWEPT(1).
        has(l, "SWEPT(1) \"Pipe\" BodyFeature: sections=[Section{rules=[CurveDumbRule{curves=[Arc(centre=(50, 0, 0), radius=3,",
                "SWEPT(2) \"Pipe_inner_1\" BodyFeature: sections=[Section{rules=[CurveDumbRule{curves=[Arc(centre=(50, 0, 0), radius=1.5,",
                "guides=[Section{rules=[CurveFeatureRule{features=[SKETCH(2)]}], outputs=1}]",
                "\"Pipe\" BodyFeature: tolerance=0.001; operation=SUBTRACT; regionSelect={targets=[SWEPT(2)]}; targets=[SWEPT(1)];",
                "SWEPT(3) \"Rail\" BodyFeature: sections=[Section{rules=[CurveFeatureRule{features=[SKETCH(4)]}], outputs=1}]; "
                        + "guides=[Section{rules=[EdgeDumbRule{edges=[EDGE(2)[LINEAR (0, 0, 12) -> (20, 0, 12)]]}, "
                        + "EdgeDumbRule{edges=[EDGE(6)[LINEAR (20, 0, 12) -> (20, 10, 12)]]}], outputs=2}]");
    }

    @Test
    public void mirrorAndArraysRecordTheirPlaneDirectionsCountsAndPitches() throws Exception {
        // The plane matrix's third row (1, 0, 0) is the mirror normal and its last row (20, 0, 0)
        // is the origin.
        String l = listing(BOX
                + ",{'type':'mirrorFeature','id':'m','name':'Mir','features':['box'],'plane':[0,1,0,0,0,0,1,0,1,0,0,0,20,0,0,1]},"
                + "{'type':'linearArray','id':'la','name':'Row','features':['box'],'direct':{'dx':1},'distance':25,'itemNumber':3},"
                + "{'type':'linearArray','id':'lb','name':'Grid','features':['m'],'direct':{'dx':1},'distance':25,'itemNumber':2,"
                + "'secondDirection':true,'direct2':{'dy':1},'distance2':30,'itemNumber2':3},"
                + "{'type':'polarArray','id':'pa','name':'Ring','features':['la'],'axis':{'x':5,'dz':1},'itemNumber':6,'angle':360},"
                + "{'type':'polarArray','id':'pb','name':'Fan','features':['box'],'axis':{'dz':1},'itemNumber':4,'angle':90,"
                + "'clockwise':true}");
        // Row is PATTERN(1). Grid patterns the mirror, MIRROR(1), in X with 2 at 25 and in Y with
        // 3 at 30.
        has(l, "MIRROR(1) \"Mir\" Mirror: features=[EXTRUDE(1)]; pattern={mirror={newPlane=Plane(origin=(20, 0, 0), normal=(1, 0, 0))",
                "\"Row\" PatternFeature: features=[EXTRUDE(1)]; pattern={rectangular={xDirection=Direction((0, 0, 0) -> (1, 0, 0)), "
                        + "xSpacing={ncopies=3, pitchDistance=25.0}",
                "\"Grid\" PatternFeature: features=[MIRROR(1)]; pattern={rectangular={xDirection=Direction((0, 0, 0) -> (1, 0, 0)), "
                        + "xSpacing={ncopies=2, pitchDistance=25.0}, xSymmetry=false, useYDirection=true, yDirection=Direction((0, 0, 0) "
                        + "-> (0, 1, 0)), ySpacing={ncopies=3, pitchDistance=30.0}",
                "INSTANCE(7) \"INSTANCE(7)\" Feature: pattern=PATTERN(2); copy=6",
                "\"Ring\" PatternFeature: features=[PATTERN(1)]; pattern={type=CIRCULAR, circular={angularSpacing={ncopies=6, "
                        + "pitchAngle=60.0}, rotationAxis=Axis(point=null, direction=Direction((5, 0, 0) -> (0, 0, 1)))}}",
                "angularSpacing={ncopies=4, pitchAngle=-30.0}");
    }

    @Test
    public void filletAndChamferPickEdgesOrFacesAndSkipWhatMatchesNothing() throws Exception {
        // The cylinder of radius 2 at (40, 0, 0) gives the chamfer c3 a cylindrical face to find.
        String l = listing(BOX
                + ",{'type':'sketch','id':'c','name':'C','matrix':[1,0,0,0,0,1,0,0,0,0,1,0,40,0,0,1],"
                + "'geometries':[{'type':'circle','cx':0,'cy':0,'radius':2}]},"
                + "{'type':'extrude','id':'cyl','name':'Cyl','sketches':['c'],'n1Height':5,'boolType':'new'},"
                + "{'type':'fillet','id':'f1','name':'OnEdge','radius':2,'filletTopos':[" + line(9, 9, 9, 8, 8, 8) + ","
                + line(20, 0, 12, 0, 0, 12) + "]},"
                + "{'type':'fillet','id':'f2','name':'OnFace','radius':1,'filletTopos':[" + plane(0, 1, 0, 5, 0, 5) + "]},"
                + "{'type':'fillet','id':'f3','name':'Nothing','radius':1,'filletTopos':[" + line(9, 9, 9, 8, 8, 8) + "]},"
                + "{'type':'chamfer','id':'c1','name':'Equal','chamferType':'equidistant','distance':1,'chamferTopos':["
                + plane(1, 0, 0, 20, 5, 5) + "]},"
                + "{'type':'chamfer','id':'c2','name':'TwoDist','chamferType':'twoDistance','distance1':0.5,'distance2':0.8,"
                + "'chamferTopos':[" + line(0, 10, 0, 20, 10, 0) + "]},"
                + "{'type':'chamfer','id':'c3','name':'Angled','chamferType':'distanceAndAngle','distance':0.7,'angle':30,"
                + "'chamferTopos':[{'type':'cylinderSurface','featureId':'cyl','center':{'x':40,'y':0,'z':5},'radius':2,"
                + "'vDir':{'x':0,'y':0,'z':1}}]}");
        // In OnEdge the line (9, 9, 9) to (8, 8, 8) matches nothing and is dropped. The line (20,
        // 0, 12) to (0, 0, 12) matches EDGE(2), listed as (0, 0, 12) to (20, 0, 12), so end order
        // does not matter.
        has(l, "\"OnEdge\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(2)[LINEAR "
                + "(0, 0, 12) -> (20, 0, 12)]]", "radius=2.0}",
                "\"OnFace\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[",
                "\"Equal\" BodyFeature: edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[", "option=SYMMETRIC_OFFSETS; "
                        + "method=EDGES_ALONG_FACES; firstOffset=1.0",
                "\"TwoDist\" BodyFeature: edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(8)[LINEAR (20, 10, 0) -> "
                        + "(0, 10, 0)]]", "option=TWO_OFFSETS; method=EDGES_ALONG_FACES; firstOffset=0.5; secondOffset=0.8",
                "option=OFFSET_AND_ANGLE; method=EDGES_ALONG_FACES; firstOffset=0.7; secondOffset=0.7; angle=30.0",
                "EXTRUDE(1) \"Box\": features=[EXTRUDE(1), BLEND(1), BLEND(2), CHAMFER(1), CHAMFER(2)]",
                "EXTRUDE(2) \"Cyl\": features=[EXTRUDE(2), CHAMFER(3)]");
        // A face selection contributes all the edges of the face, here at least four on the OnFace
        // line.
        assertTrue(l, l.matches("(?s).*\"OnFace\"[^\\n]*EDGE[^\\n]*EDGE[^\\n]*EDGE[^\\n]*EDGE.*"));
        assertFalse(l, l.contains("\"Nothing\""));
    }

    /**
     * A sketch with axes (its first 12 matrix numbers) and one geometry at (x, 0, 0), extruded 4 as step id, then a
     * fillet named id on the description topo, whose X stands for x.
     */
    static String filletOn(String id, int x, String axes, String geometry, String topo) {
        // The sketch origin is (x, 0, 0). replace swaps every capital X in topo for x, so a topo's
        // text must hold no other capital X.
        return "{'type':'sketch','id':'s" + id + "','name':'S','matrix':[" + axes + "," + x + ",0,0,1],'geometries':[" + geometry
                + "]},{'type':'extrude','id':'" + id + "','name':'E','sketches':['s" + id + "'],'n1Height':4,'boolType':'new'},"
                + "{'type':'fillet','id':'f" + id + "','name':'" + id + "','radius':0.5,'filletTopos':[{'featureId':'" + id + "',"
                + topo.replace("X", String.valueOf(x)) + "}]}";
    }

    @Test
    public void curveEdgesMatchRoundedNormalsAndSemiAxesAndAnEllipseNormalOfEitherSense() throws Exception {
        String upZ = "'vDir':{'x':0,'y':0,'z':1}";
        // The sketch normal is (0, -0.5, 0.8660254...), while the description gives 0.866. The
        // edge still matches after rounding.
        String l = listing(filletOn("Tilted", 0, "1,0,0,0,0,0.8660254037844386,0.5,0,0,-0.5,0.8660254037844386,0",
                "{'type':'circle','cx':0,'cy':0,'radius':3}",
                "'type':'circle','center':{'x':X,'y':0,'z':0},'radius':3,'vDir':{'x':0,'y':-0.5,'z':0.866}") + ","
                // modelled normal -z, described from +z: the angle turns the other way (also for the arc)
                + filletOn("OvalDown", 30, "1,0,0,0,0,-1,0,0,0,0,-1,0", "{'type':'ellipse','center':{'x':0,'y':0},'rx':6,'ry':3,'angle':0.5}",
                "'type':'ellipse','center':{'x':X,'y':0,'z':0},'rx':6,'ry':3,'angle':-0.5," + upZ) + ","
                + filletOn("OvalRounded", 60, "1,0,0,0,0,1,0,0,0,0,1,0", "{'type':'ellipse','center':{'x':0,'y':0},'rx':6,'ry':3,'angle':0}",
                "'type':'ellipse','center':{'x':X,'y':0,'z':0},'rx':6.0000000001,'ry':3,'angle':0," + upZ) + ","
                + filletOn("ArcRounded", 90, "1,0,0,0,0,-1,0,0,0,0,-1,0", "{'type':'EllipseArc','center':{'x':0,'y':0},"
                + "'start':{'x':5.2655,'y':2.8766},'end':{'x':-1.4383,'y':2.6327},'rx':6,'ry':3,'angle':0.5,'sweep':true}",
                "'type':'EllipseArc','center':{'x':X,'y':0,'z':0},'rx':6.0000000001,'ry':3,'angle':-0.5," + upZ
                + ",'start':{'x':95.2655,'y':-2.8766,'z':0},'end':{'x':88.5617,'y':-2.6327,'z':0}"));
        has(l, "\"Tilted\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(1)[CIRCULAR",
                "\"OvalDown\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(3)[ELLIPTICAL",
                "\"OvalRounded\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(5)[ELLIPTICAL",
                "\"ArcRounded\" BodyFeature: chainsets=[{edges=Collector{rules=[EdgeMultipleSeedTangentRule{edges=[EDGE(7)[ELLIPTICAL");
    }

    @Test
    public void shellHoleAndDraftActOnTheExtrudedBody() throws Exception {
        // A tip angle of 180 is listed as tipAngle=0.0 in every hole below.
        String hole = ",{'type':'hole','featureId':'box','tipAngle':180,'diameter':3,'depth':5,'locations':[{'x':5,'y':5,'z':12}],";
        // The shell removes the top face at z = 12. The draft keeps the bottom plane z = 0 fixed
        // and tapers the front face y = 0.
        String l = listing(BOX
                + ",{'type':'shell','id':'sh','name':'Hollow','thickness':1.5,'shellFaces':[" + plane(0, 0, 1, 5, 5, 12) + "]}"
                + hole + "'id':'h1','name':'Simple','holeType':'simple','direction':{'x':7,'y':7,'z':7,'dx':0,'dy':0,'dz':-1}}"
                + hole + "'id':'h2','name':'Bored','holeType':'counterbore','counterboreDiameter':6,'counterboreDepth':2,"
                + "'direction':{'dz':-1}}"
                + hole + "'id':'h3','name':'Sunk','holeType':'chamferedHole','chamferedHoleDiameter':6,'chamferedHoleAngle':90,"
                + "'direction':{'dz':-1}},"
                + "{'type':'draft','id':'d','name':'Taper','angle':3,'neutralPlane':" + plane(0, 0, 1, 1, 1, 0)
                + ",'draftFaces':[" + plane(0, 1, 0, 5, 0, 5) + "]}");
        // The counterbore hole depth is 7.0, which is depth 5 plus counterbore depth 2. The
        // countersink keeps depth 5.
        has(l, "\"Hollow\" BodyFeature: tolerance=0.001; surfaceApproximation=true; tgtPierce=false; thickness=1.5; removedFaces="
                + "Collector{rules=[FaceTangentRule{faces=[FACE(2)[PLANAR (0, 0, 12) normal (0, 0, 1)]]", "body=EXTRUDE(1)",
                "DATUM_AXIS(1) \"DATUM_AXIS(1)\" DatumAxisFeature: type=POINT_AND_DIR; point=Point(0, 0, 0); "
                        + "direction=Direction((0, 0, 0) -> (0, 0, -1))",
                "HOLE(1) \"Simple\" BodyFeature: tolerance=0.001; boolean={targets=[EXTRUDE(1)], type=SUBTRACT}; type=GENERAL_HOLE; "
                        + "form=SIMPLE; tipAngle=0.0; simpleHoleDiameter=3.0; simpleHoleDepth=5.0; positions=Section{rules=["
                        + "CurveDumbRule{points=[Point(5, 5, 12)]}], outputs=1}",
                "form=COUNTERBORED; tipAngle=0.0; counterboreHoleDiameter=3.0; counterboreHoleDepth=7.0; counterboreDiameter=6.0; "
                        + "counterboreDepth=2.0",
                "form=COUNTERSINK; tipAngle=0.0; countersinkHoleDiameter=3.0; countersinkHoleDepth=5.0; countersinkDiameter=6.0; "
                        + "countersinkAngle=90.0",
                "DRAFT(1) \"Taper\" BodyFeature:", "faces=[FACE(3)[PLANAR (0, 0, 0) normal (0, -1, 0)]]", "itemValue=3.0}]; "
                        + "direction=Direction((0, 0, 0) -> (0, 0, 1)); stationary=Collector{rules=[FaceDumbRule{faces=[FACE(1)",
                "EXTRUDE(1) \"Box\": features=[EXTRUDE(1), SHELL(1), HOLE(1), HOLE(2), HOLE(3), DRAFT(1)]");
    }

    @Test
    public void bodyColorsTakeTheNearestPaletteColour() throws Exception {
        // The entry naming nope matches no step and adds no colour. The box colour (250, 10, 40)
        // maps to a palette entry.
        String l = listing("{'sequences':[" + BOX + "],'bodyColors':[{'id':'nope','color':[0,0,0]},{'id':'box','color':[250,10,40]}]}");
        has(l, "EXTRUDE(1) \"Box\": features=[EXTRUDE(1)]; edges=12; faces=6; colour=colour 182 RGB(255,0,51)");
        // Only one colour record is made, so there is no COLOR(2).
        assertFalse(l, l.contains("COLOR(2)"));
    }
}
