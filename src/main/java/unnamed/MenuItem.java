/*
 * Holds a menu row that can be filled again and again. assign overwrites every field and copies
 * the texts into the row's own buffers, so later changes to the caller's buffers don't reach the
 * row.
 */
package unnamed;

/**
 * One row of a menu screen: its label, the value drawn on its right, its flags, its tag and the
 * note that describes it. The row keeps its own copies of the texts it is given.
 */
public final class MenuItem {
    public StringBuffer label = new StringBuffer(32);
    public StringBuffer value = new StringBuffer(16);
    public StringBuffer note = new StringBuffer(32);
    public int flags;
    public int tag;

    public final void assign(StringBuffer label, StringBuffer value, int flags, int tag, StringBuffer note){
        copy(this.label, label);
        copy(this.value, value);
        copy(this.note, note);
        this.flags = flags;
        this.tag = tag;
    }

    public final void set(StringBuffer label, StringBuffer value, int flags){
        // set clears the tag and leaves the note empty.
        assign(label, value, flags, 0, null);
    }

    private static void copy(StringBuffer to, StringBuffer from){
        to.setLength(0);
        // A null text leaves that field empty.
        if(from != null){
            to.append(from);
        }
    }
}
