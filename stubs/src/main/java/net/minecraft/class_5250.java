// Stand-in for Minecraft 1.20.1 net.minecraft.text.MutableText (class_5250): a literal or translatable text (translation
// keys stand for themselves: the stand-in has no language files) with a style and sibling texts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    final String literal;
    final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_2583 method_10866() {
        return style;
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    public String getString() {
        StringBuilder text = new StringBuilder(key != null ? key : literal);
        for (class_2561 sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    public class_5250 method_10852(class_2561 text) { // append
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 newStyle) { // setStyle
        style = newStyle;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) { // formatted
        return method_10862(style.withFormatting(formatting));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { // styled
        return method_10862(styleUpdater.apply(style));
    }

    public class_5250 method_27695(class_124... formattings) { // formatted
        class_2583 next = style;
        for (class_124 formatting : formattings) next = next.withFormatting(formatting);
        return method_10862(next);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && Objects.equals(other.literal, literal) && Objects.equals(other.key, key)
                && other.style.equals(style) && other.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, style, siblings);
    }

    /**
     * Unlike Minecraft's MutableText, whose toString lists its content, style and siblings, this
     * stub returns only the plain string.
     */
    @Override
    public String toString() {
        return getString();
    }
}
