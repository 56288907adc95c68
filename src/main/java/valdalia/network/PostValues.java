package valdalia.network;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * A map of request values that drops keys set to null and can check value types against
 * validationArray().
 */
public abstract class PostValues extends HashMap<String, Object> {

    /**
     * Method which validates the values, returning false on the first found mismatch
     * For each key put in the map, it will be checked against a matching element of
     * validationArray() of the overriding class.
     *
     * ValidationElements follow the pattern of
     *  <br/><br/>
     *  <xmp>
     *       {nullable}{char}{one more char}string
     *  </xmp>
     * <br/><br/>
     * where nullable is N for nullable values, and char is one of
     *  - I Integer
     *  - F Float
     *  - S String
     *  - D Double
     *  - L Long
     *  - B Boolean
     *  - G Guid
     * and string (from the fourth character on) is the name of the parameter
     *
     * @return true only if everything is {OK}
     */
    public boolean validate() {
        boolean ret = true;

        String[] vals = validationArray();

        Set<String> kt = keySet();
        outerloop:
        for (String k : kt) {
            // Only keys present in the map are checked. A key with no element passes, an element
            // whose key is absent is never looked at, and the first matching element wins.
            for (String s : vals) {
                // Element layout: index 0 'N' marks nullable, index 1 is the type, index 2 is
                // ignored, and the name starts at index 3. "NIxcount" allows a null or Integer
                // "count". An element shorter than three characters throws here.
                if ( k.equals(s.substring(3)) ) {
                    char type = s.charAt(1);
                    Object v = get(k);
                    boolean nullable = false;
                    if (s.charAt(0) == 'N') nullable = true;
                    if (!validType(type, v, nullable))
                        return false;
                    continue outerloop;
                }
            }
        }
        return ret;
    }

    protected abstract String[] validationArray() ;

    @Override
    public Object put(String key, Object value) {
        // Putting null removes the key instead of storing it, and returns null rather than the
        // removed value. An absent key and a null value therefore look the same.
        if (value != null) {
            return super.put(key, value);
        } else if (this.containsKey(key)) {
            super.remove(key);
        }
        return null;
    }

    private boolean validType(char type, Object value, boolean nullable) {
        if (value == null)
            return nullable;

        // Integer also passes F, D and L, and D also takes Float. G and S both accept a UUID or a
        // String. An unknown type letter passes.
        switch (type) {
            case 'I':
                return value instanceof Integer;
            case 'F':
                return value instanceof Float || value instanceof Integer;
            case 'G':
            case 'S':
                return value instanceof UUID || value instanceof String;
            case 'D':
                return value instanceof Double || value instanceof Float || value instanceof Integer;
            case 'L':
                return value instanceof Long || value instanceof Integer;
            case 'B':
                return value instanceof Boolean;
        }
        return true;
    }
}
