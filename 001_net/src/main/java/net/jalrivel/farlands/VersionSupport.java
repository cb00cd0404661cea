package net.jalrivel.farlands;

import java.util.List;

/**
 * Bukkit API version families the plugin runs on. The family is the first two numbers of the
 * server's Bukkit version: 1.21.4-R0.1-SNAPSHOT belongs to 1.21.x.
 */
final class VersionSupport {
	private static final List<String> SUPPORTED_FAMILIES = List.of("1.21.x", "26.1.x", "26.2.x");

	private VersionSupport() {
	}

	static Requirement check(String bukkitVersion) {
		// The suffix after the first "-" is dropped, then only major and minor are kept.
		String[] numbers = bukkitVersion.split("-", 2)[0].split("\\.");
		String family = numbers.length < 2 ? bukkitVersion : numbers[0] + "." + numbers[1] + ".x";
		return new Requirement(SUPPORTED_FAMILIES.contains(family), family);
	}

	record Requirement(boolean supported, String family) {
	}
}
