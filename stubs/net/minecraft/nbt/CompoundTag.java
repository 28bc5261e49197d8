// Stand-in for Minecraft's CompoundTag: named values; a getter for a missing or mistyped key returns the type's empty value.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /** Values are Integer, Long, Double, int[], long[], StringTag, ListTag or CompoundTag, as NbtIo writes them. */
    final Map<String, Object> tags = new LinkedHashMap<>();

    private <T> T get(String key, Class<T> type, T fallback) {
        Object value = tags.get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Returns nothing here, while Minecraft's put returns the tag the key held before, or null.
     */
    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putLong(String key, long value) {
        tags.put(key, value);
    }

    public void putDouble(String key, double value) {
        tags.put(key, value);
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, value);
    }

    /** A UUID is saved as four ints, most significant first. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public String getString(String key) {
        return get(key, StringTag.class, StringTag.valueOf("")).getAsString();
    }

    /**
     * A Long or Double stored under the key gives 0 here, while Minecraft's CompoundTag converts
     * any numeric tag to an int.
     */
    public int getInt(String key) {
        return get(key, Integer.class, 0);
    }

    public long getLong(String key) {
        return get(key, Long.class, 0L);
    }

    public double getDouble(String key) {
        return get(key, Double.class, 0D);
    }

    public long[] getLongArray(String key) {
        return get(key, long[].class, new long[0]);
    }

    public CompoundTag getCompound(String key) {
        return get(key, CompoundTag.class, new CompoundTag());
    }

    public ListTag getList(String key, int type) {
        ListTag list = get(key, ListTag.class, new ListTag());
        return list.isEmpty() || list.getElementType() == type ? list : new ListTag();
    }

    public boolean hasUUID(String key) {
        return get(key, int[].class, new int[0]).length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = get(key, int[].class, new int[0]);
        if (ints.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + ints.length + ".");
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
