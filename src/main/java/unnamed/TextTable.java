/*
 * Looks up entries in tab-separated text tables cached by table number. get loads a table on its
 * first use, adding the character count of its lines to App.cacheBytes. It then scans for the
 * first line that starts with the category and index.
 */
package unnamed;

/**
 * The text tables. Table n is the text resource n, one entry a line: category, index, name, title
 * and description, separated by tabs. A table is read once, when it is first asked for.
 */
public final class TextTable {
    private static StringBuffer tables[][] = new StringBuffer[8][];

    public static final TextEntry get(int table, int category, int index){
        if(tables[table] == null){
            tables[table] = ResourceReader.readTexts(table);
            for(int i = 0; i < tables[table].length; i++){
                App.cacheBytes += tables[table][i].length();
            }
        }
        // The trailing tab keeps category 7, index 2 from matching a line for index 23.
        String key = category + "\t" + index + "\t";
        String fields[] = {"", "", ""};
        for(int i = 0; i < tables[table].length; i++){
            String line = tables[table][i].toString();
            if(line.startsWith(key)){
                int start = key.length();
                // A line ending right after a tab still yields an empty last field. Fields past
                // the end of the line stay empty.
                for(int f = 0; f < 3 && start <= line.length(); f++){
                    int end = line.indexOf('\t', start);
                    if(end < 0){
                        end = line.length();
                    }
                    fields[f] = line.substring(start, end);
                    start = end + 1;
                }
                break;
            }
        }
        return new TextEntry(table, category, index, fields[0], fields[1], fields[2]);
    }
}
