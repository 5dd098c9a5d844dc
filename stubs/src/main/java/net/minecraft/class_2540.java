// Stand-in for Minecraft 1.20.1 net.minecraft.network.PacketByteBuf (class_2540): only the members the mod uses.
package net.minecraft;

public class class_2540 {
    public String method_10800(int a0) { throw new UnsupportedOperationException("class_2540.method_10800"); } // readString
    public class_2540 method_10804(int a0) { throw new UnsupportedOperationException("class_2540.method_10804"); } // writeVarInt
    public class_2540 method_10814(String a0) { throw new UnsupportedOperationException("class_2540.method_10814"); } // writeString
    public int method_10816() { throw new UnsupportedOperationException("class_2540.method_10816"); } // readVarInt
}
