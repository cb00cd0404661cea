// Test helper of the host stand-in, for the plug-ins' tests: starts CraftServer in a fresh server folder.
package org.bukkit.craftbukkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * For the plug-ins' tests: starts the stand-in server in a fresh server folder (Surefire's working
 * directory, target/server) with the module's classes as the plug-in, and types lines into it.
 */
public final class StandInServer {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final CraftServer server;

    /** prepare runs in the emptied server folder before the server starts. */
    public StandInServer(String bukkitVersion, Preparation prepare) throws IOException {
        Path folder = Path.of("").toAbsolutePath();
        if (!folder.endsWith(Path.of("target", "server"))) {
            throw new IllegalStateException("Not a test server folder: " + folder);
        }
        try (Stream<Path> files = Files.walk(folder)) {
            files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(folder)).forEach(path -> path.toFile().delete());
        }
        prepare.run();
        server = new CraftServer(new PrintStream(output, true, StandardCharsets.UTF_8), bukkitVersion);
        server.start(List.of(new File("../classes")));
    }

    public StandInServer() throws IOException {
        this(CraftServer.DEFAULT_BUKKIT_VERSION, () -> { });
    }

    public interface Preparation {
        void run() throws IOException;
    }

    public CraftServer server() {
        return server;
    }

    /** The simple class name of the world's current chunk generator. */
    public String generatorOf(String world) {
        return ((CraftWorld) server.getWorld(world)).getHandle().getChunkSource().getGenerator().getClass().getSimpleName();
    }

    /** Everything printed so far. */
    public String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Types the line and checks that what it printed holds the expected text. */
    public void typeExpecting(String line, String expected) {
        String printed = type(line);
        if (!printed.contains(expected)) {
            throw new AssertionError(line + " gave " + printed + "expected it to hold: " + expected);
        }
    }

    /** Types the lines and gives what they printed. */
    public String type(String... lines) {
        int start = output().length();
        for (String line : lines) {
            server.execute(line);
        }
        return output().substring(start);
    }
}
