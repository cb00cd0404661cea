package net.selvetor;

import java.lang.reflect.Field;

import net.minecraft.world.level.levelgen.NoiseSettings;

import sun.misc.Unsafe;

public class TestUnsafe2 {
    public static void test() throws Exception {
        java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        net.minecraft.world.level.levelgen.NoiseSettings ns = new net.minecraft.world.level.levelgen.NoiseSettings(-512, 2048, 1, 2);
        java.lang.reflect.Field minYField = net.minecraft.world.level.levelgen.NoiseSettings.class.getDeclaredField("minY");
        java.lang.reflect.Field heightField = net.minecraft.world.level.levelgen.NoiseSettings.class.getDeclaredField("height");
        // NoiseSettings is a record, so its fields are final and reflective set() refuses them.
        // Writing by field offset changes them after construction.
        long minYOffset = unsafe.objectFieldOffset(minYField);
        long heightOffset = unsafe.objectFieldOffset(heightField);
        unsafe.putInt(ns, minYOffset, 0);
        unsafe.putInt(ns, heightOffset, 256);
        // Should print 0, read back through the record accessor.
        System.out.println("Modified minY: " + ns.minY());
    }
}
