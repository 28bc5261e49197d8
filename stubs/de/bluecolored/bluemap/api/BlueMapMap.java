// Stand-in for BlueMap's BlueMapMap: a map and its marker sets by id.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.Map;
import java.util.TreeMap;

public record BlueMapMap(String getId, Map<String, MarkerSet> getMarkerSets) {
    public BlueMapMap(String id) {
        this(id, new TreeMap<>());
    }
}
