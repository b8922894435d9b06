/*
 * Fills a pattern in steps. format sets the pattern and clears the values, addInt and addString
 * append up to two values in order, and build or writeTo replace each % followed by a digit whose
 * value was added.
 */
package unnamed;

/**
 * Fills a pattern: %1 and %2 stand for the values added after format, in their order.
 */
public final class TextBuilder {
    private static String pattern = "";
    private static String values[] = new String[2];
    private static int valueCount = 0;

    public static final void format(String text){
        pattern = text;
        valueCount = 0;
    }

    public static final void addInt(int value){
        addString(Integer.toString(value));
    }

    public static final void addString(String value){
        values[valueCount++] = value;
    }

    public static final String build(){
        StringBuffer out = new StringBuffer(pattern.length() + 16);
        writeTo(out);
        return out.toString();
    }

    /** Appends the filled pattern to out. */
    public static final void writeTo(StringBuffer out){
        int length = pattern.length();
        for(int i = 0; i < length; i++){
            char c = pattern.charAt(i);
            // n is the digit after % taken as an index, so '1' gives 0. For the last character n
            // is -1.
            int n = i + 1 < length ? pattern.charAt(i + 1) - '1' : -1;
            // A % with no value for its digit, such as %3, or %1 before any add, is copied as it
            // stands.
            if(c == '%' && n >= 0 && n < valueCount){
                out.append(values[n]);
                i++;
            } else {
                out.append(c);
            }
        }
    }
}
