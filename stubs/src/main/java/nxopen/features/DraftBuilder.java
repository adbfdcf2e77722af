// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen.features;

import java.util.ArrayList;
import java.util.List;

import nxopen.Body;
import nxopen.Direction;
import nxopen.Face;
import nxopen.NXException;
import nxopen.ObjectList;
import nxopen.ScCollector;
import nxopen.geometricutilities.TwoExpressionsCollectorSet;

/** Drafts the faces of its face sets; the feature joins their bodies. */
public class DraftBuilder extends FeatureBuilder {
    private static final long serialVersionUID = 1L;

    public DraftBuilder() {
        super("DRAFT");
    }

    public void setAngleTolerance(double tolerance) {
        record("angleTolerance", tolerance);
    }

    public void setDistanceTolerance(double tolerance) {
        record("distanceTolerance", tolerance);
    }

    public void setDraftIsoclineOrTruedraft(Method method) {
        record("method", method);
    }

    public void setTypeOfDraft(Type type) {
        record("type", type);
    }

    public TwoDimensionFaceSetsData twoDimensionFaceSetsData() {
        return new TwoDimensionFaceSetsData();
    }

    public FaceSetAngleExpressionList faceSetAngleExpressionList() {
        return new FaceSetAngleExpressionList();
    }

    public FaceSetAngleExpressionList edgeSetAngleExpressionList() {
        return new FaceSetAngleExpressionList();
    }

    public void setDirection(Direction direction) {
        record("direction", direction);
    }

    public ScCollector stationaryReference() {
        return recordedOr("stationary", () -> Kernel.partOf(this).scCollectors().createCollector());
    }

    @Override
    protected Feature newFeature() {
        return new BodyFeature();
    }

    @Override
    protected Body[] bodiesToJoin() throws NXException {
        List<Object> faces = new ArrayList<>();
        Object sets = recorded("faceSets");
        if (sets instanceof List) {
            for (Object set : (List<?>) sets) {
                collect((ScCollector) lookup(set, "collector"), Face.class, faces);
            }
        }
        if (faces.isEmpty()) {
            throw Kernel.failure(Kernel.NO_FACES, "draft");
        }
        return bodiesOf(faces);
    }

    /** The face sets to draft, each a collector with an angle. */
    public final class TwoDimensionFaceSetsData {
        private TwoDimensionFaceSetsData() {
        }

        /**
         * Ignores the option: this stub swaps in a new empty list and deletes nothing, whereas NX
         * Open can also delete the removed sets when the option asks for it.
         */
        public void clear(ObjectList.DeleteOption option) {
            record("faceSets", new ArrayList<>());
        }

        public void append(TwoExpressionsCollectorSet set) {
            recordAdd("faceSets", set);
        }
    }

    /** Angle lists the stand-in keeps empty. */
    public static final class FaceSetAngleExpressionList {
        private FaceSetAngleExpressionList() {
        }

        /**
         * An empty body: this stub ignores the option and clears nothing, unlike NX Open, which
         * empties the list.
         */
        public void clear(ObjectList.DeleteOption option) {
        }
    }

    public enum Method {
        ISOCLINE
    }

    public enum Type {
        FACE
    }
}
