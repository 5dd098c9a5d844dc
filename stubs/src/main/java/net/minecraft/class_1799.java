// Stand-in for Minecraft 1.20.1 net.minecraft.item.ItemStack (class_1799): only the members the mod uses.
package net.minecraft;

public class class_1799 {
    public static class_1799 field_8037; // EMPTY
    public void method_30268(class_1799.class_5422 a0) { throw new UnsupportedOperationException("class_1799.method_30268"); } // addHideFlag
    public boolean method_31573(class_6862 a0) { throw new UnsupportedOperationException("class_1799.method_31573"); } // isIn
    public boolean method_31574(class_1792 a0) { throw new UnsupportedOperationException("class_1799.method_31574"); } // isOf
    public static boolean method_31577(class_1799 a0, class_1799 a1) { throw new UnsupportedOperationException("class_1799.method_31577"); } // canCombine
    public class_1799 method_46651(int a0) { throw new UnsupportedOperationException("class_1799.method_46651"); } // copyWithCount
    public class_1792 method_7909() { throw new UnsupportedOperationException("class_1799.method_7909"); } // getItem
    public class_2487 method_7911(String a0) { throw new UnsupportedOperationException("class_1799.method_7911"); } // getOrCreateSubNbt
    public int method_7914() { throw new UnsupportedOperationException("class_1799.method_7914"); } // getMaxCount
    public static class_1799 method_7915(class_2487 a0) { throw new UnsupportedOperationException("class_1799.method_7915"); } // fromNbt
    public void method_7933(int a0) { throw new UnsupportedOperationException("class_1799.method_7933"); } // increment
    public void method_7934(int a0) { throw new UnsupportedOperationException("class_1799.method_7934"); } // decrement
    public void method_7939(int a0) { throw new UnsupportedOperationException("class_1799.method_7939"); } // setCount
    public int method_7947() { throw new UnsupportedOperationException("class_1799.method_7947"); } // getCount
    public class_2487 method_7948() { throw new UnsupportedOperationException("class_1799.method_7948"); } // getOrCreateNbt
    public class_2487 method_7953(class_2487 a0) { throw new UnsupportedOperationException("class_1799.method_7953"); } // writeNbt
    public boolean method_7960() { throw new UnsupportedOperationException("class_1799.method_7960"); } // isEmpty
    public class_2561 method_7964() { throw new UnsupportedOperationException("class_1799.method_7964"); } // getName
    public class_2487 method_7969() { throw new UnsupportedOperationException("class_1799.method_7969"); } // getNbt
    public class_1799 method_7972() { throw new UnsupportedOperationException("class_1799.method_7972"); } // copy
    public class_1799 method_7977(class_2561 a0) { throw new UnsupportedOperationException("class_1799.method_7977"); } // setCustomName
    public void method_7980(class_2487 a0) { throw new UnsupportedOperationException("class_1799.method_7980"); } // setNbt
    public boolean method_7985() { throw new UnsupportedOperationException("class_1799.method_7985"); } // hasNbt
    public static enum class_5422 {
        field_25769, field_25770;
    }
}
