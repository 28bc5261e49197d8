// Stand-in for Minecraft's NbtIo: reads and writes a compound as GZIP-compressed binary NBT.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (var out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /**
     * Takes no NbtAccounter here, so no byte or depth limit applies. Minecraft's readCompressed
     * takes one and throws once the input goes past its quota or nests too deeply.
     */
    public static CompoundTag readCompressed(Path path) throws IOException {
        try (var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in);
        }
    }

    static int typeOf(Object value) {
        if (value instanceof Integer) return Tag.TAG_INT;
        if (value instanceof Long) return Tag.TAG_LONG;
        if (value instanceof Double) return Tag.TAG_DOUBLE;
        if (value instanceof StringTag) return Tag.TAG_STRING;
        if (value instanceof ListTag) return Tag.TAG_LIST;
        if (value instanceof CompoundTag) return Tag.TAG_COMPOUND;
        if (value instanceof int[]) return Tag.TAG_INT_ARRAY;
        if (value instanceof long[]) return Tag.TAG_LONG_ARRAY;
        // A Byte, Short, Float or byte[] value throws here, while Minecraft has a tag type for
        // each.
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    private static void write(Object value, DataOutput out) throws IOException {
        if (value instanceof Integer i) out.writeInt(i);
        else if (value instanceof Long l) out.writeLong(l);
        else if (value instanceof Double d) out.writeDouble(d);
        else if (value instanceof StringTag s) out.writeUTF(s.getAsString());
        else if (value instanceof int[] ints) {
            out.writeInt(ints.length);
            for (int i : ints) out.writeInt(i);
        } else if (value instanceof long[] longs) {
            out.writeInt(longs.length);
            for (long l : longs) out.writeLong(l);
        } else if (value instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag tag : list) write(tag, out);
        } else {
            for (Map.Entry<String, Object> entry : ((CompoundTag) value).tags.entrySet()) {
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                write(entry.getValue(), out);
            }
            out.writeByte(0);
        }
    }

    private static Object read(int type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_INT: return in.readInt();
            case Tag.TAG_LONG: return in.readLong();
            case Tag.TAG_DOUBLE: return in.readDouble();
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return ints;
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return longs;
            }
            case Tag.TAG_LIST: {
                int elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add((Tag) read(elementType, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.tags.put(key, read(t, in));
                }
                return compound;
            }
            // Byte, short, float and byte-array ids throw here, though Minecraft reads them as
            // ordinary tags.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
