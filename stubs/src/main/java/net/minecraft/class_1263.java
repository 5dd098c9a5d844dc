// Stand-in for Minecraft 1.20.1 net.minecraft.inventory.Inventory (class_1263): only the members the mod uses.
package net.minecraft;

public interface class_1263 {
    default void method_5431() { throw new UnsupportedOperationException("class_1263.method_5431"); } // markDirty
    default void method_5432(class_1657 a0) { throw new UnsupportedOperationException("class_1263.method_5432"); } // onClose
    default class_1799 method_5434(int a0, int a1) { throw new UnsupportedOperationException("class_1263.method_5434"); } // removeStack
    default void method_5435(class_1657 a0) { throw new UnsupportedOperationException("class_1263.method_5435"); } // onOpen
    default boolean method_5437(int a0, class_1799 a1) { throw new UnsupportedOperationException("class_1263.method_5437"); } // isValid
    default class_1799 method_5438(int a0) { throw new UnsupportedOperationException("class_1263.method_5438"); } // getStack
    default int method_5439() { throw new UnsupportedOperationException("class_1263.method_5439"); } // size
    default class_1799 method_5441(int a0) { throw new UnsupportedOperationException("class_1263.method_5441"); } // removeStack
    default boolean method_5442() { throw new UnsupportedOperationException("class_1263.method_5442"); } // isEmpty
    default boolean method_5443(class_1657 a0) { throw new UnsupportedOperationException("class_1263.method_5443"); } // canPlayerUse
    default void method_5447(int a0, class_1799 a1) { throw new UnsupportedOperationException("class_1263.method_5447"); } // setStack
}
