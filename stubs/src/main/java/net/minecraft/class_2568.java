// Stand-in for Minecraft 1.20.1 net.minecraft.text.HoverEvent (class_2568): an action and its contents (show_text: a text).
package net.minecraft;

public class class_2568 {
    final class_5247<?> action;
    final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 other && other.action == action && java.util.Objects.equals(other.contents, contents);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(action, contents);
    }

    /** HoverEvent.Action; the mod uses SHOW_TEXT only. */
    public static class class_5247<T> {
        public static final class_2568.class_5247<class_2561> field_24342 = new class_5247<>("show_text"); // SHOW_TEXT

        final String jsonName;

        private class_5247(String jsonName) {
            this.jsonName = jsonName;
        }
    }
}
