// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.Screen (class_437): title, size, client and font set by
// init; Esc closes; the base screen has no widgets of its own.
package net.minecraft;

public class class_437 implements class_4068, class_364 {
    private final class_2561 title;
    protected class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    public class_327 field_22793; // textRenderer

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by setScreen (and on resize): takes the client's font and the window size, then lays the screen out. */
    public void method_25423(class_310 client, int width, int height) { // init(client, width, height)
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    protected void method_25426() { // init
        // The base screen adds no widgets; subclasses lay theirs out here.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { // render
        // The base screen has no widgets to draw; subclasses draw before or after calling this.
    }

    public void method_25420(class_332 context) { // renderBackground
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
    }

    public boolean method_25421() { // shouldPause
        return true;
    }

    public void method_25419() { // close
        this.field_22787.method_1507(null);
    }

    public class_2561 method_25440() { // getTitle
        return this.title;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (keyCode == 256) { // Escape
            method_25419();
            return true;
        }
        return false;
    }
}
