/*
 * Uses reflection to write the declared methods and fields of two classes, looked up by name, into
 * methods.txt in the working directory.
 */
package net.selvetor;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MemberChecker {
    public static void check() {
        try (PrintWriter out = new PrintWriter(new FileWriter("methods.txt"))) {
            for (String className : new String[]{"net.minecraft.world.dimension.PortalForcer", "net.minecraft.world.dimension.NetherPortal"}) {
                out.println(className + " Methods:");
                // An unknown name throws here: the catch prints the trace and any remaining class
                // is skipped, while try-with-resources still closes the writer.
                Class<?> clazz = Class.forName(className);
                for (Method m : clazz.getDeclaredMethods()) {
                    out.print("Method: " + m.getName() + " -> " + m.getReturnType().getSimpleName() + " (");
                    for (Class<?> p : m.getParameterTypes()) {
                        // Each parameter type is followed by ", ", including the last one.
                        out.print(p.getSimpleName() + ", ");
                    }
                    out.println(")");
                }
                out.println("Fields:");
                for (Field f : clazz.getDeclaredFields()) {
                    out.println(f.getType().getSimpleName() + " " + f.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
