// Stand-in for Minecraft 1.20.1 net.minecraft.sound.SoundEvent (class_3414): a sound, known by its id.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 method_47908(class_2960 id) { // of
        return new class_3414(id);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
