// Stand-in for Minecraft 1.20.1 net.minecraft.client.util.Window (class_1041): a window size with no native window
// behind it (handle 0; GUI scale 1, so screen coordinates are window pixels).
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4480() { // getWidth
        return width;
    }

    public long method_4490() { // getHandle
        return 0L;
    }

    public int method_4507() { // getHeight
        return height;
    }
}
