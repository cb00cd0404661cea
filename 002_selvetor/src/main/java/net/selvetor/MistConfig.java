/*
 * Holds one mutable static setting, mistChunks, starting at 1.
 */
package net.selvetor;

public class MistConfig {
    public static int mistChunks = 1;
}
