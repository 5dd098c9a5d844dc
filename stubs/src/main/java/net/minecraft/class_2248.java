// Stand-in for Minecraft 1.20.1 net.minecraft.block.Block (class_2248): only the members the mod uses.
package net.minecraft;

public class class_2248 extends class_4970 {
    public class_2680 method_9564() { throw new UnsupportedOperationException("class_2248.method_9564"); } // getDefaultState
}
