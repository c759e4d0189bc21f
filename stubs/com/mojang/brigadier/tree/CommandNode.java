// Stand-in for Mojang's Brigadier (not the real library): one node (root, literal or argument) of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestionProvider;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    /** type == null makes a literal node (or the root, whose name is ""). */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
            SuggestionProvider<S> suggestionProvider) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestionProvider = suggestionProvider;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public SuggestionProvider<S> getSuggestionProvider() {
        return suggestionProvider;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    /** Adds a child, merging it into an existing child of the same name; returns the node now in the tree. */
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return node;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        if (node.requirement != null) {
            existing.requirement = node.requirement;
        }
        for (CommandNode<S> child : node.children.values()) {
            existing.addChild(child);
        }
        return existing;
    }
}
