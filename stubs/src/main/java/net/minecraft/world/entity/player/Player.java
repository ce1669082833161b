// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }
}