// Stand-in for BlueMap's BlueMapWorld: a world and the maps rendered of it.
package de.bluecolored.bluemap.api;

import java.util.Collection;

public record BlueMapWorld(Collection<BlueMapMap> getMaps) {}
