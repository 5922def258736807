/*
 * Resolves a public static execute method by reflection and calls it with a null receiver. Any
 * lookup failure becomes false. A failure inside the procedure reaches the caller unchanged when
 * it is unchecked, and is wrapped in IllegalStateException otherwise.
 */
package com.example.examplemod.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs a procedure's static execute(LevelAccessor, double, double, double, Entity) by class name, so
 * a procedure that a host version lacks is skipped instead of failing to link.
 */
public final class ProcedureExecuteCompat {
    private ProcedureExecuteCompat() {
    }

    /**
     * False when the class or its execute method is missing. An exception thrown by the procedure
     * itself is passed on.
     */
    public static boolean invoke(String className, LevelAccessor level, double x, double y, double z, Entity entity) {
        Method execute;
        try {
            // Class.forName also initializes the class, so a failing static initializer arrives as
            // a LinkageError and is treated as missing.
            execute = Class.forName(className).getMethod("execute",
                    LevelAccessor.class, double.class, double.class, double.class, Entity.class);
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError missing) {
            return false;
        }
        try {
            execute.invoke(null, level, x, y, z, entity);
            return true;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            // An inaccessible method is likewise reported as not run.
            return false;
        }
    }
}
