// Stand-in for Minecraft 1.20.1 net.minecraft.util.math.Direction (class_2350): the six block faces, with Axis.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), // DOWN (not in the tsv)
    field_11036("up", 0, 1, 0), // UP (not in the tsv)
    field_11043("north", 0, 0, -1), // NORTH
    field_11035("south", 0, 0, 1), // SOUTH
    field_11039("west", -1, 0, 0), // WEST (not in the tsv)
    field_11034("east", 1, 0, 0); // EAST (not in the tsv)

    private final String name;
    final int offsetX;
    final int offsetY;
    final int offsetZ;

    class_2350(String name, int offsetX, int offsetY, int offsetZ) {
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public class_2350.class_2351 method_10166() { // getAxis
        return offsetX != 0 ? class_2351.field_11048 : offsetY != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    @Override
    public String toString() {
        return name;
    }

    public static enum class_2351 {
        field_11048, // X (not in the tsv)
        field_11052, // Y (not in the tsv)
        field_11051; // Z (not in the tsv)

        public boolean method_10179() { // isHorizontal
            return this != field_11052;
        }
    }
}
