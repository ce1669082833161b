// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.player.Player;

/** The client: its level and player, the key mappings, and the client thread's task queue. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public Player player;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean paused;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }

    /** Frames are drawn at the end of a tick. */
    public DeltaTracker getDeltaTracker() {
        return runsNormally -> 1.0f;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Queues work for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null;) task.run();
    }
}