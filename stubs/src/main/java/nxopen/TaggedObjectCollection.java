// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

import java.util.List;

/** Only its iterator type is used. */
public abstract class TaggedObjectCollection {
    private TaggedObjectCollection() {
    }

    public static final class Iterator {
        private final List<Object> items;
        private int next;

        Iterator(List<Object> items) {
            this.items = items;
        }

        public boolean hasNext() {
            return next < items.size();
        }

        public Object next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException();
            }
            return items.get(next++);
        }
    }
}
