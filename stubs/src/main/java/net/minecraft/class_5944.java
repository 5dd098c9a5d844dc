// Stand-in for Minecraft 1.20.1 net.minecraft.client.gl.ShaderProgram (class_5944): a named shader program.
package net.minecraft;

public class class_5944 {
    private final String name;

    public class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
