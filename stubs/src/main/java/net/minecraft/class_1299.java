// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EntityType (class_1299): an entity kind with its id, size, base health
// and the class its entities are made of (mobs without a class of their own are plain mobs or hostile mobs). Each type
// registers itself in the entity type registry (class_7923.field_41177) under its vanilla id.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1308> field_20346 = of("bee", class_1308::new, 0.7F, 0.6F, 10);
    public static final class_1299<class_1308> field_23214 = of("strider", class_1308::new, 0.9F, 1.7F, 20);
    public static final class_1299<class_1308> field_37419 = of("frog", class_1308::new, 0.5F, 0.5F, 10);
    public static final class_1299<class_1308> field_37420 = of("tadpole", class_1308::new, 0.4F, 0.3F, 6);
    public static final class_1299<class_1588> field_38095 = of("warden", class_1588::new, 0.9F, 2.9F, 500);
    public static final class_1299<class_1308> field_40116 = of("camel", class_1308::new, 1.7F, 2.375F, 32);
    public static final class_1299<class_1548> field_6046 = of("creeper", class_1548::new, 0.6F, 1.7F, 20);
    public static final class_1299<class_1588> field_6050 = of("zombified_piglin", class_1588::new, 0.6F, 1.95F, 20);
    public static final class_1299<class_1588> field_6051 = of("zombie", class_1588::new, 0.6F, 1.95F, 20);
    public static final class_1299<class_1588> field_6054 = of("zombie_villager", class_1588::new, 0.6F, 1.95F, 20);
    public static final class_1299<class_1308> field_6055 = of("wolf", class_1308::new, 0.6F, 0.85F, 8);
    public static final class_1299<class_1634> field_6059 = of("vex", class_1634::new, 0.4F, 0.8F, 14);
    public static final class_1299<class_1308> field_6062 = of("pufferfish", class_1308::new, 0.7F, 0.7F, 3);
    public static final class_1299<class_1621> field_6069 = of("slime", class_1621::new, 0.52F, 0.52F, 16);
    public static final class_1299<class_1308> field_6070 = of("cod", class_1308::new, 0.5F, 0.3F, 3);
    public static final class_1299<class_1588> field_6071 = of("husk", class_1588::new, 0.6F, 1.95F, 20);
    public static final class_1299<class_1308> field_6073 = of("salmon", class_1308::new, 0.7F, 0.4F, 3);
    public static final class_1299<class_1588> field_6076 = of("wither_skeleton", class_1588::new, 0.7F, 2.4F, 20);
    public static final class_1299<class_1588> field_6079 = of("spider", class_1588::new, 1.4F, 0.9F, 16);
    public static final class_1299<class_1588> field_6084 = of("cave_spider", class_1588::new, 0.7F, 0.5F, 12);
    public static final class_1299<class_1308> field_6085 = of("cow", class_1308::new, 0.9F, 1.4F, 10);
    public static final class_1299<class_1588> field_6090 = of("evoker", class_1588::new, 0.6F, 1.95F, 24);
    public static final class_1299<class_1588> field_6091 = of("enderman", class_1588::new, 0.6F, 2.9F, 40);
    public static final class_1299<class_1308> field_6093 = of("pig", class_1308::new, 0.9F, 0.9F, 10);
    public static final class_1299<class_1588> field_6098 = of("stray", class_1588::new, 0.6F, 1.99F, 20);
    public static final class_1299<class_1588> field_6099 = of("blaze", class_1588::new, 0.6F, 1.8F, 20);
    public static final class_1299<class_1621> field_6102 = of("magma_cube", class_1621::new, 0.52F, 0.52F, 16);
    public static final class_1299<class_1588> field_6105 = of("pillager", class_1588::new, 0.6F, 1.95F, 24);
    public static final class_1299<class_1308> field_6107 = of("ghast", class_1308::new, 4.0F, 4.0F, 10);
    public static final class_1299<class_1420> field_6108 = of("bat", class_1420::new, 0.5F, 0.9F, 6);
    public static final class_1299<class_1308> field_6109 = of("shulker", class_1308::new, 1.0F, 1.0F, 30);
    public static final class_1299<class_1297> field_6110 = of("end_crystal", class_1297::new, 2.0F, 2.0F, 0);
    public static final class_1299<class_1308> field_6113 = of("turtle", class_1308::new, 1.2F, 0.4F, 30);
    public static final class_1299<class_1308> field_6115 = of("sheep", class_1308::new, 0.9F, 1.3F, 8);
    public static final class_1299<class_1308> field_6116 = of("ender_dragon", class_1308::new, 16.0F, 8.0F, 200);
    public static final class_1299<class_1588> field_6117 = of("vindicator", class_1588::new, 0.6F, 1.95F, 24);
    public static final class_1299<class_1588> field_6118 = of("guardian", class_1588::new, 0.85F, 0.85F, 30);
    public static final class_1299<class_1588> field_6119 = of("wither", class_1588::new, 0.9F, 3.5F, 300);
    public static final class_1299<class_1588> field_6123 = of("drowned", class_1588::new, 0.6F, 1.95F, 20);
    public static final class_1299<class_1588> field_6125 = of("silverfish", class_1588::new, 0.4F, 0.3F, 8);
    public static final class_1299<class_1588> field_6128 = of("endermite", class_1588::new, 0.4F, 0.3F, 8);
    public static final class_1299<class_1308> field_6132 = of("chicken", class_1308::new, 0.4F, 0.7F, 4);
    public static final class_1299<class_1588> field_6134 = of("ravager", class_1588::new, 1.95F, 2.2F, 100);
    public static final class_1299<class_1613> field_6137 = of("skeleton", class_1613::new, 0.6F, 1.99F, 20);
    public static final class_1299<class_1308> field_6140 = of("rabbit", class_1308::new, 0.4F, 0.5F, 3);
    public static final class_1299<class_1588> field_6145 = of("witch", class_1588::new, 0.6F, 1.95F, 26);
    public static final class_1299<class_1308> field_6147 = of("iron_golem", class_1308::new, 1.4F, 2.7F, 100);

    // Types of the entities the stand-ins make themselves (not constants the mod names).
    static final class_1299<class_1657> PLAYER = of("player", null, 0.6F, 1.8F, 20);
    /**
     * These types have no factory, so create gives null for them, while in Minecraft armor stands,
     * items, arrows and fireballs have factories that create makes them with.
     */
    static final class_1299<class_1531> ARMOR_STAND = of("armor_stand", null, 0.5F, 1.975F, 20);
    static final class_1299<class_1542> ITEM = of("item", null, 0.25F, 0.25F, 0);
    static final class_1299<class_1667> ARROW = of("arrow", null, 0.5F, 0.5F, 0);
    static final class_1299<class_1674> FIREBALL = of("fireball", null, 1.0F, 1.0F, 0);

    private final String id;
    private final Factory<T> factory;
    final float width;
    final float height;
    /**
     * Base max health is kept on the type here; Minecraft keeps default attributes in a separate
     * registry, not on EntityType.
     */
    final float maxHealth;

    private class_1299(String id, Factory<T> factory, float width, float height, float maxHealth) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends class_1297> class_1299<T> of(String path, Factory<T> factory, float width, float height, float maxHealth) {
        class_1299<T> type = new class_1299<>("minecraft:" + path, factory, width, height, maxHealth);
        class_2378.method_10230(class_7923.field_41177, new class_2960(path), type);
        return type;
    }

    /** create: a new entity of this type in the world (not spawned yet); null for types only made through their constructors. */
    public T method_5883(class_1937 world) {
        // Minecraft's create also returns null when the world's enabled feature flags do not cover
        // the type, a check this stub leaves out.
        return factory == null ? null : factory.create(this, world);
    }

    /**
     * Gives the id, such as "minecraft:zombie", whereas Minecraft's EntityType gives its
     * translation key.
     */
    @Override
    public String toString() {
        return id;
    }

    private interface Factory<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
