// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.BufferBuilder (class_287): counts the vertices of one begin/end;
// nothing is uploaded or drawn.
package net.minecraft;

public class class_287 implements class_4588 {
    private class_293.class_5596 drawMode;
    private class_293 format;
    private int vertexCount;

    public void method_1328(class_293.class_5596 drawMode, class_293 format) { // begin
        if (this.drawMode != null) {
            throw new IllegalStateException("Already building!");
        }
        this.drawMode = drawMode;
        this.format = format;
        this.vertexCount = 0;
    }

    public class_287.class_7433 method_1326() { // end
        if (this.drawMode == null) {
            throw new IllegalStateException("Not building!");
        }
        class_7433 built = new class_7433(this.drawMode, this.format, this.vertexCount);
        this.drawMode = null;
        this.format = null;
        return built;
    }

    /**
     * The position, texture and colour arguments are dropped here; Minecraft writes them into the
     * buffer. Only next() has an effect, adding one to the vertex count.
     */
    @Override
    public class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { // vertex
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) { // texture
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) { // color
        return this;
    }

    @Override
    public void method_1344() { // next
        this.vertexCount++;
    }

    // Stand-in for BufferBuilder.BuiltBuffer (class_287$class_7433): what one begin/end produced.
    public static class class_7433 {
        private final class_293.class_5596 drawMode;
        private final class_293 format;
        private final int vertexCount;

        class_7433(class_293.class_5596 drawMode, class_293 format, int vertexCount) {
            this.drawMode = drawMode;
            this.format = format;
            this.vertexCount = vertexCount;
        }

        @Override
        public String toString() {
            return vertexCount + " vertices, " + drawMode + ", " + format;
        }
    }
}
