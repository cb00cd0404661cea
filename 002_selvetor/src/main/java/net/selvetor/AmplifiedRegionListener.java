/*
 * Reshapes newly populated overworld chunks inside the amplified X band by piling extra blocks on
 * each column, and lifts low Nether portal arrivals. For each column in the band, the surface is
 * located, a seeded three-octave value noise scaled by height above sea level decides how many
 * blocks to add, and the column is filled with a subsurface material topped by the original
 * surface block. The added height depends only on the world seed, the column coordinates and its
 * starting surface. The portal handler is independent of the terrain code.
 */
package net.selvetor;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.world.ChunkPopulateEvent;

public class AmplifiedRegionListener implements Listener {

    private final SelveTorPlugin plugin;

    /**
     * Columns whose surface is at or below SEA_LEVEL are left untouched, WORLD_BOTTOM bounds the
     * downward scan, and BUILD_LIMIT caps the raised top two blocks below itself.
     */
    private static final int SEA_LEVEL    = 63;
    private static final int WORLD_BOTTOM = -64;
    private static final int BUILD_LIMIT  = 320;

    /**
     * The most blocks a column can gain, reached only at peak noise on a surface at least 50
     * blocks above sea level.
     */
    private static final int MAX_EXTRA_HEIGHT = 120;

    /**
     * Noise frequencies in cycles per block: one lattice cell spans 2500, about 667 and 200 blocks
     * respectively.
     */
    private static final double LARGE_SCALE  = 0.0004;
    private static final double MEDIUM_SCALE = 0.0015;
    private static final double SMALL_SCALE  = 0.005;

    public AmplifiedRegionListener(SelveTorPlugin plugin) {
        this.plugin = plugin;
    }

    // ─── Chunk Generation ──────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkPopulate(ChunkPopulateEvent event) {
        Chunk chunk = event.getChunk();
        World world = chunk.getWorld();
        // MONITOR runs after other handlers, and only normal-dimension worlds are changed.
        if (world.getEnvironment() != World.Environment.NORMAL) return;

        int chunkX      = chunk.getX();
        int blockXStart = chunkX * 16;
        // Whole-chunk test first: a chunk is skipped unless its 16-block span overlaps the band;
        // chunks that overlap only partly are then filtered per column.
        int blockXEnd   = blockXStart + 15;

        // Amplified region spans X in [64000, 1500000)
        if (blockXEnd < SelveTorPlugin.AMPLIFIED_MIN_X || blockXStart >= SelveTorPlugin.AMPLIFIED_MAX_X) return;

        long seed = world.getSeed();

        for (int lx = 0; lx < 16; lx++) {
            int gx = blockXStart + lx;
            // Per-column check for chunks that straddle a band edge.
            if (gx < SelveTorPlugin.AMPLIFIED_MIN_X || gx >= SelveTorPlugin.AMPLIFIED_MAX_X) continue;

            for (int lz = 0; lz < 16; lz++) {
                int gz = chunk.getZ() * 16 + lz;
                amplifyColumn(world, chunk, lx, lz, gx, gz, seed);
            }
        }
    }

    // ─── Portal Fix ────────────────────────────────────────────────────────

    /**
     * When a player travels to the Nether and the arrival Y is below 32,
     * the arrival is moved up to Y=64.
     */
    @EventHandler
    public void onPlayerPortal(PlayerPortalEvent event) {
        // getTo() can be null when there is no destination; nothing is changed then.
        if (event.getTo() == null || event.getTo().getWorld() == null) return;

        World destination = event.getTo().getWorld();

        // Only fix when arriving in the Nether
        if (destination.getEnvironment() != World.Environment.NETHER) return;

        Location to = event.getTo();

        // Only Y is changed; X and Z stay as the server chose them.
        if (to.getY() < 32.0) {
            // The edited Location is written back with setTo so the change takes effect on the
            // event.
            to.setY(64.0);
            event.setTo(to);
        }
    }

    // ─── Core Amplification ────────────────────────────────────────────────────

    private void amplifyColumn(World world, Chunk chunk,
                               int lx, int lz, int gx, int gz, long seed) {

        // findSurfaceY returns WORLD_BOTTOM - 1 when no solid ground exists, which this check
        // filters out.
        int surfaceY = findSurfaceY(world, gx, gz);
        if (surfaceY <= WORLD_BOTTOM) return;

        int aboveSea = surfaceY - SEA_LEVEL;
        // Columns at or below sea level, including sea floors found under water, get no extra
        // height.
        if (aboveSea <= 0) return;

        double noise      = octaveNoise(gx, gz, seed);
        double noiseNorm  = (noise + 1.0) / 2.0;
        // heightFactor ramps linearly with height above sea: surfaceY 88 gives 25 / 50 = 0.5, and
        // 50 or more blocks above sea gives 1.0.
        double heightFactor = Math.min(1.0, aboveSea / 50.0);

        // Example: surfaceY 88 and noise 0 give noiseNorm 0.5, so extra = round(0.5 * 0.5 * 120) =
        // 30 and targetY = 118.
        int extraBlocks = (int) Math.round(noiseNorm * heightFactor * MAX_EXTRA_HEIGHT);
        if (extraBlocks <= 0) return;

        // The top is capped at BUILD_LIMIT - 2 = 318 so the raised column stays inside the world
        // height.
        int targetY = Math.min(surfaceY + extraBlocks, BUILD_LIMIT - 2);

        Block   surfaceBlock = world.getBlockAt(gx, surfaceY, gz);
        Material surfaceMat  = surfaceBlock.getType();
        Material fillMat     = getSubsurfaceMaterial(surfaceMat, surfaceY);
        Material topMat      = surfaceMat;

        // Fills upward from just above the surface; water is replaced, but the first other non-air
        // block ends the fill, so blocks above are not overwritten and the column may stop in fill
        // material short of targetY.
        for (int y = surfaceY + 1; y <= targetY; y++) {
            Block block = world.getBlockAt(gx, y, gz);
            if (!block.getType().isAir() && block.getType() != Material.WATER) break;
            if (y == targetY) {
                // The final block copies the original surface type; false skips physics updates
                // while placing.
                block.setType(topMat, false);
            } else {
                block.setType(fillMat, false);
            }
        }
    }

    // ─── Helpers ───────────────────────────────────────────────────────────────

    private int findSurfaceY(World world, int x, int z) {
        // MOTION_BLOCKING_NO_LEAVES ignores leaves, so a tree canopy is not taken for the ground.
        int hy = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
        if (hy <= WORLD_BOTTOM) return WORLD_BOTTOM - 1;

        Block top = world.getBlockAt(x, hy, z);
        // Over water, the scan walks down past water and air to the first solid block, the floor
        // under the water.
        if (top.getType() == Material.WATER) {
            for (int y = hy - 1; y >= WORLD_BOTTOM; y--) {
                Material m = world.getBlockAt(x, y, z).getType();
                if (!m.isAir() && m != Material.WATER) return y;
            }
            return WORLD_BOTTOM - 1;
        }
        return hy;
    }

    private Material getSubsurfaceMaterial(Material surface, int y) {
        return switch (surface) {
            case GRASS_BLOCK, DIRT, COARSE_DIRT, ROOTED_DIRT,
                 PODZOL, MYCELIUM, MOSS_BLOCK -> Material.STONE;
            case SAND, RED_SAND  -> Material.SANDSTONE;
            case GRAVEL          -> Material.STONE;
            case SNOW_BLOCK, SNOW-> Material.STONE;
            case TERRACOTTA, RED_TERRACOTTA, ORANGE_TERRACOTTA,
                 YELLOW_TERRACOTTA, WHITE_TERRACOTTA, BROWN_TERRACOTTA,
                 CYAN_TERRACOTTA, LIGHT_GRAY_TERRACOTTA -> Material.TERRACOTTA;
            // Any other surface falls back to deepslate below Y = 0 and stone from Y = 0 up.
            default -> (y < 0) ? Material.DEEPSLATE : Material.STONE;
        };
    }

    private double octaveNoise(int x, int z, long seed) {
        double large  = smoothNoise(x * LARGE_SCALE,  z * LARGE_SCALE,  seed ^ 0xDEADBEEFL);
        double medium = smoothNoise(x * MEDIUM_SCALE, z * MEDIUM_SCALE, seed ^ 0xCAFEBABEL);
        double small  = smoothNoise(x * SMALL_SCALE,  z * SMALL_SCALE,  seed ^ 0x12345678L);
        // Weights 0.6, 0.3 and 0.1 sum to 1, so the result stays within the single-octave range of
        // about -1 to 1; each octave XORs the seed with its own constant so the three layers
        // differ.
        return large * 0.6 + medium * 0.3 + small * 0.1;
    }

    private double smoothNoise(double x, double z, long seed) {
        // Math.floor keeps negative coordinates in the right cell: x = -0.3 gives ix = -1 and fx =
        // 0.7.
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        double fx = x - ix;
        double fz = z - iz;
        // Quintic fade 6t^5 - 15t^4 + 10t^3 smooths cell edges: t = 0.5 maps to 0.5, and the slope
        // is zero at t = 0 and t = 1.
        double ux = fx * fx * fx * (fx * (fx * 6 - 15) + 10);
        double uz = fz * fz * fz * (fz * (fz * 6 - 15) + 10);
        double n00 = hash(ix,     iz,     seed);
        double n10 = hash(ix + 1, iz,     seed);
        double n01 = hash(ix,     iz + 1, seed);
        double n11 = hash(ix + 1, iz + 1, seed);
        // Bilinear blend of the four corner values, first along X, then along Z.
        return lerp(lerp(n00, n10, ux), lerp(n01, n11, ux), uz);
    }

    private double hash(int x, int z, long seed) {
        // Mixes the seed and lattice coordinates into one long, then applies shift-xor and
        // multiply rounds to spread the bits.
        long h = seed ^ (x * 1619L) ^ (z * 31337L);
        h ^= h >>> 16;
        h *= 0x45D9F3BL;
        h ^= h >>> 16;
        // Keeps the low 31 bits and divides by 2^30 - 1, mapping them to roughly -1.0 through 1.0.
        return ((h & 0x7FFFFFFFL) / (double) 0x3FFFFFFFL) - 1.0;
    }

    private double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }
}
