// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    // ModelPartAccess takes the first List-typed field as the cubes and the first Map-typed one
    // as the children.
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final float[] initialPose = new float[6];

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** Sets the pose, in pixels and radians, and keeps it as the initial one. */
    public ModelPart setInitialPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        float[] p = {x, y, z, xRot, yRot, zRot};
        System.arraycopy(p, 0, initialPose, 0, 6);
        resetPose();
        return this;
    }

    public void resetPose() {
        x = initialPose[0]; y = initialPose[1]; z = initialPose[2];
        xRot = initialPose[3]; yRot = initialPose[4]; zRot = initialPose[5];
    }

    /** This part and all its descendants. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        all.add(this);
        for (ModelPart child : children.values()) all.addAll(child.getAllParts());
        return all;
    }

    /** A box in part-local pixels. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }
    }
}