// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();

    /**
     * A repeated key here silently replaces the old value and adds another id, where the game's
     * registry throws.
     */
    public <V extends T> V register(Identifier key, V value) {
        byId.add(value);
        byKey.put(key, value);
        return value;
    }

    public int getId(T value) {
        return byId.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public Optional<T> getOptional(Identifier key) {
        return Optional.ofNullable(byKey.get(key));
    }
}
