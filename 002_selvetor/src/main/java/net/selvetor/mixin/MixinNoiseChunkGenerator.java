/*
 * Post-processes every chunk that the class_3754 generator fills with noise. It does not touch the
 * original generation: it replaces the returned future with one that rewrites the finished chunk
 * through up to fifteen numbered stages, and each stage is chosen by the chunk's vertical range or
 * its world X/Z band. Chunks whose floor is at or below -100 get a layered underworld floor with
 * caves, surface blocks, flowers, trunks and crystal spikes; the spikes are drawn by
 * unstableGen$traceSpike and unstableGen$drawSpikeStep. Later stages run on every chunk, in source
 * order on the same class_2791, so each stage reads what earlier stages wrote. Noise comes from
 * GreatSeaTerrain.noise2D and the local gradient noise unstableGen$noise3D, and the world seed and
 * a queue for deferred commands come from static SelveTorMod state.
 */
package net.selvetor.mixin;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_5138;
import net.minecraft.class_6748;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;
import net.selvetor.GreatSeaTerrain;
import net.selvetor.SelveTorMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets class_3754. The class keeps no fields, so the injected handler and its static helpers
 * carry no state between chunks; anything that must match across chunks is recomputed from
 * coordinates and seeds.
 */
@Mixin(class_3754.class)
public class MixinNoiseChunkGenerator {

    /**
     * Mixes a pair of chunk coordinates into a 64-bit hash. Multiplication binds tighter than ^,
     * so this is (cx*A) ^ (cz*B), and the long constants widen the int operands before the
     * product, so there is no int overflow. The three xor-shift/multiply rounds spread every input
     * bit across the result. Stages 9, 10 and 13 repeat the same rounds inline, so a change here
     * does not reach them.
     */
    private static long chunkHashDecay(int cx, int cz) {
        long h = cx * 0x9E3779B1L ^ cz * 0x85EBCA77L;
        h ^= h >>> 17;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 31;
        h *= 0x94D049BB133111EBL;
        return h ^ (h >>> 33);
    }

    private static double decayPillarTop(int cx, int cz) {
        long h = chunkHashDecay(cx, cz);
        // Keeps the low 31 bits, a value from 0 to 2147483647, and divides by 2147483647 to get t
        // in [0,1]. For example, masked bits of 0 give 200.0 and all ones give 230.0. Stage 10
        // computes pillarTop with the same formula from its own hash.
        double t = (h & 0x7fffffffL) / 2.147483647E09;
        return 200.0 + t * 30.0;
    }

    @Unique
    private static double unstableGen$grad3D(int hash, double x, double y, double z) {
        // Only the low four bits select one of 16 gradient cases, so the upper bits of the hash
        // have no effect.
        int h = hash & 15;
        double u = h < 8 ? x : y;
        // u and v are the two coordinates the gradient projects onto, and bits 0 and 1 then flip
        // their signs. Worked case h=5: u=x because 5<8, v=z because 5 is not below 4 and is
        // neither 12 nor 14, bit 0 is set so u is negated, bit 1 is clear so v is not, giving
        // -x+z.
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    @Unique
    private static double unstableGen$fade(double t) {
        // Evaluates 6t^5-15t^4+10t^3, which maps 0 to 0, 0.5 to 0.5 and 1 to 1 and has zero first
        // and second derivatives at both ends, so the blend weights have no creases at lattice
        // cell boundaries.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    @Unique
    private static double unstableGen$lerp(double t, double a, double b) {
        // t=0 returns a and t=1 returns b. t is not clamped, so values outside [0,1] extrapolate.
        return a + t * (b - a);
    }

    @Unique
    private static int unstableGen$hashCoord3D(int x, int y, int z, long seed) {
        // Each axis is cast to long before it is multiplied by its own 64-bit constant, so large
        // coordinates do not overflow as int. The result depends only on the lattice point and the
        // seed, so every chunk sees the same gradient at a shared corner. Only the low four bits
        // of the returned int are used by unstableGen$grad3D.
        long h = seed;
        h ^= (long) x * 0x9E3779B97F4A7C15L;
        h ^= (long) y * 4547033064716201615L;
        h ^= (long) z * 7809847782465536322L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return (int) (h ^ (h >>> 31));
    }

    @Unique
    private static double unstableGen$noise3D(double x, double y, double z, long seed) {
        // Math.floor rather than a plain cast, so negative inputs fall into the lower cell:
        // x=-0.25 gives xi=-1 and xf=0.75, whereas a cast would give xi=0 and xf=-0.25 and break
        // continuity across zero.
        int xi = (int) Math.floor(x);
        int yi = (int) Math.floor(y);
        int zi = (int) Math.floor(z);
        double xf = x - xi;
        double yf = y - yi;
        double zf = z - zi;
        // The eased fractions become the interpolation weights, while the raw fractions are still
        // used as offsets in the gradient dot products below.
        double u = unstableGen$fade(xf);
        double v = unstableGen$fade(yf);
        double w = unstableGen$fade(zf);

        // Each corner's gradient is dotted with the offset from that corner to the sample point.
        // At an exact lattice point (xf=yf=zf=0) u, v and w are 0 and n000 is 0, so the result is
        // 0 at every integer point.
        double n000 = unstableGen$grad3D(unstableGen$hashCoord3D(xi, yi, zi, seed), xf, yf, zf);
        double n100 = unstableGen$grad3D(unstableGen$hashCoord3D(xi + 1, yi, zi, seed), xf - 1, yf, zf);
        double n010 = unstableGen$grad3D(unstableGen$hashCoord3D(xi, yi + 1, zi, seed), xf, yf - 1, zf);
        double n110 = unstableGen$grad3D(unstableGen$hashCoord3D(xi + 1, yi + 1, zi, seed), xf - 1, yf - 1, zf);
        double n001 = unstableGen$grad3D(unstableGen$hashCoord3D(xi, yi, zi + 1, seed), xf, yf, zf - 1);
        double n101 = unstableGen$grad3D(unstableGen$hashCoord3D(xi + 1, yi, zi + 1, seed), xf - 1, yf, zf - 1);
        double n011 = unstableGen$grad3D(unstableGen$hashCoord3D(xi, yi + 1, zi + 1, seed), xf, yf - 1, zf - 1);
        double n111 = unstableGen$grad3D(unstableGen$hashCoord3D(xi + 1, yi + 1, zi + 1, seed), xf - 1, yf - 1, zf - 1);

        // Trilinear blend: four lerps along x, two along y, one along z, in that order.
        double x00 = unstableGen$lerp(u, n000, n100);
        double x10 = unstableGen$lerp(u, n010, n110);
        double x01 = unstableGen$lerp(u, n001, n101);
        double x11 = unstableGen$lerp(u, n011, n111);

        double r0 = unstableGen$lerp(v, x00, x10);
        double r1 = unstableGen$lerp(v, x01, x11);

        return unstableGen$lerp(w, r0, r1);
    }

    @Unique
    private static void unstableGen$drawSpikeStep(class_2791 c, int botY, int topY, int startX, int startZ, double x, double y, double z, double coreR) {
        // Draws one cross-section of a spike inside the chunk whose block origin is (startX,
        // startZ), using world coordinates x, y, z. Cells whose L1 distance from the centre is
        // within the core radius become field_37573, so each step is an octahedron rather than a
        // sphere. A shell one block thicker becomes field_10357, but only where the existing state
        // passes the method_26215 test or is field_10357, field_10382 or field_10164.
        class_2338.class_2339 pos = new class_2338.class_2339();

        // Near a spike tip the taper plus the random wobble can push coreR below zero (at pct=1 it
        // is the wobble alone, in [-0.25, 0.25)), and such steps draw nothing.
        if (coreR < 0.0) return;

        // Any non-negative radius below 0.75 is raised to 0.75, so a step that draws at all has a
        // core at least that large, and the shell always adds one more unit of L1 distance.
        double effectiveCoreR = Math.max(0.75, coreR);
        double outerR = effectiveCoreR + 1.0;

        // The axis-aligned box around the octahedron, widened with floor and ceil so that it
        // contains every integer cell the distance test can accept.
        int minX = (int) Math.floor(x - outerR);
        int maxX = (int) Math.ceil(x + outerR);
        int minY = (int) Math.floor(y - outerR);
        int maxY = (int) Math.ceil(y + outerR);
        int minZ = (int) Math.floor(z - outerR);
        int maxZ = (int) Math.ceil(z + outerR);

        for (int by = minY; by <= maxY; by++) {
            // Cells outside the chunk's vertical range are skipped instead of written.
            if (by < botY || by > topY) continue;
            for (int bx = minX; bx <= maxX; bx++) {
                int localX = bx - startX;
                // Spike centres come from neighbouring chunks too, so most cells fall outside this
                // chunk's 16x16 columns and are dropped here. Each chunk writes only its own part
                // of a spike, and the parts meet because every chunk traces identical geometry.
                if (localX < 0 || localX >= 16) continue;
                for (int bz = minZ; bz <= maxZ; bz++) {
                    int localZ = bz - startZ;
                    if (localZ < 0 || localZ >= 16) continue;

                    double dx = bx - x;
                    double dy = by - y;
                    double dz = bz - z;
                    // L1 distance. Worked case: centre (0.5,0,0) and cell (2,1,0) give
                    // 1.5+1+0=2.5; with coreR 1.5 (outerR 2.5) that cell is in the shell, not the
                    // core.
                    double dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);

                    // Core cells are overwritten whatever they held, including terrain and cave
                    // air.
                    if (dist <= effectiveCoreR) {
                        pos.method_10103(localX, by, localZ);
                        c.method_12010(pos, class_2246.field_37573.method_9564(), 0);
                    } else if (dist <= outerR) {
                        pos.method_10103(localX, by, localZ);
                        // field_37573 is not in the list below, so the shell from a later step
                        // never erases a core written by an earlier step or by another spike.
                        class_2680 current = c.method_8320(pos);
                        if (current.method_26215() ||
                            current.method_27852(class_2246.field_10357) ||
                            current.method_27852(class_2246.field_10382) ||
                            current.method_27852(class_2246.field_10164)) {
                            c.method_12010(pos, class_2246.field_10357.method_9564(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marches a spike centreline in steps of 0.25, drawing one octahedral section per step. The
     * heading keeps a fixed yaw (theta) while the pitch, taken from the start vector, drops by
     * bendFactor*ds each step, so the path curves steadily downward. rand belongs to the caller
     * and is advanced three times per step, so the spike length changes every value the caller
     * draws afterwards; every chunk that traces the same spike must therefore make the same calls
     * in the same order.
     */
    @Unique
    private static void unstableGen$traceSpike(class_2791 c, int botY, int topY, int startX, int startZ,
                                               double startX_g, double startY_g, double startZ_g,
                                               double startVx, double startVy, double startVz,
                                               double length, double baseRadius, double bendFactor,
                                               double theta, double[][] branchPositions, int branchCount,
                                               Random rand) {
        double x = startX_g;
        double y = startY_g;
        double z = startZ_g;
        // Only the elevation of the start vector is used. Its horizontal direction is replaced by
        // theta, and both callers build startVx and startVz from the same angle they pass as
        // theta, so the two agree.
        double startVH = Math.sqrt(startVx * startVx + startVz * startVz);
        double pitch = Math.atan2(startVy, startVH);
        double yaw = theta;

        double ds = 0.25;
        // Worked case: length 40 gives 160 steps, and because the loop bound is inclusive there
        // are 161 sections, the last at s=40.
        int numSteps = (int) (length / ds);

        for (int step = 0; step <= numSteps; step++) {
            double s = step * ds;
            // Fraction of the length covered; it controls the taper below and the branch-recording
            // slots.
            double pct = s / length;

            // Pitch is reduced before the first move, so even step 0 is already bent by one
            // increment.
            pitch -= bendFactor * ds;
            double vH = Math.cos(pitch);
            double vy = Math.sin(pitch);
            double vx = Math.cos(yaw) * vH;
            double vz = Math.sin(yaw) * vH;

            // Horizontal jitter of up to ±0.075 per step roughens the shape. y gets no jitter, so
            // vertical progress follows the pitch exactly.
            x += vx * ds + (rand.nextDouble() - 0.5) * 0.15;
            y += vy * ds;
            z += vz * ds + (rand.nextDouble() - 0.5) * 0.15;

            double wobbleR = (rand.nextDouble() - 0.5) * 0.5;
            double coreR;
            // Full radius over the first 80% of the length, then a linear taper. Worked case: pct
            // 0.9 gives taperPct 0.5 and coreR = 0.5*baseRadius + wobble, and at pct 1.0 only the
            // wobble remains.
            if (pct < 0.8) {
                coreR = baseRadius + wobbleR;
            } else {
                double taperPct = (pct - 0.8) / 0.2;
                coreR = baseRadius * (1.0 - taperPct) + wobbleR;
            }

            unstableGen$drawSpikeStep(c, botY, topY, startX, startZ, x, y, z, coreR);

            // When an array is supplied, the centre position at 15%, 30%, 45%... of the length is
            // stored in row b. With length 40 and b=0 the target step is (int)(0.15*40/0.25)=24.
            // Rows need at least three entries, and a slot whose percentage exceeds 1.0 (b of 6 or
            // more) is never reached and stays unchanged.
            if (branchPositions != null && branchCount > 0) {
                for (int b = 0; b < branchCount; b++) {
                    double targetPct = 0.15 + b * 0.15;
                    int targetStep = (int) (targetPct * length / ds);
                    if (step == targetStep) {
                        branchPositions[b][0] = x;
                        branchPositions[b][1] = y;
                        branchPositions[b][2] = z;
                    }
                }
            }
        }
    }

    /**
     * Injects at RETURN of method_12088; cancellable is what permits setReturnValue. The
     * replacement future completes only after the original one. Because thenApply is not the async
     * variant, the lambda runs on the thread that completes the original future, or on the calling
     * thread if that future is already complete.
     */
    @Inject(method = "method_12088", at = @At("RETURN"), cancellable = true)
    private void unstableGen$populateNoise(class_6748 blender, class_7138 noiseConfig, class_5138 structureAccessor, class_2791 chunk, CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {

        // The lambda edits the chunk in place and returns the same instance, so consumers of the
        // future get the modified chunk.
        cir.setReturnValue(cir.getReturnValue().thenApply(c -> {
            int botY = c.method_31607();
            // topY is inclusive: the lowest Y plus the height minus one. Worked case: bottom -512
            // and height 1024 give topY 511.
            int topY = botY + c.method_31605() - 1;

            // Stages 1 to 3 run only when the chunk reaches down to -100 or lower. Every stage
            // from 4 on runs regardless of this test.
            if (botY <= -100) {
                class_2338.class_2339 pos = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // gx and gz are world column coordinates: the chunk origin from
                        // method_12004 plus the local offset.
                        int gx = c.method_12004().method_8326() + x;
                        int gz = c.method_12004().method_8328() + z;

                        // Surface heightmap
                        double noise = GreatSeaTerrain.noise2D(gx / 120.0, gz / 120.0, 1111L) * 15.0 +
                                       GreatSeaTerrain.noise2D(gx / 60.0, gz / 60.0, 2222L) * 5.0 +
                                       GreatSeaTerrain.noise2D(gx / 20.0, gz / 20.0, 3333L) * 2.0;
                        // The three octaves are weighted 15, 5 and 2. The int cast truncates
                        // toward zero, so a noise sum of -3.7 gives -3 and surfY -153. The spike
                        // anchor in stage 3 repeats this formula; keep the two identical or spikes
                        // will float or sink.
                        int surfY = -150 + (int) noise;

                        // 1. Clear everything from the floor cap up to y=-1
                        int s1 = Math.max(botY, -512);
                        // Stage 1 clears Y from max(botY,-512) to min(topY,-1), writing
                        // field_10124 only where the method_26215 test fails. Cells at Y 0 and
                        // above are not touched here.
                        int e1 = Math.min(topY, -1);
                        for (int y = s1; y <= e1; y++) {
                            pos.method_10103(x, y, z);
                            if (!c.method_8320(pos).method_26215()) {
                                c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                            }
                        }

                        // Determine surface block (mycelium, soul sand or the default)
                        double hugeSoulNoise = GreatSeaTerrain.noise2D(gx / 800.0, gz / 800.0, 5555L);
                        // Three independent 2D masks pick the surface material: a very large-scale
                        // one (scale 800), a two-octave patch mask, and a mycelium mask. The
                        // mycelium mask has priority.
                        boolean isHugeSoulLand = hugeSoulNoise > 0.65;
                        
                        double patchNoise1 = GreatSeaTerrain.noise2D(gx / 60.0, gz / 60.0, 4444L);
                        double patchNoise2 = GreatSeaTerrain.noise2D(gx / 15.0, gz / 15.0, 4445L);
                        // 70/30 blend, so the fine octave roughens the edges of the large patches
                        // without creating many isolated specks.
                        double combinedPatchNoise = patchNoise1 * 0.7 + patchNoise2 * 0.3;
                        boolean isLocalPatch = combinedPatchNoise > 0.35;
                        
                        double mycNoise = GreatSeaTerrain.noise2D(gx / 40.0, gz / 40.0, 9999L);
                        boolean isMycelium = mycNoise > 0.75;
                        
                        boolean soul = isHugeSoulLand || isLocalPatch;
                        class_2680 base;
                        // Priority order: field_10402 when isMycelium holds, otherwise field_10114
                        // in either soul mask, otherwise field_37576.
                        if (isMycelium) {
                            base = class_2246.field_10402.method_9564();
                        } else if (soul) {
                            base = class_2246.field_10114.method_9564();
                        } else {
                            base = class_2246.field_37576.method_9564();
                        }

                        double ravineNoise = GreatSeaTerrain.noise2D(gx / 120.0, gz / 120.0, 1234L); // [-1, 1]
                        // Taking the absolute value turns the noise's zero crossings into thin
                        // channels, so ravines follow winding lines where the noise changes sign.
                        double ravineMask = Math.abs(ravineNoise);
                        
                        // Ravine profile parameters
                        double rCenterY = -280.0 + GreatSeaTerrain.noise2D(gx / 150.0, gz / 150.0, 2345L) * 120.0;
                        double rHeight = 50.0 + GreatSeaTerrain.noise2D(gx / 80.0, gz / 80.0, 3456L) * 30.0;

                        // 2. Fill terrain up to surfY or cap
                        int s2 = Math.max(botY, -512);
                        // Stage 2 rewrites every cell from the floor cap up to surfY. Cells
                        // between surfY+1 and -1 stay as stage 1 left them.
                        int e2 = Math.min(topY, surfY);
                        for (int y = s2; y <= e2; y++) {
                            pos.method_10103(x, y, z);

                            // At Y -508 and below, field_9987 is written without any cave test.
                            if (y <= -508) {
                                // Bedrock floor
                                c.method_12010(pos, class_2246.field_9987.method_9564(), 0);
                            } else {
                                boolean isCave = false;
                                // Cave tests apply only above -480, so the layer between -507 and
                                // -480 is always solid base material.
                                if (y > -480) { // No caves near the bedrock floor
                                    // Tunnels and cheese caves stay at least 8 blocks below surfY,
                                    // which leaves an unbroken crust. Ravines are tested outside
                                    // this condition and can cut through the surface.
                                    if (y < surfY - 8) {
                                        // A. Spaghetti tunnels
                                        double t1 = unstableGen$noise3D(gx / 30.0, y / 25.0, gz / 30.0, 7777L);
                                        // The second noise is sampled only when |t1| < 0.12.
                                        // Because |t1|+|t2| < 0.12 already requires |t1| < 0.12,
                                        // this shortcut never changes the result. Tunnels form
                                        // where both noises are near zero at once.
                                        if (Math.abs(t1) < 0.12) {
                                            double t2 = unstableGen$noise3D(gx / 30.0, y / 25.0, gz / 30.0, 8888L);
                                            isCave = Math.abs(t1) + Math.abs(t2) < 0.12;
                                        }
                                        
                                        // B. Cheese caves
                                        if (!isCave) {
                                            // Coarser horizontal and vertical scales than the
                                            // tunnels, and only high values (> 0.65) open a
                                            // cavity, which produces sparse large chambers.
                                            double cheese = unstableGen$noise3D(gx / 60.0, y / 40.0, gz / 60.0, 9999L);
                                            isCave = cheese > 0.65;
                                        }
                                    }
                                    
                                    // C. Ravines
                                    if (!isCave) {
                                        // yDist is the distance from the ravine centre as a
                                        // fraction of rHeight; at 1.0 or more the column is
                                        // outside the band. Worked case: centre -280, height 50, y
                                        // -255 gives yDist 0.5 and rWidth 0.04*(1-0.25)=0.03.
                                        double yDist = Math.abs(y - rCenterY) / rHeight;
                                        if (yDist < 1.0) {
                                            // Parabolic cutout: wide at center, narrow at top/bottom
                                            double rWidth = 0.04 * (1.0 - yDist * yDist);
                                            
                                            // Cheap pre-test that skips the 3D noise call for
                                            // columns far outside the channel; the wiggle sample
                                            // below decides the exact wall position.
                                            if (ravineMask < rWidth + 0.015) {
                                                // Add wavy 3D noise to ravine walls
                                                double rWiggle = unstableGen$noise3D(gx / 20.0, y / 20.0, gz / 20.0, 4567L) * 0.015;
                                                // The 3D wiggle shifts the mask by up to 0.015 times
                                                // the noise value, so the walls vary with height and
                                                // are not straight vertical extrusions.
                                                if (ravineMask + rWiggle < rWidth) {
                                                    isCave = true;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Every cell in the range is written, either as field_10124 for
                                // caves or as the chosen base state, so this pass fully determines
                                // the column up to surfY.
                                if (isCave) {
                                    c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                } else {
                                    c.method_12010(pos, base, 0);
                                }
                            }
                        }

                        // Mycelium Patches Flair (flowers)
                        if (isMycelium && surfY >= botY && surfY < topY) {
                            pos.method_10103(x, surfY, z);
                            if (c.method_8320(pos).method_27852(class_2246.field_10402)) {
                                pos.method_10103(x, surfY + 1, z);
                                if (c.method_8320(pos).method_26215()) {
                                    long flowerHash = gx * 567891L ^ gz * 987654L;
                                    // The Random is seeded from the column alone, so a column gets
                                    // the same result every time it is generated. About 15% of
                                    // qualifying columns get a flower, and nextBoolean picks
                                    // between the two states.
                                    Random fRand = new Random(flowerHash);
                                    if (fRand.nextDouble() < 0.15) {
                                        class_2680 flower = fRand.nextBoolean() ? class_2246.field_10182.method_9564() : class_2246.field_10449.method_9564();
                                        c.method_12010(pos, flower, 0);
                                    }
                                }
                            }
                        }

                        // Underworld Oak Trees
                        double oakNoise = GreatSeaTerrain.noise2D(gx / 300.0, gz / 300.0, 9999L);
                        // A separate large-scale mask (scale 300) gates the trunks. Within it,
                        // each column decides on its own, so adjacent columns can both get trunks.
                        boolean isUnderworldOak = oakNoise > 0.65;
                        if (isUnderworldOak && surfY >= botY && surfY < topY) {
                            long treeHash = gx * 0x123456789ABCDEFL ^ gz * 0xfedcba987654321L;
                            treeHash ^= treeHash >>> 15;
                            // The xor-shift folds high bits into the low ones before % 100. Values
                            // below 12 pass, so about 12 of every 100 masked columns get a trunk.
                            if (Math.abs(treeHash) % 100 < 12) { // 12% sparsity
                                // The arithmetic shift by 3 takes different bits from the pass
                                // test; % 4 gives 0 to 3, so the trunk is 4 to 7 blocks. The trunk
                                // is written from surfY+1 upward without checking what lies at
                                // surfY.
                                int trunkHeight = 4 + (int) (Math.abs(treeHash >> 3) % 4); // 4 to 7 high trunk
                                for (int ty = 1; ty <= trunkHeight; ty++) {
                                    int treeY = surfY + ty;
                                    if (treeY <= topY) {
                                        pos.method_10103(x, treeY, z);
                                        c.method_12010(pos, class_2246.field_10431.method_9564(), 0);
                                    }
                                }
                            }
                        }
                    }
                }

                // 3. Jagged brittle crystal spikes across the surrounding chunk neighborhood
                int startX = c.method_12004().method_8326();
                int startZ = c.method_12004().method_8328();

                // When SelveTorMod.CACHED_SERVER is null the seed falls back to 0, so spike
                // placement then differs from what the real seed would give.
                long worldSeed = SelveTorMod.CACHED_SERVER != null 
                                 ? SelveTorMod.CACHED_SERVER.method_30002().method_8412() 
                                 : 0L;
                // floorDiv rounds toward negative infinity, so startX -16 gives chunk -1, as it
                // should; plain division would not do this for negative block coordinates.
                int cx = Math.floorDiv(startX, 16);
                int cz = Math.floorDiv(startZ, 16);

                // Scan a 9x9 chunk neighborhood so spikes crossing chunk boundaries are drawn
                for (int dcx = -4; dcx <= 4; dcx++) {
                    for (int dcz = -4; dcz <= 4; dcz++) {
                        int ncx = cx + dcx;
                        int ncz = cz + dcz;

                        // The seed depends on the source chunk and the world seed, not on the
                        // chunk being drawn, which is what makes every drawing chunk reproduce the
                        // same spike.
                        long chunkSeed = worldSeed ^ (ncx * 31298711L) ^ (ncz * 116129781L) ^ 0x22B8L;
                        Random rand = new Random(chunkSeed);

                        // The first draw decides whether a spike exists. Every later draw from
                        // rand (position, shape, branch count, and the three per step inside
                        // unstableGen$traceSpike) must happen in the same order in every chunk,
                        // even when nothing lands inside it.
                        if (rand.nextDouble() < 0.005) { // 0.5% chance per chunk
                            // Find peak coordinates
                            int tcX = ncx * 16 + 2 + rand.nextInt(12);
                            int tcZ = ncz * 16 + 2 + rand.nextInt(12);

                            // Sample noise terrain height to anchor directly on top of the floor!
                            double noiseVal = GreatSeaTerrain.noise2D(tcX / 120.0, tcZ / 120.0, 1111L) * 15.0 +
                                              GreatSeaTerrain.noise2D(tcX / 60.0, tcZ / 60.0, 2222L) * 5.0 +
                                              GreatSeaTerrain.noise2D(tcX / 20.0, tcZ / 20.0, 3333L) * 2.0;
                            // Same height formula as surfY in stage 1, so the spike base sits on
                            // the generated floor.
                            int tcY = -150 + (int) noiseVal;

                            // Main smooth spike parameters
                            double mainL = 36.0 + rand.nextDouble() * 24.0;
                            double mainRadius = 3.5 + rand.nextDouble() * 2.0;
                            double mainBend = 0.01 + rand.nextDouble() * 0.01;
                            double mainTheta = rand.nextDouble() * 2.0 * Math.PI;

                            // Start pointing straight up with slight tilt
                            double startVx = Math.cos(mainTheta) * (0.1 + rand.nextDouble() * 0.1);
                            // The vertical part (0.9 to 1.0) dominates the horizontal part (0.1 to
                            // 0.2), so the start is nearly vertical: with 0.15 horizontal and 0.95
                            // vertical the pitch is about 81 degrees.
                            double startVy = 0.9 + rand.nextDouble() * 0.1;
                            double startVz = Math.sin(mainTheta) * (0.1 + rand.nextDouble() * 0.1);
                            double vLen = Math.sqrt(startVx * startVx + startVy * startVy + startVz * startVz);
                            // Normalising does not change the angle, and unstableGen$traceSpike
                            // derives the pitch with atan2, which depends only on the ratio.
                            startVx /= vLen;
                            startVy /= vLen;
                            startVz /= vLen;

                            // Anchor it slightly sunk into the floor (3 blocks below ground level) so it looks natural and firm
                            unstableGen$traceSpike(c, botY, topY, startX, startZ, tcX, tcY - 3, tcZ, startVx, startVy, startVz, mainL, mainRadius, mainBend, mainTheta, null, 0, rand);

                            // Secondary branches spawned from the base perimeter
                            int branchCount = 3 + rand.nextInt(4);
                            for (int b = 0; b < branchCount; b++) {
                                // Branch roots are spread up to ±4 blocks horizontally and sit
                                // about 4 blocks below the anchor, ±1.5 blocks.
                                double bX = tcX + (rand.nextDouble() - 0.5) * 8.0;
                                double bY = tcY - 4 + (rand.nextDouble() - 0.5) * 3.0;
                                double bZ = tcZ + (rand.nextDouble() - 0.5) * 8.0;

                                // Branches are 30% to 60% of the main length and 40% to 70% of its
                                // radius, and they may bend more (0.01 to 0.03).
                                double bL = mainL * (0.3 + rand.nextDouble() * 0.3);
                                double bR = mainRadius * (0.4 + rand.nextDouble() * 0.3);
                                double bBend = 0.01 + rand.nextDouble() * 0.02;
                                double bTheta = rand.nextDouble() * 2.0 * Math.PI;

                                // Branch pointing outwards and upwards
                                double bVx = Math.cos(bTheta) * (0.5 + rand.nextDouble() * 0.4);
                                double bVy = 0.4 + rand.nextDouble() * 0.3;
                                double bVz = Math.sin(bTheta) * (0.5 + rand.nextDouble() * 0.4);
                                // Despite its name, bLenSq holds the vector length (the square
                                // root), which the three divisions need.
                                double bLenSq = Math.sqrt(bVx * bVx + bVy * bVy + bVz * bVz);
                                bVx /= bLenSq;
                                bVy /= bLenSq;
                                bVz /= bLenSq;

                                unstableGen$traceSpike(c, botY, topY, startX, startZ, bX, bY, bZ, bVx, bVy, bVz, bL, bR, bBend, bTheta, null, 0, rand);
                            }
                        }
                    }
                }
            }
            // 4. Remove water and lava far out from the center
            int sX = c.method_12004().method_8326();
            int sZ = c.method_12004().method_8328();
            // Stage 4 uses the Chebyshev distance of the chunk origin from 0,0 with absolute
            // values, so it applies in every direction. Each column is then tested again at the
            // larger 12550821 bound.
            if (Math.max(Math.abs(sX), Math.abs(sZ)) >= 12550000) {
                class_2338.class_2339 clrPos = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = sX + x;
                        int gz = sZ + z;
                        // Skip the gate strip and the secret crossing
                        if (Math.max(Math.abs(gx), Math.abs(gz)) >= 12550821 &&
                            !(gx >= 12801940 && gx < 12802100) &&
                            !(gx >= 12900000 && gx <= 12950000)) {
                            for (int y = botY; y <= topY; y++) {
                                clrPos.method_10103(x, y, z);
                                class_2680 bs = c.method_8320(clrPos);
                                // Only field_10382 and field_10164 are replaced, over the whole
                                // height; all other states stay.
                                if (bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                                    c.method_12010(clrPos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }

            // 5. Far zones: empty the terrain and leave sparse block grids
            int startX = c.method_12004().method_8326();
            int startZ = c.method_12004().method_8328();
            int endX = c.method_12004().method_8327();
            int endZ = c.method_12004().method_8329();
            // Stage 5 runs when either corner of the chunk reaches the positive-X or positive-Z
            // threshold, so a chunk straddling a boundary is included and every column is then
            // sorted individually.
            if (startX >= 12802100 || startZ >= 17550821 || endX >= 12802100 || endZ >= 17550821) {
                class_2338.class_2339 pos = new class_2338.class_2339();
                // Positive modulo, so negative origins still give 0 to 511; the pyramid test below
                // uses these values.
                int modStartX = ((startX % 512) + 512) % 512;
                int modStartZ = ((startZ % 512) + 512) % 512;

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        int gz = startZ + z;

                        // Skip hidden secret crossing
                        if (gx >= 12900000 && gx <= 12950000) continue;

                        // Beyond the outer bounds the world is split into 512x512 cells. Only the
                        // 128x128 corner of each cell keeps a lattice, and every other column is
                        // emptied completely.
                        if (gx >= 13302100 || gz >= 22550821) {
                            int cx = ((gx % 512) + 512) % 512;
                            int cz = ((gz % 512) + 512) % 512;
                            
                            // Legacy Hub (grid up to Y=252, air above)
                            if (cx < 128 && cz < 128) {
                                // A block survives only where gx, gz and y are all multiples of 6
                                // and y is at most 252; 252 is 42*6, so the top lattice layer is
                                // exactly at 252. Everything else becomes field_10124.
                                int mx = ((gx % 6) + 6) % 6;
                                int mz = ((gz % 6) + 6) % 6;
                                for (int y = botY; y <= topY; y++) {
                                    pos.method_10103(x, y, z);
                                    if (y <= 252) {
                                        int my = ((y % 6) + 6) % 6;
                                        if (mx == 0 && my == 0 && mz == 0) {
                                            c.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                        } else if (!c.method_8320(pos).method_26215()) {
                                            c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        }
                                    } else {
                                        if (!c.method_8320(pos).method_26215()) {
                                            c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                        }
                                    }
                                }
                                // Skips the full-column clear below, which would erase the lattice
                                // just built.
                                continue;
                            }

                            // Everything else out here is emptied
                            for (int y = botY; y <= topY; y++) {
                                pos.method_10103(x, y, z);
                                if (!c.method_8320(pos).method_26215()) {
                                    c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        } else if (gx >= 12802100 || gz >= 17550821) {
                            // Expanding Concentric Geometric Zones
                            int dx = gx - 12802100;
                            int dz = gz - 17550821;
                            int maxDist = Math.max(Math.max(0, dx), Math.max(0, dz));
                            int zoneIndex = maxDist / 250;
                            double cellSizeD = 6.0 * Math.pow(1.5, zoneIndex);
                            // Math.pow overflows to infinity after a few thousand zones, and
                            // Math.min caps it at 1000000, so the int cast stays in range and
                            // spacing is never 0.
                            int spacing = (int) Math.min(cellSizeD, 1000000.0);
                            
                            int mx = ((dx % 6) + 6) % 6;
                            // The X phase always uses period 6, while Z and Y use the zone
                            // spacing.
                            int mz = ((dz % spacing) + spacing) % spacing;
                            for (int y = botY; y <= topY; y++) {
                                pos.method_10103(x, y, z);
                                // Y is offset by 102, so lattice layers fall at 102, 102±spacing
                                // and so on.
                                int my = ((y - 102) % spacing + spacing) % spacing;
                                
                                // Center cell block check (grid aligned to Y=102)
                                if (mx == 0 && my == 0 && mz == 0) {
                                    c.method_12010(pos, class_2246.field_10219.method_9564(), 0);
                                } else if (!c.method_8320(pos).method_26215()) {
                                    c.method_12010(pos, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }

                // Rare pyramids in clusters at 22550821 blocks and beyond
                if (Math.max(Math.abs(startX), Math.abs(startZ)) >= 22550821) {
                    if (modStartX == 64 && modStartZ == 64) {
                        // Manual floor division: for negative origins, subtracting 511 makes
                        // integer division round down, so -1 gives cluster -1 rather than 0.
                        long clusterX = (startX >= 0 ? startX / 512 : (startX - 511) / 512);
                        long clusterZ = (startZ >= 0 ? startZ / 512 : (startZ - 511) / 512);
                        Random rnd = new Random(clusterX * 31298711L ^ clusterZ * 116129781L);
                        // Seeded by cluster only, so regenerating the chunk gives the same
                        // decision; about 5% of cells qualify.
                        if (rnd.nextFloat() < 0.05f) { // 5% chance of spawning a pyramid per cave cluster
                            int px = startX + 8;
                            int pz = startZ + 8;
                            // The command is not executed inside the generation callback. It goes
                            // onto SelveTorMod.SERVER_TASKS, and the task re-reads CACHED_SERVER
                            // when it runs and does nothing if that is null or the world lookup
                            // fails.
                            SelveTorMod.SERVER_TASKS.offer(() -> {
                                MinecraftServer server = SelveTorMod.CACHED_SERVER;
                                if (server != null) {
                                    class_3218 w = server.method_3847(class_1937.field_25179);
                                    if (w != null) {
                                        // The structure is placed at the chunk centre at Y 253,
                                        // one above the 252 top of the lattice built above.
                                        String cmd = String.format("place structure minecraft:desert_pyramid %d 253 %d", px, pz);
                                        try {
                                            server.method_3734().method_9235().execute(cmd, server.method_3739().method_9227(w).method_9217());
                                        } catch (Exception e) {
                                            // A failed command is logged and dropped; it is not
                                            // retried.
                                            SelveTorMod.LOGGER.error("Failed to place pyramid", e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // 6. Grass plains strip
            if (startX >= 12630000 && startX < 12640000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        int gz = startZ + z;

                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = c.method_8320(pos2);
                            if (bs.method_26215() || bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                                continue;
                            }

                            pos2.method_10103(x, y + 1, z);
                            // At topY there is no cell above inside the chunk, so it counts as
                            // field_10124 and the read is skipped.
                            class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                            boolean isExposed = above.method_26215();

                            pos2.method_10103(x, y, z);
                            if (isExposed && bs.method_27852(class_2246.field_10340)) {
                                c.method_12010(pos2, class_2246.field_10219.method_9564(), 0); // Grass surface

                                long h = gx * 73856093L ^ y * 19349663L ^ gz * 83492791L;
                                // A per-block hash gives a value in [0,1]. Values below 0.01 and
                                // from 0.01 up to 0.02 select the two flower states, so about 2%
                                // of converted cells get a flower.
                                double rand = (h & 0x7fffffffL) / 2.147483647E09;

                                // Occasional flowers
                                if (rand < 0.02) {
                                    pos2.method_10103(x, y + 1, z);
                                    c.method_12010(pos2, (rand < 0.01) ? class_2246.field_10182.method_9564() : class_2246.field_10449.method_9564(), 0);
                                }

                                // Fill 3 blocks below with dirt
                                for (int dy = 1; dy <= 3; dy++) {
                                    if (y - dy >= botY) {
                                        pos2.method_10103(x, y - dy, z);
                                        if (c.method_8320(pos2).method_27852(class_2246.field_10340)) {
                                            c.method_12010(pos2, class_2246.field_10566.method_9564(), 0); // Dirt
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 7. Sand ridges
            if (startX >= 12640000 && startX < 12642000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        int gz = startZ + z;

                        // Stage 7 builds three ridged octaves: 1-|n| peaks where the noise crosses
                        // zero.
                        double n1 = GreatSeaTerrain.noise2D(gx / 70.0, gz / 70.0, 1234L);
                        double n2 = GreatSeaTerrain.noise2D(gx / 35.0, gz / 35.0, 5678L);
                        double n3 = GreatSeaTerrain.noise2D(gx / 15.0, gz / 15.0, 9012L);

                        // Layered ridged noise
                        double ridge1 = 1.0 - Math.abs(n1);
                        double ridge2 = 1.0 - Math.abs(n2);
                        double ridge3 = 1.0 - Math.abs(n3);

                        // The power of 1.5 sharpens the two larger octaves. With all three ridges
                        // at 1, the sum is 65+20+8=93 and surfY is 157; the int cast truncates.
                        double ridgeCombined = Math.pow(ridge1, 1.5) * 65.0 + Math.pow(ridge2, 1.5) * 20.0 + ridge3 * 8.0;
                        int surfY = 64 + (int) ridgeCombined;

                        // Each column is rewritten below surfY: field_10102 on top, four layers of
                        // field_9979, then field_10340. Above surfY, states that are not
                        // field_10382 and fail the method_26215 test are cleared, so field_10382
                        // survives above the new surface.
                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            if (y <= surfY) {
                                if (y == surfY) {
                                    c.method_12010(pos2, class_2246.field_10102.method_9564(), 0); // Sand top
                                } else if (y >= surfY - 4) {
                                    c.method_12010(pos2, class_2246.field_9979.method_9564(), 0); // Sandstone underneath
                                } else {
                                    c.method_12010(pos2, class_2246.field_10340.method_9564(), 0); // Stone base
                                }
                            } else {
                                if (!c.method_8320(pos2).method_26215() && !c.method_8320(pos2).method_27852(class_2246.field_10382)) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }

            // 8. Turn stone, grass and dirt into sand and sandstone
            if (startX >= 12642000 && startX < 12645000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Stage 8 scans top-down and turns field_10340, field_10219 and
                        // field_10566 into field_10102 when the cell above passes the method_26215
                        // test, otherwise into field_9979. After a cell becomes field_10102, the
                        // one below no longer has an empty neighbour and becomes field_9979.
                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = c.method_8320(pos2);

                            if (bs.method_27852(class_2246.field_10340)) {
                                pos2.method_10103(x, y + 1, z);
                                class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                                pos2.method_10103(x, y, z);
                                if (above.method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10102.method_9564(), 0); // Sand top
                                } else {
                                    c.method_12010(pos2, class_2246.field_9979.method_9564(), 0); // Sandstone
                                }
                            } else if (bs.method_27852(class_2246.field_10219) || bs.method_27852(class_2246.field_10566)) {
                                pos2.method_10103(x, y + 1, z);
                                class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                                pos2.method_10103(x, y, z);
                                if (above.method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10102.method_9564(), 0); // Sand top
                                } else {
                                    c.method_12010(pos2, class_2246.field_9979.method_9564(), 0); // Sandstone
                                }
                            }
                        }
                    }
                }
            }

            // 9. Resurface exposed stone per 16x16 cell
            if (startX >= 12650000 && startX < 12800500) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        int gz = startZ + z;

                        // Hash the 16x16 block coordinate
                        int cx = Math.floorDiv(gx, 16);
                        int cz = Math.floorDiv(gz, 16);
                        long h = cx * 0x9E3779B1L ^ cz * 0x85EBCA77L;
                        h ^= h >>> 17;
                        h *= 0xBF58476D1CE4E5B9L;
                        h ^= h >>> 31;
                        h *= 0x94D049BB133111EBL;
                        h ^= h >>> 33;

                        // Pick one of 20 sub-biome slots; unlisted slots keep grass over dirt
                        int biomeIdx = (int) (Math.abs(h) % 20);
                        class_2680 topBlock = class_2246.field_10219.method_9564();
                        class_2680 underBlock = class_2246.field_10566.method_9564();

                        if (biomeIdx == 8) {
                            // Sand & sandstone flats
                            topBlock = class_2246.field_10102.method_9564();
                            underBlock = class_2246.field_9979.method_9564();
                        } else if (biomeIdx == 9 || biomeIdx == 19) {
                            // Red sand flats
                            topBlock = class_2246.field_10534.method_9564();
                            underBlock = class_2246.field_10415.method_9564();
                        } else if (biomeIdx == 5 || biomeIdx == 6) {
                            // Snow
                            topBlock = class_2246.field_10491.method_9564();
                            underBlock = class_2246.field_10566.method_9564();
                        } else if (biomeIdx == 17) {
                            // Mycelium
                            topBlock = class_2246.field_10402.method_9564();
                            underBlock = class_2246.field_10566.method_9564();
                        }

                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = c.method_8320(pos2);
                            if (bs.method_26215() || bs.method_27852(class_2246.field_10382)) {
                                continue;
                            }

                            pos2.method_10103(x, y + 1, z);
                            class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                            // Unlike stage 6, a field_10382 cell above also counts as exposed, so
                            // stone under water is resurfaced too.
                            boolean isExposed = above.method_26215() || above.method_27852(class_2246.field_10382);

                            pos2.method_10103(x, y, z);
                            if (isExposed && bs.method_27852(class_2246.field_10340)) {
                                c.method_12010(pos2, topBlock, 0);
                                // Only two cells below are converted, and only those that are
                                // still field_10340.
                                for (int dy = 1; dy <= 2; dy++) {
                                    if (y - dy >= botY) {
                                        pos2.method_10103(x, y - dy, z);
                                        if (c.method_8320(pos2).method_27852(class_2246.field_10340)) {
                                            c.method_12010(pos2, underBlock, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 10. Geometric lattices leading up to the gate
            if (startX >= 12800000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        int gz = startZ + z;

                        // Gate strip: thin water layer at y=60..62, air elsewhere
                        if (gx >= 12801940 && gx < 12802100) {
                            for (int y = topY; y >= botY; y--) {
                                pos2.method_10103(x, y, z);
                                if (y >= 60 && y <= 62) {
                                    c.method_12010(pos2, class_2246.field_10382.method_9564(), 0);
                                } else {
                                    class_2680 bs = c.method_8320(pos2);
                                    if (!bs.method_26215()) {
                                        c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                    }
                                }
                            }
                            continue;
                        }

                        // Columns past the gate are left to stage 5.
                        if (gx >= 12802100) {
                            // Nothing to do beyond the gate
                            continue;
                        }

                        // Compute fading percentage over 1200 blocks
                        double fadeAlpha = (gx - 12800800.0) / 1200.0;
                        if (fadeAlpha < 0.0) fadeAlpha = 0.0;
                        if (fadeAlpha > 1.0) fadeAlpha = 1.0;

                        // Calculate dynamic cell size (exponentially expanding)
                        double cellSizeD = Math.pow(32.0, fadeAlpha);
                        int cellSize = Math.max(1, (int) cellSizeD);

                        // Hash a fixed chunk column with the row's chunk Z
                        int cx = 799999;
                        int cz = Math.floorDiv(gz, 16);
                        long hd = cx * 0x9E3779B1L ^ cz * 0x85EBCA77L;
                        hd ^= hd >>> 17;
                        hd *= 0xBF58476D1CE4E5B9L;
                        hd ^= hd >>> 31;
                        hd *= 0x94D049BB133111EBL;
                        hd ^= hd >>> 33;

                        // Map sub-biome theme (grass over stone unless a listed slot)
                        int biomeIdx = (int) (Math.abs(hd) % 20);
                        class_2680 topBlock = class_2246.field_10219.method_9564();
                        // The fill default is field_10340; slots 5, 6 and 17 change only the top
                        // state.
                        class_2680 fillBlock = class_2246.field_10340.method_9564();

                        if (biomeIdx == 8) {
                            topBlock = class_2246.field_10102.method_9564();
                            fillBlock = class_2246.field_9979.method_9564();
                        } else if (biomeIdx == 9 || biomeIdx == 19) {
                            topBlock = class_2246.field_10534.method_9564();
                            fillBlock = class_2246.field_10415.method_9564();
                        } else if (biomeIdx == 5 || biomeIdx == 6) {
                            topBlock = class_2246.field_10491.method_9564();
                        } else if (biomeIdx == 17) {
                            topBlock = class_2246.field_10402.method_9564();
                        }

                        // Mathematical sinusoidal terrain profile
                        int repeatedX = 12799984 + (gx & 15);
                        // repeatedX is inside [12799984, 12799999]
                        
                        double tH = (hd & 0x7fffffffL) / 2.147483647E09;
                        double pillarTop = 200.0 + tH * 30.0; // 200 to 230
                        
                        // Four 16-bit slices of the hash, each scaled to [0,1]. The masks remove
                        // the sign extension of the arithmetic shift.
                        double rand1 = (hd & 65535L) / 65535.0;
                        double rand2 = ((hd >> 16) & 65535L) / 65535.0;
                        double rand3 = ((hd >> 32) & 65535L) / 65535.0;
                        double rand4 = ((hd >> 48) & 65535L) / 65535.0;

                        // Ranges: f1 0.04 to 0.10 with amplitude 4 to 19, f2 0.15 to 0.25 with
                        // amplitude 1 to 6. The phase offsets reuse the same slices.
                        double f1 = 0.04 + rand1 * 0.06;
                        double a1 = 4.0 + rand2 * 15.0;
                        double f2 = 0.15 + rand3 * 0.1;
                        double a2 = 1.0 + rand4 * 5.0;

                        double px1 = rand2 * 100.0;
                        double pz1 = rand3 * 100.0;
                        double px2 = rand4 * 100.0;
                        double pz2 = rand1 * 100.0;

                        double tNoise = a1 * Math.sin((repeatedX + px1) * f1) * Math.cos((gz + pz1) * f1) +
                                        a2 * Math.sin((repeatedX + px2) * f2) * Math.cos((gz + pz2) * f2);

                        // Pick one of 5 Spire geometry archetypes
                        int archetype = (int) (rand1 * 5.0);
                        if (archetype == 0) {
                            // Plateau (Flattened termite mound)
                            tNoise *= 0.3;
                        } else if (archetype == 1) {
                            // Peaky Spires
                            tNoise = tNoise * 2.5 + 5.0;
                        } else if (archetype == 2) {
                            // Pitted canyons
                            tNoise = -Math.abs(tNoise) * 2.0;
                        } else if (archetype == 3) {
                            // Eroding Crags
                            tNoise *= 1.2;
                        } else {
                            // Wavy Chaos Dunes
                            double f3 = 0.4 + rand1 * 0.2;
                            double a3 = 3.0 + rand2 * 3.0;
                            tNoise += a3 * Math.sin((repeatedX + px1) * f3) * Math.cos((gz + pz1) * f3);
                        }

                        double terrainHeight = pillarTop + tNoise;
                        
                        // Every third chunk row is stepped along Z
                        int localZ = gz - cz * 16;
                        int patternZ = Math.floorMod(cz, 3);
                        if (patternZ == 2) {
                            terrainHeight -= (15 - localZ) * 2.5; // Step descending down by 2.5 blocks per block
                        }
                        
                        double steepness = fadeAlpha * fadeAlpha * 2.5;

                        // The scan runs top-down, and prevWasTop is true only while the cell just
                        // above was placed solid here. The first solid cell below any gap gets
                        // topBlock, and later cells get fillBlock.
                        boolean prevWasTop = false;
                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = c.method_8320(pos2);
                            // field_10164 is cleared anywhere in the column before any other test.
                            if (bs.method_27852(class_2246.field_10164)) {
                                c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                prevWasTop = false;
                                continue;
                            }

                            // The int cast truncates toward zero, so a height of 215.8 keeps Y 215
                            // and below.
                            boolean inTerrain = y <= (int) terrainHeight;

                            if (!inTerrain) {
                                if (!bs.method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                                prevWasTop = false;
                                continue;
                            }

                            // 3D Grid Voxels: Depending on Cell Size
                            int modX = Math.floorMod(gx, cellSize);
                            int modZ = Math.floorMod(gz, cellSize);
                            int modY = Math.floorMod(y, cellSize);
                            
                            int distX = Math.min(modX, cellSize - modX);
                            int distZ = Math.min(modZ, cellSize - modZ);
                            int distY = Math.min(modY, cellSize - modY);
                            
                            int chebDist = Math.max(distX, Math.max(distY, distZ));
                            double survivalProb = Math.max(0.0, 1.0 - chebDist * steepness);

                            // A per-block hash turned into [0,1]. The block is kept when the value
                            // is below survivalProb, so the pattern is the same on every
                            // regeneration.
                            long bh = gx * 73856093L ^ y * 19349663L ^ gz * 83492791L;
                            bh ^= bh >>> 16;
                            bh *= 0x85EBCA6BL;
                            bh ^= bh >>> 13;
                            bh *= 0xC2B2AE35L;
                            bh ^= bh >>> 16;
                            double rand = (bh & 0x7fffffffL) / 2.147483647E09;

                            if (rand >= survivalProb) {
                                c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                prevWasTop = false;
                                continue;
                            }

                            // Solid Block 3D Place
                            if (!prevWasTop) {
                                c.method_12010(pos2, topBlock, 0);
                                prevWasTop = true;
                            } else {
                                c.method_12010(pos2, fillBlock, 0);
                            }
                        }
                    }
                }
            }

            int flEndZ = c.method_12004().method_8329();

            // 11. Snow-block flats far along negative Z
            if (flEndZ <= -17550000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int topSolid = Integer.MIN_VALUE;
                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            class_2680 bs = c.method_8320(pos2);
                            if (bs.method_26215() || bs.method_27852(class_2246.field_10382) || bs.method_27852(class_2246.field_10164)) {
                                continue;
                            }
                            topSolid = y;
                            break;
                        }
                        // Columns with no such cell are left unchanged. Above the new floor, any
                        // cell that fails the method_26215 test or matches one of the listed
                        // states is set to field_10124.
                        if (topSolid != Integer.MIN_VALUE) {
                            pos2.method_10103(x, topSolid, z);
                            c.method_12010(pos2, class_2246.field_10491.method_9564(), 0); // Snow block floor
                            for (int y = topSolid + 1; y <= topY; y++) {
                                pos2.method_10103(x, y, z);
                                class_2680 bs = c.method_8320(pos2);
                                if (bs.method_27852(class_2246.field_10477) ||
                                    bs.method_27852(class_2246.field_10491) ||
                                    bs.method_27852(class_2246.field_10295) ||
                                    bs.method_27852(class_2246.field_10225) ||
                                    bs.method_27852(class_2246.field_10384) ||
                                    !bs.method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }

            // 12. Flower flatlands and netherrack strip along Z
            if (startZ >= 12552000 && startZ < 12600000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = c.method_12004().method_8326() + x;
                        int gz = startZ + z;

                        // First 3000 blocks: flowered flatland
                        if (gz >= 12552000 && gz < 12555000) {
                            for (int y = topY; y >= botY; y--) {
                                pos2.method_10103(x, y, z);
                                class_2680 bs = c.method_8320(pos2);

                                // field_10382 becomes field_10340 and bs is updated, so the same
                                // pass treats it as stone. Because the scan is top-down, the cell
                                // below a converted one now has a non-empty neighbour and stays
                                // buried.
                                if (bs.method_27852(class_2246.field_10382)) {
                                    // Turn water into stone
                                    c.method_12010(pos2, class_2246.field_10340.method_9564(), 0);
                                    bs = class_2246.field_10340.method_9564();
                                }

                                if (!bs.method_26215()) {
                                    pos2.method_10103(x, y + 1, z);
                                    class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                                    boolean isExposed = above.method_26215();

                                    pos2.method_10103(x, y, z);
                                    if (isExposed && bs.method_27852(class_2246.field_10340)) {
                                        // Only exposed field_10340 is replaced with field_28681;
                                        // other exposed states are left as they are.
                                        c.method_12010(pos2, class_2246.field_28681.method_9564(), 0); // Surface block
                                        
                                        // Place flowers on top of the new surface
                                        if (c.method_8320(pos2).method_27852(class_2246.field_28681)) {
                                            long fh = gx * 31298711L ^ gz * 116129781L;
                                            // Worked case: |fh| % 100 = 37 gives 0.37, which
                                            // selects field_10226. Values 0 to 19 give
                                            // field_10554, 20 to 39 field_10226, 40 to 59
                                            // field_10182, and 60 and up no flower.
                                            double frand = (Math.abs(fh) % 100) / 100.0;
                                            if (frand < 0.6) { // 60% flower coverage
                                                pos2.method_10103(x, y + 1, z);
                                                class_2680 flower;
                                                if (frand < 0.2) {
                                                    flower = class_2246.field_10554.method_9564();
                                                } else if (frand < 0.4) {
                                                    flower = class_2246.field_10226.method_9564();
                                                } else {
                                                    flower = class_2246.field_10182.method_9564();
                                                }
                                                c.method_12010(pos2, flower, 0);
                                            }
                                        }

                                        for (int dy = 1; dy <= 3; dy++) {
                                            if (y - dy >= botY) {
                                                pos2.method_10103(x, y - dy, z);
                                                if (c.method_8320(pos2).method_27852(class_2246.field_10340)) {
                                                    c.method_12010(pos2, class_2246.field_10566.method_9564(), 0); // Dirt
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Second region: Netherrack and Crimson Nylium
                        if (gz >= 12556000 && gz < 12558000) {
                            for (int y = topY; y >= botY; y--) {
                                pos2.method_10103(x, y, z);
                                class_2680 bs = c.method_8320(pos2);

                                if (bs.method_27852(class_2246.field_10382)) {
                                    c.method_12010(pos2, class_2246.field_10340.method_9564(), 0); // Turn water into stone
                                    bs = class_2246.field_10340.method_9564();
                                }

                                if (!bs.method_26215()) {
                                    pos2.method_10103(x, y + 1, z);
                                    class_2680 above = (y == topY) ? class_2246.field_10124.method_9564() : c.method_8320(pos2);
                                    boolean isExposed = above.method_26215();

                                    pos2.method_10103(x, y, z);
                                    if (isExposed && bs.method_27852(class_2246.field_10340)) {
                                        // Netherrack/Nylium pattern from a 2D sine product
                                        double netherrackNoise = Math.sin(gx * 0.1) * Math.sin(gz * 0.1);
                                        
                                        if (netherrackNoise > 0.4) {
                                            // Netherrack patches
                                            c.method_12010(pos2, class_2246.field_10515.method_9564(), 0);
                                        } else {
                                            // Solid flat Crimson Nylium surface
                                            c.method_12010(pos2, class_2246.field_22120.method_9564(), 0);

                                            long h = gx * 31298711L ^ gz * 116129781L;
                                            double rand = (Math.abs(h) % 100) / 100.0;

                                            // The same column hash as the flower strip, so about
                                            // 60% of field_22120 cells get field_22125 above them.
                                            if (rand < 0.6) {
                                                pos2.method_10103(x, y + 1, z);
                                                c.method_12010(pos2, class_2246.field_22125.method_9564(), 0); // Crimson plants
                                            }
                                            pos2.method_10103(x, y, z);
                                        }

                                        // Fill up to 3 blocks below with Netherrack
                                        for (int dy = 1; dy <= 3; dy++) {
                                            if (y - dy >= botY) {
                                                pos2.method_10103(x, y - dy, z);
                                                if (c.method_8320(pos2).method_27852(class_2246.field_10340)) {
                                                    c.method_12010(pos2, class_2246.field_10515.method_9564(), 0); // Netherrack
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 13. Layered forest terraces
            if (startX >= 12580000 && startX < 12600000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();

                // Per chunk-row biome slot
                int cz = Math.floorDiv(startZ, 16);
                long hz = cz * 0x9E3779B1L;
                hz ^= hz >>> 17;
                hz *= 0xBF58476D1CE4E5B9L;
                hz ^= hz >>> 31;
                hz *= 0x94D049BB133111EBL;
                hz ^= hz >>> 33;
                int biomeSlot = (int) (Math.abs(hz) % 5);

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;
                        // Columns within 63 blocks of Z 0 sit 10 lower, forming a valley.
                        boolean inValley = Math.abs(gz) < 64;
                        int surfY = inValley ? 246 : 256;

                        // Clear the column, then build repeating 20-block layers
                        for (int y = botY; y <= topY; y++) {
                            pos2.method_10103(x, y, z);
                            if (!c.method_8320(pos2).method_26215()) {
                                c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                            }
                        }

                        for (int y = botY; y <= surfY; y++) {
                            pos2.method_10103(x, y, z);
                            int depth = surfY - y;
                            // Depth mod 20 repeats every 20 blocks: 0 is field_10219, 1 and 2
                            // field_10566, 3 and 4 field_10340, and 5 to 19 are left empty, so
                            // each terrace is a 5-block slab. Worked case: surfY 256 gives
                            // field_10219 at 256, field_10566 at 255 and 254, field_10340 at 253
                            // and 252, nothing down to 237, then the next slab at 236.
                            int cycle = depth % 20;
                            
                            if (cycle == 0) {
                                c.method_12010(pos2, class_2246.field_10219.method_9564(), 0); // Grass
                            } else if (cycle == 1 || cycle == 2) {
                                c.method_12010(pos2, class_2246.field_10566.method_9564(), 0); // Dirt
                            } else if (cycle == 3 || cycle == 4) {
                                c.method_12010(pos2, class_2246.field_10340.method_9564(), 0); // Stone
                            }
                        }

                        // Only slot 4 outside the valley gets field_10477 above the highest slab.
                        if (!inValley) {
                            if (biomeSlot == 4) {
                                // Snow layer on the top floor
                                pos2.method_10103(x, surfY + 1, z);
                                c.method_12010(pos2, class_2246.field_10477.method_9564(), 0);
                            }
                        }
                    }
                }

                // Place trees on chunk center (X=8, Z=8)
                boolean chunkInValley = Math.abs(startZ + 8) < 64;
                if (!chunkInValley) {
                    int treeX = 8;
                    int treeZ = 8;
                    int baseSurfY = 256;

                    // One tree per slab, from 256 downward in steps of 20; the loop stops once a
                    // slab would lie less than 20 blocks above botY.
                    for (int layerSurfY = baseSurfY; layerSurfY >= botY + 20; layerSurfY -= 20) {
                        int treeSurfY = layerSurfY + 1;

                        // Layer tree type & dimensions
                        int trunkHeight;
                        class_2680 logBlock;
                        class_2680 leafBlock;

                        // Only the top slab varies with biomeSlot; every lower slab uses the fixed
                        // pair set in the else branch.
                        if (layerSurfY == baseSurfY) {
                            // Top layer (surfY = 256) uses trees varied by biome slot
                            switch (biomeSlot) {
                                case 0:
                                    trunkHeight = 6;
                                    logBlock = class_2246.field_10511.method_9564(); // Birch
                                    leafBlock = class_2246.field_10539.method_9564(); // Birch Leaves
                                    break;
                                case 1:
                                    trunkHeight = 5;
                                    logBlock = class_2246.field_42729.method_9564(); // Cherry
                                    leafBlock = class_2246.field_42731.method_9564(); // Cherry Leaves
                                    break;
                                case 2:
                                    trunkHeight = 5;
                                    logBlock = class_2246.field_10010.method_9564();
                                    leafBlock = class_2246.field_10035.method_9564();
                                    break;
                                case 3:
                                    trunkHeight = 5;
                                    logBlock = class_2246.field_10431.method_9564();
                                    leafBlock = class_2246.field_10503.method_9564();
                                    break;
                                default:
                                    trunkHeight = 7;
                                    logBlock = class_2246.field_10037.method_9564();
                                    leafBlock = class_2246.field_9988.method_9564();
                                    break;
                            }
                        } else {
                            // Lower layers use a fixed tree type
                            trunkHeight = 5;
                            logBlock = class_2246.field_10431.method_9564();
                            leafBlock = class_2246.field_10503.method_9564();
                        }

                        // Draw Trunk
                        for (int ty = 0; ty < trunkHeight; ty++) {
                            if (treeSurfY + ty <= topY) {
                                pos2.method_10103(treeX, treeSurfY + ty, treeZ);
                                c.method_12010(pos2, logBlock, 0);
                            }
                        }

                        // Draw Foliage Canopy
                        int topTrunk = treeSurfY + trunkHeight;
                        for (int lx = -2; lx <= 2; lx++) {
                            for (int lz = -2; lz <= 2; lz++) {
                                for (int ly = -2; ly <= 1; ly++) {
                                    int bx = treeX + lx;
                                    int bz = treeZ + lz;
                                    int by = topTrunk + ly;
                                    if (bx < 0 || bx >= 16 || bz < 0 || bz >= 16 || by > topY || by < botY) continue;
                                    if (lx == 0 && lz == 0 && ly < 0) continue;

                                    int dist = Math.abs(lx) + Math.abs(ly) + Math.abs(lz);
                                    if (dist <= 4) {
                                        pos2.method_10103(bx, by, bz);
                                        if (c.method_8320(pos2).method_26215()) {
                                            c.method_12010(pos2, leafBlock, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 14. Noise-carved hills
            if (startX >= 12570000 && startX < 12573000) {
                // Stage 14 seeds its noise with the world seed, unlike the fixed seeds of earlier
                // stages, so the hills differ per world; without a cached server the seed is 0.
                MinecraftServer server = SelveTorMod.CACHED_SERVER;
                long worldSeed = (server != null) ? server.method_30002().method_8412() : 0L;
                class_2338.class_2339 pos2 = new class_2338.class_2339();

                for (int x = 0; x < 16; x++) {
                    int gx = startX + x;
                    for (int z = 0; z < 16; z++) {
                        int gz = startZ + z;

                        // Layered simple noise perlin
                        double n1 = GreatSeaTerrain.noise2D(gx * 0.004, gz * 0.004, 9999L ^ worldSeed);
                        double n2 = GreatSeaTerrain.noise2D(gx * 0.015, gz * 0.015, 8888L ^ worldSeed);
                        // Base height 80, plus up to 60 from the broad octave and 15 from the fine
                        // one, assuming noise2D stays within ±1.
                        double h = 80.0 + n1 * 60.0 + n2 * 15.0;
                        
                        double m1 = GreatSeaTerrain.noise2D(gx * 0.01, gz * 0.01, 7777L ^ worldSeed);
                        
                        boolean wasAir = true;

                        for (int y = topY; y >= botY; y--) {
                            pos2.method_10103(x, y, z);
                            // Everything at Y -50 and below is cleared and treated as empty, so
                            // the hills have a hollow underside.
                            if (y <= -50) {
                                if (!c.method_8320(pos2).method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                                wasAir = true;
                                continue;
                            }

                            double m2 = GreatSeaTerrain.noise2D(gx * 0.02, y * 0.05, 6666L ^ worldSeed);
                            double m3 = GreatSeaTerrain.noise2D(gz * 0.02, y * 0.05, 5555L ^ worldSeed);
                            // m2 and m3 vary with height, so the mask sum undercuts the hills into
                            // overhangs and arches instead of solid columns.
                            double mask = m1 + m2 + m3;

                            if (y <= h && mask > 0.4) {
                                if (y > -45) {
                                    // The first solid cell under empty space gets field_10219.
                                    // Below that, a cell becomes field_10566 if the cell three
                                    // above is outside the solid region and field_10340 otherwise,
                                    // so cells one or two under the grass may also be field_10340.
                                    if (wasAir) {
                                        c.method_12010(pos2, class_2246.field_10219.method_9564(), 0); // Grass surface
                                    } else {
                                        double m2_u = GreatSeaTerrain.noise2D(gx * 0.02, (y + 3) * 0.05, 6666L ^ worldSeed);
                                        double m3_u = GreatSeaTerrain.noise2D(gz * 0.02, (y + 3) * 0.05, 5555L ^ worldSeed);
                                        boolean wasTopRecent = (y + 3 > h) || (m1 + m2_u + m3_u <= 0.4);
                                        
                                        if (wasTopRecent) {
                                            c.method_12010(pos2, class_2246.field_10566.method_9564(), 0); // Dirt
                                        } else {
                                            c.method_12010(pos2, class_2246.field_10340.method_9564(), 0); // Stone deep
                                        }
                                    }
                                } else {
                                    // Solid cells from -49 to -45 are always field_10340.
                                    c.method_12010(pos2, class_2246.field_10340.method_9564(), 0); // Stone
                                }
                                wasAir = false;
                            } else {
                                if (!c.method_8320(pos2).method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                                wasAir = true;
                            }
                        }
                    }
                }
            }

            // 15. Secret crossing
            if (startX >= 12900000 && startX <= 12950000) {
                class_2338.class_2339 pos2 = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int gx = startX + x;
                        // Stage 15 empties everything below -50 in this X band, including whatever
                        // earlier stages placed there.
                        if (gx >= 12900000 && gx <= 12950000) {
                            // Clear everything below y=-50
                            for (int y = botY; y < -50; y++) {
                                pos2.method_10103(x, y, z);
                                if (!c.method_8320(pos2).method_26215()) {
                                    c.method_12010(pos2, class_2246.field_10124.method_9564(), 0);
                                }
                            }
                        }
                    }
                }
            }

            // Returns the same chunk object, now rewritten by every stage whose condition matched.
            return c;
        }));
    }
}
