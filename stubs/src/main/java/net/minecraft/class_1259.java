// Stand-in for Minecraft 1.20.1 net.minecraft.entity.boss.BossBar (class_1259): a named bar with a fill, colour and style.
package net.minecraft;

public class class_1259 {
    protected class_2561 name;
    protected float percent = 1.0F;
    protected class_1259.class_1260 color;
    protected final class_1259.class_1261 style;

    class_1259(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5408(float newPercent) { // setPercent
        percent = newPercent;
    }

    public void method_5413(class_2561 newName) { // setName
        name = newName;
    }

    public void method_5416(class_1259.class_1260 newColor) { // setColor
        color = newColor;
    }

    /** Colours, told apart by use: health above 60% green, above 30% yellow, else red; boss colours. */
    public static enum class_1260 {
        field_5780("blue"), // BLUE: warden
        field_5782("yellow"), // YELLOW
        field_5783("purple"), // PURPLE: wither, dragon
        field_5784("red"), // RED
        field_5785("green"), // GREEN
        field_5786("white"); // WHITE: neutral

        private final String name;

        class_1260(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Styles: a plain bar, and one cut into notches (the PvP bar). */
    public static enum class_1261 {
        field_5795("progress"), // PROGRESS
        field_5791("notched_10"); // NOTCHED_10

        private final String name;

        class_1261(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
