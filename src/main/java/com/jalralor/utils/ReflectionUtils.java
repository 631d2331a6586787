/*
 * Tells whether a class is the given type, or whether it or any superclass directly lists it as an
 * interface.
 */
package com.jalralor.utils;

public class ReflectionUtils {
    public static boolean isInstanceOf(Class<?> cls, Class<?> instanceCls) {
        boolean ret = false;
        while (cls != null) {
            if (cls == instanceCls) {
                ret = true;
                break;
            }
            // Only interfaces declared directly on each class are compared, so an interface
            // inherited through another interface does not match.
            for (Class<?> interfaceCls : cls.getInterfaces()) {
                if (interfaceCls == instanceCls) {
                    ret = true;
                    break;
                }
            }
            if (ret) {
                break;
            }
            cls = cls.getSuperclass();
        }

        return ret;
    }

    /**
     * instance must be non-null.
     */
    public static boolean isInstanceOf(Object instance, Class<?> instanceCls) {
        return isInstanceOf(instance.getClass(), instanceCls);
    }
}
