// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtCompound (class_2487): named tags with typed getters that default as Minecraft's do.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Insertion order is kept here, so write and toString list keys in the order they were put;
     * Minecraft's compound holds a HashMap and iterates in hash order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    private Number number(String key) {
        class_2520 element = entries.get(key);
        if (element instanceof class_2497 integer) return integer.value;
        if (element instanceof class_2520.Value value && value.value instanceof Number number) return number;
        return null;
    }

    private void putValue(String key, byte type, Object value) {
        entries.put(key, class_2520.Value.of(type, value));
    }

    public long method_10537(String key) { // getLong
        Number number = number(key);
        return number == null ? 0L : number.longValue();
    }

    public void method_10544(String key, long value) { // putLong
        putValue(key, (byte) 4, value);
    }

    public boolean method_10545(String key) { // contains
        return entries.containsKey(key);
    }

    public void method_10548(String key, float value) { // putFloat
        putValue(key, (byte) 5, value);
    }

    public void method_10549(String key, double value) { // putDouble
        putValue(key, (byte) 6, value);
    }

    public int method_10550(String key) { // getInt
        Number number = number(key);
        return number == null ? 0 : number.intValue();
    }

    public void method_10551(String key) { // remove
        entries.remove(key);
    }

    public class_2499 method_10554(String key, int type) { // getList
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    public void method_10556(String key, boolean value) { // putBoolean
        putValue(key, (byte) 1, (byte) (value ? 1 : 0));
    }

    public String method_10558(String key) { // getString
        return entries.get(key) instanceof class_2519 string ? string.value : "";
    }

    public class_2487 method_10562(String key) { // getCompound
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public class_2520 method_10566(String key, class_2520 element) { // put
        return entries.put(key, element);
    }

    public void method_10569(String key, int value) { // putInt
        entries.put(key, class_2497.method_23247(value));
    }

    /** contains with a type id; 99 stands for any number. */
    public boolean method_10573(String key, int typeId) { // contains
        class_2520 element = entries.get(key);
        if (element == null) return false;
        byte type = element.method_10711();
        return type == typeId || (typeId == 99 && type >= 1 && type <= 6);
    }

    public double method_10574(String key) { // getDouble
        Number number = number(key);
        return number == null ? 0.0 : number.doubleValue();
    }

    public boolean method_10577(String key) { // getBoolean
        Number number = number(key);
        return number != null && number.byteValue() != 0;
    }

    public void method_10582(String key, String value) { // putString
        entries.put(key, class_2519.method_23256(value));
    }

    public float method_10583(String key) { // getFloat
        Number number = number(key);
        return number == null ? 0.0F : number.floatValue();
    }

    /** getUuid: the four-int array written by putUuid; anything else is an error, as in Minecraft. */
    public UUID method_25926(String key) { // getUuid
        if (!method_25928(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of length 4");
        int[] ints = (int[]) ((class_2520.Value) entries.get(key)).value;
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public void method_25927(String key, UUID value) { // putUuid
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        putValue(key, (byte) 11, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean method_25928(String key) { // containsUuid
        return entries.get(key) instanceof class_2520.Value value && value.value instanceof int[] ints && ints.length == 4;
    }

    public boolean method_33133() { // isEmpty
        return entries.isEmpty();
    }

    public class_2487 method_10553() { // copy
        class_2487 copy = new class_2487();
        entries.forEach((key, value) -> copy.entries.put(key, value.method_10707()));
        return copy;
    }

    public byte method_10711() {
        return 10;
    }

    public class_2520 method_10707() {
        return method_10553();
    }

    public void method_10713(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.writeByte(entry.getValue().method_10711());
            out.writeUTF(entry.getKey());
            entry.getValue().method_10713(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof class_2487 other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        // Keys go out unquoted here; Minecraft's SNBT writer quotes and escapes keys that are not
        // simple names.
        StringBuilder text = new StringBuilder("{");
        entries.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(value));
        return text.append('}').toString();
    }
}
