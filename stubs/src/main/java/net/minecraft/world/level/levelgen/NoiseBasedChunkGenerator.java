// Stand-in of the game's NoiseBasedChunkGenerator for the host stand-in. It fills a chunk from the
// random state's router: the default block where finalDensity > 0, the default fluid below sea
// level, else air; its surface applies the settings' surface rules near each column's floor.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.blending.Blender;

public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** How far below a floor the surface rules are asked. */
    private static final int SURFACE_DEPTH = 8;

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // Encodes no fields and decodes back to this same generator, unlike the game's codec,
        // which writes the biome source and the settings.
        return MapCodec.unit(this);
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    private BlockState noiseState(DensityFunction density, int x, int y, int z) {
        if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0) {
            return settings.value().defaultBlock();
        }
        return y < getSeaLevel() ? settings.value().defaultFluid() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        // The blender and structure manager are ignored, and there are no aquifers or ore veins,
        // so every non-solid block below sea level is the default fluid; the game interpolates
        // noise cells and lets aquifers decide where fluid goes.
        DensityFunction density = randomState.router().finalDensity();
        int minY = Math.max(getMinY(), chunk.getMinY());
        int maxY = Math.min(getMinY() + getGenDepth(), chunk.getMinY() + chunk.getHeight());
        LevelChunkSection[] sections = chunk.getSections();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int blockX = chunk.getPos().getMinBlockX() + x;
                int blockZ = chunk.getPos().getMinBlockZ() + z;
                for (int y = minY; y < maxY; y++) {
                    sections[(y - chunk.getMinY()) >> 4].setBlockState(x, y, z, noiseState(density, blockX, y, blockZ));
                }
            }
        }
        // The future is already complete on return, where the game fills the chunk in a background
        // task.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState,
                             ChunkAccess chunk) {
        NoiseGeneratorSettings value = settings.value();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int blockX = chunk.getPos().getMinBlockX() + x;
                int blockZ = chunk.getPos().getMinBlockZ() + z;
                int depth = -1;
                for (int y = chunk.getMinY() + chunk.getHeight() - 1; y >= chunk.getMinY(); y--) {
                    BlockState state = chunk.getBlockState(pos.set(blockX, y, blockZ));
                    if (state != value.defaultBlock()) {
                        depth = state.isAir() || state == value.defaultFluid() ? -1 : SURFACE_DEPTH;
                        continue;
                    }
                    depth++;
                    if (depth > SURFACE_DEPTH) {
                        continue;
                    }
                    SurfaceRules.Context context = new SurfaceRules.Context(depth,
                            biomeSource.getNoiseBiome(blockX >> 2, y >> 2, blockZ >> 2, randomState.sampler()));
                    BlockState surface = value.surfaceRule().apply(context);
                    if (surface != null) {
                        chunk.setBlockState(pos, surface, false);
                    }
                }
            }
        }
    }

    /**
     * Spawns nothing, where the game spawns a new chunk's starting mobs unless the settings
     * disable mob generation.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    @Override
    public int getMinY() {
        return settings.value().noiseSettings().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().noiseSettings().height();
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        boolean fluidCounts = type != Heightmap.Types.OCEAN_FLOOR && type != Heightmap.Types.OCEAN_FLOOR_WG;
        DensityFunction density = randomState.router().finalDensity();
        for (int y = getMinY() + getGenDepth() - 1; y >= getMinY(); y--) {
            BlockState state = noiseState(density, x, y, z);
            if (!state.isAir() && (fluidCounts || state != settings.value().defaultFluid())) {
                return y + 1;
            }
        }
        return getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        DensityFunction density = randomState.router().finalDensity();
        BlockState[] column = new BlockState[getGenDepth()];
        for (int i = 0; i < column.length; i++) {
            column[i] = noiseState(density, x, getMinY() + i, z);
        }
        return new NoiseColumn(getMinY(), column);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("NoiseRouter finalDensity " + randomState.router().finalDensity()
                .compute(new DensityFunction.SinglePointContext(pos.getX(), pos.getY(), pos.getZ())));
    }
}
