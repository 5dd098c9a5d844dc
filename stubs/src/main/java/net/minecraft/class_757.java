// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.GameRenderer (class_757): the GUI shader programs the mod picks.
package net.minecraft;

public class class_757 {
    private static final class_5944 POSITION_COLOR_PROGRAM = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_PROGRAM = new class_5944("position_tex");

    public static class_5944 method_34540() { // getPositionColorProgram
        return POSITION_COLOR_PROGRAM;
    }

    public static class_5944 method_34542() { // getPositionTexProgram
        return POSITION_TEX_PROGRAM;
    }
}
