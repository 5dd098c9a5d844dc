// Part of the stand-in host (not Minecraft): NBT compounds to and from files and streams, in the NBT binary
// layout (root compound with an empty name; files are gzip-compressed like Minecraft's .dat files).
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_2487;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the compound to the file (parent folders created), replacing it whole. */
    public static void write(class_2487 nbt, Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(temp))))) {
            write(nbt, out);
        }
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The compound stored in the file, or null when there is no such file. */
    public static class_2487 read(Path file) throws IOException {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in);
        }
    }

    public static void write(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        nbt.method_10713(out);
    }

    public static class_2487 read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound, found type " + type);
        in.readUTF();
        return (class_2487) readPayload(type, in, 0);
    }

    private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested deeper than 512");
        switch (type) {
            case 1: return class_2520.Value.of(type, in.readByte());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return class_2520.Value.of(type, in.readLong());
            case 5: return class_2520.Value.of(type, in.readFloat());
            case 6: return class_2520.Value.of(type, in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte entryType = in.readByte(); entryType != 0; entryType = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return class_2520.Value.of(type, ints);
            }
            // Tag types 2 (short), 7 (byte array) and 12 (long array) land here and throw in this
            // stub, unlike Minecraft's NBT reader, which reads all three.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
