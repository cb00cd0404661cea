/*
 * Prepares an "underworld-expansion" datapack and marks it enabled, and it does this before the
 * plugin object is created. It writes the pack metadata and a replacement for the vanilla nether
 * dimension type into the world's datapacks folder. It then adds the pack to the enabled list in
 * server.properties and in level.dat. Each file is written or changed only when it is missing or
 * lacks the pack, so later starts leave existing files alone. Any exception ends the remaining
 * steps and is logged as one severe line, and createPlugin then hands back the plugin object.
 */
package net.selvetor;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.logging.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;

import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("UnstableApiUsage")
public class SelveTorBootstrap implements PluginBootstrap {

    /**
     * A plain java.util.logging Logger is used because bootstrap runs before createPlugin, so the
     * plugin's own logger does not exist yet.
     */
    private static final Logger LOGGER = Logger.getLogger("AmplifiedRegion");

    @Override
    public void bootstrap(BootstrapContext context) {
        try {
            // The path is relative to the process working directory, so only a world folder named
            // "world" next to the server is prepared.
            File worldDir = new File("world");
            if (!worldDir.exists()) worldDir.mkdirs();

            File datapackDir = new File(worldDir, "datapacks/underworld-expansion");
            if (!datapackDir.exists()) datapackDir.mkdirs();

            File packMeta = new File(datapackDir, "pack.mcmeta");
            // An existing pack.mcmeta is never overwritten, so edits made to it by hand survive
            // restarts.
            if (!packMeta.exists()) {
                Files.writeString(packMeta.toPath(), "{\"pack\":{\"pack_format\":48,\"description\":\"Underworld Dimension Expansion\"}}", StandardOpenOption.CREATE);
            }

            File dimTypeDir = new File(datapackDir, "data/minecraft/dimension_type");
            if (!dimTypeDir.exists()) dimTypeDir.mkdirs();
            
            File netherJson = new File(dimTypeDir, "the_nether.json");
            // The override is written only once, so changing this string has no effect on a world
            // whose file already exists. With min_y -512 and height 2048, the buildable range is
            // -512 up to 1535.
            if (!netherJson.exists()) {
                String json = "{\"ambient_light\":0.1,\"attributes\":{\"minecraft:gameplay/bed_rule\":{\"can_set_spawn\":\"never\",\"can_sleep\":\"never\",\"explodes\":true},\"minecraft:gameplay/can_start_raid\":false,\"minecraft:gameplay/fast_lava\":true,\"minecraft:gameplay/piglins_zombify\":false,\"minecraft:gameplay/respawn_anchor_works\":true,\"minecraft:gameplay/sky_light_level\":4.0,\"minecraft:gameplay/snow_golem_melts\":true,\"minecraft:gameplay/water_evaporates\":true,\"minecraft:visual/default_dripstone_particle\":{\"type\":\"minecraft:dripping_dripstone_lava\"},\"minecraft:visual/fog_end_distance\":96.0,\"minecraft:visual/fog_start_distance\":10.0,\"minecraft:visual/sky_light_color\":\"#7a7aff\",\"minecraft:visual/sky_light_factor\":0.0},\"cardinal_light\":\"nether\",\"coordinate_scale\":8.0,\"has_ceiling\":true,\"has_fixed_time\":true,\"has_skylight\":false,\"height\":2048,\"infiniburn\":\"#minecraft:infiniburn_nether\",\"logical_height\":2048,\"min_y\":-512,\"monster_spawn_block_light_limit\":15,\"monster_spawn_light_level\":7,\"skybox\":\"none\",\"timelines\":\"#minecraft:in_nether\"}";

                Files.writeString(netherJson.toPath(), json, StandardOpenOption.CREATE);
            }

            // The file is rewritten only when an initial-enabled-packs line exists and lacks the
            // pack. The whole line is replaced, so "initial-enabled-packs=vanilla,foo" becomes
            // "initial-enabled-packs=vanilla,file/underworld-expansion". When no such line exists,
            // nothing is added.
            File serverProps = new File("server.properties");
            if (serverProps.exists()) {
                List<String> lines = Files.readAllLines(serverProps.toPath());
                boolean modified = false;
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).startsWith("initial-enabled-packs=")) {
                        if (!lines.get(i).contains("file/underworld-expansion")) {
                            lines.set(i, "initial-enabled-packs=vanilla,file/underworld-expansion");
                            modified = true;
                        }
                        // Only the first initial-enabled-packs line is examined; any later
                        // duplicate is left as is.
                        break;
                    }
                }
                if (modified) {
                    Files.write(serverProps.toPath(), lines);
                    LOGGER.info("Injected underworld-expansion into server.properties initial-enabled-packs.");
                }
            }

            // This step needs a level.dat that already exists, so a brand-new world is covered
            // only through server.properties.
            File levelDat = new File(worldDir, "level.dat");
            if (levelDat.exists()) {
                CompoundTag root = NbtIo.readCompressed(
                    new FileInputStream(levelDat), 
                    NbtAccounter.unlimitedHeap()
                );
                CompoundTag data = root.getCompound("Data");
                CompoundTag dataPacks = data.getCompound("DataPacks");
                // Type 8 is the NBT string tag id, so Enabled is read as a list of strings.
                ListTag enabled = dataPacks.getList("Enabled", 8);
                
                boolean found = false;
                for (int i = 0; i < enabled.size(); i++) {
                    if (enabled.getString(i).equals("file/underworld-expansion")) {
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    enabled.add(StringTag.valueOf("file/underworld-expansion"));
                    // The whole root compound is written back compressed, and only when the pack
                    // had to be appended.
                    NbtIo.writeCompressed(root, new FileOutputStream(levelDat));
                    LOGGER.info("Successfully injected Underworld dimension expansion into level.dat!");
                }
            }
        } catch (Exception e) {
            // Only the message is logged, without a stack trace; the bootstrap still completes and
            // the plugin is still created.
            LOGGER.severe("Failed to inject datapack: " + e.getMessage());
        }
    }

    @Override
    public JavaPlugin createPlugin(PluginProviderContext context) {
        return new SelveTorPlugin();
    }

}
