// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtInt (class_2497): an int tag.
package net.minecraft;

public class class_2497 implements class_2520 {
    final int value;

    private class_2497(int value) {
        this.value = value;
    }

    /**
     * Always builds a new tag; Minecraft reuses cached instances for values from -128 to 1024.
     */
    public static class_2497 method_23247(int value) { // of
        return new class_2497(value);
    }

    public byte method_10711() {
        return 3;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void method_10713(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2497 other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
