// Stand-in for Minecraft 1.20.1 net.minecraft.world.PersistentStateManager (class_26): saved data by id, loaded from
// <dir>/<id>.dat on first use and written back (changed states only) on save, through standin.NbtIo.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    class_26(Path directory) {
        this.directory = directory;
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }

    /** getOrCreate: the state already loaded, else the one read from its file, else a new one. */
    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
        @SuppressWarnings("unchecked")
        T state = (T) loaded.get(id);
        if (state != null) return state;
        try {
            class_2487 file = standin.NbtIo.read(file(id));
            if (file != null) state = readFunction.apply(file.method_10562("data"));
        } catch (IOException e) {
            System.err.println("Error loading saved data: " + id + ": " + e);
        }
        if (state == null) state = supplier.get();
        loaded.put(id, state);
        return state;
    }

    public void method_125() { // save
        loaded.forEach((id, state) -> {
            if (!state.isDirty()) return;
            try {
                standin.NbtIo.write(state.save(), file(id));
            } catch (IOException e) {
                System.err.println("Could not save data " + id + ": " + e);
            }
        });
    }
}
