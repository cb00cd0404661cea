/*
 * Runs three scratch tools and checks what each one produces, using files in the working
 * directory. runTestJson gives TestJson a jar at server/paper-1.21.1.jar holding one chosen entry
 * and captures what it prints. MemberChecker is checked through the methods.txt it leaves behind,
 * and TestUnsafe2 is expected to throw.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** TestJson, MemberChecker and TestUnsafe2, run as written. */
class ScratchToolsTest {
    /**
     * Rewrites the jar on each call so that it holds only the given entry, always with the same
     * JSON body, and returns the text TestJson.main printed.
     */
    private static String runTestJson(String entry) throws Exception {
        Files.createDirectories(Path.of("server"));
        try (OutputStream file = Files.newOutputStream(Path.of("server/paper-1.21.1.jar")); ZipOutputStream zip = new ZipOutputStream(file)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("{\"sea_level\":32}".getBytes());
            zip.closeEntry();
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush keeps the captured bytes complete, and the finally puts the real console back
        // even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            TestJson.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        return printed.toString();
    }

    @Test
    void testJsonPrintsTheNetherNoiseSettingsOfThePaperJar() throws Exception {
        assertEquals("{\"sea_level\":32}\n", runTestJson("data/minecraft/worldgen/noise_settings/nether.json"));
        // Under any other entry name the nether file is absent, so the tool's not-found line is
        // all it prints.
        assertEquals("Not found in paper jar.\n", runTestJson("data/minecraft/worldgen/noise_settings/overworld.json"));
    }

    @Test
    void memberCheckerStopsAtTheFirstUnknownClass() throws IOException {
        MemberChecker.check();
        // The file should hold only the first class's header line and no members after it.
        assertEquals(List.of("net.minecraft.world.dimension.PortalForcer Methods:"), Files.readAllLines(Path.of("methods.txt")));
    }

    @Test
    void testUnsafe2CannotWriteARecordField() {
        assertThrows(UnsupportedOperationException.class, TestUnsafe2::test);
    }
}
