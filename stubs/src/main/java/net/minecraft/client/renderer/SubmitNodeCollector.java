// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

/** Records what is submitted; nothing is drawn. */
public class SubmitNodeCollector {
    public record ModelPartSubmit(ModelPart part, Matrix4f pose, RenderType renderType, int tint) {}

    private final List<ModelPartSubmit> submits = new ArrayList<>();

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                Object sprite, int tint, int outlineColor) {
        submits.add(new ModelPartSubmit(part, new Matrix4f(poseStack.last().pose()), renderType, tint));
    }

    public List<ModelPartSubmit> submits() {
        return submits;
    }
}