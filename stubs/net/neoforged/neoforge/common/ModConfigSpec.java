// Stand-in for NeoForge's ModConfigSpec: config values with their defaults, read from a TOML file (key = value lines).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Sets every value to its default, then to what the file says ([section] headers and key = value lines). */
    public void load(Path file) throws IOException {
        values.values().forEach(ConfigValue::reset);
        if (!Files.exists(file)) return;
        String section = "";
        for (String line : Files.readAllLines(file)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.startsWith("[")) section = line.substring(1, line.length() - 1).trim() + ".";
            else if (line.contains("=")) {
                String key = section + line.substring(0, line.indexOf('=')).trim();
                ConfigValue<?> value = values.get(key);
                if (value != null) value.parse(line.substring(line.indexOf('=') + 1).trim());
            }
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * Drops the comment, which NeoForge writes above the next entry in the config file.
         */
        public Builder comment(String comment) { return this; }

        public BooleanValue define(String path, boolean defaultValue) { return add(path, new BooleanValue(defaultValue)); }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(path, new ConfigValue<>(defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Supplier<T> newElement, Predicate<Object> validator) {
            // The element supplier and validator are ignored, so list entries are never checked,
            // unlike NeoForge, which checks each element with the validator.
            return add(path, new ConfigValue<>(defaultValue));
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) { this.defaultValue = this.value = defaultValue; }

        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }

        void reset() { value = defaultValue; }

        @SuppressWarnings("unchecked")
        void parse(String text) {
            // Only string values are read here, so a list or other typed value keeps its default,
            // whereas NeoForge reads every type from the file.
            if (defaultValue instanceof String) set((T) text.replaceAll("^\"|\"$", ""));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(boolean defaultValue) { super(defaultValue); }

        @Override
        public boolean getAsBoolean() { return get(); }

        @Override
        void parse(String text) { set(Boolean.parseBoolean(text)); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() { return get(); }

        /** A value out of range falls back to the default, as an invalid config entry does. */
        @Override
        public void set(Integer value) {
            if (value >= min && value <= max) super.set(value);
            else reset();
        }

        @Override
        void parse(String text) { set(Integer.parseInt(text)); }
    }
}
