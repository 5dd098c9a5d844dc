// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.VertexFormat (class_293): a named format.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    // Stand-in for VertexFormat.DrawMode (class_293$class_5596).
    public static enum class_5596 {
        field_27382; // QUADS
    }
}
