/*
 * Replaces the chunk generator of overworld and nether worlds when they load, building new
 * generators from the world's existing noise-based generator. For the overworld it reads the
 * current noise settings and router through their record accessors and loads density functions
 * from JSON resources. It wraps those functions in a chain of custom density and surface
 * functions, then builds three settings variants (sea level 125, sea level 63, and the world's
 * own) plus an amplified generator. All four generators go, with their RandomStates and the X
 * bounds, to a RegionalChunkGenerator. For the nether it wraps the biome source so low noise Y
 * returns the void biome, and hands a rebuilt generator to NetherChunkGenerator. Both paths
 * install the result by rebuilding ChunkMap's WorldGenContext record, or else by overwriting
 * whichever field holds the old generator instance.
 */
package net.selvetor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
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
import net.selvetor.farlands.AmplifiedSwitchFunction;
import net.selvetor.farlands.BetaFarlandsDensityFunction;
import net.selvetor.farlands.CherryFarlandsFunction;
import net.selvetor.farlands.CherryFarlandsSurfaceFunction;
import net.selvetor.farlands.FurtherlandsFunction;
import net.selvetor.farlands.RadiusCheck;
import net.selvetor.farlands.SmugglersPastFunction;
import net.selvetor.farlands.SpokelandsFunction;
import net.selvetor.farlands.SpokelandsSurfaceFunction;
import net.selvetor.farlands.TerracedDensityFunction;

import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

/**
 * Bukkit listener that swaps generators on WorldLoadEvent; it holds only the logger and the X
 * bounds that are passed on to the routing generator.
 */
public class WorldGeneratorHook implements Listener {
    private final Logger logger;
    /**
     * minX and maxX are passed unchanged to RegionalChunkGenerator and appear in the log as the
     * half-open range [minX, maxX).
     */
    private final int minX;
    private final int maxX;

    public WorldGeneratorHook(Logger logger, int minX, int maxX) {
        this.logger = logger;
        this.minX = minX;
        this.maxX = maxX;
    }

    /**
     * MONITOR priority makes this handler run after handlers of lower priority for the same event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldLoad(WorldLoadEvent event) {
        World world = event.getWorld();
        // Worlds whose names start with this prefix keep their generator untouched.
        if (world.getName().startsWith("__amplified_src_")) {
            return;
        }

        // Nether worlds take their own path and return, so they never reach the overworld swap;
        // failures are only logged, so the world still finishes loading with its original
        // generator.
        if (world.getEnvironment() == World.Environment.NETHER) {
            try {
                swapNetherGenerator(world);
            } catch (Exception e) {
                logger.severe("Failed to swap nether generator: " + e);
                e.printStackTrace();
            }
            return;
        }

        // Any environment other than NETHER and NORMAL (for example THE_END) is left as it is.
        if (world.getEnvironment() != World.Environment.NORMAL) return;

        try {
            swapGenerator(world);
        } catch (Exception e) {
            logger.severe("Failed to swap generator: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns without change if the world is not a CraftWorld or its generator is not noise-based;
     * nothing in ChunkMap is modified until every generator has been built.
     */
    public void swapGenerator(World world) throws Exception {
        if (!(world instanceof CraftWorld craftWorld)) return;

        ServerLevel level = craftWorld.getHandle();
        ServerChunkCache chunkSource = level.getChunkSource();

        ChunkGenerator existing = chunkSource.getGenerator();
        if (!(existing instanceof NoiseBasedChunkGenerator normalGen)) {
            logger.warning("World '" + world.getName() + "' uses "
                    + existing.getClass().getSimpleName() + " — skipping.");
            return;
        }

        // Setup AMPLIFIED Generator
        Holder<NoiseGeneratorSettings> ampSettings;
        // A missing AMPLIFIED preset aborts the swap before any state is touched.
        try {
            ampSettings = level.registryAccess()
                    .lookupOrThrow(Registries.NOISE_SETTINGS)
                    .getOrThrow(NoiseGeneratorSettings.AMPLIFIED);
        } catch (Exception e) {
            logger.severe("Failed to find AMPLIFIED settings in registry: " + e);
            e.printStackTrace();
            return;
        }
        // The amplified generator keeps the world's original biome source and changes only the
        // noise settings.
        NoiseBasedChunkGenerator ampGen = new NoiseBasedChunkGenerator(normalGen.getBiomeSource(), ampSettings);

        // Setup GREAT_SEA & FARLANDS Generator
        RandomState farlandsRandomState = null;
        RandomState ampRandomState = null;
        RandomState greatSeaRandomState = null;
        RandomState greatSeaBeachRandomState = null;
        NoiseBasedChunkGenerator farlandsGen = null;
        NoiseBasedChunkGenerator greatSeaGen = null;
        NoiseBasedChunkGenerator greatSeaBeachGen = null;
        // Shared biome source for both Great Sea generators and for the routing generator itself.
        GreatSeaBiomeSource greatSeaBiomeSource = new GreatSeaBiomeSource(normalGen.getBiomeSource());

        try {
            // Registry of noise parameters
            var noiseRegistry = level.registryAccess().lookupOrThrow(Registries.NOISE);

            // Build amplified random state
            ampRandomState = RandomState.create(
                    ampSettings.value(),
                    noiseRegistry,
                    level.getSeed()
            );

            // Extract fields from the existing normalGen to build the custom noise settings
            NoiseGeneratorSettings oldSettings = normalGen.generatorSettings().value();

            // Unpack the root Minecraft NoiseGeneratorSettings record!
            Object[] settingsValues = new Object[11];
            // getRecordComponents returns components in declaration order, which matches the
            // canonical constructor used below: 0 noiseSettings, 1 default block, 2 default fluid,
            // 3 noiseRouter, 4 surface rule, 5 spawn target, 6 sea level, 7 to 10 the boolean
            // flags. setAccessible lets the accessor be invoked regardless of its access level.
            var settingsComponents = oldSettings.getClass().getRecordComponents();
            for (int i = 0; i < settingsComponents.length; i++) {
                settingsComponents[i].getAccessor().setAccessible(true);
                settingsValues[i] = settingsComponents[i].getAccessor().invoke(oldSettings);
            }

            // Index 3 is the `noiseRouter` field in NoiseGeneratorSettings
            NoiseRouter oldRouter = (NoiseRouter) settingsValues[3];

            // Unpack the existing NoiseRouter
            Object[] routerValues = new Object[15];
            // Router components come out in the same order as the NoiseRouter constructor below,
            // so index 8 is depth, 10 is preliminarySurfaceLevel and 11 is finalDensity; these
            // three are the ones replaced.
            var components = oldRouter.getClass().getRecordComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].getAccessor().setAccessible(true);
                routerValues[i] = components[i].getAccessor().invoke(oldRouter);
            }

            // Unpack the Amplified preset to cleanly extract its finalDensity
            Object[] ampSettingsValues = new Object[11];
            // The amplified preset is unpacked the same way only to reach its router's
            // finalDensity.
            var ampSettingsComponents = ampSettings.value().getClass().getRecordComponents();
            for (int i = 0; i < ampSettingsComponents.length; i++) {
                ampSettingsComponents[i].getAccessor().setAccessible(true);
                ampSettingsValues[i] = ampSettingsComponents[i].getAccessor().invoke(ampSettings.value());
            }
            NoiseRouter ampRouter = (NoiseRouter) ampSettingsValues[3];

            Object[] ampRouterValues = new Object[15];
            var ampComponents = ampRouter.getClass().getRecordComponents();
            for (int i = 0; i < ampComponents.length; i++) {
                ampComponents[i].getAccessor().setAccessible(true);
                ampRouterValues[i] = ampComponents[i].getAccessor().invoke(ampRouter);
            }
            DensityFunction ampFinalDensity = (DensityFunction) ampRouterValues[11]; // 11 is the index of finalDensity in NoiseRouter

            // Inject the custom GreatSeaSwitchFunction in our DensityFunction chain
            RegistryAccess registryAccess = level.registryAccess();
            // Each call parses a classpath JSON resource and swaps marker nodes via
            // replaceRadiusCheck; a missing or malformed file throws, the outer catch logs it and
            // the swap is abandoned.
            DensityFunction mathDepth = loadDensityFunction("depth.json", registryAccess);
            DensityFunction mathPreliminarySurface = loadDensityFunction("preliminary_surface_level.json", registryAccess);
            DensityFunction mathFinalDensity = loadDensityFunction("final_density.json", registryAccess);

            DensityFunction preliminarySurface = mathPreliminarySurface;
            // Each wrapper receives the previous function as input, so GreatSeaSurfaceFunction is
            // innermost and CherryFarlandsSurfaceFunction is the one the router calls.
            preliminarySurface = new GreatSeaFunctions.GreatSeaSurfaceFunction(preliminarySurface);
            preliminarySurface = new SpokelandsSurfaceFunction(preliminarySurface);
            preliminarySurface = new CherryFarlandsSurfaceFunction(preliminarySurface);

            DensityFunction finalDensity = mathFinalDensity;

            // Fit the chain (from inside out):
            finalDensity = new GreatSeaFunctions.GreatSeaSwitchFunction(finalDensity);
            // AmplifiedSwitchFunction receives both the chain built so far and the amplified
            // preset's finalDensity.
            finalDensity = new AmplifiedSwitchFunction(finalDensity, ampFinalDensity);
            finalDensity = new TerracedDensityFunction(finalDensity);
            finalDensity = new SpokelandsFunction(finalDensity);
            // FurtherlandsFunction and SmugglersPastFunction are summed with the chain's output
            // through DensityFunctions.add rather than wrapping it; CherryFarlandsFunction then
            // wraps that whole sum.
            finalDensity = DensityFunctions.add(finalDensity, new FurtherlandsFunction());
            finalDensity = DensityFunctions.add(finalDensity, new SmugglersPastFunction());
            finalDensity = new CherryFarlandsFunction(finalDensity);

            // Create the new NoiseRouter with our custom finalDensity
            NoiseRouter newRouter = new NoiseRouter(
                    (DensityFunction) routerValues[0],   // barrier
                    (DensityFunction) routerValues[1],   // fluidLevelFloodedness
                    (DensityFunction) routerValues[2],   // fluidLevelSpread
                    (DensityFunction) routerValues[3],   // lava
                    (DensityFunction) routerValues[4],   // temperature
                    (DensityFunction) routerValues[5],   // vegetation
                    (DensityFunction) routerValues[6],   // continents
                    (DensityFunction) routerValues[7],   // erosion
                    mathDepth,   // depth
                    (DensityFunction) routerValues[9],   // ridges
                    preliminarySurface,   // preliminarySurfaceLevel
                    finalDensity, // finalDensity
                    (DensityFunction) routerValues[12],  // veinToggle
                    (DensityFunction) routerValues[13],  // veinRidged
                    (DensityFunction) routerValues[14]   // veinGap
            );

            // Beach biomes get sand on the floor and sandstone beneath it

            SurfaceRules.RuleSource customBeachRule = SurfaceRules.ifTrue(
                SurfaceRules.isBiome(Biomes.BEACH),
                SurfaceRules.sequence(
                    SurfaceRules.ifTrue(
                        SurfaceRules.ON_FLOOR,
                        SurfaceRules.state(Blocks.SAND.defaultBlockState())
                    ),
                    SurfaceRules.ifTrue(
                        SurfaceRules.UNDER_FLOOR,
                        SurfaceRules.state(Blocks.SANDSTONE.defaultBlockState())
                    )
                )
            );

            // A sequence takes the first rule that yields a block, so BEACH biomes get sand and
            // sandstone before the vanilla rule is consulted; every other biome falls through to
            // the vanilla rule unchanged.
            SurfaceRules.RuleSource newSurfaceRule = SurfaceRules.sequence(
                    customBeachRule,
                    (SurfaceRules.RuleSource) settingsValues[4]
            );

            // Construct the new NoiseGeneratorSettings replacing router, surface rule and sea level
            NoiseGeneratorSettings greatSeaSettings = new NoiseGeneratorSettings(
                    (NoiseSettings) settingsValues[0],
                    (BlockState) settingsValues[1],
                    (BlockState) settingsValues[2],
                    newRouter, // Override noiseRouter with our custom GreatSeaSwitchFunction
                    newSurfaceRule, // Custom beach rule ahead of the vanilla surface rule
                    (List<Climate.ParameterPoint>) settingsValues[5],
                    125, // seaLevel override for the Great Sea
                    (Boolean) settingsValues[7],
                    (Boolean) settingsValues[8],
                    (Boolean) settingsValues[9],
                    (Boolean) settingsValues[10]
            );

            // Holder.direct wraps settings that are not in any registry; each variant gets its own
            // RandomState built from the same seed.
            greatSeaRandomState = RandomState.create(greatSeaSettings, noiseRegistry, level.getSeed());
            greatSeaGen = new NoiseBasedChunkGenerator(greatSeaBiomeSource, Holder.direct(greatSeaSettings));

            // Great Sea beach settings: same as above but with sea level 63
            NoiseGeneratorSettings greatSeaBeachSettings = new NoiseGeneratorSettings(
                    (NoiseSettings) settingsValues[0],
                    (BlockState) settingsValues[1],
                    (BlockState) settingsValues[2],
                    newRouter, // same custom router
                    newSurfaceRule, // custom beach rule ahead of the vanilla surface rule
                    (List<Climate.ParameterPoint>) settingsValues[5],
                    63, // standard sea level
                    (Boolean) settingsValues[7],
                    (Boolean) settingsValues[8],
                    (Boolean) settingsValues[9],
                    (Boolean) settingsValues[10]
            );

            // The beach variant differs from the Great Sea settings only in sea level, 63 instead
            // of 125.
            greatSeaBeachRandomState = RandomState.create(greatSeaBeachSettings, noiseRegistry, level.getSeed());
            greatSeaBeachGen = new NoiseBasedChunkGenerator(greatSeaBiomeSource, Holder.direct(greatSeaBeachSettings));

            // Setup new farlands settings
            NoiseGeneratorSettings farlandsSettings = new NoiseGeneratorSettings(
                    (NoiseSettings) settingsValues[0],
                    (BlockState) settingsValues[1],
                    (BlockState) settingsValues[2],
                    newRouter,
                    (SurfaceRules.RuleSource) settingsValues[4],
                    (List<Climate.ParameterPoint>) settingsValues[5],
                    normalGen.getSeaLevel(),
                    (Boolean) settingsValues[7],
                    (Boolean) settingsValues[8],
                    (Boolean) settingsValues[9],
                    (Boolean) settingsValues[10]
            );

            farlandsRandomState = RandomState.create(
                    farlandsSettings,
                    noiseRegistry,
                    level.getSeed()
            );

            // Unlike the Great Sea generators, the farlands generator uses a RegionalBiomeSource
            // wrapping the original biome source.
            farlandsGen = new NoiseBasedChunkGenerator(
                    new RegionalBiomeSource(normalGen.getBiomeSource()),
                    Holder.direct(farlandsSettings)
            );
        } catch (Exception e) {
            // Any failure while building settings or states returns before ChunkMap is touched, so
            // the world keeps its vanilla generator.
            logger.severe("Failed to create Amplified/GreatSea RandomStates: " + e);
            e.printStackTrace();
            return;
        }

        // Routing generator that receives the four generators, their matching RandomStates and the
        // X bounds; its biome source is the Great Sea source.
        RegionalChunkGenerator routing = new RegionalChunkGenerator(
                greatSeaBiomeSource,
                farlandsGen,
                ampGen,
                greatSeaGen,
                greatSeaBeachGen,
                farlandsRandomState,
                ampRandomState,
                greatSeaRandomState,
                greatSeaBeachRandomState,
                minX,
                maxX
        );

        // Replace the generator inside ChunkMap's WorldGenContext record, or in the field holding it directly
        ChunkMap chunkMap = chunkSource.chunkMap;
        // Searches only ChunkMap's own declared fields for a type whose simple name is
        // WorldGenContext; the first match is used.
        Field ctxField = null;
        Object oldCtx = null;
        for (Field f : chunkMap.getClass().getDeclaredFields()) {
            if (f.getType().getSimpleName().equals("WorldGenContext")) {
                f.setAccessible(true);
                oldCtx = f.get(chunkMap);
                ctxField = f;
                break;
            }
        }

        // A record is immutable, so a new instance is built with every ChunkGenerator-typed
        // component set to the routing generator, the other components copied, and the result
        // written back to the same field.
        if (oldCtx != null && oldCtx.getClass().isRecord()) {
            Class<?> ctxClass = oldCtx.getClass();
            var components = ctxClass.getRecordComponents();
            Object[] args = new Object[components.length];
            Class<?>[] types = new Class<?>[components.length];

            for (int i = 0; i < components.length; i++) {
                var comp = components[i];
                types[i] = comp.getType();

                if (ChunkGenerator.class.isAssignableFrom(comp.getType())) {
                    args[i] = routing;
                } else {
                    args[i] = comp.getAccessor().invoke(oldCtx);
                }
            }

            // Looking up the constructor by the component types in order finds the record's
            // canonical constructor.
            Constructor<?> ctor = ctxClass.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            Object newCtx = ctor.newInstance(args);
            ctxField.set(chunkMap, newCtx);
        } else {
            // Fallback when no WorldGenContext record exists: overwrite the field holding the
            // exact old generator instance; if none is found the NoSuchFieldException reaches
            // onWorldLoad's catch.
            Field genField = findFieldByValue(chunkMap, existing);
            genField.setAccessible(true);
            genField.set(chunkMap, routing);
        }

        logger.info("Generator swapped for '" + world.getName()
                + "': X [" + minX + ", " + maxX + ") → minecraft:amplified");
    }

    /**
     * Same install procedure as swapGenerator, but it returns silently for a non-noise generator
     * and needs no extra settings.
     */
    public void swapNetherGenerator(World world) throws Exception {
        if (!(world instanceof CraftWorld craftWorld)) return;

        ServerLevel level = craftWorld.getHandle();
        ServerChunkCache chunkSource = level.getChunkSource();

        ChunkGenerator existing = chunkSource.getGenerator();
        if (!(existing instanceof NoiseBasedChunkGenerator normalGen)) {
            return;
        }

        // lookupOrThrow and getOrThrow throw if the void biome is not registered, which
        // onWorldLoad logs.
        Holder.Reference<Biome> voidBiome = level.registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .getOrThrow(Biomes.THE_VOID);

        // Biome source that delegates to the original one except at low Y.
        BiomeSource wrappedSource = new BiomeSource() {
            @Override
            protected MapCodec<? extends BiomeSource> codec() {
                return null;
            }

            @Override
            protected Stream<Holder<Biome>> collectPossibleBiomes() {
                // collectPossibleBiomes is protected in BiomeSource, so it is invoked reflectively
                // on the original source; void is appended and distinct drops a duplicate, and on
                // any failure only void is reported.
                try {
                    Method collectMethod = BiomeSource.class.getDeclaredMethod("collectPossibleBiomes");
                    collectMethod.setAccessible(true);
                    Stream<Holder<Biome>> stream = (Stream<Holder<Biome>>) collectMethod.invoke(normalGen.getBiomeSource());
                    return Stream.concat(stream, Stream.of(voidBiome)).distinct();
                } catch (Exception e) {
                    return Stream.of(voidBiome);
                }
            }

            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
                // Noise biome y -25 and below is the void
                if (y <= -25) {
                    return voidBiome;
                }
                return normalGen.getBiomeSource().getNoiseBiome(x, y, z, sampler);
            }
        };

        NoiseBasedChunkGenerator cleanNormalGen;
        try {
            // The reflective constructor builds a generator from the wrapped source and the
            // original settings holder; if construction fails, the original generator with its
            // unwrapped biome source is used instead and a warning is logged.
            Constructor<?> ctor = NoiseBasedChunkGenerator.class.getDeclaredConstructor(
                BiomeSource.class,
                Holder.class
            );
            ctor.setAccessible(true);
            cleanNormalGen = (NoiseBasedChunkGenerator) ctor.newInstance(
                wrappedSource,
                normalGen.generatorSettings()
            );
        } catch (Exception e) {
            cleanNormalGen = normalGen;
            logger.warning("Failed to construct clean normalGen for Biome decoration, Underworld may have vanilla structures: " + e.getMessage());
        }

        // NetherChunkGenerator receives the wrapped source and the rebuilt (or fallback) noise
        // generator.
        NetherChunkGenerator netherGen = new NetherChunkGenerator(wrappedSource, cleanNormalGen);

        ChunkMap chunkMap = chunkSource.chunkMap;
        Field ctxField = null;
        Object oldCtx = null;
        for (Field f : chunkMap.getClass().getDeclaredFields()) {
            if (f.getType().getSimpleName().equals("WorldGenContext")) {
                f.setAccessible(true);
                oldCtx = f.get(chunkMap);
                ctxField = f;
                break;
            }
        }

        if (oldCtx != null && oldCtx.getClass().isRecord()) {
            Class<?> ctxClass = oldCtx.getClass();
            var components = ctxClass.getRecordComponents();
            Object[] args = new Object[components.length];
            Class<?>[] types = new Class<?>[components.length];

            for (int i = 0; i < components.length; i++) {
                var comp = components[i];
                types[i] = comp.getType();
                // Accessors are made accessible before being invoked to copy the non-generator
                // components.
                comp.getAccessor().setAccessible(true);

                if (ChunkGenerator.class.isAssignableFrom(comp.getType())) {
                    args[i] = netherGen;
                } else {
                    args[i] = comp.getAccessor().invoke(oldCtx);
                }
            }

            Constructor<?> ctor = ctxClass.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            Object newCtx = ctor.newInstance(args);
            ctxField.set(chunkMap, newCtx);
        } else {
            Field genField = findFieldByValue(chunkMap, existing);
            genField.setAccessible(true);
            genField.set(chunkMap, netherGen);
        }
        logger.info("Generator swapped for '" + world.getName() + "' to Underworld generator.");
    }

    /**
     * Walks from the object's runtime class up through its superclasses, skipping primitive and
     * array fields. It returns the first field whose value is the same instance as target,
     * compared with ==, and ignores fields that cannot be read.
     */
    private static Field findFieldByValue(Object obj, Object target) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            for (Field f : clazz.getDeclaredFields()) {
                if (f.getType().isPrimitive()) continue;
                if (f.getType().isArray()) continue;
                f.setAccessible(true);
                try {
                    if (f.get(obj) == target) return f;
                } catch (Exception ignored) {
                }
            }
            clazz = clazz.getSuperclass();
        }
        // Reached only when no field in the hierarchy holds the target instance.
        throw new NoSuchFieldException("No field holding ChunkGenerator found in " + obj.getClass());
    }

    /**
     * Deletes depth-first, with files and subdirectories first and then the directory itself.
     * Return values of delete are ignored, so a file that cannot be removed leaves its parent
     * directory in place. listFiles returning null (not a directory, or an I/O error) skips
     * straight to deleting dir.
     */
    private static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    /**
     * Reads the resource from the root of this class's class loader as UTF-8. Parsing goes through
     * RegistryOps so that references in the JSON resolve against the world's registries.
     * getOrThrow throws on a parse error, and the parsed holder is unwrapped with value() before
     * marker replacement.
     */
    private DensityFunction loadDensityFunction(String resourceName, RegistryAccess registryAccess) {
        try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourceName)) {
            if (is == null) {
                // Thrown inside the try, so the catch wraps it again as a "Failed to parse"
                // exception with this as its cause.
                throw new RuntimeException("Missing resource: " + resourceName);
            }

            String jsonStr = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement jsonElement = JsonParser.parseString(jsonStr);
            var result = DensityFunction.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, registryAccess), jsonElement);
            return replaceRadiusCheck(result.getOrThrow().value());
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse " + resourceName, e);
        }
    }

    private DensityFunction replaceRadiusCheck(DensityFunction input) {
        // mapAll visits every node of the tree and substitutes what the visitor returns.
        return input.mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction df) {
                // Nodes whose minValue and maxValue are both exactly 999999.0, as for a constant
                // of that value, become RadiusCheck(12550821); a node with only one bound equal is
                // kept.
                if (df.minValue() == 999999.0 && df.maxValue() == 999999.0) {
                    return new RadiusCheck(12550821);
                }
                // Nodes whose bounds are both exactly 888888.0 become a
                // BetaFarlandsDensityFunction; all other nodes are returned unchanged.
                if (df.minValue() == 888888.0 && df.maxValue() == 888888.0) {
                    return new BetaFarlandsDensityFunction();
                }
                return df;
            }
        });
    }
}
