package de.zaltatia.sarosmobragdoll.client.skeleton;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * One-time, reflective access to {@link ModelPart}'s cube list and children map, located by field type.
 * Fail-safe: if either field can't be resolved, {@code failed} latches and callers get empty collections
 * instead of an exception.
 */
public final class ModelPartAccess {
    private static Field CUBES;
    private static Field CHILDREN;
    private static boolean resolved;
    private static boolean failed;

    private ModelPartAccess() {}

    /**
     * Resolves at most once. resolved is set before the scan, so a failed lookup latches instead
     * of being retried on every call.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            // The first List-typed declared field is taken as the cube list and the first
            // Map-typed one as the children map.
            for (Field f : ModelPart.class.getDeclaredFields()) {
                if (CUBES == null && List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    CUBES = f;
                } else if (CHILDREN == null && Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    CHILDREN = f;
                }
            }
            // Both fields must resolve. A half-resolved state counts as failed.
            failed = CUBES == null || CHILDREN == null;
        } catch (Throwable t) {
            failed = true;
        }
    }

    /**
     * True only when both fields were found.
     */
    static boolean available() {
        resolve();
        return !failed;
    }

    /** The part's own cubes, or an empty list if unavailable. */
    public static List<ModelPart.Cube> cubes(ModelPart part) {
        resolve();
        if (failed) return Collections.emptyList();
        try {
            Object v = CUBES.get(part);
            // Field.get returns the part's own list, not a copy. A null field value reads as
            // empty.
            return v == null ? Collections.emptyList() : (List<ModelPart.Cube>) v;
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /** The part's children keyed by child name, or an empty map if unavailable. */
    public static Map<String, ModelPart> children(ModelPart part) {
        resolve();
        if (failed) return Collections.emptyMap();
        try {
            Object v = CHILDREN.get(part);
            return v == null ? Collections.emptyMap() : (Map<String, ModelPart>) v;
        } catch (Throwable t) {
            return Collections.emptyMap();
        }
    }
}
