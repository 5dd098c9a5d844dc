// Stand-in for Minecraft 1.20.1 net.minecraft.util.Formatting (class_124): the colours and the bold modifier the mod uses,
// each with its JSON name and section-sign code (identified from how the mod uses them; the constants have no readable name in the tsv).
package net.minecraft;

public enum class_124 {
    field_1054("yellow", 'e', false),
    field_1058("dark_blue", '1', false),
    field_1060("green", 'a', false),
    field_1061("red", 'c', false),
    field_1062("dark_aqua", '3', false),
    field_1063("dark_gray", '8', false),
    field_1064("dark_purple", '5', false),
    field_1065("gold", '6', false),
    field_1067("bold", 'l', true),
    field_1068("white", 'f', false),
    field_1075("aqua", 'b', false),
    field_1076("light_purple", 'd', false),
    field_1077("dark_green", '2', false),
    field_1079("dark_red", '4', false),
    field_1080("gray", '7', false);

    final String jsonName;
    private final char code;
    final boolean modifier;

    class_124(String jsonName, char code, boolean modifier) {
        this.jsonName = jsonName;
        this.code = code;
        this.modifier = modifier;
    }

    static class_124 byName(String name) {
        for (class_124 formatting : values()) {
            if (formatting.jsonName.equals(name)) return formatting;
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
