// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The parts open in the session, with the work and display part. */
public class PartCollection {
    final List<Part> parts = new ArrayList<>();
    Part work;
    Part display;

    PartCollection() {
    }

    /** A new part at path that becomes the work and display part (replacing one at that path). */
    Part newPart(String path, int units) {
        Part part = new Part(path, units);
        show(part);
        return part;
    }

    private void show(Part part) {
        parts.removeIf(p -> p.fullPath.equals(part.fullPath));
        parts.add(part);
        work = part;
        display = part;
        SessionFactory.session().activeSketch = null;
    }

    public Part work() {
        return work;
    }

    public FileNew fileNew() {
        return new FileNew();
    }

    /**
     * Writes every part to its full path as a Java serialization, and beside it
     * {@code <fullPath>.txt}, the readable listing of its features, bodies and components.
     */
    public void saveAll() throws NXException {
        for (Part part : parts) {
            File file = new File(part.fullPath).getAbsoluteFile();
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(file)))) {
                out.writeObject(part);
            } catch (IOException e) {
                throw NXException.of(NXException.NOT_WRITTEN, part.fullPath + ": " + e);
            }
            try {
                Files.write(Paths.get(file.getPath() + ".txt"), Listing.of(part).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw NXException.of(NXException.NOT_WRITTEN, part.fullPath + ".txt: " + e);
            }
        }
    }

    /** The open part whose leaf is name, or null. */
    public BasePart findObject(String name) {
        for (Part p : parts) {
            if (p.leaf.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Reads a part saved by saveAll and makes it the work and display part. */
    public void openDisplay(String path) throws NXException {
        Part part;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            part = (Part) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw NXException.of(NXException.NOT_READ, path + ": " + e);
        }
        part.at(path);
        show(part);
    }
}
