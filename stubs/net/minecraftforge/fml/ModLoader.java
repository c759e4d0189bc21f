// Stand-in for Forge's mod loader (not the real library): finds the mods on the class path by their
// META-INF/mods.toml, constructs each @Mod class and registers each @Mod.EventBusSubscriber class.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;

public class ModLoader {
    /** Loads the mods anew: every handler and config registered by an earlier load is dropped first. */
    public static void loadMods() {
        ((EventBus) MinecraftForge.EVENT_BUS).unregisterAll();
        ModLoadingContext context = ModLoadingContext.get();
        context.configs.clear();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<Class<?>> classes = classesBeside(Path.of(modsToml.toURI()).getParent().getParent(), loader);
                for (Class<?> type : classes) {
                    if (type.isAnnotationPresent(Mod.class)) {
                        // The @Mod id is not checked against the mods.toml entries here, unlike
                        // Forge, which fails when they do not match.
                        context.activeModId = type.getAnnotation(Mod.class).value();
                        type.getDeclaredConstructor().newInstance();
                    }
                }
                for (Class<?> type : classes) {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // Subscribers on the MOD bus are never registered in this stub, whereas Forge
                    // registers them on the mod's own event bus.
                    if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                        MinecraftForge.EVENT_BUS.register(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Loading the mods failed", e);
        }
    }

    private static List<Class<?>> classesBeside(Path root, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }
}
