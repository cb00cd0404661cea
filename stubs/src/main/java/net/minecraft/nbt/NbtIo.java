// Stand-in of the game's NbtIo for the host stand-in: gzip NBT is read and written by the served
// adventure-nbt package; compounds, lists and strings become the game's mutable tags, any other tag
// is carried through unchanged.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public final class NbtIo {
    private NbtIo() {
    }

    private record Other(BinaryTag tag) implements Tag {
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // The accounter is ignored, so no size quota is checked; the game counts the bytes read
        // against it.
        return (CompoundTag) fromBinary(BinaryTagIO.reader().read(in, BinaryTagIO.Compression.GZIP));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        BinaryTagIO.writer().write((CompoundBinaryTag) toBinary(tag), out, BinaryTagIO.Compression.GZIP);
    }

    private static Tag fromBinary(BinaryTag tag) {
        if (tag instanceof CompoundBinaryTag compound) {
            CompoundTag result = new CompoundTag();
            for (String key : compound.keySet()) {
                result.put(key, fromBinary(compound.get(key)));
            }
            return result;
        }
        if (tag instanceof ListBinaryTag list) {
            ListTag result = new ListTag();
            result.elementType = list.elementType().id();
            list.forEach(element -> result.add(fromBinary(element)));
            return result;
        }
        if (tag instanceof StringBinaryTag string) {
            return StringTag.valueOf(string.value());
        }
        // Other tag types stay opaque here, while the game turns each one into its own tag class.
        return new Other(tag);
    }

    private static BinaryTag toBinary(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, BinaryTag> tags = new LinkedHashMap<>();
            compound.tags.forEach((key, value) -> tags.put(key, toBinary(value)));
            return CompoundBinaryTag.from(tags);
        }
        if (tag instanceof ListTag list) {
            List<BinaryTag> tags = new ArrayList<>();
            list.tags.forEach(element -> tags.add(toBinary(element)));
            return ListBinaryTag.from(tags);
        }
        if (tag instanceof StringTag string) {
            return StringBinaryTag.stringBinaryTag(string.value());
        }
        return ((Other) tag).tag();
    }
}
