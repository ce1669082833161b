// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraftforge.event.network;

public class CustomPayloadEvent {

    public static class Context {
    }
}