// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.NbtHelper (class_2512): block positions and block states to NBT and back
// (a state as its block id under "Name" and its property values by name under "Properties").
package net.minecraft;

import java.util.Optional;

public class class_2512 {
    /** toBlockState: the block named by "Name" (air when absent or unknown) with the stored property values it has. */
    public static class_2680 method_10681(class_7871<class_2248> blockLookup, class_2487 nbt) {
        class_2960 id = nbt.method_10573("Name", 8) ? class_2960.method_12829(nbt.method_10558("Name")) : null;
        Optional<class_6880.class_6883<class_2248>> block = id == null ? Optional.empty() : blockLookup.method_46746(class_5321.method_29179(class_7924.field_41254, id));
        if (block.isEmpty()) return class_2246.field_10124.method_9564();
        class_2680 state = block.get().comp_349().method_9564();
        class_2487 properties = nbt.method_10562("Properties");
        for (class_2769<?> property : state.entries.keySet()) {
            if (properties.method_10573(property.toString(), 8)) state = withNamed(state, property, properties.method_10558(property.toString()));
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withNamed(class_2680 state, class_2769<T> property, String name) {
        for (T value : property.values) {
            if (value.toString().equals(name)) return state.method_11657(property, value);
        }
        return state;
    }

    /** fromBlockState: the block's id under "Name", the property values (if any) under "Properties". */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        if (!state.entries.isEmpty()) {
            class_2487 properties = new class_2487();
            state.entries.forEach((property, value) -> properties.method_10582(property.toString(), value.toString()));
            nbt.method_10566("Properties", properties);
        }
        return nbt;
    }

    public static class_2338 method_10691(class_2487 nbt) { // toBlockPos
        return new class_2338(nbt.method_10550("X"), nbt.method_10550("Y"), nbt.method_10550("Z"));
    }

    public static class_2487 method_10692(class_2338 pos) { // fromBlockPos
        class_2487 nbt = new class_2487();
        nbt.method_10569("X", pos.method_10263());
        nbt.method_10569("Y", pos.method_10264());
        nbt.method_10569("Z", pos.method_10260());
        return nbt;
    }
}
