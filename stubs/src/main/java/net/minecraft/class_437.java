// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.Screen (class_437): only the members the mod uses.
package net.minecraft;

public class class_437 implements class_4068, class_364 {
    public int field_22789; // width
    public int field_22790; // height
    public class_327 field_22793; // textRenderer
    public void method_25419() { throw new UnsupportedOperationException("class_437.method_25419"); } // close
    public void method_25420(class_332 a0) { throw new UnsupportedOperationException("class_437.method_25420"); } // renderBackground
    public boolean method_25421() { throw new UnsupportedOperationException("class_437.method_25421"); } // shouldPause
    public void method_25426() { throw new UnsupportedOperationException("class_437.method_25426"); } // init
    public class_2561 method_25440() { throw new UnsupportedOperationException("class_437.method_25440"); } // getTitle
}
