// Stand-in for Minecraft 1.20.1 net.minecraft.client.MinecraftClient (class_310): only the members the mod uses.
package net.minecraft;

public class class_310 {
    public class_638 field_1687; // world
    public class_315 field_1690; // options
    public class_746 field_1724; // player
    public class_312 field_1729; // mouse
    public class_437 field_1755; // currentScreen
    public class_918 method_1480() { throw new UnsupportedOperationException("class_310.method_1480"); } // getItemRenderer
    public void method_1507(class_437 a0) { throw new UnsupportedOperationException("class_310.method_1507"); } // setScreen
    public static class_310 method_1551() { throw new UnsupportedOperationException("class_310.method_1551"); } // getInstance
    public class_634 method_1562() { throw new UnsupportedOperationException("class_310.method_1562"); } // getNetworkHandler
    public class_1041 method_22683() { throw new UnsupportedOperationException("class_310.method_22683"); } // getWindow
    public class_4599 method_22940() { throw new UnsupportedOperationException("class_310.method_22940"); } // getBufferBuilders
}
