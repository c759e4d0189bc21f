// Stand-in for Mojang's Brigadier (not the real library): command tree registration, execution and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Tries the branches in child order and returns the first that runs, with no redirects or
     * forks; Brigadier instead parses to one best result before executing.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Integer result = execute(root, input, 0, new LinkedHashMap<>(), source, failure);
        if (result == null) {
            throw failure.error;
        }
        return result;
    }

    /** Returns null when this branch does not match (the reason is recorded in failure). */
    private Integer execute(CommandNode<S> node, String input, int cursor, Map<String, Object> args, S source,
            Failure failure) throws CommandSyntaxException {
        if (cursor >= input.length()) {
            if (node.getCommand() == null) {
                failure.offer(cursor, false, unknown(input));
                return null;
            }
            return node.getCommand().run(new CommandContext<>(source, args));
        }
        if (node != root) {
            if (input.charAt(cursor) != ' ') {
                failure.offer(cursor, false, unknown(input));
                return null;
            }
            cursor++;
        }
        for (Step<S> step : parseChildren(node, input, cursor, args, source, failure)) {
            Integer result = execute(step.node(), input, step.end(), step.args(), source, failure);
            if (result != null) {
                return result;
            }
        }
        failure.offer(cursor, false, unknown(input));
        return null;
    }

    /**
     * Takes the raw string and returns plain texts without ranges, unlike Brigadier, which takes
     * ParseResults and gives a CompletableFuture of Suggestions.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        Set<String> result = new LinkedHashSet<>();
        complete(root, input, 0, new LinkedHashMap<>(), source, result);
        return new ArrayList<>(result);
    }

    private void complete(CommandNode<S> node, String input, int start, Map<String, Object> args, S source,
            Set<String> result) {
        String partial = input.substring(start);
        boolean singleToken = partial.indexOf(' ') < 0;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.isLiteral()) {
                if (singleToken && child.getName().toLowerCase(Locale.ROOT).startsWith(partial.toLowerCase(Locale.ROOT))) {
                    result.add(child.getName());
                }
                continue;
            }
            boolean offered;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                child.getType().parse(reader);
                offered = !reader.canRead();
            } catch (CommandSyntaxException e) {
                offered = singleToken || partial.startsWith("\"");
            }
            SuggestionProvider<S> provider = child.getSuggestionProvider();
            if (offered && provider != null) {
                try {
                    result.addAll(provider.getSuggestions(new CommandContext<>(source, args),
                            new SuggestionsBuilder(partial)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // a provider that fails simply offers nothing
                }
            }
        }
        for (Step<S> step : parseChildren(node, input, start, args, source, null)) {
            if (step.end() < input.length() && input.charAt(step.end()) == ' ') {
                complete(step.node(), input, step.end() + 1, step.args(), source, result);
            }
        }
    }

    /** The usable children that parse at start: an exactly matching literal alone, else the arguments in order. */
    private List<Step<S>> parseChildren(CommandNode<S> node, String input, int start, Map<String, Object> args,
            S source, Failure failure) {
        int space = input.indexOf(' ', start);
        String word = input.substring(start, space < 0 ? input.length() : space);
        List<Step<S>> steps = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source) && child.isLiteral() && child.getName().equals(word)) {
                return List.of(new Step<>(child, start + word.length(), args));
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source) || child.isLiteral()) {
                continue;
            }
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            try {
                Object value = child.getType().parse(reader);
                Map<String, Object> childArgs = new LinkedHashMap<>(args);
                childArgs.put(child.getName(), value);
                steps.add(new Step<>(child, reader.getCursor(), childArgs));
            } catch (CommandSyntaxException e) {
                if (failure != null) {
                    failure.offer(start, true, e);
                }
            }
        }
        return steps;
    }

    /**
     * Used for every unmatched input, whereas Brigadier tells an unknown command from an unknown
     * argument and adds the cursor context to its message.
     */
    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }

    private record Step<S>(CommandNode<S> node, int end, Map<String, Object> args) {
    }

    /** Keeps the error of the branch that got furthest; on a tie a parse error beats "unknown command". */
    private static final class Failure {
        private int rank = -1;
        private CommandSyntaxException error;

        void offer(int position, boolean parseError, CommandSyntaxException error) {
            int newRank = position * 2 + (parseError ? 1 : 0);
            if (newRank > rank) {
                rank = newRank;
                this.error = error;
            }
        }
    }
}
