// Stand-in for Fabric API PacketByteBufs: new payload buffers.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;

public final class PacketByteBufs {
    private PacketByteBufs() {
    }

    public static class_2540 create() {
        return new class_2540();
    }

    /** A payload with no content (used for packets whose id is the whole message). */
    public static class_2540 empty() {
        return new class_2540();
    }
}
