/*
 * Prints the nether noise-settings JSON read straight out of a server jar in the working
 * directory, or prints a not-found line when that entry is absent.
 */
package net.selvetor;

import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TestJson {
    public static void main(String[] args) throws Exception {
        ZipFile zip = new ZipFile("server/paper-1.21.1.jar");
        ZipEntry entry = zip.getEntry("data/minecraft/worldgen/noise_settings/nether.json");
        if (entry != null) {
            InputStream in = zip.getInputStream(entry);
            // \A matches only at the start of input, so next() returns the whole entry as one
            // token; an empty entry prints an empty line.
            Scanner s = new Scanner(in).useDelimiter("\\A");
            System.out.println(s.hasNext() ? s.next() : "");
        } else {
            System.out.println("Not found in paper jar.");
        }
    }
}
