// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final Consumer<Component> feedback;

    public CommandSourceStack(ServerPlayer player, ServerLevel level, Consumer<Component> feedback) {
        this.player = player;
        this.level = level;
        this.feedback = feedback;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * allowLogging is ignored here; in the game, true also sends the message to operators and the
     * server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        feedback.accept(message.get());
    }

    public void sendFailure(Component message) {
        feedback.accept(message);
    }
}
