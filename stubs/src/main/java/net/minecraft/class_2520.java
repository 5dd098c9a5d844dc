// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtElement (class_2520): a tag with its type id, a copy and its binary form.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public interface class_2520 {
    /** getType (not in the tsv): 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte method_10711();

    /** copy (not in the tsv). */
    class_2520 method_10707();

    /** write (not in the tsv): the payload in the NBT binary layout; standin.NbtIo reads it back. */
    void method_10713(DataOutput out) throws IOException;

    /** The stand-in's tag for the types without a class of their own: byte, long, float, double and int array. */
    final class Value implements class_2520 {
        public final byte type;
        public final Object value;

        private Value(byte type, Object value) {
            this.type = type;
            this.value = value;
        }

        /** value: a Byte (type 1), Long (4), Float (5), Double (6) or int[] (11). */
        public static Value of(byte type, Object value) {
            return new Value(type, value);
        }

        public byte method_10711() {
            return type;
        }

        public class_2520 method_10707() {
            return value instanceof int[] ints ? new Value(type, ints.clone()) : this;
        }

        public void method_10713(DataOutput out) throws IOException {
            switch (type) {
                case 1 -> out.writeByte((Byte) value);
                case 4 -> out.writeLong((Long) value);
                case 5 -> out.writeFloat((Float) value);
                case 6 -> out.writeDouble((Double) value);
                case 11 -> {
                    int[] ints = (int[]) value;
                    out.writeInt(ints.length);
                    for (int i : ints) out.writeInt(i);
                }
                default -> throw new IOException("Unknown tag type " + type);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Value other) || other.type != type) return false;
            return value instanceof int[] ints ? Arrays.equals(ints, (int[]) other.value) : value.equals(other.value);
        }

        @Override
        public int hashCode() {
            return type * 31 + (value instanceof int[] ints ? Arrays.hashCode(ints) : value.hashCode());
        }

        @Override
        public String toString() {
            if (value instanceof int[] ints) return "[I;" + String.join(",", Arrays.stream(ints).mapToObj(Integer::toString).toList()) + "]";
            String suffix = switch (type) { case 1 -> "b"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; };
            return value + suffix;
        }
    }
}
