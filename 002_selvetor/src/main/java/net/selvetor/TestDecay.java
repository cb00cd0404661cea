/*
 * Builds one block's default state with a boolean property set true, then discards it.
 */
package net.selvetor;

import net.minecraft.class_2246;
import net.minecraft.class_2741;

public class TestDecay {
    public static void test() {
        class_2246.field_10503.method_9564()
                .method_11657(class_2741.field_12514, true);
    }
}
