/*
 * Calls GreatSeaTerrain.shouldUseOceanSeaLevel on open-water points and on points of each beach to
 * find where the ocean sea level applies.
 */
package net.selvetor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GreatSeaTerrainTest {
    @Test
    void oceanSeaLevelOnlyOnTheOpenWaterBetweenTheBeaches() {
        assertTrue(GreatSeaTerrain.shouldUseOceanSeaLevel(-500_000, 0));
        // Near the east and south limits: X -250,822 is still open water, while -250,821 below
        // counts as beach, and Z 349,999 is water while 350,500 is beach.
        assertTrue(GreatSeaTerrain.shouldUseOceanSeaLevel(-250_822, 349_999));
        // East, west, south beaches, and the ocean edge itself, which computeHeight gives to the beach.
        assertFalse(GreatSeaTerrain.shouldUseOceanSeaLevel(-250_300, 0));
        assertFalse(GreatSeaTerrain.shouldUseOceanSeaLevel(-1_000_500, 0));
        assertFalse(GreatSeaTerrain.shouldUseOceanSeaLevel(-500_000, 350_500));
        assertFalse(GreatSeaTerrain.shouldUseOceanSeaLevel(-250_821, 0));
    }
}
