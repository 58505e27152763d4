/*
 * Holds a dialog header split on tabs. It skips field 0 and keeps fields 1 to 4 as title,
 * subtitle, author and url. getItems returns the list itself, which starts empty, so callers add
 * the dialog's lines to it.
 */
package cn.soldedor.dialect.gdh.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of a group file: "T groupId dialogId groupName file", followed by its lines.
 */
public final class DictEntry {

    private String title;
    private String subtitle;
    private String author;
    private String url;
    private List items = new ArrayList();

    public final void parseLine(String line) {
        // Needs at least five fields; with fewer, the fields read before the missing index are set
        // and then ArrayIndexOutOfBoundsException is thrown.
        String[] fields = line.split("\t");
        this.title = fields[1];
        this.subtitle = fields[2];
        this.author = fields[3];
        this.url = fields[4];
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getUrl() {
        return this.url;
    }

    public final List getItems() {
        return this.items;
    }
}
