// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.Tessellator (class_289): one shared buffer builder.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_287 buffer = new class_287();

    public static class_289 method_1348() { // getInstance
        return INSTANCE;
    }

    public class_287 method_1349() { // getBuffer
        return buffer;
    }
}
