// Stand-in for Minecraft 1.20.1 net.minecraft.sound.BlockSoundGroup (class_2498): the break and place sounds of a
// group of blocks (ids block.<group>.break / block.<group>.place, as in Minecraft).
package net.minecraft;

/**
 * Only break and place sounds are held; Minecraft's groups also carry volume, pitch and step, hit
 * and fall sounds.
 */
public class class_2498 {
    static final class_2498 STONE = new class_2498("stone");
    static final class_2498 WOOD = new class_2498("wood");
    static final class_2498 LADDER = new class_2498("ladder");
    static final class_2498 GRAVEL = new class_2498("gravel");
    static final class_2498 SAND = new class_2498("sand");
    static final class_2498 GRASS = new class_2498("grass");
    static final class_2498 GLASS = new class_2498("glass");
    static final class_2498 METAL = new class_2498("metal");
    static final class_2498 WOOL = new class_2498("wool");
    static final class_2498 MUD = new class_2498("mud");
    static final class_2498 MOSS = new class_2498("moss");
    static final class_2498 SCULK = new class_2498("sculk");
    static final class_2498 DEEPSLATE = new class_2498("deepslate");
    static final class_2498 SNOW = new class_2498("snow");

    private final class_3414 breakSound;
    private final class_3414 placeSound;

    private class_2498(String group) {
        this.breakSound = class_3414.method_47908(new class_2960("block." + group + ".break"));
        this.placeSound = class_3414.method_47908(new class_2960("block." + group + ".place"));
    }

    public class_3414 method_10595() { // getBreakSound
        return breakSound;
    }

    public class_3414 method_10598() { // getPlaceSound
        return placeSound;
    }
}
