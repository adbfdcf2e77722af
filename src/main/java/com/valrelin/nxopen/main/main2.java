/*
 * Opens a fixed part file in an NX session, collects the spline edges of one body and the spline
 * curves from the sections of one feature, then prints journal identifiers. Feature splines are
 * printed first, then a separator line, then each spline edge's identifier. Both the body and the
 * feature are looked up under the name EXTRUDE(2), and each spline's poles, knots and order are
 * read in turn.
 */
package com.valrelin.nxopen.main;

import java.util.ArrayList;
import java.util.List;

import nxopen.Body;
import nxopen.Edge;
import nxopen.ICurve;
import nxopen.NXObject;
import nxopen.Part;
import nxopen.Section;
import nxopen.Session;
import nxopen.SessionFactory;
import nxopen.Spline;
import nxopen.features.Feature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//请以自己项目中nxopen下的jar为准
//请以自己项目中nxopen下的jar为准
//请以自己项目中nxopen下的jar为准
public class main2 {

    private static final Logger log = LoggerFactory.getLogger(main2.class);
    public static void main(String[] args) throws Exception {

        Session theSession = (Session) SessionFactory.get("Session");

        String fileName = "拔摸_1781143845781";
        theSession.parts().openDisplay("C:\\Users\\admin\\Desktop\\output\\"+fileName+".prt");

        Part workPart = theSession.parts().work();

        Body body = workPart.bodies().findObject("EXTRUDE(2)");

        Edge[] edges = body.getEdges();

        List<Edge> splineEdges = new ArrayList<>();
        for(Edge edge:edges){
            if(edge.solidEdgeType().equals(Edge.EdgeType.SPLINE))
            {
                splineEdges.add(edge);
            }
        }

        Feature feature = workPart.features().findObject("EXTRUDE(2)");

        List<Spline> splines = new ArrayList<>();
        for(Section section:feature.getSections()){
            for(NXObject nxObject:section.getOutputCurves()){
                // Every output curve is cast to ICurve before the Spline test, so an output object
                // that is not a curve would throw ClassCastException here.
                ICurve iCurve = (ICurve) nxObject;
                if(iCurve instanceof Spline){
                    splines.add((Spline)iCurve);
                }
            }
        }

        for(Spline spline:splines){
            String s = spline.journalIdentifier();
            spline.get3DPoles();
            spline.getKnots();
            spline.getPoles();
            spline.order();
            System.out.println(s);
        }

        System.out.println("----------------");


        for(Edge edge:splineEdges){
            System.out.println(edge.journalIdentifier());
            // Prints 1 under an edge's identifier when that edge object is also a Spline instance.
            if(edge instanceof Spline){
                System.out.println(1);
            }
        }

    }
}
