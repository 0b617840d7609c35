/*
 * Maps resource names to the integer IDs generated for the app's own package. Most getters call
 * Resources.getIdentifier with a fixed type name such as "drawable" or "string", and that call
 * returns 0 when no resource matches. The attr and styleable getters instead go through
 * getResourceId, which reads the package's R class by reflection. There, a missing name or a
 * caught exception yields 0, or null for the styleable array, after the error is printed.
 */
package com.facebook;

import android.content.Context;

import java.lang.reflect.Field;

public class FaceBookRhelperUtil {
    public static int getAnimResIDByName(Context context, String animName) {
        // getIdentifier searches only the package named by context.getPackageName(), so resources
        // of other packages are not found here.
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }

    public static int getArrayResIDByName(Context context, String arrayName) {
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }

    /**
     * Reflects over R instead of calling getIdentifier. Returns 0 when the attr name is absent or
     * the lookup throws.
     */
    public static int getAttrResIDByName(Context context, String attrName) {
        try {
            Object attrIdObj = getResourceId(context, attrName, "attr");
            if (attrIdObj != null) {
                // The R field is a static int, which field.get returns boxed as an Integer, so
                // this unboxes to the attr ID.
                return (Integer)attrIdObj;
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    public static int getBoolResIDByName(Context context, String boolName) {
        return context.getResources().getIdentifier(boolName, "bool", context.getPackageName());
    }

    public static int getColorResIDByName(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getDimenResIDByName(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getDrawableResIDByName(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getIntegerResIDByName(Context context, String intName) {
        return context.getResources().getIdentifier(intName, "integer", context.getPackageName());
    }

    public static int getLayoutResIDByName(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getRawResIDByName(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    /**
     * Builds "<package>.R", for example "com.example.game.R" for package com.example.game, and
     * loads it. Among its public nested classes it finds the one whose simple name equals
     * resourceType, then a public field named resourceName in that class. Returns the boxed value
     * of the first match: an Integer for an int ID, an int[] for a styleable array. Returns null
     * when the class, nested class or field is missing. Any exception is only printed.
     */
    private static Object getResourceId(Context context, String resourceName, String resourceType) {
        String rClassName = context.getPackageName() + ".R";
        System.out.println(rClassName);
        try {
            Class<?> clazz = Class.forName(rClassName);
            Class<?>[] classes = clazz.getClasses();
            for (Class<?> curclass : classes) {
                String simpleName = curclass.getSimpleName();
                // Nested class names mirror resource types, e.g. "attr", "styleable", "drawable",
                // so this filters to the requested type.
                if (!simpleName.equals(resourceType))
                    continue;
                for (Field field : curclass.getFields()) {
                    String fieldName = field.getName();
                    if (!fieldName.equals(resourceName))
                        continue;
                    System.out.println("fieldName ====> " + fieldName);
                    // The receiver is null because the R fields read here are static, and
                    // Field.get ignores the object argument for static fields.
                    return field.get(null);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStringResIDByName(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getStyleIdByName(Context context, String style) {
        return context.getResources().getIdentifier(style, "style", context.getPackageName());
    }

    /**
     * A declare-styleable name maps to an int[] of attr IDs, so the value is cast to an array.
     * Returns null when nothing matches or the cast fails.
     */
    public static int[] getStyleableArray(Context context, String name) {
        try {
            Object styleableObj = getResourceId(context, name, "styleable");
            if (styleableObj != null) {
                return (int[])styleableObj;
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches the same styleable class but expects an int field, such as a per-attribute index
     * entry. If the name resolves to an int[] instead, the cast throws ClassCastException, which
     * is caught, so 0 is returned.
     */
    public static int getStyleableResIDByName(Context context, String name) {
        try {
            Object styleableObj = getResourceId(context, name, "styleable");
            if (styleableObj != null) {
                System.out.println(name + " ResourceId ====> " + styleableObj);
                return (Integer)styleableObj;
            }
            System.out.println(name + " ResourceId is null ");
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }
}
