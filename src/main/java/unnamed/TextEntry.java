/*
 * A fixed record that TextTable.get builds from one line of a text table, keyed by table, category
 * and index. name, title and description are empty strings when no line matched.
 */
package unnamed;

/**
 * An entry of a text table: the name shown in lists, the title and the description shown on the
 * description screen, and where it stands.
 */
public final class TextEntry {
    public final int table;
    public final int category;
    public final int index;
    public final String name;
    public final String title;
    public final String description;

    TextEntry(int table, int category, int index, String name, String title, String description){
        this.table = table;
        this.category = category;
        this.index = index;
        this.name = name;
        this.title = title;
        this.description = description;
    }
}
