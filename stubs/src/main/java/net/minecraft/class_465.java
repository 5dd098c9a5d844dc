// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.screen.ingame.HandledScreen (class_465): the slot under the
// cursor (mixin target of CardPoolInspectMixin). Server menus are shown by the server stand-ins, so none is created here.
package net.minecraft;

public abstract class class_465 extends class_437 {
    protected class_1735 field_2787; // focusedSlot

    protected class_465(class_2561 title) {
        super(title);
    }
}
