/*
 * Checks how VanillaModelSkeletonProvider turns a mob's vanilla model into a MobSkeleton. The
 * tests cover which ModelParts become bones, which bone becomes the root, how parent indices are
 * linked, and how a baby is scaled. Most tests splice hand-made parts into the live model's child
 * maps. They remove them in finally, because that model is shared by every later build. A Fabric
 * game started once supplies the client level and the renderers.
 */
package de.zaltatia.sarosmobragdoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.math.Vector3f;

import de.zaltatia.sarosmobragdoll.client.skeleton.Bone;
import de.zaltatia.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.zaltatia.sarosmobragdoll.client.skeleton.ModelPartAccess;
import de.zaltatia.sarosmobragdoll.client.skeleton.VanillaModelSkeletonProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SkeletonProviderTest {
    private static final VanillaModelSkeletonProvider PROVIDER = new VanillaModelSkeletonProvider();
    private static ClientLevel level;

    @BeforeAll
    static void start() throws Exception {
        // The Game itself is not kept; starting it is what gives Minecraft.getInstance() a level
        // and renderers.
        new Game("fabric");
        level = Minecraft.getInstance().level;
    }

    /** The named top-level part of the type's host model. */
    private static ModelPart part(EntityType<?> type, String name) {
        // Asks the dispatcher for the renderer of a fresh entity of the type and reads its model
        // root. Bones are matched to the returned part by identity, and edits to its child map
        // show up in later builds.
        LivingEntityRenderer<?, ?, ?> r = (LivingEntityRenderer<?, ?, ?>) Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(type.create(level, EntitySpawnReason.LOAD));
        return ModelPartAccess.children(r.getModel().root()).get(name);
    }

    /**
     * Builds a childless part holding one cube from (x0, y0, z0) to (x1, y1, z1), with its pivot
     * at (px, py, pz) and no rotation.
     */
    private static ModelPart box(float px, float py, float pz, float x0, float y0, float z0, float x1, float y1, float z1) {
        return new ModelPart(List.of(new ModelPart.Cube(x0, y0, z0, x1, y1, z1)), new LinkedHashMap<>())
                .setInitialPose(px, py, pz, 0, 0, 0);
    }

    private static int indexOf(MobSkeleton s, ModelPart p) {
        // Matches by identity and returns -1 when the part produced no bone.
        for (int i = 0; i < s.bones.size(); i++) if (s.bones.get(i).part == p) return i;
        return -1;
    }

    private static MobSkeleton zombie() {
        // false builds the adult skeleton; the baby test passes true.
        return PROVIDER.build(EntityType.ZOMBIE, level, false);
    }

    @Test
    void zombieGetsSixBonesRootedAtTheLargestBox() {
        MobSkeleton s = zombie();
        assertEquals(6, s.bones.size());
        ModelPart head = part(EntityType.ZOMBIE, "head");
        // The hat inside the head adds no bone.
        assertEquals(-1, indexOf(s, ModelPartAccess.children(head).get("hat")));
        // head 8x8x8 px outweighs body 8x12x4 px
        assertEquals(indexOf(s, head), s.rootIndex);
        // Each of the other five bones hangs directly off the root.
        for (int i = 0; i < 6; i++) assertEquals(i == s.rootIndex ? -1 : s.rootIndex, s.bones.get(i).parentIndex);

        // a larger box under the body becomes the root: its link to the body is cut, the body hangs off it
        ModelPart body = part(EntityType.ZOMBIE, "body");
        // The pack is 10 × 10 × 10 = 1000 px³, larger than the head's 512 px³. It becomes the
        // root, and the body, which holds it in the model, becomes its child.
        ModelPart pack = box(0, 4, 4, -5, -5, 0, 5, 5, 10);
        ModelPartAccess.children(body).put("pack", pack);
        try {
            s = zombie();
            assertEquals(indexOf(s, pack), s.rootIndex);
            assertEquals(-1, s.bones.get(s.rootIndex).parentIndex);
            assertEquals(s.rootIndex, s.bones.get(indexOf(s, body)).parentIndex);
            // The head also re-parents to the new root.
            assertEquals(s.rootIndex, s.bones.get(indexOf(s, head)).parentIndex);
        } finally {
            ModelPartAccess.children(body).remove("pack");
        }
    }

    @Test
    void invisiblePartPrunesItsSubtree() {
        ModelPart ghost = box(0, -20, 0, -3, -3, -3, 3, 3, 3);
        // The hidden part and its child limb both add nothing, so the count stays at six.
        ghost.visible = false;
        ModelPartAccess.children(ghost).put("limb", box(0, 6, 0, -2, 0, -2, 2, 6, 2));
        Map<String, ModelPart> body = ModelPartAccess.children(part(EntityType.ZOMBIE, "body"));
        body.put("ghost", ghost);
        try {
            assertEquals(6, zombie().bones.size());
        } finally {
            body.remove("ghost");
        }
    }

    @Test
    void cubelessPartPassesItsParentBoneThrough() {
        ModelPart bodyPart = part(EntityType.ZOMBIE, "body");
        // The joint has no cube and so makes no bone. The tail below it becomes the seventh bone,
        // parented straight to the body.
        ModelPart joint = new ModelPart(List.of(), new LinkedHashMap<>()).setInitialPose(0, 12, 0, 0, 0, 0);
        ModelPart tail = box(0, 2, 0, -1, -1, 0, 1, 1, 6);
        ModelPartAccess.children(joint).put("tail", tail);
        ModelPartAccess.children(bodyPart).put("joint", joint);
        try {
            MobSkeleton s = zombie();
            assertEquals(7, s.bones.size());
            assertEquals(indexOf(s, bodyPart), s.bones.get(indexOf(s, tail)).parentIndex);
        } finally {
            ModelPartAccess.children(bodyPart).remove("joint");
        }
    }

    @Test
    void flatAndSmallInsetChildrenAreDecorations() {
        ModelPart head = part(EntityType.ZOMBIE, "head");
        Map<String, ModelPart> kids = ModelPartAccess.children(head);
        // flat is 8 × 8 × 1 px, one pixel thick. inset is 4 × 4 × 4 = 64 px³. Neither becomes a
        // bone.
        ModelPart flat = box(0, -9, 3, -4, -4, 0, 4, 4, 1);
        ModelPart inset = box(0, 0, 0, -2, -6, -2, 2, -2, 2);
        ModelPart bigInset = box(0, 0, 0, -4, -8, -4, 4, -2, 4); // 384 of 512 px³: a bone
        kids.put("flat", flat);
        kids.put("inset", inset);
        kids.put("big_inset", bigInset);
        try {
            MobSkeleton s = zombie();
            // The six standard bones plus bigInset make seven.
            assertEquals(7, s.bones.size());
            assertEquals(-1, indexOf(s, flat));
            assertEquals(-1, indexOf(s, inset));
            // bigInset attaches to the head, whose child it is in the model.
            assertEquals(indexOf(s, head), s.bones.get(indexOf(s, bigInset)).parentIndex);
        } finally {
            kids.remove("flat");
            kids.remove("inset");
            kids.remove("big_inset");
        }
    }

    @Test
    void babyPigIsBuiltAtHalfScaleWithScaledMasses() {
        MobSkeleton adult = PROVIDER.build(EntityType.PIG, level, false);
        MobSkeleton baby = PROVIDER.build(EntityType.PIG, level, true);
        Bone adultBody = adult.bones.get(indexOf(adult, part(EntityType.PIG, "body")));
        Bone babyBody = baby.bones.get(indexOf(baby, part(EntityType.PIG, "body")));
        // Every baby bone gets renderScale 0.5, while its half extents match the adult's.
        for (Bone b : baby.bones) assertEquals(0.5f, b.renderScale);
        assertEquals(adultBody.halfExtents, babyBody.halfExtents);
        // Mass scales with volume: 0.5³ = 1/8 of the adult body.
        assertEquals(adultBody.mass / 8f, babyBody.mass, 1e-5f);
        // a 4x6x4 px leg falls under the floor max(0.2, heaviest * 0.08)
        Bone babyLeg = baby.bones.get(indexOf(baby, part(EntityType.PIG, "right_hind_leg")));
        // The leg's mass is set to the 0.08 share of the body's mass.
        assertEquals(babyBody.mass * 0.08f, babyLeg.mass, 1e-5f);
    }

    @Test
    void nonLivingRendererFallsBackToOneRigidHitboxBone() {
        // build() returns null for the ender dragon, and buildRigid() makes a single rigid bone
        // from the hitbox instead.
        assertNull(PROVIDER.build(EntityType.ENDER_DRAGON, level, false));
        MobSkeleton s = VanillaModelSkeletonProvider.buildRigid(EntityType.ENDER_DRAGON, level, false);
        assertTrue(s.rigid);
        assertEquals(1, s.bones.size());
        Bone b = s.bones.get(0);
        assertEquals(-1, b.parentIndex);
        // Half extents (8, 4, 8) come from a 16-wide, 8-tall hitbox.
        assertEquals(new Vector3f(8f, 4f, 8f), b.halfExtents);
        // The center is raised by the half height of 4, so the box rests on the entity's feet.
        assertEquals(new Vector3f(0f, 4f, 0f), b.restCenter);
        assertEquals(40f, b.mass);
    }
}
