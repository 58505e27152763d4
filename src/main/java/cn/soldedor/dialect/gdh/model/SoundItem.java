/*
 * Splits a dialog line on tabs, ignores field 0, and keeps fields 1 and 2 as name and category;
 * field 3 becomes the path, which is null when it is missing or trailing empty.
 */
package cn.soldedor.dialect.gdh.model;

/**
 * A line of a dialog: "A|B text translation sound".
 */
public final class SoundItem {

    private String name;
    private String category;
    private String path;

    public final void parseLine(String line) {
        String[] fields = line.split("\t");
        this.name = fields[1];
        this.category = fields[2];
        this.path = fields.length > 3 ? fields[3] : null;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getPath() {
        return this.path;
    }
}
