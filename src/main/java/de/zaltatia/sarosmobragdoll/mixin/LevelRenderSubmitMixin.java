/*
 * Hooks the client's level renderer so that ragdolls are submitted for drawing in the same pass as
 * the world's own features. Each submitFeatures call ends with one call into the client ragdoll
 * manager, which receives the same collector.
 */
package de.zaltatia.sarosmobragdoll.mixin;

import de.zaltatia.sarosmobragdoll.client.ClientRagdollManager;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Injects ragdoll 3D rendering into the level render submission. */
@Mixin(LevelRenderer.class)
public class LevelRenderSubmitMixin {

    /**
     * TAIL runs after vanilla has submitted its features, and the render state and outline flag
     * are ignored.
     */
    @Inject(
            method = "submitFeatures",
            at = @At("TAIL")
    )
    private void saros$submitRagdolls(LevelRenderState levelRenderState, SubmitNodeCollector collector, boolean renderOutline, CallbackInfo ci) {
        ClientRagdollManager.get().renderSubmitMixin(collector);
    }
}
