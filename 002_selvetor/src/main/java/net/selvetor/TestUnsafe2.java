/*
 * Builds a NoiseSettings, then overwrites its minY and height fields through Unsafe at their
 * object offsets, which gets past the final modifier, and prints minY to show the write took
 * effect.
 */
package net.selvetor;

import java.lang.reflect.Field;

import net.minecraft.world.level.levelgen.NoiseSettings;

import sun.misc.Unsafe;

public class TestUnsafe2 {
    public static void test() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        NoiseSettings ns = new NoiseSettings(-512, 2048, 1, 2);
        Field minYField = NoiseSettings.class.getDeclaredField("minY");
        Field heightField = NoiseSettings.class.getDeclaredField("height");
        long minYOffset = unsafe.objectFieldOffset(minYField);
        long heightOffset = unsafe.objectFieldOffset(heightField);
        // After these writes ns.minY() reports 0 instead of -512, and height holds 256 instead of
        // 2048.
        unsafe.putInt(ns, minYOffset, 0);
        unsafe.putInt(ns, heightOffset, 256);
        System.out.println("Modified minY: " + ns.minY());
    }
}
