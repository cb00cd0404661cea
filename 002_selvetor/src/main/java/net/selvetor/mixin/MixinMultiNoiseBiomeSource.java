/*
 * Rewrites each biome lookup of class_4766.method_38109 after it returns, choosing a replacement
 * by block region. Block X, Y and Z are the cell indices shifted left by 2, and the region checks
 * run in a fixed order. Most matches return at once, but a few fall through to later checks when
 * their holder is null. Holders come from this source's method_28443 list, matched by registry
 * path and cached in instance fields, or from static holders on SelveTorMod. Where nothing
 * matches, or the chosen holder is null, the vanilla result stays.
 */
package net.selvetor.mixin;

import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_4766;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.selvetor.GreatSeaTerrain;
import net.selvetor.SelveTorMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4766.class)
public class MixinMultiNoiseBiomeSource {

    /**
     * Holders cached by path from method_28443; each stays null until a scan finds it, and the
     * regions that use one either rescan or fall back while it is null.
     */
    private class_6880<class_1959> unstableGen$oceanBiomeId = null;
    private class_6880<class_1959> unstableGen$beachBiomeId = null;
    private class_6880<class_1959> unstableGen$plainsBiomeId = null;
    private class_6880<class_1959> unstableGen$badlandsBiomeId = null;
    /**
     * Set only once both the ocean and desert holders are found, so a source lacking either
     * rescans its whole list on every call.
     */
    private boolean unstableGen$biomesInited = false;
    /**
     * Becomes true when a scan sees nether_wastes and is never cleared.
     */
    private boolean unstableGen$isNether = false;

    private static boolean isOceanOrRiverPath(String path) {
        return path.equals("ocean") || path.equals("deep_ocean") || path.equals("cold_ocean")
            || path.equals("deep_cold_ocean") || path.equals("lukewarm_ocean")
            || path.equals("deep_lukewarm_ocean") || path.equals("warm_ocean")
            || path.equals("frozen_ocean") || path.equals("deep_frozen_ocean")
            || path.equals("river") || path.equals("frozen_river");
    }

    @Inject(method = "method_38109", at = @At("RETURN"), cancellable = true)
    private void unstableGen$overrideBiome(int x, int y, int z, class_6544.class_6552 noise, CallbackInfoReturnable<class_6880<class_1959>> cir) {
        // Shifting left by 2 multiplies by 4: cell x 3,137,500 gives block X 12,550,000, and cell
        // -1 gives -4.
        int realX = x << 2;
        int realZ = z << 2;

        // Cache biome references on first calls
        if (!unstableGen$biomesInited) {
            class_4766 source = (class_4766) (Object) this;
            for (class_6880<class_1959> b : source.method_28443()) {
                if (b.method_40230().isPresent()) {
                    String path = b.method_40230().get().method_29177().method_12832();
                    if (path.equals("deep_lukewarm_ocean")) unstableGen$oceanBiomeId = b;
                    if (path.equals("desert")) unstableGen$beachBiomeId = b;
                    if (path.equals("nether_wastes")) unstableGen$isNether = true;
                    if (path.equals("plains")) unstableGen$plainsBiomeId = b;
                    if (path.equals("badlands")) unstableGen$badlandsBiomeId = b;
                }
            }
            // Plains and badlands are left out of this condition; the regions that need them look
            // them up again.
            if (unstableGen$oceanBiomeId != null && unstableGen$beachBiomeId != null) {
                unstableGen$biomesInited = true;
            }
        }

        // Nether below Y -50 (y in biome coordinates * 4): Underworld biomes
        if (unstableGen$isNether && (y << 2) <= -50) {
            // Noise-selected patches get the Underworld oak biome
            if (SelveTorMod.UNDERWORLD_BIOME != null) {
                // Coordinates are divided by 300 before sampling with seed 9999, and values above
                // 0.65 select the oak variant when it is registered.
                double oakNoise = GreatSeaTerrain.noise2D(realX / 300.0, realZ / 300.0, 9999L);
                if (oakNoise > 0.65 && SelveTorMod.UNDERWORLD_OAK_BIOME != null) {
                    cir.setReturnValue(SelveTorMod.UNDERWORLD_OAK_BIOME);
                } else {
                    cir.setReturnValue(SelveTorMod.UNDERWORLD_BIOME);
                }
            }
            // Returns even when UNDERWORLD_BIOME is null, so no later region applies at that depth
            // in such a source.
            return;
        }

        // Z <= -17,550,000 -> Snowy biome
        if (realZ <= -17_550_000) {
            // This test precedes every X band, so any Z at or below -17,550,000 is handled here
            // whatever X is.
            if (SelveTorMod.SNOWY_BIOME != null) cir.setReturnValue(SelveTorMod.SNOWY_BIOME);
            return;
        }

        // Z = 12,550,000 to 12,600,000: Plains
        if (realZ >= 12_550_000 && realZ < 12_600_000) {
            // The holder from this source's list is preferred, with SelveTorMod.PLAINS_BIOME as
            // the fallback.
            if (unstableGen$plainsBiomeId != null) {
                cir.setReturnValue(unstableGen$plainsBiomeId);
            } else if (SelveTorMod.PLAINS_BIOME != null) {
                cir.setReturnValue(SelveTorMod.PLAINS_BIOME);
            }
            return;
        }

        // Z = 12,600,000 to 12,620,000: Badlands biome
        if (realZ >= 12_600_000 && realZ < 12_620_000) {
            // Rescans only while the holder is null; if no badlands entry exists, control falls
            // through to the later checks instead of returning.
            if (unstableGen$badlandsBiomeId == null) {
                class_4766 source = (class_4766) (Object) this;
                for (class_6880<class_1959> b : source.method_28443()) {
                    if (b.method_40230().isPresent()) {
                        String path = b.method_40230().get().method_29177().method_12832();
                        if (path.equals("badlands")) unstableGen$badlandsBiomeId = b;
                    }
                }
            }
            if (unstableGen$badlandsBiomeId != null) {
                cir.setReturnValue(unstableGen$badlandsBiomeId);
                return;
            }
        }

        // Z = 12,620,000 to 12,670,000: Warped Forest biome
        if (realZ >= 12_620_000 && realZ < 12_670_000) {
            // When WARPED_FOREST_BIOME is null, control falls through to the X-based checks.
            if (SelveTorMod.WARPED_FOREST_BIOME != null) {
                cir.setReturnValue(SelveTorMod.WARPED_FOREST_BIOME);
                return;
            }
        }

        // Chunklands (X = 12,650,000 to 12,802,100): a hashed biome per chunk.
        // From X = 12,801,940 on, Ocean.
        if (realX >= 12_650_000 && realX < 12_802_100) {
            // X from 12,801,940 to 12,802,099 takes the cached ocean holder instead of a hash
            // pick, and returns even when that holder is null.
            if (realX >= 12_801_940) {
                if (unstableGen$oceanBiomeId != null) {
                    cir.setReturnValue(unstableGen$oceanBiomeId);
                }
                return;
            }
            List<class_6880<class_1959>> pool = SelveTorMod.CHUNKLANDS_BIOMES;
            if (!pool.isEmpty()) {
                // floorDiv rounds toward negative infinity, so blocks 0 to 15 share index 0 and
                // blocks -16 to -1 share index -1.
                int cx = Math.floorDiv(realX, 16);
                if (realX >= 12_800_000) {
                    // floorDiv would give 800,000 here; forcing 799999 makes X 12,800,000 to
                    // 12,801,939 reuse the index of X 12,799,984 to 12,799,999, repeating that
                    // column along Z.
                    cx = 799999;
                }
                int cz = Math.floorDiv(realZ, 16);
                // Multiplication binds tighter than ^, and the int-times-long products are
                // computed in long, so each index is scaled and then XORed; three
                // xorshift-multiply rounds mix the bits.
                long h = cx * 2654435761L ^ cz * 2246822519L;
                h ^= h >>> 17;
                h *= -4658895280553007687L;
                h ^= h >>> 31;
                h *= -7723592293110705685L;
                h ^= h >>> 33;
                // The remainder selects a pool index, so a given chunk maps to the same entry
                // while the pool is unchanged.
                int idx = (int) (Math.abs(h) % pool.size());
                cir.setReturnValue(pool.get(idx));
            }
            // Returns even when the pool is empty, leaving the vanilla biome.
            return;
        }

        // X = 12,600,000 to 12,650,000: Cherry Grove
        if (realX >= 12_600_000 && realX < 12_650_000) {
            // This band sits after the Chunklands test, so only X below 12,650,000 reaches it.
            if (SelveTorMod.CHERRY_BIOME != null) {
                cir.setReturnValue(SelveTorMod.CHERRY_BIOME);
            }
            return;
        }

        // X = 12,575,000 to 12,580,000: Snowy
        if (realX >= 12_575_000 && realX < 12_580_000) {
            if (SelveTorMod.SNOWY_BIOME != null) {
                cir.setReturnValue(SelveTorMod.SNOWY_BIOME);
            }
            return;
        }
        if (realX >= 12_580_000 && realX < 12_600_000) {
            // The valley (Z strictly between -64 and 64) and everything below Y = 250 is Plains.
            boolean inValley = Math.abs(realZ) < 64;
            // y is a cell index, so realY < 250 covers cells up to 62 (62 * 4 = 248), and cell 63
            // (252) starts the hashed rows.
            int realY = y << 2;

            if (inValley || realY < 250) {
                if (SelveTorMod.PLAINS_BIOME != null) {
                    cir.setReturnValue(SelveTorMod.PLAINS_BIOME);
                }
                return;
            }

            // Elsewhere: a biome per 16-block Z row, picked by hash
            // (Birch Forest, Cherry Grove, Dark Forest, Plains or Snowy).
            int cz = Math.floorDiv(realZ, 16);
            // Only the Z row feeds this hash, so every X in the strip shares a row's biome. Row cz
            // 0 would hash to 0 and slot 0, but those rows lie in the valley and are already
            // Plains.
            long hz = cz * 2654435761L;
            hz ^= hz >>> 17;
            hz *= -4658895280553007687L;
            hz ^= hz >>> 31;
            hz *= -7723592293110705685L;
            hz ^= hz >>> 33;
            int slot = (int) (Math.abs(hz) % 5L);
            class_6880<class_1959> bm = null;
            switch (slot) {
                case 0: // Birch Forest
                case 2: { // Dark Forest
                    // Birch and dark forest are searched by path on every call; if absent, bm
                    // stays null and the vanilla biome is kept.
                    String target = (slot == 0) ? "birch_forest" : "dark_forest";
                    class_4766 source = (class_4766) (Object) this;
                    for (class_6880<class_1959> b : source.method_28443()) {
                        if (b.method_40230().isPresent() && b.method_40230().get().method_29177().method_12832().equals(target)) {
                            bm = b;
                            break;
                        }
                    }
                    break;
                }
                case 1: // Cherry Grove
                    bm = SelveTorMod.CHERRY_BIOME;
                    break;
                case 3: // Plains
                    bm = SelveTorMod.PLAINS_BIOME;
                    break;
                case 4: // Snowy
                default: // Snowy
                    bm = SelveTorMod.SNOWY_BIOME;
                    break;
            }
            if (bm != null) {
                cir.setReturnValue(bm);
            }
            return;
        }

        // X = 12,570,000 to 12,573,000: a seeded biome per 48x48 block.
        if (realX >= 12_570_000 && realX < 12_573_000) {
            int bx = Math.floorDiv(realX, 48);
            int bz = Math.floorDiv(realZ, 48);
            // The world seed comes from the cached server, so the block pattern depends on the
            // world as well as on position.
            long worldSeed = SelveTorMod.CACHED_SERVER != null ? SelveTorMod.CACHED_SERVER.method_30002().method_8412() : 0L;
            // This is a single XOR of scaled block indices with the seed, without mixing rounds;
            // for example, bx 261,875 covers X 12,570,000 to 12,570,047.
            long h = (bx * 3121L) ^ (bz * 1111L) ^ worldSeed;
            int slot = (int) (Math.abs(h) % 8L);
            String target;
            switch (slot) {
                case 0: target = "birch_forest"; break;
                case 1: target = "forest"; break;
                case 2: target = "taiga"; break;
                case 3: target = "cherry_grove"; break;
                case 4: target = "dark_forest"; break;
                case 5: target = "meadow"; break;
                case 6: target = "grove"; break;
                case 7: target = "plains"; break;
                default: target = "plains"; break;
            }
            // If the chosen path is missing, Plains from SelveTorMod is used; if that is also
            // null, control falls into the next band, which covers these X values and returns
            // unchanged.
            class_4766 source = (class_4766) (Object) this;
            for (class_6880<class_1959> b : source.method_28443()) {
                if (b.method_40230().isPresent() && b.method_40230().get().method_29177().method_12832().equals(target)) {
                    cir.setReturnValue(b);
                    return;
                }
            }
            if (SelveTorMod.PLAINS_BIOME != null) {
                cir.setReturnValue(SelveTorMod.PLAINS_BIOME);
                return;
            }
        }

        // X = 12,550,821 to 12,600,000: Plains
        if (realX >= 12_550_821 && realX < 12_600_000) {
            // Only X left over by the narrower bands above reaches here, for example 12,560,000 or
            // 12,574,000.
            if (SelveTorMod.PLAINS_BIOME != null) {
                cir.setReturnValue(SelveTorMod.PLAINS_BIOME);
            }
            return;
        }

        // Inside the limits: snowy strips, the ocean region and its beaches.
        if (realX < 12_802_100 && realZ < 17_550_821) {
            // Snowy strip at X = -605,000 to -595,000
            if (realX >= -605_000 && realX <= -595_000) {
                if (SelveTorMod.SNOWY_BIOME != null) cir.setReturnValue(SelveTorMod.SNOWY_BIOME);
                return;
            }

            // Snowy strip at Z = -200,000 to -100,000
            if (realZ >= -200_000 && realZ <= -100_000) {
                if (SelveTorMod.SNOWY_BIOME != null) cir.setReturnValue(SelveTorMod.SNOWY_BIOME);
                return;
            }

            // Ocean region
            boolean inOcean = realX < -250_821 && realX > -1_000_000
                && realZ > -350_000 && realZ < 350_000;

            // The ocean test is strict on every side: X from -999,999 to -250,822 and Z from
            // -349,999 to 349,999.
            if (inOcean) {
                if (unstableGen$oceanBiomeId == null) {
                    class_4766 source = (class_4766) (Object) this;
                    for (class_6880<class_1959> b : source.method_28443()) {
                        if (b.method_40230().isPresent()) {
                            String path = b.method_40230().get().method_29177().method_12832();
                            if (path.equals("deep_lukewarm_ocean")) unstableGen$oceanBiomeId = b;
                        }
                    }
                }
                class_6880<class_1959> o = unstableGen$oceanBiomeId;
                if (o != null) cir.setReturnValue(o);
                return;
            }

            // Desert beaches along the edges of the ocean region
            boolean inZDonutRange = realZ >= -350_821 && realZ <= 350_821;
            boolean inXDonutRange = realX >= -1_000_821 && realX <= -250_000;

            // The beach is an 821-block ring around the ocean rectangle: with Z 0, X -250,500 and
            // -250,000 are beach, while -249,999 is not.
            boolean isXBeach = inXDonutRange && inZDonutRange
                && (realX >= -250_821 || realX <= -1_000_000);
            boolean isZBeach = inXDonutRange && inZDonutRange
                && (realZ <= -350_000 || realZ >= 350_000);

            if (isXBeach || isZBeach) {
                if (unstableGen$beachBiomeId == null) {
                    class_4766 source = (class_4766) (Object) this;
                    for (class_6880<class_1959> b : source.method_28443()) {
                        if (b.method_40230().isPresent()) {
                            String path = b.method_40230().get().method_29177().method_12832();
                            if (path.equals("desert")) unstableGen$beachBiomeId = b;
                        }
                    }
                }
                // Falls back to SelveTorMod.DESERT_BIOME when this source has no desert entry.
                class_6880<class_1959> b = unstableGen$beachBiomeId != null ? unstableGen$beachBiomeId : SelveTorMod.DESERT_BIOME;
                if (b != null) cir.setReturnValue(b);
                return;
            }
        } else {
            // Beyond these limits: Plains
            if (SelveTorMod.PLAINS_BIOME != null) {
                // Reached when X is at least 12,802,100 or Z at least 17,550,821, and no earlier
                // band has returned.
                cir.setReturnValue(SelveTorMod.PLAINS_BIOME);
            }
        }
    }
}
