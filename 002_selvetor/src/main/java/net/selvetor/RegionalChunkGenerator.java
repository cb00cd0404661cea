/*
 * Routes every chunk-generation stage to one of four noise generators, each paired with its own
 * random state, by the block coordinates where the work happens. The Great Sea zone is tested
 * first and GreatSeaTerrain splits it into ocean and beach generators; then block X in [minX,
 * maxX) takes the amplified generator, and everything else takes the normal one. Biome lookups go
 * through a RegionalBiomeSource built over the given source. Carving, structures and references
 * are skipped in the Great Sea and in fixed X and Z bands that match bands that source paints.
 * Structure work always runs on the normal generator, and the surface and decoration stages end
 * with FarlandsPostProcessor.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.selvetor.farlands.FarlandsPostProcessor;

public class RegionalChunkGenerator extends ChunkGenerator {

    /**
     * Also answers sea level, min Y and generation depth for the whole world, whatever zone a
     * position is in.
     */
    private final NoiseBasedChunkGenerator normalGen;
    private final NoiseBasedChunkGenerator amplifiedGen;
    private final NoiseBasedChunkGenerator greatSeaGen;
    private final NoiseBasedChunkGenerator greatSeaBeachGen;
    /**
     * Paired with normalGen; used for every position outside the Great Sea and the amplified
     * range.
     */
    private final RandomState farlandsRandomState;
    private final RandomState ampRandomState;
    private final RandomState greatSeaRandomState;
    private final RandomState greatSeaBeachRandomState;

    /**
     * minX and maxX bound a half-open block-X range, unlimited in Z, that selects the amplified
     * generator.
     */
    private final int minX;
    private final int maxX;

    public RegionalChunkGenerator(BiomeSource globalBiomeSource,
                                  NoiseBasedChunkGenerator normalGen,
                                  NoiseBasedChunkGenerator amplifiedGen,
                                  NoiseBasedChunkGenerator greatSeaGen,
                                  NoiseBasedChunkGenerator greatSeaBeachGen,
                                  RandomState farlandsRandomState,
                                  RandomState ampRandomState,
                                  RandomState greatSeaRandomState,
                                  RandomState greatSeaBeachRandomState,
                                  int minX, int maxX) {
        // Biome queries reach RegionalBiomeSource first, so its bands override the wrapped source
        // before any generator sees them.
        super(new RegionalBiomeSource(globalBiomeSource));
        this.normalGen = normalGen;
        this.amplifiedGen = amplifiedGen;
        this.greatSeaGen = greatSeaGen;
        this.greatSeaBeachGen = greatSeaBeachGen;
        this.farlandsRandomState = farlandsRandomState;
        this.ampRandomState = ampRandomState;
        this.greatSeaRandomState = greatSeaRandomState;
        this.greatSeaBeachRandomState = greatSeaBeachRandomState;
        this.minX = minX;
        this.maxX = maxX;
    }

    /**
     * Pick the correct generator based on chunk world position.
     *
     * Priority (highest first):
     * 1. Great Sea zone (ocean or beach generator)
     * 2. Amplified zone — within [minX, maxX) world X range
     * 3. Normal/farlands — everything else
     */
    private NoiseBasedChunkGenerator pick(ChunkAccess chunk) {
        // The chunk's minimum corner decides for the whole chunk, so a chunk that crosses a zone
        // border generates entirely in the zone of its corner.
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();

        // 1. Great Sea zone is checked first
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            if (GreatSeaTerrain.shouldUseOceanSeaLevel(blockX, blockZ)) {
                return greatSeaGen;
            }
            return greatSeaBeachGen;
        }

        // 2. Amplified zone
        if (blockX >= minX && blockX < maxX) {
            return amplifiedGen;
        }

        // 3. Default normal generator / farlands
        return normalGen;
    }

    /**
     * Makes the same tests in the same order as pick, so the state it hands on always belongs to
     * the generator pick returns for that chunk.
     */
    private RandomState pickRandomState(ChunkAccess chunk, RandomState original) {
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            if (GreatSeaTerrain.shouldUseOceanSeaLevel(blockX, blockZ)) {
                return greatSeaRandomState;
            }
            return greatSeaBeachRandomState;
        }
        // Use ampRandomState for the entire range [minX, maxX)
        if (blockX >= minX && blockX < maxX) {
            return ampRandomState;
        }
        return farlandsRandomState;
    }

    /**
     * Per-column version for height queries; the coordinates are exact block X and Z, not a chunk
     * corner.
     */
    private RandomState pickRandomState(int blockX, int blockZ, RandomState original) {
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            if (GreatSeaTerrain.shouldUseOceanSeaLevel(blockX, blockZ)) {
                return greatSeaRandomState;
            }
            return greatSeaBeachRandomState;
        }
        // Use ampRandomState for the entire range [minX, maxX)
        if (blockX >= minX && blockX < maxX) {
            return ampRandomState;
        }
        return farlandsRandomState;
    }

    // --- Codec ---
    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        return pick(chunk).fillFromNoise(blender, pickRandomState(chunk, randomState), structureManager, chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        pick(chunk).buildSurface(region, structureManager, pickRandomState(chunk, randomState), chunk);
        // Runs after the chosen generator's surface for every chunk, the Great Sea and the bands
        // included.
        FarlandsPostProcessor.applyBuildSurfacePostProcessing(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carvingStep) {
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();

        // Skip cave carving in the Great Sea and the special X and Z bands
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            return;
        }
        // This X band matches the mushroom strip of RegionalBiomeSource but starts mid-chunk, so
        // by the corner test the chunk at 12801936 still carves, while the chunk at 12802096 is
        // skipped although it reaches 12802111.
        if (blockX >= 12801940 && blockX < 12802100) {
            return;
        }
        // The Z band 12550000 to 12669999 covers the plains, badlands and warped forest bands;
        // both ends are multiples of 16, so it covers whole chunks.
        if (blockZ >= 12550000 && blockZ < 12670000) {
            return;
        }

        pick(chunk).applyCarvers(region, seed, pickRandomState(chunk, randomState), biomeManager, structureManager, chunk, carvingStep);
    }

    // --- 6-parameter overload, invoked reflectively on the chosen generator ---
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
        // Applies the same skips as the seven-argument version before dispatching.
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();

        // Skip cave carving in the Great Sea and the special X and Z bands
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            return;
        }
        if (blockX >= 12801940 && blockX < 12802100) {
            return;
        }
        if (blockZ >= 12550000 && blockZ < 12670000) {
            return;
        }

        RandomState rs = pickRandomState(chunk, randomState);
        NoiseBasedChunkGenerator gen = pick(chunk);
        try {
            // getDeclaredMethods lists only methods declared on ChunkGenerator itself, private
            // ones included, hence setAccessible; the first six-parameter applyCarvers found is
            // invoked on the chosen generator, and the search ends there.
            for (Method m : ChunkGenerator.class.getDeclaredMethods()) {
                if (m.getName().equals("applyCarvers") && m.getParameterCount() == 6) {
                    m.setAccessible(true);
                    m.invoke(gen, region, seed, rs, biomeManager, structureManager, chunk);
                    return;
                }
            }
            // This is thrown inside the try, so the catch below prints its stack trace and wraps
            // it again, making it the cause of the failure callers see.
            throw new RuntimeException("Could not find 6-argument applyCarvers on ChunkGenerator!");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to invoke 6-argument applyCarvers", e);
        }
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        int blockZ = chunk.getPos().getMinBlockZ();

        // No features inside the special Z bands
        if (blockZ < 12550000 || blockZ >= 12670000) {
            pick(chunk).applyBiomeDecoration(level, chunk, structureManager);
        }

        // Post-processing runs for every chunk
        FarlandsPostProcessor.applyBiomeDecorationPostProcessing(chunk);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // The region's centre chunk corner decides. Unlike pick, the Great Sea always maps to
        // greatSeaGen with no beach split, and only the X band is skipped.
        int blockX = region.getCenter().getMinBlockX();
        int blockZ = region.getCenter().getMinBlockZ();
        if (blockX >= 12801940 && blockX < 12802100) {
            return;
        }

        NoiseBasedChunkGenerator generator =
                GreatSeaTerrain.inGreatSeaZone(blockX, blockZ) ? greatSeaGen :
                blockX >= minX && blockX < maxX ? amplifiedGen :
                normalGen;

        generator.spawnOriginalMobs(region);
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();
        // No structures in the Great Sea or the special X and Z bands
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            return;
        }
        if (blockX >= 12801940 && blockX < 12802100) {
            return;
        }
        if (blockZ >= 12550000 && blockZ < 12670000) {
            return;
        }
        // Structures come from normalGen in every zone, the amplified range included.
        normalGen.createStructures(registryAccess, structureState, structureManager, chunk, templateManager);
    }

    @Override
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        int blockX = chunk.getPos().getMinBlockX();
        int blockZ = chunk.getPos().getMinBlockZ();
        // No structure references in the Great Sea or the special X and Z bands
        if (GreatSeaTerrain.inGreatSeaZone(blockX, blockZ)) {
            return;
        }
        if (blockX >= 12801940 && blockX < 12802100) {
            return;
        }
        if (blockZ >= 12550000 && blockZ < 12670000) {
            return;
        }
        normalGen.createReferences(level, structureManager, chunk);
    }

    // --- Required/Overridden Abstract Methods ---
    @Override public int getSeaLevel() { return normalGen.getSeaLevel(); }
    /**
     * World height limits come from normalGen for all zones.
     */
    @Override public int getMinY() { return normalGen.getMinY(); }
    @Override public int getGenDepth() { return normalGen.getGenDepth(); }
    @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Routes by the exact column rather than a chunk corner, so near a zone border the height
        // can come from a different generator than the one that filled that column's chunk.
        NoiseBasedChunkGenerator gen =
                GreatSeaTerrain.inGreatSeaZone(x, z) ? (GreatSeaTerrain.shouldUseOceanSeaLevel(x, z) ? greatSeaGen : greatSeaBeachGen) :
                x >= minX && x < maxX ? amplifiedGen : normalGen;
        return gen.getBaseHeight(x, z, type, heightAccessor, pickRandomState(x, z, randomState));
    }
    @Override public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Same per-column routing as getBaseHeight.
        NoiseBasedChunkGenerator gen =
                GreatSeaTerrain.inGreatSeaZone(x, z) ? (GreatSeaTerrain.shouldUseOceanSeaLevel(x, z) ? greatSeaGen : greatSeaBeachGen) :
                x >= minX && x < maxX ? amplifiedGen : normalGen;
        return gen.getBaseColumn(x, z, heightAccessor, pickRandomState(x, z, randomState));
    }

    /**
     * Passes the debug request to the generator for the position, then appends a region label that
     * names the Great Sea without telling ocean from beach.
     */
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        NoiseBasedChunkGenerator gen =
                GreatSeaTerrain.inGreatSeaZone(pos.getX(), pos.getZ()) ? (GreatSeaTerrain.shouldUseOceanSeaLevel(pos.getX(), pos.getZ()) ? greatSeaGen : greatSeaBeachGen) :
                pos.getX() >= minX && pos.getX() < maxX ? amplifiedGen : normalGen;
        gen.addDebugScreenInfo(info, pickRandomState(pos.getX(), pos.getZ(), randomState), pos);
        info.add("AmplifiedRegion: " + (GreatSeaTerrain.inGreatSeaZone(pos.getX(), pos.getZ()) ? "GREAT_SEA" :
                pos.getX() >= minX && pos.getX() < maxX ? "AMPLIFIED" : "normal"));
    }

    @Override
    public BiomeSource getBiomeSource() {
        // This field holds the RegionalBiomeSource that the constructor passed to super.
        return this.biomeSource;
    }
}
