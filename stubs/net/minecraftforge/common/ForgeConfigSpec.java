// Stand-in for Forge's config system (not the real library): typed config values, kept in a TOML file read
// and written with night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file; a value that is missing or not valid gets its default, and the file is written back. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig toml = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
            toml.load();
            for (ConfigValue<?> value : values) {
                if (!value.accepts(toml.get(value.path))) {
                    // An int outside its range gets its default here, while Forge clamps a
                    // wrong-typed-correct number to the nearer bound, so 150 with a range of 0 to
                    // 100 becomes 100 there.
                    toml.set(value.path, value.defaultValue);
                }
                toml.setComment(value.path, value.comment);
                value.value = toml.get(value.path);
            }
            toml.save();
        }
    }

    /** Forgets the loaded values, as when the server stops: until the next load each value gives its default. */
    public void unload() {
        values.forEach(value -> value.value = null);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // Forge also adds a line showing the range to this value's TOML comment; this stub
            // writes only the text given to comment.
            return add(name, new IntValue(defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            value.path = String.join(".", path);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        String path;
        String comment;
        Object value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        boolean accepts(Object raw) {
            return defaultValue.getClass().isInstance(raw);
        }

        /** The loaded value, or the default before the file is read. */
        @SuppressWarnings("unchecked")
        public T get() {
            return value == null ? defaultValue : (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Integer i && i >= min && i <= max;
        }
    }
}
