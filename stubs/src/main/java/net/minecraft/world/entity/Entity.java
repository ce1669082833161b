// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean invisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = pitch; }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    /**
     * partialTick is ignored here and in getViewVector, unlike Minecraft, which interpolates
     * position and rotation between the previous and current tick; the eye also sits at 0.9 of the
     * type's fixed height.
     */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(x, y + getBbHeight() * 0.9, z);
    }

    /** The look direction from pitch (xRot) and yaw (yRot), in degrees. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
}
