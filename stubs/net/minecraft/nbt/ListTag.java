// Stand-in for Minecraft's ListTag: a saved list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public int getElementType() {
        return isEmpty() ? 0 : NbtIo.typeOf(get(0));
    }
}
