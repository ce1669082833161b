// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYBOARD }
}