package de.zaltatia.sarosmobragdoll.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/**
 * The mod's keybind table. Registered via {@code RegisterKeyMappingsEvent};
 * handled client-side in {@link ClientRagdollManager}.
 */
public final class RagdollKeybinds {

    /** Grab/carry tool: hold to grab a ragdoll bone in view, drag with the view
     *  direction, release to throw. */
    public static final KeyMapping GRAB = new KeyMapping(
            "key.saros_mob_ragdoll.grab",
            InputConstants.Type.KEYBOARD,
            25,
            KeyMapping.Category.MISC);

    /**
     * Static holder only. GRAB is the single mapping, registered through the key-mapping event and
     * polled by the manager.
     */
    private RagdollKeybinds() {}
}
