/*
 * Starts a StandInServer in the working folder, whose setup lambda seeds server.properties and
 * world/level.dat, and checks what the plug-in's bootstrap leaves there. It should write an
 * underworld-expansion datapack, append file/underworld-expansion to initial-enabled-packs, and
 * append it to Data.DataPacks.Enabled in the gzip NBT level.dat. writeLevelDat and enabledPacks
 * build and read that NBT list through NbtIo. A second start in the same folder must add nothing
 * twice and must keep hand edits. An unreadable level.dat should be logged as severe while the
 * plug-in still enables.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.Test;

class SelveTorBootstrapTest {
    /**
     * This path is relative, so each assertion reads from the folder the server was started in.
     */
    private static final Path PACK = Path.of("world/datapacks/underworld-expansion");

    /**
     * Writes only root.Data.DataPacks.Enabled as a list of string tags, with no other level data.
     * It creates world/ first and replaces any earlier file.
     */
    private static void writeLevelDat(String... enabledPacks) throws IOException {
        ListTag enabled = new ListTag();
        for (String pack : enabledPacks) {
            enabled.add(StringTag.valueOf(pack));
        }
        CompoundTag dataPacks = new CompoundTag();
        dataPacks.put("Enabled", enabled);
        CompoundTag data = new CompoundTag();
        data.put("DataPacks", dataPacks);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        Files.createDirectories(Path.of("world"));
        try (OutputStream out = new FileOutputStream("world/level.dat")) {
            NbtIo.writeCompressed(root, out);
        }
    }

    private static List<String> enabledPacks() throws IOException {
        try (InputStream in = new FileInputStream("world/level.dat")) {
            // Type 8 is the NBT string tag id. getList gives a new empty list when the key is
            // missing or holds another element type, so a lost entry shows up as a short list.
            ListTag enabled = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).getCompound("Data")
                    .getCompound("DataPacks").getList("Enabled", 8);
            List<String> packs = new ArrayList<>();
            for (int i = 0; i < enabled.size(); i++) {
                packs.add(enabled.getString(i));
            }
            return packs;
        }
    }

    @Test
    void writesThePackOnceAndEnablesItInServerPropertiesAndLevelDat() throws Exception {
        StandInServer server = new StandInServer(CraftServer.DEFAULT_BUKKIT_VERSION, () -> {
            Files.writeString(Path.of("server.properties"), "motd=Far\ninitial-enabled-packs=vanilla\n");
            writeLevelDat("vanilla", "file/bridges");
        });
        // The generated pack should declare pack_format 48 and a nether dimension type with min_y
        // -512.
        assertTrue(Files.readString(PACK.resolve("pack.mcmeta")).contains("\"pack_format\":48"));
        assertTrue(Files.readString(PACK.resolve("data/minecraft/dimension_type/the_nether.json")).contains("\"min_y\":-512"));
        // The existing value gets a comma and the new pack appended, and the motd line stays where
        // it was.
        assertEquals(List.of("motd=Far", "initial-enabled-packs=vanilla,file/underworld-expansion"), Files.readAllLines(Path.of("server.properties")));
        // Entries already present keep their order and the new one goes last.
        assertEquals(List.of("vanilla", "file/bridges", "file/underworld-expansion"), enabledPacks());
        // The logged range follows from min_y -512 and a height of 2048: -512 + 2048 - 1 = 1535.
        assertTrue(server.output().contains("Preparing level \"world_nether\" (NETHER, Y -512 to 1535)"));
        server.server().stop();

        // A second start in the same folder keeps hand edits and adds nothing twice.
        Files.writeString(PACK.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"edited\"}}");
        ByteArrayOutputStream restart = new ByteArrayOutputStream();
        // A plain CraftServer with no setup lambda reuses the files the first run left behind,
        // loading from ../classes.
        new CraftServer(new PrintStream(restart, true), CraftServer.DEFAULT_BUKKIT_VERSION).start(List.of(new File("../classes")));
        // The hand-edited description survives, so an existing pack.mcmeta is not rewritten.
        assertTrue(Files.readString(PACK.resolve("pack.mcmeta")).contains("edited"));
        assertEquals(List.of("motd=Far", "initial-enabled-packs=vanilla,file/underworld-expansion"), Files.readAllLines(Path.of("server.properties")));
        assertEquals(List.of("vanilla", "file/bridges", "file/underworld-expansion"), enabledPacks());
        // The second argument prints the whole restart log if an Injected line does turn up.
        assertFalse(restart.toString().contains("Injected"), restart.toString());
    }

    @Test
    void anAbsentKeyStaysAbsentAndABrokenLevelDatIsLogged() throws Exception {
        StandInServer server = new StandInServer(CraftServer.DEFAULT_BUKKIT_VERSION, () -> {
            // With no initial-enabled-packs key in the file, the bootstrap must not add one.
            Files.writeString(Path.of("server.properties"), "motd=Far\n");
            Files.createDirectories(Path.of("world"));
            // Bytes that are not gzip make the NBT read throw. The plug-in is expected to log that
            // as SEVERE and still finish enabling.
            Files.writeString(Path.of("world/level.dat"), "not gzip");
        });
        assertEquals(List.of("motd=Far"), Files.readAllLines(Path.of("server.properties")));
        assertTrue(server.output().contains("[SEVERE] [AmplifiedRegion] Failed to inject datapack: "), server.output());
        assertTrue(server.output().contains("AmplifiedRegion enabled."));
    }
}
