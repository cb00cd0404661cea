/*
 * Handles the plugin's subcommands for listing zones, showing one zone's real coordinates,
 * reloading configuration and teleporting a player to a zone. Each zone is kept as a template in
 * virtual coordinates and is resolved through FarlandsConfig on every lookup. Because of this,
 * renames, enable flags and start offsets picked up by a reload take effect without rebuilding
 * this object. Teleports are handed to the SchedulerAdapter rather than performed here.
 */
package net.jalrivel.farlands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class FarlandsCommand implements CommandExecutor, TabCompleter {
	/**
	 * Template X and Z values are virtual, and findZone shifts them by the configured start
	 * offset. List order also decides which zone wins when a typed name matches more than one
	 * template.
	 */
	private static final List<ZoneTemplate> TEMPLATES = List.of(
			new ZoneTemplate("start", FarlandsConfig.BASE_X, 90, 0),
			new ZoneTemplate("floating", 12_571_500, 120, 0),
			new ZoneTemplate("spikes", 12_577_500, 160, 0),
			new ZoneTemplate("repeating", 12_590_000, 120, 0),
			new ZoneTemplate("cherry", 12_615_000, 130, 0),
			new ZoneTemplate("grasshills", 12_635_000, 120, 0),
			new ZoneTemplate("sandhills", 12_641_000, 110, 0),
			new ZoneTemplate("sand", 12_643_000, 120, 0),
			new ZoneTemplate("grasschunks", 12_670_000, 120, 0),
			new ZoneTemplate("chunks", 12_725_000, 230, 0),
			new ZoneTemplate("decay", 12_801_000, 180, 0),
			new ZoneTemplate("grid", 12_802_100, 130, 0));
	private static final List<String> SUBCOMMANDS = List.of("teleport", "tp", "zones", "info", "reload");

	private final JalriVelFarlandsPlugin plugin;
	private final SchedulerAdapter scheduler;

	FarlandsCommand(JalriVelFarlandsPlugin plugin, SchedulerAdapter scheduler) {
		this.plugin = plugin;
		this.scheduler = scheduler;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Running the command with no arguments behaves like zones, and the list holds only
		// enabled zones under their configured names. Every branch returns true, so Bukkit never
		// falls back to printing the usage text.
		if (args.length == 0 || args[0].equalsIgnoreCase("zones")) {
			sender.sendMessage("Farlands zones: " + String.join(", ", zoneNames()));
			return true;
		}

		if (args[0].equalsIgnoreCase("reload")) {
			// Either the admin permission or operator status is enough to reload.
			if (!sender.hasPermission("jalrivel.farlands.admin") && !sender.isOp()) {
				sender.sendMessage("You do not have permission to reload the configuration.");
				return true;
			}
			plugin.reloadPluginConfig();
			sender.sendMessage("Farlands configuration and zone settings reloaded!");
			return true;
		}

		if (args[0].equalsIgnoreCase("info")) {
			if (args.length < 2) {
				sender.sendMessage("Usage: /" + label + " info <zone_name>");
				return true;
			}
			// info also accepts disabled zones and reports their flag, whereas teleport below
			// refuses them.
			ZoneTarget zone = findZone(args[1]);
			if (zone == null) {
				sender.sendMessage("Unknown zone: " + args[1]);
				return true;
			}
			sender.sendMessage(zone.name() + " (" + zone.id() + "): X " + zone.x() + ", Y " + zone.y() + ", Z " + zone.z() + " [Enabled: " + zone.enabled() + "]");
			return true;
		}

		if (!args[0].equalsIgnoreCase("teleport") && !args[0].equalsIgnoreCase("tp")) {
			sender.sendMessage("Usage: /" + label + " <teleport|tp|zones|info|reload>");
			return true;
		}
		// This is checked before the zone argument, so a console sender gets this message even
		// when it names a valid zone.
		if (!(sender instanceof Player player)) {
			sender.sendMessage("Only players can use teleport.");
			return true;
		}
		if (args.length < 2) {
			sender.sendMessage("Usage: /" + label + " teleport <zone_name>");
			return true;
		}
		ZoneTarget zone = findZone(args[1]);
		if (zone == null) {
			sender.sendMessage("Unknown zone: " + args[1]);
			return true;
		}
		if (!zone.enabled()) {
			sender.sendMessage("Zone '" + zone.name() + "' is currently disabled in config.yml.");
			return true;
		}

		World world = player.getWorld();
		// Adding 0.5 centres the player on the block column, and the player's current world and
		// facing are kept. With no offset configured, floating resolves to X 12571500.5, Y 120, Z
		// 0.5.
		Location location = new Location(world, zone.x() + 0.5, zone.y(), zone.z() + 0.5, player.getLocation().getYaw(), player.getLocation().getPitch());
		scheduler.teleport(player, location);
		sender.sendMessage("Teleporting to " + zone.name() + " (X=" + zone.x() + ").");
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (args.length == 1) {
			return filter(SUBCOMMANDS, args[0]);
		}
		// Zone suggestions come from zoneNames, so disabled zones are never offered here, even
		// though info can still look them up.
		if (args.length == 2 && (args[0].equalsIgnoreCase("teleport") || args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("info"))) {
			return filter(zoneNames(), args[1]);
		}
		return Collections.emptyList();
	}

	/**
	 * Compares the argument, ignoring case, against each template id and that zone's current
	 * configured name. It builds a new ZoneTarget with real coordinates for the first match in
	 * TEMPLATES order, or returns null when nothing matches. Y is never offset.
	 */
	private static ZoneTarget findZone(String name) {
		String normalized = name.toLowerCase(Locale.ROOT);
		for (ZoneTemplate t : TEMPLATES) {
			String configuredName = FarlandsConfig.getZoneName(t.id()).toLowerCase(Locale.ROOT);
			if (t.id().equals(normalized) || configuredName.equals(normalized)) {
				return new ZoneTarget(
						t.id(),
						FarlandsConfig.getZoneName(t.id()),
						FarlandsConfig.getRealX(t.virtualX()),
						t.y(),
						FarlandsConfig.getRealZ(t.virtualZ()),
						FarlandsConfig.isZoneEnabled(t.id())
				);
			}
		}
		return null;
	}

	private static List<String> zoneNames() {
		List<String> names = new ArrayList<>();
		for (ZoneTemplate t : TEMPLATES) {
			if (FarlandsConfig.isZoneEnabled(t.id())) {
				names.add(FarlandsConfig.getZoneName(t.id()));
			}
		}
		return names;
	}

	/**
	 * Keeps the values whose lower-case form starts with the lower-cased prefix, in input order.
	 * An empty prefix keeps every value.
	 */
	private static List<String> filter(List<String> values, String prefix) {
		String normalized = prefix.toLowerCase(Locale.ROOT);
		List<String> matches = new ArrayList<>();
		for (String value : values) {
			if (value.toLowerCase(Locale.ROOT).startsWith(normalized)) {
				matches.add(value);
			}
		}
		return matches;
	}

	record ZoneTemplate(String id, int virtualX, int y, int virtualZ) {
	}

	record ZoneTarget(String id, String name, int x, int y, int z, boolean enabled) {
	}
}
