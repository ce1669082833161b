// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}