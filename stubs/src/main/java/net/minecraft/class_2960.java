// Stand-in for Minecraft 1.20.1 net.minecraft.util.Identifier (class_2960): a namespace:path id, "minecraft" by default.
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Minecraft throws InvalidIdentifierException here; this stub throws
            // IllegalArgumentException, so code that catches the Minecraft type will not catch
            // this one.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public class_2960(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon > 0 ? id.substring(0, colon) : "minecraft";
    }

    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private static boolean validNamespace(String namespace) {
        return namespace != null && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    private static boolean validPath(String path) {
        return path != null && path.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    /** tryParse: null when the text is no valid id. */
    public static class_2960 method_12829(String id) {
        if (id == null || !validNamespace(namespaceOf(id)) || !validPath(pathOf(id))) return null;
        return new class_2960(id);
    }

    public String method_12832() { // getPath
        return path;
    }

    public String method_12836() { // getNamespace
        return namespace;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
