// Stand-in for Minecraft's NBT Tag: a value in a saved compound, with the type ids NBT files use.
package net.minecraft.nbt;

public interface Tag {
    int TAG_INT = 3, TAG_LONG = 4, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    default String getAsString() {
        return toString();
    }
}
