/*
 * Wraps a noise-based chunk generator: the wrapped generator does its usual work, and then the
 * band from y -512 to -1 of each chunk is rebuilt as a separate underworld layer. fillFromNoise
 * runs the wrapped generator's noise fill and, once that future completes, hands the chunk to
 * applyUnderworld. The other generation stages, height queries and debug info are passed to the
 * same wrapped generator. applyUnderworld clears the band and fills each column from noise with
 * bedrock, mud, soul sand or mycelium, carving caves as it goes. It then adds flowers and bare oak
 * trunks, traces glowing spikes whose origins may lie in nearby chunks, and lays a bedrock slab at
 * y 0 to 4. Every placement input is a block or chunk coordinate plus a constant seed, which lets
 * a spike started in one chunk be redrawn in its neighbours.
 */
package net.selvetor;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Random;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class NetherChunkGenerator extends ChunkGenerator {
    /**
     * Set once in the constructor; it produces the base terrain before applyUnderworld runs and
     * receives every delegated call.
     */
    private final NoiseBasedChunkGenerator normalGen;

    /**
     * Writes straight into the section's storage when the section for y exists, and otherwise
     * falls back to the chunk's own setBlockState. x and z are masked to 0..15, so callers here
     * pass chunk-local coordinates; isMoving is used only by the fallback.
     */
    private void setBlock(ChunkAccess c, BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.getY();
        var sections = c.getSections();
        // Assumes the lowest section starts at y -512: y -512 gives index 0, y -150 gives 362 >> 4
        // = 22, y -1 gives 31 and y 0 gives 32.
        int sectionIndex = (y - (-512)) >> 4;
        if (sectionIndex >= 0 && sectionIndex < sections.length) {
            var section = sections[sectionIndex];
            if (section != null) {
                section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
                return;
            }
        }
        // Reached when y falls outside the sections array or its section is null.
        c.setBlockState(pos, state, isMoving);
    }

    public NetherChunkGenerator(BiomeSource biomeSource, NoiseBasedChunkGenerator normalGen) {
        super(biomeSource);
        this.normalGen = normalGen;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null; 
    }

    /**
     * The underworld is applied in thenApply, so it runs only after the wrapped fill has completed
     * and overwrites that terrain rather than being overwritten by it. If the wrapped future
     * fails, applyUnderworld is skipped and the failure propagates.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        // Let the normal generator fill it first
        return normalGen.fillFromNoise(blender, randomState, structureManager, chunk).thenApply(c -> {
            // Apply underworld geometry
            applyUnderworld(c);
            return c;
        });
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        normalGen.buildSurface(region, structureManager, randomState, chunk);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving carvingStep) {
        normalGen.applyCarvers(region, seed, randomState, biomeManager, structureManager, chunk, carvingStep);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
        // Matches a ChunkGenerator method by name and parameter count only, not by types, then
        // invokes it on normalGen rather than on this object, so the call reaches the wrapped
        // generator instead of re-entering this override.
        try {
            for (var m : ChunkGenerator.class.getDeclaredMethods()) {
                if (m.getName().equals("applyCarvers") && m.getParameterCount() == 6) {
                    m.setAccessible(true);
                    m.invoke(normalGen, region, seed, randomState, biomeManager, structureManager, chunk);
                    return;
                }
            }
            // Thrown inside the try, so the catch below prints it and rethrows it as the cause of
            // the "Failed to invoke" exception; reflection errors and exceptions from the carver
            // itself take the same path.
            throw new RuntimeException("Could not find 6-argument applyCarvers on ChunkGenerator!");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to invoke 6-argument applyCarvers", e);
        }
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        normalGen.applyBiomeDecoration(level, chunk, structureManager);
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        normalGen.spawnOriginalMobs(region);
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {
        normalGen.createStructures(registryAccess, structureState, structureManager, chunk, templateManager);
    }

    @Override
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        normalGen.createReferences(level, structureManager, chunk);
    }

    @Override
    public int getSeaLevel() {
        return normalGen.getSeaLevel();
    }

    @Override
    public int getMinY() {
        return normalGen.getMinY();
    }

    @Override
    public int getGenDepth() {
        return normalGen.getGenDepth();
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return normalGen.getBaseHeight(x, z, type, heightAccessor, randomState);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return normalGen.getBaseColumn(x, z, heightAccessor, randomState);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        normalGen.addDebugScreenInfo(info, randomState, pos);
        // Added after the wrapped generator's lines, so it appears last.
        info.add("Underworld Nether Generator: active");
    }

    /**
     * Returns the biomeSource field inherited from ChunkGenerator, which the constructor set
     * through super.
     */
    public BiomeSource getBiomeSource() {
        return this.biomeSource;
    }

    /**
     * Works in stages: column fill, then spikes from a 9 by 9 block of chunks, then the bedrock
     * slab. Each stage overwrites blocks from the earlier ones, so the order matters. Positions
     * use local x and z from 0 to 15 with absolute y.
     */
    private void applyUnderworld(ChunkAccess c) {
        int botY = -512;
        int topY = -1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int startX = c.getPos().getMinBlockX();
        int startZ = c.getPos().getMinBlockZ();

        // Top surface and column filling
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int gx = startX + x;
                int gz = startZ + z;

                // Compute terrain surface height (surfY) around Y=-150
                double noise = GreatSeaTerrain.noise2D(gx / 120.0, gz / 120.0, 1111L) * 15.0 +
                               GreatSeaTerrain.noise2D(gx / 60.0, gz / 60.0, 2222L) * 5.0 +
                               GreatSeaTerrain.noise2D(gx / 20.0, gz / 20.0, 3333L) * 2.0;
                // The cast truncates toward zero: terms summing to 6.4 give -144, and a sum of
                // -3.7 gives -153. Spike origins repeat this formula, so the two must change
                // together.
                int surfY = -150 + (int)noise;

                // Clear to Air from botY to topY
                int s1 = Math.max(botY, -512);
                int e1 = Math.min(topY, -1);
                // s1 and e1 are always -512 and -1, so the whole band is emptied, including
                // anything the wrapped generator put there. The isAir check only skips writes that
                // would change nothing.
                for (int y = s1; y <= e1; y++) {
                    pos.set(x, y, z);
                    if (!c.getBlockState(pos).isAir()) {
                        setBlock(c, pos, Blocks.AIR.defaultBlockState(), false);
                    }
                }

                // --- SURFACE MATERIALS CALCULATION ---
                double hugeSoulNoise = GreatSeaTerrain.noise2D(gx / 800.0, gz / 800.0, 5555L);
                boolean isHugeSoulLand = hugeSoulNoise > 0.65; // large soul sand areas

                double patchNoise1 = GreatSeaTerrain.noise2D(gx / 60.0, gz / 60.0, 4444L);
                double patchNoise2 = GreatSeaTerrain.noise2D(gx / 15.0, gz / 15.0, 4445L);
                double combinedPatchNoise = patchNoise1 * 0.7 + patchNoise2 * 0.3;
                boolean isLocalPatch = combinedPatchNoise > 0.35; // smaller local patches

                double mycNoise = GreatSeaTerrain.noise2D(gx / 40.0, gz / 40.0, 9999L);
                boolean isMycelium = mycNoise > 0.75;

                boolean soul = isHugeSoulLand || isLocalPatch;
                // Mycelium wins over soul sand, and soul sand wins over mud; soul sand comes from
                // either the broad 800-block field or the blended smaller patches. The chosen
                // block fills the entire column below the surface, not just its top.
                BlockState base = isMycelium ? Blocks.MYCELIUM.defaultBlockState() : (soul ? Blocks.SOUL_SAND.defaultBlockState() : Blocks.MUD.defaultBlockState());

                // Fill down to the surfY from bedrock
                int s2 = Math.max(botY, -512);
                // Capped at -1, so a surfY above the band still fills up to -1, and a surfY below
                // -512 leaves the column empty.
                int e2 = Math.min(topY, surfY);

                for (int y = s2; y <= e2; y++) {
                    pos.set(x, y, z);
                    // Gives five bedrock layers, y -512 to -508.
                    if (y <= botY + 4) {
                        setBlock(c, pos, Blocks.BEDROCK.defaultBlockState(), false);
                    } else {
                        // --- CAVE GENERATION AND PROTECTION ---
                        boolean isCave = false;
                        // Caves start only above -480 and stop 8 blocks under the surface. The
                        // layers -507 to -480 and the nine blocks surfY-8 to surfY therefore stay
                        // solid, which keeps the surface block intact for the flower check.
                        if (y > botY + 32) {
                            boolean isSpaghetti = false;
                            boolean isCheese = false;
                            boolean isRavine = false;

                            // Only carve caves deep under the surface
                            if (y < surfY - 8) {
                                // 1. Spaghetti caves
                                double t1 = GreatSeaTerrain.noise3D(gx / 30.0, y / 25.0, gz / 30.0, 7777L);
                                double t2 = GreatSeaTerrain.noise3D(gx / 30.0, y / 25.0, gz / 30.0, 8888L);
                                // Tunnels form where both independent noises are near zero at
                                // once: absolute values 0.05 and 0.06 sum to 0.11 and carve, while
                                // 0.08 and 0.06 sum to 0.14 and do not.
                                isSpaghetti = (Math.abs(t1) + Math.abs(t2)) < 0.12;

                                // 2. Cheese caves (large 3D cavern rooms)
                                double cheese = GreatSeaTerrain.noise3D(gx / 60.0, y / 40.0, gz / 60.0, 9999L);
                                // Rooms appear wherever this lower-frequency noise exceeds 0.65.
                                isCheese = cheese > 0.65;

                                // 3. Ravines (slightly winding, parabolic deep cracks)
                                double ravineNoise = GreatSeaTerrain.noise2D(gx / 120.0, gz / 120.0, 1234L);
                                double ravineMask = Math.abs(ravineNoise);

                                // Ravine belt center varies with noise to make winding curves
                                double rCenterY = -280.0 + GreatSeaTerrain.noise2D(gx / 150.0, gz / 150.0, 2345L) * 120.0;
                                double rHeight = 50.0 + GreatSeaTerrain.noise2D(gx / 80.0, gz / 80.0, 3456L) * 30.0;
                                // Ravines exist only within rHeight blocks of a noise-shifted
                                // centre near y -280; with a centre of -280 and a height of 50, y
                                // -305 gives yDist 0.5.
                                double yDist = Math.abs(y - rCenterY) / rHeight;
                                if (yDist < 1.0) {
                                    // The allowed width peaks at 0.04 on the centre line and
                                    // shrinks to zero at yDist 1. At yDist 0.5 it is 0.04 × 0.75 =
                                    // 0.03, so a block carves there only when ravineMask plus the
                                    // wiggle is below 0.03, which narrows the crack toward its top
                                    // and bottom.
                                    double rWidth = 0.04 * (1.0 - yDist * yDist); // deep parabolic ravine shape
                                    // Wiggle width using 3D noise
                                    double rWiggle = GreatSeaTerrain.noise3D(gx / 20.0, y / 20.0, gz / 20.0, 4567L) * 0.015;
                                    if ((ravineMask + rWiggle) < rWidth) {
                                        isRavine = true;
                                    }
                                }
                            }

                            isCave = (isSpaghetti || isCheese || isRavine);
                        }

                        if (isCave) {
                            setBlock(c, pos, Blocks.AIR.defaultBlockState(), false);
                        } else {
                            setBlock(c, pos, base, false);
                        }
                    }
                }

                // --- FLOWERS FOR MYCELIUM ---
                if (isMycelium && surfY >= botY && surfY < topY) {
                    // A flower is placed only while the surface block is still mycelium (it can be
                    // bedrock when surfY is at or below -508) and the block above is air. surfY
                    // must stay below -1 so the flower remains inside the band.
                    pos.set(x, surfY, z);
                    if (c.getBlockState(pos).is(Blocks.MYCELIUM)) {
                        pos.set(x, surfY + 1, z);
                        if (c.getBlockState(pos).isAir()) {
                            // Multiplication binds tighter than XOR, so this is (gx*567891) ^
                            // (gz*987654). Seeding Random from the column makes the 15% roll and
                            // the dandelion-or-poppy choice repeat every time the column is
                            // generated.
                            long flowerHash = gx * 567891L ^ gz * 987654L;
                            Random fRand = new Random(flowerHash);
                            if (fRand.nextDouble() < 0.15) {
                                BlockState flower = fRand.nextBoolean() ? 
                                                    Blocks.DANDELION.defaultBlockState() : 
                                                    Blocks.POPPY.defaultBlockState();
                                setBlock(c, pos, flower, false);
                            }
                        }
                    }
                }

                // --- UNDERWORLD OAKS ---
                double oakNoise = GreatSeaTerrain.noise2D(gx / 300.0, gz / 300.0, 9999L);
                // Trees appear only inside broad areas where this 300-block noise exceeds 0.65,
                // and then in about 12% of those columns.
                boolean isUnderworldOak = oakNoise > 0.65; 

                if (isUnderworldOak && surfY >= botY && surfY < topY) {
                    long treeHash = (gx * 0x123456789ABCDEFL) ^ (gz * 0xFEDCBA987654321L);
                    treeHash ^= (treeHash >>> 15);
                    // The roll depends only on the column's position: the hash mixes both
                    // coordinates and folds high bits down into low ones.
                    if (Math.abs(treeHash) % 100 < 12) {
                        // Trunks are 4 to 7 logs tall: a remainder of 2 gives six logs, from
                        // surfY+1 to surfY+6, and any log past topY -1 is skipped.
                        int trunkHeight = 4 + (int)(Math.abs(treeHash >> 3) % 4);
                        for (int ty = 1; ty <= trunkHeight; ty++) {
                            int treeY = surfY + ty;
                            if (treeY <= topY) {
                                pos.set(x, treeY, z);
                                // Logs are written without checking the target, so the first log
                                // replaces any flower just placed at surfY+1.
                                setBlock(c, pos, Blocks.OAK_LOG.defaultBlockState(), false);
                            }
                        }
                    }
                }
            }
        }

        // --- AUTHENTIC, MASSIVE, 3D-CURVING, TAPERED CAVE SPIKES ---
        int cx = Math.floorDiv(startX, 16);
        int cz = Math.floorDiv(startZ, 16);
        long worldSeed = 0L;

        // We check a 4-chunk radius around current chunk for spike origin positions.
        for (int dcx = -4; dcx <= 4; dcx++) {
            for (int dcz = -4; dcz <= 4; dcz++) {
                int ncx = cx + dcx;
                int ncz = cz + dcz;
                // With worldSeed at zero, chunkSeed depends only on the neighbour's chunk
                // coordinates. Every chunk that scans the same neighbour rebuilds the same Random
                // and draws the same spike, keeping only the blocks inside itself; the same spikes
                // appear whatever the world's seed.
                long chunkSeed = worldSeed ^ ((long)ncx * 31298711L) ^ ((long)ncz * 116129781L) ^ 0x22B8L;
                Random rand = new Random(chunkSeed);
                
                // 2% chance for a spike to spawn in this chunk
                if (rand.nextDouble() < 0.02) {
                    // Place at random coordinates within the chunk (offset by margins to ensure it isn't half-cut near edges)
                    int tcX = ncx * 16 + 2 + rand.nextInt(12);
                    int tcZ = ncz * 16 + 2 + rand.nextInt(12);
                    
                    // Compute the surface height at the spike's horizontal center location
                    double tSurfNoise = GreatSeaTerrain.noise2D(tcX / 120.0, tcZ / 120.0, 1111L) * 15.0 +
                                        GreatSeaTerrain.noise2D(tcX / 60.0, tcZ / 60.0, 2222L) * 5.0 +
                                        GreatSeaTerrain.noise2D(tcX / 20.0, tcZ / 20.0, 3333L) * 2.0;
                    // Repeats the surfY formula, so tcY equals the surface height the column loop
                    // computes at that block.
                    int tcY = -150 + (int)tSurfNoise;

                    // Generate the randomized curved & tapered trunk pattern components
                    double mainL = 36.0 + rand.nextDouble() * 24.0; // long main spike growth (36-60 blocks target length)
                    double mainRadius = 3.5 + rand.nextDouble() * 2.0; // massive main core radius at base (3.5 to 5.5)
                    double mainBend = 0.01 + rand.nextDouble() * 0.01; // bend factor (gentle, wide arcs)
                    double mainTheta = rand.nextDouble() * 2.0 * Math.PI; // base orientation
                    
                    // Initial main velocity vector components
                    double startVx = Math.cos(mainTheta) * (0.1 + rand.nextDouble() * 0.1);
                    double startVy = 0.9 + rand.nextDouble() * 0.1; // UPWARD growing
                    double startVz = Math.sin(mainTheta) * (0.1 + rand.nextDouble() * 0.1);
                    
                    // Normalising keeps the ratio of vertical to horizontal parts, which is all
                    // traceSpike uses for its starting pitch: about 78 to 84 degrees above
                    // horizontal.
                    double vLen = Math.sqrt(startVx * startVx + startVy * startVy + startVz * startVz);
                    startVx /= vLen;
                    startVy /= vLen;
                    startVz /= vLen;

                    // Dig the main spike trunk (origin 3 blocks below surface to root firmly)
                    traceSpike(c, botY, topY, startX, startZ, tcX, tcY - 3, tcZ, startVx, startVy, startVz, 
                               mainL, mainRadius, mainBend, mainTheta, rand);

                    // Dig 3 to 6 massive branch sub-spikes/roots growing out from the main spike trunk
                    int branchCount = 3 + rand.nextInt(4);
                    for (int b = 0; b < branchCount; b++) {
                        // Branch origin offset horizontally and vertically along the trunk guidelines
                        double bX = tcX + (rand.nextDouble() - 0.5) * 8.0;
                        double bY = (tcY - 4) + (rand.nextDouble() - 0.5) * 3.0;
                        double bZ = tcZ + (rand.nextDouble() - 0.5) * 8.0;

                        // Smaller branch geometry characteristics
                        double bL = mainL * (0.3 + rand.nextDouble() * 0.3);
                        double bR = mainRadius * (0.4 + rand.nextDouble() * 0.3);
                        double bBend = 0.01 + rand.nextDouble() * 0.02;
                        double bTheta = rand.nextDouble() * 2.0 * Math.PI;
                        
                        // Branch translates horizontally and angled upwards
                        double bVx = Math.cos(bTheta) * (0.5 + rand.nextDouble() * 0.4);
                        // Branch pitch starts lower than the trunk's, roughly 24 to 54 degrees
                        // above horizontal. Branches also start about one block lower, at tcY-4
                        // against tcY-3.
                        double bVy = 0.4 + rand.nextDouble() * 0.3; // strong upward pull
                        double bVz = Math.sin(bTheta) * (0.5 + rand.nextDouble() * 0.4);
                        double bLen = Math.sqrt(bVx * bVx + bVy * bVy + bVz * bVz);
                        bVx /= bLen;
                        bVy /= bLen;
                        bVz /= bLen;
                        
                        // Every rand draw here and inside traceSpike happens in a fixed order
                        // whichever chunk is being generated. Adding, removing or reordering a
                        // draw, or making one depend on the current chunk, would give neighbouring
                        // chunks different shapes for the same spike.
                        traceSpike(c, botY, topY, startX, startZ, bX, bY, bZ, bVx, bVy, bVz, 
                                   bL, bR, bBend, bTheta, rand);
                    }
                }
            }
        }

        // Bedrock layer (5 blocks thick, y=0 to y=4)
        for (int y = 0; y <= 4; y++) {
            // Covers all 256 columns just above the band's top of -1 and replaces what the wrapped
            // generator placed there. y 0 maps to section index 32, so these writes use the direct
            // path only when the chunk has more than 32 sections.
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    pos.set(x, y, z);
                    setBlock(c, pos, Blocks.BEDROCK.defaultBlockState(), false);
                }
            }
        }
    }

    /**
     * Draws one cross-section of a spike at a fractional point: a froglight core with a one-block
     * glass shell, clipped to this chunk and to botY..topY.
     */
    private void drawSpikeStep(ChunkAccess c, int botY, int topY, int startX, int startZ, double x, double y, double z, double coreR) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A negative radius can occur near the tip, where the taper nears zero and the wobble is
        // negative; such a step draws nothing.
        if (coreR < 0) return;

        // 1. Core drawing: Verdant_Froglight
        double effectiveCoreR = Math.max(0.75, coreR);
        // Radii between 0 and 0.75 are raised to 0.75, so the tip still leaves blocks.
        double outerR = effectiveCoreR + 1.0;

        // Compute bbox for the outer shell/core area
        int minX = (int)Math.floor(x - outerR);
        int maxX = (int)Math.ceil(x + outerR);
        int minY = (int)Math.floor(y - outerR);
        int maxY = (int)Math.ceil(y + outerR);
        int minZ = (int)Math.floor(z - outerR);
        int maxZ = (int)Math.ceil(z + outerR);

        // The box is widened by outerR on each side, then filtered block by block, so only
        // positions in this chunk and in range are touched.
        for (int by = minY; by <= maxY; by++) {
            if (by < botY || by > topY) continue;
            for (int bx = minX; bx <= maxX; bx++) {
                int localX = bx - startX;
                if (localX < 0 || localX >= 16) continue;
                for (int bz = minZ; bz <= maxZ; bz++) {
                    int localZ = bz - startZ;
                    if (localZ < 0 || localZ >= 16) continue;

                    double dx = bx - x;
                    double dy = by - y;
                    double dz = bz - z;
                    
                    // Distance is Manhattan, so each step draws a diamond rather than a ball. With
                    // coreR 4, offset (2,1,1) sums to 4 and is core, while (3,1,1) sums to 5 and
                    // is shell.
                    double dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist <= effectiveCoreR) {
                        pos.set(localX, by, localZ);
                        setBlock(c, pos, Blocks.VERDANT_FROGLIGHT.defaultBlockState(), false);
                    } else if (dist <= outerR) {
                        // 2. Shell drawing: dilate into the air to create a transparent glass cover shell
                        pos.set(localX, by, localZ);
                        BlockState current = c.getBlockState(pos);
                        // The shell fills only air, water, lava or earlier glass, so it coats
                        // exposed core without replacing terrain or froglight. The core overwrites
                        // anything, including glass from earlier steps.
                        if (current.isAir() || current.is(Blocks.GREEN_STAINED_GLASS) || current.is(Blocks.WATER) || current.is(Blocks.LAVA)) {
                            setBlock(c, pos, Blocks.GREEN_STAINED_GLASS.defaultBlockState(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks a spike in quarter-block steps, lowering its pitch a fixed amount each step with yaw
     * held at theta, and draws a tapered section at every step. It makes three rand draws per step
     * whether or not the step lands in this chunk.
     */
    private void traceSpike(ChunkAccess c, int botY, int topY, int startX, int startZ,
                            double spikeX, double spikeY, double spikeZ,
                            double startVx, double startVy, double startVz,
                            double length, double baseRadius, double bendFactor, double theta,
                            Random rand) {
        double x = spikeX;
        double y = spikeY;
        double z = spikeZ;

        // Compute initial elevation angle (pitch) from normalized direction vectors
        double startVH = Math.sqrt(startVx * startVx + startVz * startVz);
        // Only the vertical-to-horizontal ratio matters here; the heading around the vertical axis
        // comes from theta, not from startVx and startVz.
        double pitch = Math.atan2(startVy, startVH);
        double yaw = theta;
        
        double ds = 0.25; // finer 3D resolution step tracing
        // A length of 40 gives 160 steps, and the loop runs 161 times, from step 0 through 160.
        int numSteps = (int)(length / ds);

        for (int step = 0; step <= numSteps; step++) {
            double s = step * ds;
            double pct = s / length; // progress from 0.0 to 1.0

            // Apply continuous pitch bending
            pitch -= bendFactor * ds;
            
            // Pitch falls by bendFactor × 0.25 before each step, about bendFactor × length in
            // total. For example, 0.015 over 48 blocks is 0.72 radians, about 41 degrees, which
            // curves a near-vertical trunk toward its yaw.
            double vH = Math.cos(pitch);
            double vy = Math.sin(pitch);
            double vx = Math.cos(yaw) * vH;
            double vz = Math.sin(yaw) * vH;

            // Step forward along direction with random noise variations
            x += vx * ds + (rand.nextDouble() - 0.5) * 0.15;
            // y advances without jitter, while x and z above jitter by up to 0.075 per step. The
            // position moves before drawing, so the first section sits one step past the origin.
            y += vy * ds;
            z += vz * ds + (rand.nextDouble() - 0.5) * 0.15;

            // --- TAPER & BULK ENVELOPE MATH ---
            double wobbleR = (rand.nextDouble() - 0.5) * 0.5; // expressive 3D diameter variations
            double coreR;
            // Tapering starts at 80% of the length: with baseRadius 4, pct 0.9 gives taperPct 0.5
            // and a radius of 2 plus a wobble of up to ±0.25. The final steps are left with little
            // more than the wobble.
            if (pct < 0.8) {
                // Stays massive, broad, and solid until the final 20% of the journey
                coreR = baseRadius + wobbleR;
            } else {
                // Linear taper to the tip
                double taperPct = (pct - 0.8) / 0.2; // maps to 0 to 1 exclusively during the tip portion
                coreR = (baseRadius * (1.0 - taperPct)) + wobbleR;
            }

            drawSpikeStep(c, botY, topY, startX, startZ, x, y, z, coreR);
        }
    }
}
