/*
 * Generates chunks by handing every stage to a wrapped noise-based generator, while swapping in a
 * region-aware biome source and a fixed RandomState. The constructor wraps the given biome source
 * in RegionalBiomeSource and keeps the RandomState, which then replaces whatever state callers
 * pass to each delegated stage. Surface building and biome decoration run the delegate first and
 * then FarlandsPostProcessor on the same chunk. Carvers, structure starts, structure references
 * and initial mob spawning are skipped where virtual X lies in 12801940 to 12802100. This is the
 * same band in which the biome source picks mushroom fields.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.selvetor.farlands.FarlandsPostProcessor;
import net.jalrivel.farlands.FarlandsConfig;

public class RegionalChunkGenerator extends ChunkGenerator {

    private final NoiseBasedChunkGenerator delegateGen;
    /**
     * Used in place of the RandomState argument in every delegated call, so noise filling,
     * surfaces, carvers and height queries all read one state.
     */
    private final RandomState randomState;

    public RegionalChunkGenerator(BiomeSource delegateBiomeSource,
                                  NoiseBasedChunkGenerator delegateGen,
                                  RandomState randomState) {
        super(new RegionalBiomeSource(delegateBiomeSource));
        this.delegateGen = delegateGen;
        this.randomState = randomState;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender,
                                                        RandomState randomState,
                                                        StructureManager structureManager,
                                                        ChunkAccess chunk) {
        // The randomState argument is ignored in favour of the stored one.
        return delegateGen.fillFromNoise(blender, this.randomState, structureManager, chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region,
                              StructureManager structureManager,
                              RandomState randomState,
                              ChunkAccess chunk) {

        // Order matters: post-processing runs on the surface the delegate has just written to this
        // chunk.
        delegateGen.buildSurface(region, structureManager, this.randomState, chunk);

        FarlandsPostProcessor.applyBuildSurfacePostProcessing(chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion region,
                              long seed,
                              RandomState randomState,
                              BiomeManager biomeManager,
                              StructureManager structureManager,
                              ChunkAccess chunk) {
        // The band test uses only the chunk's lowest block X, so a chunk straddling 12801940 or
        // 12802100 is judged wholly by that one column. For example, a chunk whose lowest X maps
        // to virtual 12801936 still gets carvers.
        int blockX = chunk.getPos().getMinBlockX();
        int virtX  = FarlandsConfig.getVirtualX(blockX);

        if (virtX >= 12801940 && virtX < 12802100) {
            // Returning without calling the delegate leaves the chunk with no carvers at all.
            return;
        }

        delegateGen.applyCarvers(region, seed, this.randomState,
                biomeManager, structureManager, chunk);
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level,
                                     ChunkAccess chunk,
                                     StructureManager structureManager) {

        // Decoration has no band test, so features still run inside 12801940 to 12802100, where
        // carvers and structures are skipped.
        delegateGen.applyBiomeDecoration(level, chunk, structureManager);

        FarlandsPostProcessor.applyBiomeDecorationPostProcessing(chunk);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // The region's center chunk alone decides whether the whole spawn pass is skipped.
        int blockX = region.getCenter().getMinBlockX();
        int virtX  = FarlandsConfig.getVirtualX(blockX);
        if (virtX >= 12801940 && virtX < 12802100) return;
        delegateGen.spawnOriginalMobs(region);
    }

    @Override
    public void createStructures(RegistryAccess registryAccess,
                                  ChunkGeneratorStructureState structureState,
                                  StructureManager structureManager,
                                  ChunkAccess chunk,
                                  StructureTemplateManager templateManager,
                                  ResourceKey<Level> levelKey) {
        int blockX = chunk.getPos().getMinBlockX();
        int virtX  = FarlandsConfig.getVirtualX(blockX);
        // Structure starts here and references below are both skipped for band chunks. Such chunks
        // neither begin structures nor record ones that start in nearby chunks.
        if (virtX >= 12801940 && virtX < 12802100) return;
        delegateGen.createStructures(registryAccess, structureState, structureManager,
                chunk, templateManager, levelKey);
    }

    @Override
    public void createReferences(WorldGenLevel level,
                                  StructureManager structureManager,
                                  ChunkAccess chunk) {
        int blockX = chunk.getPos().getMinBlockX();
        int virtX  = FarlandsConfig.getVirtualX(blockX);
        if (virtX >= 12801940 && virtX < 12802100) return;
        delegateGen.createReferences(level, structureManager, chunk);
    }

    @Override
    public int getSeaLevel() {
        return delegateGen.getSeaLevel();
    }

    @Override
    public int getMinY() {
        return delegateGen.getMinY();
    }

    @Override
    public int getGenDepth() {
        return delegateGen.getGenDepth();
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type,
                             LevelHeightAccessor heightAccessor,
                             RandomState randomState) {
        // Heights are computed with the stored state as well, so height queries match the terrain
        // that fillFromNoise produced with it.
        return delegateGen.getBaseHeight(x, z, type, heightAccessor, this.randomState);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z,
                                      LevelHeightAccessor heightAccessor,
                                      RandomState randomState) {
        return delegateGen.getBaseColumn(x, z, heightAccessor, this.randomState);
    }

    @Override
    public void addDebugScreenInfo(List<String> info,
                                   RandomState randomState,
                                   BlockPos pos) {
        delegateGen.addDebugScreenInfo(info, this.randomState, pos);
        // Appended after the delegate's own lines, marking this generator in the debug text.
        info.add("UnstableFarlands: active");
    }
}
