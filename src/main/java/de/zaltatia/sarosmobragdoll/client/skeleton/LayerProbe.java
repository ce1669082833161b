/*
 * Reflectively invokes a render layer's ten-argument render method against a buffer source that
 * records each RenderType requested and hands back a proxy vertex consumer that counts every call
 * made on it. Both static queries start a fresh probe run, so each call re-renders the layer with
 * a neutral pose stack, the entity and zeroed float arguments. A failed lookup or invocation
 * yields null, which each query maps to its own default.
 */
package de.zaltatia.sarosmobragdoll.client.skeleton;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.Entity;

final class LayerProbe implements MultiBufferSource {
    private int counted;
    /**
     * The proxy's handler increments counted on this instance, so one probe's count never mixes
     * with another's.
     */
    private final VertexConsumer sink = counter();
    private final List<RenderType> used = new ArrayList<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // The list check drops repeats while keeping the order in which types were first
        // requested.
        if (!used.contains(type)) used.add(type);
        return sink;
    }

    boolean drewAnything() { return counted > 0; }

    /** Distinct RenderTypes this layer requested buffers for. */
    List<RenderType> usedTypes() { return used; }

    /** The RenderTypes a layer draws with (empty if the probe failed or nothing was drawn). */
    static List<RenderType> typesUsedBy(Object layer, Entity entity) {
        LayerProbe probe = run(layer, entity);
        if (probe == null) return List.of();
        // A layer that asked for a buffer but made no call on the consumer still yields an empty
        // list.
        return probe.drewAnything() ? probe.usedTypes() : List.of();
    }

    /** True unless the layer could be probed and drew nothing. */
    static boolean applies(Object layer, Entity entity) {
        LayerProbe p = run(layer, entity);
        // A probe that could not run counts as applying.
        return p == null || p.drewAnything();
    }

    /** Finds the layer's render method by signature and invokes it against a counting buffer source. */
    private static LayerProbe run(Object layer, Entity entity) {
        Method render = null;
        // Walks from the concrete class up through its superclasses, so a matching method in the
        // most derived class wins.
        for (Class<?> c = layer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                // The fourth parameter only has to accept this entity's class, so generic or
                // supertype signatures match.
                if (p.length == 10 && p[0] == PoseStack.class && p[1] == MultiBufferSource.class
                        && p[2] == int.class && p[3].isInstance(entity)) { render = m; break; }
            }
            if (render != null) break;
        }
        if (render == null) return null;
        try {
            render.setAccessible(true);
            LayerProbe probe = new LayerProbe();
            render.invoke(layer, new PoseStack(), probe, 0xF000F0, entity,
                    0f, 0f, 0f, 0f, 0f, 0f);
            return probe;
        } catch (Throwable t) {
            return null;
        }
    }

    /** A VertexConsumer that just counts and accepts every call. */
    private VertexConsumer counter() {
        return (VertexConsumer) Proxy.newProxyInstance(
                VertexConsumer.class.getClassLoader(), new Class[]{VertexConsumer.class},
                (proxy, method, args) -> {
                    counted++;
                    Class<?> rt = method.getReturnType();
                    // Returning the proxy keeps chained vertex calls counted instead of ending in
                    // null.
                    if (rt.isAssignableFrom(VertexConsumer.class)) return proxy;   // fluent chain
                    if (rt == void.class) return null;
                    if (rt == boolean.class) return false;
                    if (rt == int.class) return 0;
                    if (rt == long.class) return 0L;
                    if (rt == float.class) return 0f;
                    if (rt == double.class) return 0.0;
                    if (rt == byte.class) return (byte) 0;
                    if (rt == short.class) return (short) 0;
                    if (rt == char.class) return (char) 0;
                    return null;
                });
    }
}
