package valdalia;

public class IDMath
{
    /**
     * Clamps value to min..max. Integer arguments give an Integer, any other a Double.
     */
    public static Number between(Number value, Number min, Number max)
    {
        if (value instanceof Integer && min instanceof Integer && max instanceof Integer)
        {
            return Math.max(min.intValue(), Math.min(max.intValue(), value.intValue()));
        }
        return Math.max(min.doubleValue(), Math.min(max.doubleValue(), value.doubleValue()));
    }
}
