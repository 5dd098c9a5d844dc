// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.BufferBuilder (class_287): only the members the mod uses.
package net.minecraft;

public class class_287 {
    public class_287.class_7433 method_1326() { throw new UnsupportedOperationException("class_287.method_1326"); } // end
    public void method_1328(class_293.class_5596 a0, class_293 a1) { throw new UnsupportedOperationException("class_287.method_1328"); } // begin
    public static class class_7433 {
    }
}
