// Stand-in for Minecraft 1.20.1 net.minecraft.entity.boss.BossBar (class_1259): only the members the mod uses.
package net.minecraft;

public class class_1259 {
    public void method_5408(float a0) { throw new UnsupportedOperationException("class_1259.method_5408"); } // setPercent
    public void method_5413(class_2561 a0) { throw new UnsupportedOperationException("class_1259.method_5413"); } // setName
    public void method_5416(class_1259.class_1260 a0) { throw new UnsupportedOperationException("class_1259.method_5416"); } // setColor
    public static enum class_1260 {
        field_5780, field_5782, field_5783, field_5784, field_5785, field_5786;
    }
    public static enum class_1261 {
        field_5791, field_5795;
    }
}
