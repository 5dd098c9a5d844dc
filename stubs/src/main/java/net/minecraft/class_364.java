// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Element (class_364): input handlers; by default an element
// does not handle the event (false).
package net.minecraft;

public interface class_364 {
    default boolean method_25401(double mouseX, double mouseY, double amount) { // mouseScrolled
        return false;
    }

    default boolean method_25402(double mouseX, double mouseY, int button) { // mouseClicked
        return false;
    }

    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { // mouseDragged
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) { // keyPressed
        return false;
    }

    default boolean method_25406(double mouseX, double mouseY, int button) { // mouseReleased
        return false;
    }
}
