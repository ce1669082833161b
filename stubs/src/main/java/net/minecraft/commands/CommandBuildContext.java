// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.commands;

public class CommandBuildContext {
}