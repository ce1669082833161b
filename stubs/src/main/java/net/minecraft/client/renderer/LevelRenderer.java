// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    /** A handler injected at the tail of submitFeatures. */
    public interface Injection {
        void run(LevelRenderState state, SubmitNodeCollector collector, boolean renderOutline);
    }

    private final List<Injection> tail = new ArrayList<>();

    public void injectAtTail(Injection injection) {
        tail.add(injection);
    }

    /** The game's own features are not rebuilt; the injected handlers run at the end. */
    public void submitFeatures(LevelRenderState state, SubmitNodeCollector collector, boolean renderOutline) {
        for (Injection injection : tail) injection.run(state, collector, renderOutline);
    }
}
