// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.List;

public final class BlockState {
    public static final BlockState AIR = new BlockState(true, new VoxelShape(List.of()));
    /** A full block: its collision shape is one unit box. */
    public static final BlockState STONE = new BlockState(false, new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))));

    private final boolean air;
    private final VoxelShape collisionShape;

    private BlockState(boolean air, VoxelShape collisionShape) {
        this.air = air;
        this.collisionShape = collisionShape;
    }

    public boolean isAir() {
        return air;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return collisionShape;
    }
}