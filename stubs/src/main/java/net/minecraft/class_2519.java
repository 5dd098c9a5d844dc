// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtString (class_2519): a string tag.
package net.minecraft;

public class class_2519 implements class_2520 {
    final String value;

    private class_2519(String value) {
        this.value = java.util.Objects.requireNonNull(value);
    }

    public static class_2519 method_23256(String value) { // of
        return new class_2519(value);
    }

    public byte method_10711() {
        return 8;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void method_10713(java.io.DataOutput out) throws java.io.IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Gson's double-quoted JSON form, not Minecraft's SNBT escaping, which may use single
        // quotes.
        return new com.google.gson.JsonPrimitive(value).toString();
    }
}
