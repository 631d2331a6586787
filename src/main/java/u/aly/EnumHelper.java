/*
 * Maps an int to a ValueEnum constant by reflectively calling the class's static findByValue(int),
 * returning null when that lookup fails.
 */
package u.aly;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnumHelper {
    public static ValueEnum findByValue(Class<? extends ValueEnum> enumClass, int enumValue) {
        ValueEnum result = null;

        try {
            Method method = enumClass.getMethod("findByValue", int.class);

            // A null receiver works only because findByValue is static.
            result = (ValueEnum)method.invoke(null, enumValue);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // lookup failed; result stays null
        }

        return result;
    }
}
