// Stand-in for BlueMap's MarkerSet: a labelled, toggleable group of markers by id.
package de.bluecolored.bluemap.api.markers;

import java.util.Map;
import java.util.TreeMap;

public record MarkerSet(String getLabel, boolean toggleable, boolean defaultHidden, Map<String, ShapeMarker> getMarkers) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String label;
        private boolean toggleable, defaultHidden;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder toggleable(boolean toggleable) {
            this.toggleable = toggleable;
            return this;
        }

        public Builder defaultHidden(boolean defaultHidden) {
            this.defaultHidden = defaultHidden;
            return this;
        }

        public MarkerSet build() {
            return new MarkerSet(label, toggleable, defaultHidden, new TreeMap<>());
        }
    }
}
