/*
 * Handles the /selvetor command, which teleports a player to fixed coordinates chosen by a region
 * name and an optional subregion. The sender must be a player who is an operator or holds the
 * creative gamemode permission. The region and subregion are lowercased, and a missing subregion
 * becomes "normal". A nested switch maps them to a Location in the first normal world or in the
 * first nether world. Unknown farlands and spokelands subregions fall back to each region's
 * default spot, while an unknown region name stops with an error.
 */
package net.selvetor;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SelveTorCommand extends Command {

    private final SelveTorPlugin plugin;

    public SelveTorCommand(SelveTorPlugin plugin) {
        // The arguments are name, description, usage text and an empty alias list; SelveTorPlugin
        // registers this object in the server command map.
        super(
            "selvetor",
            "Teleport to different unstable generation regions.",
            "/selvetor <farlands|greatsea|underworld|amplified>",
            new ArrayList<>()
        );
        this.plugin = plugin;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // The pattern variable binds the cast player. Console and command-block senders get an
        // error and are not teleported.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // No dedicated permission node exists; an operator or anyone holding the creative gamemode
        // permission passes this check.
        if (!player.isOp() && !player.hasPermission("bukkit.command.gamemode.creative")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /selvetor <farlands|spokelands|greatsea|underworld|amplified> [subregion]");
            return true;
        }

        // Lowercasing makes "/selvetor FarLands Cherry" match the same cases as "farlands cherry".
        String target = args[0].toLowerCase();
        String sub = args.length > 1 ? args[1].toLowerCase() : "normal";
        // The first loaded world with the normal environment is used, or the player's current
        // world if none is found. The nether lookup may yield null, which is checked only in the
        // underworld branch.
        World overworld = Bukkit.getWorlds().stream().filter(w -> w.getEnvironment() == World.Environment.NORMAL).findFirst().orElse(player.getWorld());
        World nether = Bukkit.getWorlds().stream().filter(w -> w.getEnvironment() == World.Environment.NETHER).findFirst().orElse(null);

        Location dest = null;
        String regionName = "";

        switch (target) {
            case "farlands" -> {
                // For an unknown subregion the default branch overwrites this name. For example,
                // "farlands xyz" reports "Farlands (normal)" and lands at X 12550821.5.
                regionName = "Farlands (" + sub + ")";
                switch (sub) {
                    // The .5 fractions put the player in the middle of a block; "negative" is the
                    // default farlands X with its sign flipped.
                    case "negative" -> dest = new Location(overworld, -12550821.5, 120, 0.5);
                    case "cherry" -> dest = new Location(overworld, 12600000.5, 120, 0.5);
                    case "grasshills" -> dest = new Location(overworld, 12630000.5, 250, 0.5);
                    case "sandhills" -> dest = new Location(overworld, 12640000.5, 250, 0.5);
                    case "sand" -> dest = new Location(overworld, 12642000.5, 250, 0.5);
                    case "grasschunks" -> dest = new Location(overworld, 12645000.5, 250, 0.5);
                    case "chunks" -> dest = new Location(overworld, 12650000.5, 200, 0.5);
                    case "spikes" -> dest = new Location(overworld, 12575000.5, 120, 0.5);
                    case "floating" -> dest = new Location(overworld, 12570000.5, 150, 0.5);
                    case "repeating" -> dest = new Location(overworld, 12580000.5, 150, 0.5);
                    case "decay" -> dest = new Location(overworld, 12800000.5, 150, 0.5);
                    case "grids" -> dest = new Location(overworld, 12802100.5, 120, 0.5);
                    default -> {
                        dest = new Location(overworld, 12550821.5, 120, 0.5);
                        regionName = "Farlands (normal)";
                    }
                }
            }
            case "spokelands" -> {
                regionName = "Spokelands (" + sub + ")";
                switch (sub) {
                    // Spokelands destinations lie along the Z axis, with X fixed at 0.5 for every
                    // case except fibers.
                    case "flowerfield" -> dest = new Location(overworld, 0.5, 100, 12552000.5);
                    case "wartsfield" -> dest = new Location(overworld, 0.5, 100, 12556000.5);
                    case "waveylands" -> dest = new Location(overworld, 0.5, 100, 12558000.5);
                    case "darkforest" -> dest = new Location(overworld, 0.5, 100, 12559000.5);
                    case "fibers" -> dest = new Location(overworld, 1.465, -62, 12559502.5);
                    case "bridges" -> dest = new Location(overworld, 0.5, 150, 12580000.5);
                    case "rainbow" -> dest = new Location(overworld, 0.5, 110, 12590000.5);
                    case "ravenger" -> dest = new Location(overworld, 0.5, 110, 12600000.5);
                    case "warpforest" -> dest = new Location(overworld, 0.5, 110, 12620000.5);
                    default -> {
                        dest = new Location(overworld, 0.5, 100, 12550825.5);
                        regionName = "Spokelands (Start)";
                    }
                }
            }
            case "amplified" -> {
                // Amplified region is roughly 64000 to 1500000.
                dest = new Location(overworld, 64050.5, 120, 0.5);
                regionName = "Amplified";
            }
            case "greatsea" -> {
                // Any subregion other than "end", including the default "normal", selects the
                // starting spot.
                if (sub.equals("end")) {
                    dest = new Location(overworld, 250000.5, 120, 0.5);
                    regionName = "Great Sea (End)";
                } else {
                    dest = new Location(overworld, 150000.5, 120, 0.5);
                    regionName = "Great Sea (Start)";
                }
            }
            case "underworld" -> {
                if (nether == null) {
                    player.sendMessage(ChatColor.RED + "The Nether is not loaded or enabled on this server!");
                    return true;
                }
                // A Y of -120 is below zero, so within about 10 ticks SelveTorPlugin's repeating
                // task switches a survival player here to adventure mode.
                dest = new Location(nether, 0.5, -120, 0.5);
                regionName = "Underworld";
            }
            default -> {
                player.sendMessage(ChatColor.RED + "Unknown region. Valid regions: farlands, greatsea, underworld, amplified");
                return true;
            }
        }

        // Every branch either assigns dest or returns, so dest is non-null here.
        player.teleport(dest);
        player.sendMessage(ChatColor.GREEN + "Teleported to the " + ChatColor.GOLD + regionName + ChatColor.GREEN + " region!");
        return true;
    }

}
