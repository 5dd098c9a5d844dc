// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.GameRenderer (class_757): only the members the mod uses.
package net.minecraft;

public class class_757 {
    public class_5944 method_34540() { throw new UnsupportedOperationException("class_757.method_34540"); } // getPositionColorProgram
    public class_5944 method_34542() { throw new UnsupportedOperationException("class_757.method_34542"); } // getPositionTexProgram
}
