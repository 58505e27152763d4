package cn.soldedor.dialect.gdh.model;

/**
 * A word or sentence: "id word translation sound", followed by "categoryId categoryName" for the
 * words of a vocabulary category. The whole line is kept as the content saved with a favourite.
 */
public final class VocabularyItem {

    private String id;
    private String word;
    private String translation;
    private String soundName;
    private String categoryId;
    private String categoryName;
    private String vocabularyContent;

    public final void parseLine(String line) {
        String[] fields = line.split("\t");
        // The raw line is kept whole, so a favourite saved from it parses back to the same fields.
        this.vocabularyContent = line;
        this.id = fields[0];
        this.word = fields[1];
        this.translation = fields[2];
        // split drops trailing empty fields, so an empty sound or category reads as null. For
        // example, "7<TAB>hi<TAB>hello" gives a null sound and category, and fewer than three
        // fields throw.
        this.soundName = fields.length > 3 ? fields[3] : null;
        this.categoryId = fields.length > 4 ? fields[4] : null;
        this.categoryName = fields.length > 5 ? fields[5] : null;
    }

    public final String getId() {
        return this.id;
    }

    public final String getWord() {
        return this.word;
    }

    public final String getTranslation() {
        return this.translation;
    }

    public final String getSoundName() {
        return this.soundName;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final String getCategoryName() {
        return this.categoryName;
    }

    public final String getVocabularyContent() {
        return this.vocabularyContent;
    }
}
