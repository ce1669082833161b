// Stand-in for Brigadier (host library, not on Maven Central): only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public CommandDispatcher() {
    }

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> children = roots;
        do {
            if (node != null) {
                reader.read(); // the single space separating words
            }
            ArgumentBuilder<S, ?> next = step(reader, source, children, arguments);
            if (next == null) {
                String word = nextWord(reader);
                // These texts are the stub's own; Brigadier builds its messages from built-in
                // exception types and appends the input up to the failing position.
                throw new CommandSyntaxException(node == null
                        ? "Unknown command: " + word
                        : "Unknown or incomplete command at: " + word);
            }
            node = next;
            children = node.getChildren();
        } while (reader.canRead());

        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Matches one word against the children; returns null (cursor unmoved) when none accepts it. */
    private ArgumentBuilder<S, ?> step(StringReader reader, S source, List<ArgumentBuilder<S, ?>> children,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = nextWord(reader);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal
                    && literal.getLiteral().equals(word) && child.canUse(source)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    // Brigadier reports this case as "Expected whitespace to end one argument, but
                    // found trailing data" instead.
                    failure = new CommandSyntaxException("Trailing data after argument '"
                            + argument.getName() + "': " + reader.getRemaining());
                    continue;
                }
                arguments.put(argument.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) {
            throw failure;
        }
        return null;
    }

    private static String nextWord(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }
}
