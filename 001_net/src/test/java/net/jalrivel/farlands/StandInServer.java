package net.jalrivel.farlands;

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

import org.bukkit.craftbukkit.CraftServer;

/**
 * Starts the stand-in server in a fresh server folder (Surefire's working directory,
 * target/server) with this module's classes as the plug-in, and types lines into it.
 */
final class StandInServer {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final CraftServer server;

	StandInServer(String bukkitVersion) throws IOException {
		Path folder = Path.of("").toAbsolutePath();
		if (!folder.endsWith(Path.of("target", "server"))) {
			throw new IllegalStateException("Not a test server folder: " + folder);
		}
		try (Stream<Path> files = Files.walk(folder)) {
			files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(folder)).forEach(path -> path.toFile().delete());
		}
		server = new CraftServer(new PrintStream(output, true, StandardCharsets.UTF_8), bukkitVersion);
		server.start(List.of(new File("../classes")));
	}

	StandInServer() throws IOException {
		this(CraftServer.DEFAULT_BUKKIT_VERSION);
	}

	/** Everything printed so far. */
	String output() {
		return output.toString(StandardCharsets.UTF_8);
	}

	/** Types the lines and gives what they printed. */
	String type(String... lines) {
		int start = output.size();
		for (String line : lines) {
			server.execute(line);
		}
		return output.toString(StandardCharsets.UTF_8).substring(start);
	}

	void stop() {
		server.stop();
	}
}
