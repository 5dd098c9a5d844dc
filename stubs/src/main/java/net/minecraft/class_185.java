// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementDisplay (class_185): icon, title, description,
// background (roots only), frame, toast/chat/hidden flags and the position in its tab.
package net.minecraft;

/**
 * Holds an advancement's display settings as public fields, with the position left at 0,0 until
 * setPos is called.
 */
public class class_185 {
    public final class_1799 icon;
    public final class_2561 title;
    public final class_2561 description;
    public final class_2960 background;
    public final class_189 frame;
    public final boolean showToast;
    public final boolean announceToChat;
    public final boolean hidden;
    public float x;
    public float y;

    public class_185(class_1799 icon, class_2561 title, class_2561 description, class_2960 background, class_189 frame,
            boolean showToast, boolean announceToChat, boolean hidden) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.background = background;
        this.frame = frame;
        this.showToast = showToast;
        this.announceToChat = announceToChat;
        this.hidden = hidden;
    }

    public void method_816(float newX, float newY) { // setPos
        x = newX;
        y = newY;
    }

    @Override
    public String toString() {
        return "DisplayInfo{title=" + title.getString() + ", frame=" + frame + ", at " + x + "," + y + "}";
    }
}
