/*
 * Builds an immutable one-entry map; arguments come value first, key second, so ("5", "level")
 * gives {level=5}.
 */
package util;

import java.util.Collections;
import java.util.Map;

public class ParamsHelper {

    /**
     * One analytics parameter: the parameter name maps to the data.
     */
    public static Map<String, String> createParams(String data, String parameter) {
        return Collections.singletonMap(parameter, data);
    }
}
