// Stand-in for Minecraft 1.20.1 net.minecraft.world.PersistentState (class_18): saved data that knows when it changed.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt); // writeNbt

    public void method_80() { // markDirty
        dirty = true;
    }

    boolean isDirty() {
        return dirty;
    }

    /** Writes the state as a data file's compound ({"data": ...}) and clears the change flag. */
    class_2487 save() {
        class_2487 file = new class_2487();
        file.method_10566("data", method_75(new class_2487()));
        dirty = false;
        return file;
    }
}
