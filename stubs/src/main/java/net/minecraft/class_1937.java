// Stand-in for Minecraft 1.20.1 net.minecraft.world.World (class_1937): a flat world of blocks, block entities and
// entities. Unset blocks are the flat ground: grass at y 63, dirt at 60..62, stone below, bedrock at -64 (build limit
// -64..319), air from y 64 up, so the top of an untouched column is y 64. Biome: plains everywhere; no fluids.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, new class_2960("overworld")); // OVERWORLD
    static final int BOTTOM_Y = -64;
    static final int TOP_Y = 320;
    static final int GROUND_Y = 64;
    private static final class_6880<Object> PLAINS = new class_6880.class_6883<>(
            class_5321.method_29179(class_7924.of("worldgen/biome"), new class_2960("plains")), "plains");
    private static final int EFFECT_LOG_SIZE = 256;

    private final class_5321<class_1937> key;
    private final boolean isClient;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_5819 random = class_5819.method_43047();
    private final class_5455 registryManager = new class_5455() {
    };
    private final class_8109 damageSources = new class_8109();
    private final ArrayDeque<String> effects = new ArrayDeque<>();
    private long time;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.isClient = isClient;
    }

    public class_5321<class_1937> method_27983() { // getRegistryKey
        return key;
    }

    public boolean method_8608() { // isClient
        return isClient;
    }

    public MinecraftServer method_8503() { // getServer: none for a plain world
        return null;
    }

    public long method_8510() { // getTime
        return time;
    }

    /** tickTime (not in the tsv): one game tick passes in this world. */
    public void tickTime() {
        time++;
    }

    public class_5819 method_8409() { // getRandom
        return random;
    }

    public class_8109 method_48963() { // getDamageSources
        return damageSources;
    }

    public class_5455 method_30349() { // getRegistryManager
        return registryManager;
    }

    public class_6880<?> method_23753(class_2338 pos) { // getBiome
        return PLAINS;
    }

    public boolean method_24794(class_2338 pos) { // isInBuildLimit
        return pos.method_10264() >= BOTTOM_Y && pos.method_10264() < TOP_Y;
    }

    private static class_2680 ground(int y) {
        if (y >= GROUND_Y || y < BOTTOM_Y) return class_2246.field_10124.method_9564();
        class_2248 block = y == GROUND_Y - 1 ? class_2246.GRASS_BLOCK : y >= GROUND_Y - 4 ? class_2246.DIRT
                : y == BOTTOM_Y ? class_2246.BEDROCK : class_2246.field_10340;
        return block.method_9564();
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    public class_2680 method_8320(class_2338 pos) { // getBlockState
        class_2680 state = blocks.get(pos);
        return state != null ? state : ground(pos.method_10264());
    }

    public class_3610 method_8316(class_2338 pos) { // getFluidState
        return class_3610.EMPTY;
    }

    public class_2586 method_8321(class_2338 pos) { // getBlockEntity
        return blockEntities.get(pos);
    }

    /** setBlockState: false outside the build limit or when the state is already there. A new block drops the old
     * block entity and gets its own, if it has one. The flags (neighbour updates, client sync) change nothing here. */
    public boolean method_8652(class_2338 blockPos, class_2680 state, int flags) {
        if (!method_24794(blockPos)) return false;
        class_2680 old = method_8320(blockPos);
        if (old == state) return false;
        class_2338 pos = blockPos.method_10062();
        blocks.put(pos, state);
        columnTops.merge(column(pos.method_10263(), pos.method_10260()), pos.method_10264(), Math::max);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            class_2586 blockEntity = state.method_26204().createBlockEntity(pos, state);
            if (blockEntity != null) method_8438(blockEntity);
        }
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { // setBlockState
        return method_8652(pos, state, 3);
    }

    public void method_8438(class_2586 blockEntity) { // addBlockEntity
        blockEntity.world = this;
        blockEntities.put(blockEntity.pos(), blockEntity);
    }

    /** getTopY: one above the highest non-air block of the column (the heightmap kind makes no difference here). */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        int top = Math.max(columnTops.getOrDefault(column(x, z), BOTTOM_Y), GROUND_Y - 1);
        for (int y = top; y >= BOTTOM_Y; y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        }
        return BOTTOM_Y;
    }

    /** spawnEntity: false when an entity with the same UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entity(entity.method_5667()) != null) return false;
        entities.put(entity.method_5667(), entity);
        return true;
    }

    /** The entity with that UUID in this world (players included), or null; removed ones are dropped. */
    class_1297 entity(UUID uuid) {
        for (class_1297 candidate : allEntities()) {
            if (candidate.method_5667().equals(uuid)) return candidate;
        }
        return null;
    }

    /** The players in this world: those spawned into it (a server world asks its player manager instead). */
    List<? extends class_1657> players() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : spawned()) {
            if (entity instanceof class_1657 player) players.add(player);
        }
        return players;
    }

    /** The spawned entities still here: removed ones and ones moved to another world are dropped. */
    private List<class_1297> spawned() {
        entities.values().removeIf(entity -> entity.method_31481() || entity.method_37908() != this);
        return new ArrayList<>(entities.values());
    }

    private Set<class_1297> allEntities() {
        Set<class_1297> all = new LinkedHashSet<>(spawned());
        all.addAll(players());
        return all;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) { // getEntitiesByClass
        List<T> found = new ArrayList<>();
        for (class_1297 entity : allEntities()) {
            if (entityClass.isInstance(entity) && box.intersects(entity.method_5829()) && predicate.test(entityClass.cast(entity))) found.add(entityClass.cast(entity));
        }
        return found;
    }

    /** playSound: players within earshot (16 blocks, more for loud sounds) other than the given one hear it. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        class_243 at = class_243.method_24953(pos);
        for (class_1657 player : players()) {
            if (player != except && player.method_19538().method_1025(at) < range * range) {
                standin.Out.player(player.method_5477().getString(), "sound", sound.toString());
            }
        }
    }

    public void method_8421(class_1297 entity, byte status) { // sendEntityStatus
        record("status " + entity.method_5667() + " " + status);
    }

    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { // updateListeners
        record("update " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + newState);
    }

    /** Notes something clients would be shown (particles, entity statuses, block updates) in the effect log. */
    void record(String effect) {
        if (effects.size() == EFFECT_LOG_SIZE) effects.removeFirst();
        effects.addLast(effect);
    }

    /** The effect log (not Minecraft): the last 256 client-side effects of this world, oldest first. */
    public List<String> effects() {
        return List.copyOf(effects);
    }

    @Override
    public String toString() {
        return "World[" + key.method_29177() + "]";
    }
}
