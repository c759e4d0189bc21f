// Stand-in for Minecraft 1.20.1 (not the real game): suggests the given words that start with what was typed.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest(Iterable, SuggestionsBuilder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> words, SuggestionsBuilder builder) {
        for (String word : words) {
            if (word.toLowerCase().startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(word);
            }
        }
        return builder.buildFuture();
    }
}
