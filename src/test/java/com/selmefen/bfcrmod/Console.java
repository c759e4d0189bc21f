package com.selmefen.bfcrmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * The stand-in server started on a folder as the README's start does it, driven by console lines.
 */
public class Console {
    /** Every line printed since the start. */
    public final List<String> out = new ArrayList<>();
    public final Path folder;
    public final MinecraftServer server;

    public Console(Path folder) {
        this.folder = folder;
        this.server = MinecraftServer.start(folder, out::add);
    }

    /** Runs the console lines; returns what was printed meanwhile. */
    public List<String> run(String... lines) {
        int from = out.size();
        try {
            for (String line : lines) {
                Main.handle(server, line);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return List.copyOf(out.subList(from, out.size()));
    }

    /** A file the mod keeps in <world>/serverconfig/bfcrr. */
    public Path data(String name) {
        return folder.resolve("world/serverconfig/bfcrr").resolve(name);
    }
}
