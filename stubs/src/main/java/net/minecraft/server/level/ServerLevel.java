// Stand-in of the game's ServerLevel for the host stand-in: one dimension's chunks, generated on
// first use by its chunk source's current generator, step by step as the host does.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * On the first getChunk for a position this stub runs every generation step at once, in the
 * calling thread, with a fresh structure manager and structure state for each chunk, and with no
 * biome or light step, whereas the game moves chunks through separate statuses in its chunk map
 * and shares one structure manager per level.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final long seed;
    private final int minY;
    private final int height;
    private final ServerChunkCache chunkSource;
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
    private final Consumer<ChunkAccess> populated;

    /** populated is told of each chunk once it is generated and stored. */
    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed, int minY, int height,
                       ChunkGenerator generator, RandomState randomState, Consumer<ChunkAccess> populated) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.seed = seed;
        this.minY = minY;
        this.height = height;
        this.populated = populated;
        this.chunkSource = new ServerChunkCache(new ChunkMap(
                new WorldGenContext(this, generator, new StructureTemplateManager()), randomState));
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** The chunk, generated first if it is new. */
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        ChunkAccess existing = chunks.get(pos);
        if (existing != null) {
            return existing;
        }
        ChunkAccess chunk = new ChunkAccess(pos, this);
        ChunkGenerator generator = chunkSource.getGenerator();
        RandomState randomState = chunkSource.randomState();
        StructureManager structures = new StructureManager();
        WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.createStructures(registryAccess, new ChunkGeneratorStructureState(), structures, chunk,
                new StructureTemplateManager(), dimension);
        generator.createReferences(region, structures, chunk);
        generator.fillFromNoise(Blender.empty(), randomState, structures, chunk).join();
        generator.buildSurface(region, structures, randomState, chunk);
        generator.applyCarvers(region, seed, randomState, new BiomeManager(), structures, chunk, GenerationStep.Carving.AIR);
        chunks.put(pos, chunk);
        generator.applyBiomeDecoration(region, chunk, structures);
        generator.spawnOriginalMobs(region);
        populated.accept(chunk);
        return chunk;
    }
}
