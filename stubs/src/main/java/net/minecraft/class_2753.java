// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.DirectionProperty (class_2753): a property over directions.
package net.minecraft;

public class class_2753 extends class_2769<class_2350> {
    class_2753(String name, class_2350... values) {
        super(name, values);
    }
}
