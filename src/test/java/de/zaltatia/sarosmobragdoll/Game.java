package de.zaltatia.sarosmobragdoll;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

/** The stand-in host started as the launcher starts it, fed one verb a line. */
final class Game {

    /** One submitted part of a printed frame. */
    record Part(double x, double y, double z, String renderType, double alpha) {}

    final Main host;

    /** Starts the loader in a game directory without config/. */
    Game(String loader) throws Exception {
        deleteTree(Path.of("config"));
        host = new Main(loader);
    }

    /** Runs each line and returns everything printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    /** The parts of the last frame in the output. */
    static List<Part> parts(String out) {
        List<Part> parts = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith("frame:")) parts.clear();
            if (!line.startsWith("part ")) continue;
            String[] f = line.split(" ");
            parts.add(new Part(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                    f[4], Double.parseDouble(f[6])));
        }
        return parts;
    }

    /** The ids of the invisible entities in the last frame. */
    static String invisible(String out) {
        String[] lines = out.split("\n");
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lines[i].startsWith("invisible:")) return lines[i].substring("invisible:".length()).trim();
        }
        return null;
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
