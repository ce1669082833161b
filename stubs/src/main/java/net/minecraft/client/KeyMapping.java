// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    public enum Category { MISC }

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public String getName() { return name; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}