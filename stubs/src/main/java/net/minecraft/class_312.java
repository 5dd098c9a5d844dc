// Stand-in for Minecraft 1.20.1 net.minecraft.client.Mouse (class_312): the cursor position (screen coordinates) and
// button events: with a screen open they go to the screen, otherwise a press counts for the bindings on that button.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    public double field_1795; // x
    public double field_1794; // y

    public class_312(class_310 client) {
        this.client = client;
    }

    public void method_1601(long window, int button, int action, int mods) { // onMouseButton
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == 1) {
                screen.method_25402(field_1795, field_1794, button);
            } else {
                screen.method_25406(field_1795, field_1794, button);
            }
        } else if (action == 1) {
            class_304.onPressed(client, class_3675.class_307.field_1672, button);
        }
    }

    public double method_1603() { // getX
        return field_1795;
    }

    public double method_1604() { // getY
        return field_1794;
    }
}
