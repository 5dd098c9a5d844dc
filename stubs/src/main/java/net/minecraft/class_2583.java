// Stand-in for Minecraft 1.20.1 net.minecraft.text.Style (class_2583): an immutable style (colour, bold, italic, underline,
// click and hover events, font); unset parts are null.
package net.minecraft;

import java.util.Objects;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null); // EMPTY

    final class_124 color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final class_2558 clickEvent;
    final class_2568 hoverEvent;
    final class_2960 font;

    class_2583(class_124 color, Boolean bold, Boolean italic, Boolean underlined, class_2558 clickEvent, class_2568 hoverEvent, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    public class_2583 method_10949(class_2568 newHoverEvent) { // withHoverEvent
        return new class_2583(color, bold, italic, underlined, clickEvent, newHoverEvent, font);
    }

    public class_2583 method_10958(class_2558 newClickEvent) { // withClickEvent
        return new class_2583(color, bold, italic, underlined, newClickEvent, hoverEvent, font);
    }

    public class_2583 method_10977(class_124 newColor) { // withColor
        return new class_2583(newColor, bold, italic, underlined, clickEvent, hoverEvent, font);
    }

    public class_2583 method_10978(Boolean newItalic) { // withItalic
        return new class_2583(color, bold, newItalic, underlined, clickEvent, hoverEvent, font);
    }

    public class_2583 method_27704(class_2960 newFont) { // withFont
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, newFont);
    }

    public class_2583 method_30938(Boolean newUnderline) { // withUnderline
        return new class_2583(color, bold, italic, newUnderline, clickEvent, hoverEvent, font);
    }

    class_2583 withBold(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent, font);
    }

    /** withFormatting: a colour replaces the colour, a modifier (bold) is switched on. */
    class_2583 withFormatting(class_124 formatting) {
        // In this stub every modifier turns on bold, italic and underline included; Minecraft's
        // Style turns on the matching modifier instead.
        return formatting.modifier ? withBold(true) : method_10977(formatting);
    }

    boolean isEmpty() {
        return equals(field_24360);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 other && other.color == color && Objects.equals(other.bold, bold)
                && Objects.equals(other.italic, italic) && Objects.equals(other.underlined, underlined)
                && Objects.equals(other.clickEvent, clickEvent) && Objects.equals(other.hoverEvent, hoverEvent)
                && Objects.equals(other.font, font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, clickEvent, hoverEvent, font);
    }
}
