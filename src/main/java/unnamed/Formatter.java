/*
 * Wraps text into out by appending to it. lineStart holds where the current line begins in out,
 * and lastSpace holds where the last space on that line sits, so a full line can be broken back at
 * that space instead of inside a word.
 */
package unnamed;

/**
 * Breaks text into lines of at most width characters, at spaces where it can. The lines are
 * separated by '|', and a '|' in the text stays a line break.
 */
public final class Formatter {

    public static final void wrap(StringBuffer text, int width, StringBuffer out){
        // Counting starts at out's current end, so the text can follow earlier content in out.
        int lineStart = out.length();
        int lastSpace = -1;
        int length = text.length();
        for(int i = 0; i < length; i++){
            char c = text.charAt(i);
            if(c == '|'){
                out.append('|');
                lineStart = out.length();
                lastSpace = -1;
                continue;
            }
            // The line is full, so a break goes in before c. Example with width 5 and "ab cdef":
            // at 'e' the line "ab cd" holds 5, the space at position 2 becomes '|', and the result
            // is "ab|cdef".
            if(out.length() - lineStart >= width){
                if(c == ' '){
                    // the break takes the place of the space
                    out.append('|');
                    lineStart = out.length();
                    lastSpace = -1;
                    continue;
                }
                // A space at the very start of the line can't be used, so the break is then put in
                // right here.
                if(lastSpace > lineStart){
                    out.setCharAt(lastSpace, '|');
                    lineStart = lastSpace + 1;
                } else {
                    out.append('|');
                    lineStart = out.length();
                }
                lastSpace = -1;
            }
            if(c == ' '){
                lastSpace = out.length();
            }
            out.append(c);
        }
    }
}
