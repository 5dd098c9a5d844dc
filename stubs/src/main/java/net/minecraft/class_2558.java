// Stand-in for Minecraft 1.20.1 net.minecraft.text.ClickEvent (class_2558): an action and its value.
package net.minecraft;

public class class_2558 {
    final class_2559 action;
    final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 other && other.action == action && java.util.Objects.equals(other.value, value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(action, value);
    }

    /** ClickEvent.Action: CHANGE_PAGE and RUN_COMMAND, with their JSON names. */
    public static enum class_2559 {
        field_11748("change_page"), field_11750("run_command");

        final String jsonName;

        class_2559(String jsonName) {
            this.jsonName = jsonName;
        }
    }
}
