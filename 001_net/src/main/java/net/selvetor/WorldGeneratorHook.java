/*
 * Replaces the terrain generator of overworld-type worlds that are enabled in the config with a
 * routing generator, on world init and again on player join. The routing generator wraps the
 * world's original biome source together with a second noise generator built from the amplified
 * settings. That second generator gets density functions loaded from bundled JSON resources and
 * wrapped in farlands-specific functions. Reflection is used to reach the server level, registries
 * and the chunk map, and every field holding the old generator is re-pointed to the new one. A
 * world whose generator is already a RegionalChunkGenerator is left alone, so the swap happens at
 * most once per world.
 */
package net.selvetor;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.selvetor.farlands.BetaFarlandsDensityFunction;
import net.selvetor.farlands.BeyondFarlandsCheck;
import net.selvetor.farlands.CherryFarlandsFunction;
import net.selvetor.farlands.CherryFarlandsSurfaceFunction;
import net.selvetor.farlands.RadiusCheck;
import net.selvetor.farlands.TerracedDensityFunction;
import net.jalrivel.farlands.FarlandsConfig;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Bukkit listener that performs the generator swap; minX and maxX are only read for the log line
 * written after a swap.
 */
public class WorldGeneratorHook implements Listener {
    private final Plugin plugin;
    private final Logger logger;
    private final int minX;
    private final int maxX;

    /**
     * Leaves plugin null, so swapGenerator falls back to a fixed relative folder under plugins as
     * its data folder.
     */
    public WorldGeneratorHook(Logger logger, int minX, int maxX) {
        this.plugin = null;
        this.logger = logger;
        this.minX = minX;
        this.maxX = maxX;
    }

    /**
     * The plugin must be non-null, because the logger is taken from it here.
     */
    public WorldGeneratorHook(Plugin plugin, int minX, int maxX) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.minX = minX;
        this.maxX = maxX;
    }

    /**
     * Searches only the fields declared on the concrete chunk-source class, not its superclasses,
     * in two passes, and returns the first accepted value or null; any reflection exception ends
     * both passes and yields null.
     */
    private static Object getChunkMapReflection(ServerChunkCache chunkSource) {
        try {
            // First pass: look for "chunkMap", ChunkMap/ChunkTracker types, or obfuscated short field names
            for (Field f : chunkSource.getClass().getDeclaredFields()) {
                // First pass candidates are picked by field name ("chunkMap", "f", "g", "a") or by
                // declared type name; a candidate is accepted below only if its runtime class name
                // matches, unless the field is named chunkMap.
                if (f.getName().equals("chunkMap") || f.getType().getSimpleName().equals("ChunkMap") || f.getType().getSimpleName().equals("ChunkTracker") || f.getName().equals("f") || f.getName().equals("g") || f.getName().equals("a")) {
                    f.setAccessible(true);
                    Object val = f.get(chunkSource);
                    if (val != null && (val.getClass().getSimpleName().contains("ChunkMap") || val.getClass().getSimpleName().contains("ChunkTracker") || f.getName().equals("chunkMap"))) {
                        return val;
                    }
                }
            }
            
            // Second pass: look for any object field whose getClass().getSimpleName() has "ChunkMap" or "ChunkTracker"
            for (Field f : chunkSource.getClass().getDeclaredFields()) {
                // Second pass ignores names and declared types and checks the runtime class name
                // of every non-null object field, which also catches fields declared with a
                // supertype.
                if (!f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    Object val = f.get(chunkSource);
                    if (val != null) {
                        String simpleName = val.getClass().getSimpleName();
                        if (simpleName.contains("ChunkMap") || simpleName.contains("ChunkTracker") || simpleName.contains("PlayerChunkMap")) {
                            return val;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries each preferred name in order and calls every public one-argument method of that name
     * that accepts a ResourceKey; the first non-null result wins, e.g. "lookupOrThrow" is used
     * before "get" is ever tried. Returns null if nothing matches.
     */
    private static Object getRegistryReflection(Object access, ResourceKey key) {
        String[] preferredNames = {"lookupOrThrow", "registryOrThrow", "lookup", "get"};
        for (String targetName : preferredNames) {
            try {
                for (Method m : access.getClass().getMethods()) {
                    if (m.getName().equals(targetName) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(ResourceKey.class)) {
                        Object res = m.invoke(access, key);
                        // Unwrapping lets both Optional-returning lookups and the throwing
                        // variants serve as a result, with an empty Optional treated as a miss.
                        if (res instanceof Optional) {
                            res = ((Optional)res).orElse(null);
                        }
                        if (res != null) return res;
                    }
                }
            } catch (Throwable ignored) {}
        }
        
        // Last resort: any one-argument method whose name contains "OrThrow", in whatever order
        // getMethods returns them.
        try {
            for (Method m : access.getClass().getMethods()) {
                if (m.getName().contains("OrThrow") && m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(ResourceKey.class)) {
                    Object res = m.invoke(access, key);
                    if (res instanceof Optional) {
                        res = ((Optional)res).orElse(null);
                    }
                    if (res != null) return res;
                }
            }
        } catch (Throwable t) {}
        return null;
    }

    @EventHandler
    public void onWorldInit(WorldInitEvent event) {
        World world = event.getWorld();
        // Both the name filter and the environment filter apply, so a world named world_nether is
        // skipped even if its environment is NORMAL.
        if (world.getName().equals("world_nether") || world.getName().equals("world_the_end")) return;
        if (world.getEnvironment() != World.Environment.NORMAL) return;
        // Only worlds enabled in the config are touched; exceptions from the swap are logged
        // rather than passed on to the event system.
        if (!FarlandsConfig.isWorldEnabled(world.getName())) return;
        try {
            swapGenerator(world);
        } catch (Exception e) {
            logger.severe("Failed to swap generator on world init: " + e);
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Uses the same filters as world init; after a successful swap the already-wrapped check
        // in swapGenerator turns repeat joins into no-ops.
        Player player = event.getPlayer();
        World world = player.getWorld();
        if (world.getName().equals("world_nether") || world.getName().equals("world_the_end")) return;
        if (world.getEnvironment() != World.Environment.NORMAL) return;
        if (!FarlandsConfig.isWorldEnabled(world.getName())) return;

        try {
            swapGenerator(world);
        } catch (Exception e) {
            logger.severe("Failed to swap generator on join: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the farlands generator first and only then edits the chunk map, so every early return
     * before the replacement step leaves the world's generator unchanged.
     */
    public void swapGenerator(World world) throws Exception {
        // use reflection to get the internal ServerLevel
        ServerLevel level;
        try {
            // Worlds without getHandle, or whose handle is not a ServerLevel (the failed cast is
            // caught here too), are skipped with a warning.
            Method getHandleMethod = world.getClass().getMethod("getHandle");
            level = (ServerLevel) getHandleMethod.invoke(world);
        } catch (Exception e) {
            logger.warning("World '" + world.getName() + "' (" + world.getClass().getName() + ") does not provide getHandle() ServerLevel - skipping.");
            return;
        }
        ServerChunkCache chunkSource = level.getChunkSource();
        ChunkGenerator existing = chunkSource.getGenerator();

        // if existing generator is already wrapped, skip
        if (existing instanceof RegionalChunkGenerator) return;

        // Only noise-based generators are replaced, because the farlands settings are derived from
        // noise settings and the original sea level is read from this generator.
        if (!(existing instanceof NoiseBasedChunkGenerator)) {
            logger.warning("World '" + world.getName() + "' uses " + existing.getClass().getSimpleName() + " - skipping.");
            return;
        }

        NoiseBasedChunkGenerator normalGen = (NoiseBasedChunkGenerator) existing;

        // Noise parameter registry used to create the farlands RandomState
        HolderGetter<NormalNoise.NoiseParameters> noiseRegistry = (HolderGetter<NormalNoise.NoiseParameters>) getRegistryReflection(level.registryAccess(), Registries.NOISE);
        // Any existing vanilla_backup folder in the data folder is removed on every swap attempt,
        // before the new generator is built.
        final File dataFolder = this.plugin != null ? this.plugin.getDataFolder() : new File("plugins/JalriVelFarlands");
        File vanillaDir = new File(dataFolder, "vanilla_backup");
        if (vanillaDir.exists()) {
            deleteDirectory(vanillaDir);
        }

        NoiseBasedChunkGenerator farlandsGen;
        RandomState farlandsRandomState;
        
        // Use the amplified settings as the base for the farlands generator and load its density functions.
        NoiseGeneratorSettings ampValue = null;

        Holder.Reference<NoiseGeneratorSettings> ampSettings;
        try {
            // A null registry from getRegistryReflection, or a missing AMPLIFIED key, ends up in
            // this catch and aborts the swap.
            ampSettings = ((HolderGetter<NoiseGeneratorSettings>)getRegistryReflection(level.registryAccess(), Registries.NOISE_SETTINGS)).getOrThrow(NoiseGeneratorSettings.AMPLIFIED);
            ampValue = ampSettings.value();
        } catch (Exception e) {
            logger.severe("Could not find amplified settings!");
            return;
        }

        try {
            // The array sizes 15 and 11 must match the component counts of NoiseRouter and
            // NoiseGeneratorSettings; getRecordComponents returns components in declaration order,
            // so each index lines up with a canonical constructor parameter.
            Object[] routerValues = new Object[15];
            int i = 0;
            for (RecordComponent comp : NoiseRouter.class.getRecordComponents()) {
                comp.getAccessor().setAccessible(true);
                routerValues[i++] = comp.getAccessor().invoke(ampValue.noiseRouter());
            }
            
            Object[] settingsValues = new Object[11];
            i = 0;
            for (RecordComponent comp : NoiseGeneratorSettings.class.getRecordComponents()) {
                comp.getAccessor().setAccessible(true);
                settingsValues[i++] = comp.getAccessor().invoke(ampValue);
            }

            // Each JSON is parsed against the live registries and has its marker nodes replaced; a
            // parse failure throws a RuntimeException that the catch below logs before the swap is
            // aborted.
            DensityFunction preliminarySurface = loadDensityFunction("preliminary_surface_level.json", level.registryAccess());
            DensityFunction finalDensity = loadDensityFunction("final_density.json", level.registryAccess());
            DensityFunction mathDepth = loadDensityFunction("depth.json", level.registryAccess());
            
            // The surface level is wrapped first and then summed with BeyondFarlandsCheck at
            // BASE_X, so that check's output adds onto the wrapped value.
            preliminarySurface = new CherryFarlandsSurfaceFunction(preliminarySurface);
            preliminarySurface = DensityFunctions.add(preliminarySurface, new BeyondFarlandsCheck(FarlandsConfig.BASE_X));
            
            // Order matters here: TerracedDensityFunction is the inner wrapper and
            // CherryFarlandsFunction is the outer one.
            finalDensity = new TerracedDensityFunction(finalDensity);
            finalDensity = new CherryFarlandsFunction(finalDensity);

            // Copies the amplified router component by component, swapping in the loaded functions
            // at indices 8, 10 and 11.
            NoiseRouter newRouter = new NoiseRouter(
                (DensityFunction) routerValues[0],
                (DensityFunction) routerValues[1],
                (DensityFunction) routerValues[2],
                (DensityFunction) routerValues[3],
                (DensityFunction) routerValues[4],
                (DensityFunction) routerValues[5],
                (DensityFunction) routerValues[6],
                (DensityFunction) routerValues[7],
                mathDepth,
                (DensityFunction) routerValues[9],
                preliminarySurface,
                finalDensity,
                (DensityFunction) routerValues[12],
                (DensityFunction) routerValues[13],
                (DensityFunction) routerValues[14]
            );

            // Copies the amplified settings but inserts the new router at index 3 and takes the
            // sea level from the world's current generator, so the water level matches the
            // original terrain.
            NoiseGeneratorSettings farlandsSettings = new NoiseGeneratorSettings(
                (NoiseSettings) settingsValues[0],
                (BlockState) settingsValues[1],
                (BlockState) settingsValues[2],
                newRouter,
                (SurfaceRules.RuleSource) settingsValues[4],
                (List) settingsValues[5],
                normalGen.getSeaLevel(),
                (Boolean) settingsValues[7],
                (Boolean) settingsValues[8],
                (Boolean) settingsValues[9],
                (Boolean) settingsValues[10]
            );

            // The farlands RandomState is built from the farlands settings, the noise registry and
            // the world seed, and is handed to the routing generator alongside the farlands
            // generator.
            farlandsRandomState = RandomState.create(farlandsSettings, noiseRegistry, level.getSeed());
            // The farlands generator gets its own RegionalBiomeSource wrapped around the original
            // biome source, while the routing generator receives the original source directly.
            final BiomeSource farlandsBiome = new RegionalBiomeSource(normalGen.getBiomeSource());
            farlandsGen = new NoiseBasedChunkGenerator(farlandsBiome, Holder.direct(farlandsSettings));
            
        } catch (Exception e) {
            logger.severe("Failed to create Farlands RandomState: " + e);
            e.printStackTrace();
            return;
        }

        ChunkGenerator routing = new RegionalChunkGenerator(
            normalGen.getBiomeSource(),
            farlandsGen,
            farlandsRandomState
        );

        // Get the ChunkMap to replace its ChunkGenerator
        Object chunkMap = getChunkMapReflection(chunkSource);
        if (chunkMap == null) {
            logger.severe("Could not find chunkMap field via reflection for world " + world.getName() + "!");
            return;
        }

        // References are replaced in both the chunk map and the chunk source, and the two counts
        // are summed for the log line.
        int replaced = replaceChunkGeneratorReferences(chunkMap, existing, routing);
        replaced += replaceChunkGeneratorReferences(chunkSource, existing, routing);
        // Fallback for when neither walk replaced anything; findFieldByValue throws
        // NoSuchFieldException when no field holds the old generator, and that exception
        // propagates to the calling event handler.
        if (replaced == 0) {
            // If not replaced, try non recursive by walking fields
            Field genField = findFieldByValue(chunkMap, existing);
            if (genField != null) {
                genField.setAccessible(true);
                genField.set(chunkMap, routing);
                replaced++;
            }
        }
        logger.info("Generator swapped for '" + world.getName() + "' (" + replaced + " references replaced): X [" + minX + ", " + maxX + ") -> farlands generator");
    }

    /**
     * Walks the holder's class hierarchy up to but excluding Object. Each object field that holds
     * oldGen by identity is re-pointed, and each record field with a top-level component identical
     * to oldGen is rebuilt around newGen. Nested records are not searched, and the return value
     * counts the fields that were changed.
     */
    private int replaceChunkGeneratorReferences(Object holder, ChunkGenerator oldGen, ChunkGenerator newGen) {
        if (holder == null) return 0;
        int replaced = 0;
        Class<?> clazz = holder.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Field f : clazz.getDeclaredFields()) {
                if (!f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    try {
                        Object val = f.get(holder);
                        if (val == oldGen) {
                            f.set(holder, newGen);
                            replaced++;
                        } else if (val != null && val.getClass().isRecord()) {
                            Class<?> ctxClass = val.getClass();
                            RecordComponent[] components = ctxClass.getRecordComponents();
                            Object[] args = new Object[components.length];
                            Class<?>[] types = new Class<?>[components.length];
                            boolean found = false;
                            for (int i = 0; i < components.length; i++) {
                                RecordComponent comp = components[i];
                                types[i] = comp.getType();
                                comp.getAccessor().setAccessible(true);
                                Object compVal = comp.getAccessor().invoke(val);
                                if (compVal == oldGen) {
                                    args[i] = newGen;
                                    found = true;
                                } else {
                                    args[i] = compVal;
                                }
                            }
                            if (found) {
                                // The canonical constructor's parameter types equal the component
                                // types in order, which is why types was filled from the
                                // components.
                                Constructor<?> ctor = ctxClass.getDeclaredConstructor(types);
                                ctor.setAccessible(true);
                                Object newRecord = ctor.newInstance(args);
                                f.set(holder, newRecord);
                                replaced++;
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            clazz = clazz.getSuperclass();
        }
        return replaced;
    }

    public void swapNetherGenerator(World world) throws Exception { }

    public void swapEndGenerator(World world) throws Exception { }

    /**
     * Returns the first field in the class hierarchy, including Object, whose value is identical
     * to target; primitive and array fields are skipped, and it throws rather than returning null
     * when nothing matches.
     */
    private static Field findFieldByValue(Object obj, Object target) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            for (Field f : clazz.getDeclaredFields()) {
                if (!f.getType().isPrimitive() && !f.getType().isArray()) {
                    f.setAccessible(true);
                    try {
                        Object val = f.get(obj);
                        if (val == target) return f;
                    } catch (Exception ignored) {}
                }
            }
            clazz = clazz.getSuperclass();
        }
        throw new NoSuchFieldException("No field holding ChunkGenerator found in " + obj.getClass());
    }

    /**
     * Depth-first recursive delete; the results of individual deletes are ignored, and a null
     * listing (unreadable or not a directory) still leads to deleting dir itself.
     */
    private static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    private DensityFunction loadDensityFunction(String resourceName, RegistryAccess registryAccess) {
        // The resource is looked up from the class-loader root, so the name is a path inside the
        // plugin jar.
        try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourceName)) {
            if (is == null) throw new RuntimeException("Missing resource: " + resourceName);
            String jsonStr = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement jsonElement = JsonParser.parseString(jsonStr);
            
            // RegistryOps lets the JSON refer to registered noises and density functions by id,
            // resolved through the given registry access.
            DataResult<?> result = 
                DensityFunction.CODEC.parse(
                    RegistryOps.create(JsonOps.INSTANCE, registryAccess), 
                    jsonElement
                );
            
            // getOrThrow throws on a codec error, and the outer catch wraps that error with the
            // resource name.
            Object parsed = result.getOrThrow();
            DensityFunction df;
            // The codec can yield a registry holder rather than a bare function, so a holder is
            // unwrapped to its value.
            if (parsed instanceof Holder) {
                df = ((Holder<DensityFunction>)parsed).value();
            } else {
                df = (DensityFunction)parsed;
            }
            return replaceRadiusCheck(df);
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse " + resourceName, e);
        }
    }

    /**
     * Rebuilds the function tree through mapAll, replacing nodes whose min and max both equal a
     * marker value: 999999.0 becomes RadiusCheck at BASE_X and 888888.0 becomes
     * BetaFarlandsDensityFunction.
     */
    private DensityFunction replaceRadiusCheck(DensityFunction input) {
        return input.mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction df) {
                // Both bounds must equal the marker, so only a constant 999999.0 node matches; a
                // node ranging from 0 to 999999.0 is kept as it is.
                if (df.minValue() == 999999.0 && df.maxValue() == 999999.0) {
                    return new RadiusCheck(FarlandsConfig.BASE_X);
                }
                if (df.minValue() == 888888.0 && df.maxValue() == 888888.0) {
                    return new BetaFarlandsDensityFunction();
                }
                return df;
            }
        });
    }
}
