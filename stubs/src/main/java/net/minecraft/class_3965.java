// Stand-in for Minecraft 1.20.1 net.minecraft.util.hit.BlockHitResult (class_3965): the block and face a player used.
package net.minecraft;

/**
 * Unlike Minecraft's BlockHitResult, this stub extends no HitResult, so it has no hit type,
 * position getter or miss result.
 */
public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    public class_2338 method_17777() { // getBlockPos
        return blockPos;
    }

    public class_2350 method_17780() { // getSide
        return side;
    }

    @Override
    public String toString() {
        return "BlockHitResult{" + blockPos + " " + side + " at " + pos + (insideBlock ? " inside" : "") + "}";
    }
}
