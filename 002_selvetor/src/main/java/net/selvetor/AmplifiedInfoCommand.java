/*
 * Player-only chat command that reports where the caller stands relative to the amplified X band
 * and the Great Sea zone. It reads the player's block X and Z, prints a framed report, and picks
 * one status line: Great Sea first, then inside, west of or east of the band, each with a distance
 * measured along X only.
 */
package net.selvetor;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AmplifiedInfoCommand extends Command {

    private final SelveTorPlugin plugin;

    public AmplifiedInfoCommand(SelveTorPlugin plugin) {
        super("amplifiedinfo",
                "Check if you are inside the amplified region.",
                "/amplifiedinfo",
                new ArrayList<>());
        this.plugin = plugin;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Non-player senders have no location, so they get an error and the method stops here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Same half-open band [64000, 1500000) that AmplifiedRegionListener raises.
        int minX = SelveTorPlugin.AMPLIFIED_MIN_X;
        int maxX = SelveTorPlugin.AMPLIFIED_MAX_X;

        // Block coordinates are floored, so X = -0.5 becomes -1; only X decides the band, while Z
        // feeds the Great Sea test and the printout.
        int px = player.getLocation().getBlockX();
        int pz = player.getLocation().getBlockZ();

        player.sendMessage(ChatColor.GOLD + "━━━━━━ AmplifiedRegion ━━━━━━");
        player.sendMessage(ChatColor.YELLOW + "Zone: " + ChatColor.WHITE
                + "X=" + minX + " → X=" + maxX);

        // Checked first, so a spot that is in both the Great Sea and the band is reported only as
        // Great Sea.
        if (GreatSeaTerrain.inGreatSeaZone(px, pz)) {
            player.sendMessage(ChatColor.AQUA + "⛵ You are INSIDE the Great Sea!");
        } else if (px >= minX && px < maxX) {
            // The upper bound is exclusive: a player at maxX - 10 is 10 blocks from the end, and
            // one at exactly maxX falls to the east branch.
            int distToEnd = maxX - px;
            player.sendMessage(ChatColor.GREEN + "✔ You are INSIDE the amplified region.");
            player.sendMessage(ChatColor.YELLOW + "Distance to zone end: "
                    + ChatColor.WHITE + distToEnd + " blocks east");
        } else if (px < minX) {
            int dist = minX - px;
            player.sendMessage(ChatColor.RED + "✘ You are OUTSIDE (west of zone).");
            player.sendMessage(ChatColor.YELLOW + "Distance to zone start: "
                    + ChatColor.WHITE + dist + " blocks east");
        } else {
            // Standing exactly on maxX gives a distance of 0 past the end.
            int dist = px - maxX;
            player.sendMessage(ChatColor.RED + "✘ You are OUTSIDE (east of zone).");
            player.sendMessage(ChatColor.YELLOW + "Distance past zone end: "
                    + ChatColor.WHITE + dist + " blocks");
        }

        player.sendMessage(ChatColor.YELLOW + "Your Pos: " + ChatColor.WHITE + px + ", " + pz);
        player.sendMessage(ChatColor.GOLD + "━━━━━━━━━━━━━━━━━━━━━━━━━━━━");

        return true;
    }
}
