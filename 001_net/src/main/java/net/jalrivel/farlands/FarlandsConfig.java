/*
 * Holds the plugin's settings as static state: the start coordinate and its offset from BASE_X and
 * BASE_Z, the enabled worlds, and each zone's enabled flag and display name. load resets
 * everything to defaults and then overlays values from a FileConfiguration, so a setting removed
 * from the file falls back to its default instead of surviving a reload. The conversion methods
 * shift between virtual coordinates, where zone positions are fixed, and real coordinates by that
 * offset. isVirtualCoordinateEnabled maps a virtual position to the zone band that governs it.
 */
package net.jalrivel.farlands;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class FarlandsConfig {
	public static final int BASE_X = 12_550_821;
	public static final int BASE_Z = 12_550_821;

	private static int startX = BASE_X;
	private static int startZ = BASE_Z;
	private static int deltaX = 0;
	private static int deltaZ = 0;

	private static final Map<String, Boolean> ZONE_ENABLED = new HashMap<>();
	private static final Map<String, String> ZONE_NAMES = new HashMap<>();
	private static final Set<String> ENABLED_WORLDS = new HashSet<>();

	static {
		resetDefaults();
	}

	public static void resetDefaults() {
		startX = BASE_X;
		startZ = BASE_Z;
		deltaX = 0;
		deltaZ = 0;
		ZONE_ENABLED.clear();
		ZONE_NAMES.clear();
		ENABLED_WORLDS.clear();
		ENABLED_WORLDS.add("world");
		registerDefaultZone("start", "origin", true);
		registerDefaultZone("floating", "driftlands", true);
		registerDefaultZone("spikes", "shards", true);
		registerDefaultZone("repeating", "loop", true);
		registerDefaultZone("cherry", "sakura", true);
		registerDefaultZone("grasshills", "verdant_slopes", true);
		registerDefaultZone("sandhills", "dune_slopes", true);
		registerDefaultZone("sand", "quicksand", true);
		registerDefaultZone("grasschunks", "fractured_meadow", true);
		registerDefaultZone("chunks", "monoliths", true);
		registerDefaultZone("decay", "ruins", true);
		registerDefaultZone("grid", "matrix", true);
	}

	private static void registerDefaultZone(String id, String defaultName, boolean defaultEnabled) {
		ZONE_ENABLED.put(id, defaultEnabled);
		ZONE_NAMES.put(id, defaultName);
	}

	public static void load(FileConfiguration config) {
		resetDefaults();
		startX = config.getInt("start_coordinate_x", BASE_X);
		startZ = config.getInt("start_coordinate_z", BASE_Z);
		// The real/virtual conversions add or subtract these offsets. For example,
		// start_coordinate_x 12560821 gives deltaX 10000, so virtual X 12571500 maps to real X
		// 12581500.
		deltaX = startX - BASE_X;
		deltaZ = startZ - BASE_Z;

		List<String> worldsList = config.getStringList("worlds");
		// A missing or empty worlds list leaves the default set, which holds only "world".
		// Otherwise the list replaces it, with blank entries skipped and the rest trimmed.
		if (worldsList != null && !worldsList.isEmpty()) {
			ENABLED_WORLDS.clear();
			for (String w : worldsList) {
				if (w != null && !w.trim().isEmpty()) {
					ENABLED_WORLDS.add(w.trim());
				}
			}
		}

		ConfigurationSection zonesSection = config.getConfigurationSection("zones");
		if (zonesSection != null) {
			// Only the ids registered in resetDefaults are read, so extra keys under zones are
			// ignored. Within a zone section, a missing enabled or name key keeps that zone's
			// default.
			for (String key : ZONE_ENABLED.keySet()) {
				ConfigurationSection zoneSec = zonesSection.getConfigurationSection(key);
				if (zoneSec != null) {
					if (zoneSec.contains("enabled")) {
						ZONE_ENABLED.put(key, zoneSec.getBoolean("enabled"));
					}
					if (zoneSec.contains("name")) {
						ZONE_NAMES.put(key, zoneSec.getString("name", ZONE_NAMES.get(key)));
					}
				}
			}
		}
	}

	public static boolean isWorldEnabled(String worldName) {
		if (worldName == null) return false;
		return ENABLED_WORLDS.contains(worldName);
	}

	public static Set<String> getEnabledWorlds() {
		return new HashSet<>(ENABLED_WORLDS);
	}

	public static int getStartX() {
		return startX;
	}

	public static int getStartZ() {
		return startZ;
	}

	public static int getVirtualX(int realX) {
		return realX - deltaX;
	}

	public static int getVirtualZ(int realZ) {
		return realZ - deltaZ;
	}

	public static int getRealX(int virtualX) {
		return virtualX + deltaX;
	}

	public static int getRealZ(int virtualZ) {
		return virtualZ + deltaZ;
	}

	public static boolean isZoneEnabled(String zoneId) {
		// Ids with no entry count as enabled.
		return ZONE_ENABLED.getOrDefault(zoneId, true);
	}

	public static String getZoneName(String zoneId) {
		// Falls back to the id itself when no name is recorded.
		return ZONE_NAMES.getOrDefault(zoneId, zoneId);
	}

	/**
	 * Matches either a display name or an id, ignoring case. If several entries match, HashMap
	 * iteration order decides which id is returned.
	 */
	public static String getZoneIdByName(String name) {
		String lower = name.toLowerCase();
		for (Map.Entry<String, String> entry : ZONE_NAMES.entrySet()) {
			if (entry.getValue().toLowerCase().equals(lower) || entry.getKey().toLowerCase().equals(lower)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static Map<String, String> getAllZoneNames() {
		return new HashMap<>(ZONE_NAMES);
	}

	public static boolean isVirtualCoordinateEnabled(int virtualX, int virtualZ) {
		int absX = Math.abs(virtualX);
		int absZ = Math.abs(virtualZ);
		// Bands are tested from the farthest inward, so each threshold applies only to values
		// below the one before it. For example, absX 12576000 fails every test down to 12575000
		// and gets the spikes flag. Any absolute Z of at least 17550821 also lands in the grid
		// band whatever X is.
		if (absX >= 12_802_100 || absZ >= 17_550_821) {
			return isZoneEnabled("grid");
		}
		if (absX >= 12_800_000) return isZoneEnabled("decay");
		// This band counts as enabled if either the chunks zone or the grasschunks zone is
		// enabled.
		if (absX >= 12_725_000) return isZoneEnabled("chunks") || isZoneEnabled("grasschunks");
		if (absX >= 12_650_000) return isZoneEnabled("grasschunks");
		if (absX >= 12_642_000) return isZoneEnabled("sand");
		if (absX >= 12_640_000) return isZoneEnabled("sandhills");
		if (absX >= 12_630_000) return isZoneEnabled("grasshills");
		if (absX >= 12_600_000) return isZoneEnabled("cherry");
		if (absX >= 12_580_000) return isZoneEnabled("repeating");
		if (absX >= 12_575_000) return isZoneEnabled("spikes");
		if (absX >= 12_570_000) return isZoneEnabled("floating");
		// Coordinates before the farlands edge on both axes are always enabled.
		if (absX < BASE_X && absZ < BASE_Z) {
			return true;
		}
		// Reached when absX is below 12570000 but at least one axis has reached BASE_X or BASE_Z.
		return isZoneEnabled("start");
	}
}
