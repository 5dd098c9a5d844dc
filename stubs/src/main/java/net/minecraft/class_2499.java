// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtList (class_2499): a list of tags of one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();
    private byte type;

    public class_2499() {
    }

    /** getHeldType (not in the tsv): the type id of the elements, 0 while empty. */
    public byte method_10601() {
        return type;
    }

    private void accept(class_2520 element) {
        byte elementType = element.method_10711();
        if (type != 0 && type != elementType && !values.isEmpty()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + elementType + " to list of " + type);
        }
        type = elementType;
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        accept(element);
        values.add(index, element);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        accept(element);
        return values.set(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 removed = values.remove(index);
        if (values.isEmpty()) type = 0;
        return removed;
    }

    public int method_10600(int index) { // getInt
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2497 number ? number.value : 0;
    }

    public class_2487 method_10602(int index) { // getCompound
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    public String method_10608(int index) { // getString
        if (index < 0 || index >= values.size()) return "";
        class_2520 element = values.get(index);
        return element instanceof class_2519 string ? string.value : element.toString();
    }

    public byte method_10711() {
        return 9;
    }

    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 element : values) copy.add(element.method_10707());
        return copy;
    }

    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(values.isEmpty() ? 0 : type);
        out.writeInt(values.size());
        for (class_2520 element : values) element.method_10713(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 other && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Elements are joined with a comma and a space, as Java lists print; Minecraft's SNBT
        // writer joins them with a bare comma.
        return values.toString();
    }
}
