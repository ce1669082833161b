// Stand-in for Minecraft (host, not on Maven Central): only the members the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;

/** An identifier {@code ns:path}, {@code minecraft} when no namespace is given. */
public class IdentifierArgument implements ArgumentType<Identifier> {

    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    /**
     * Reads to the next space and throws on any character outside a-z, 0-9 and _-./:, where the
     * game stops before that character and leaves it unread.
     */
    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            char c = reader.read();
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "_-./:".indexOf(c) >= 0;
            if (!ok) throw new CommandSyntaxException("Invalid character '" + c + "' in identifier");
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty() || text.indexOf(':') != text.lastIndexOf(':')) {
            throw new CommandSyntaxException("Invalid identifier: " + text);
        }
        return Identifier.parse(text);
    }
}
