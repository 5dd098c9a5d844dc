// Stand-in for Minecraft 1.20.1 net.minecraft.fluid.FluidState (class_3610): the stand-in world holds no fluids, so
// every block reports the empty fluid state.
package net.minecraft;

public class class_3610 {
    static final class_3610 EMPTY = new class_3610();

    private class_3610() {
    }

    public boolean method_15769() { // isEmpty
        return this == EMPTY;
    }
}
