// Stand-in for Minecraft 1.20.1 net.minecraft.block.entity.BlockEntity (class_2586): extra data kept at a block
// position, saved to and loaded from NBT.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;
    private final class_2680 state;
    class_1937 world;

    class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    /** createFromNbt: the block entity the state's block makes, loaded from the data; null when it makes none. */
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt) {
        class_2586 blockEntity = state.method_26204().createBlockEntity(pos, state);
        if (blockEntity != null) blockEntity.method_11014(nbt);
        return blockEntity;
    }

    public abstract void method_11014(class_2487 nbt); // readNbt

    /** writeNbt (not in the tsv): the block entity's own data into the compound. */
    abstract void writeNbt(class_2487 nbt);

    public class_2487 method_38243() { // createNbtWithId
        class_2487 nbt = new class_2487();
        writeNbt(nbt);
        nbt.method_10582("id", class_7923.field_41175.method_10221(state.method_26204()).toString());
        return nbt;
    }

    /** createNbtWithIdentifyingData (not in the tsv): createNbtWithId plus the position. */
    public class_2487 method_38244() {
        class_2487 nbt = method_38243();
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        return nbt;
    }

    /** markDirty: the world learns the block entity at this position changed. */
    public void method_5431() {
        if (world != null) world.record("changed " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }

    class_2338 pos() {
        return pos;
    }
}
