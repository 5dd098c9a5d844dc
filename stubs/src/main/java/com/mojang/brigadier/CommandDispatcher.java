// Stand-in for Brigadier com.mojang.brigadier.CommandDispatcher: holds the command tree, parses a typed line
// (without the leading '/') against it and runs the matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType TRAILING_DATA = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** Adds the command; a root literal registered again (as "ic" is, by several classes) is merged. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Parses the whole line, then runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        if (node.getCommand() == null) {
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Reads the word at the cursor with the children of node (a literal that matches the word is the only
     * candidate; otherwise each argument child is tried in order), then the rest of the line below it.
     * Returns the node the line ends on; if no branch fits, throws the error that got furthest.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException furthest = null;
        for (CommandNode<S> child : candidates(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                CommandNode<S> end = child;
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw TRAILING_DATA.createWithContext(reader);
                    }
                    reader.skip();
                    end = parse(child, reader, source, childArguments);
                }
                arguments.putAll(childArguments);
                return end;
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) {
                    furthest = e;
                }
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        reader.setCursor(start);
        throw (node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
    }

    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> result = new ArrayList<>();
        if (!reader.canRead()) {
            return result;
        }
        String rest = reader.getString().substring(reader.getCursor());
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.isLiteral()) {
            result.add(literal);
            return result;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral()) {
                result.add(child);
            }
        }
        return result;
    }
}
