/*
 * Holds one tab-separated day line. parseLine assigns the date, content, three options and answer
 * from fields 0 to 5, and an optional seventh field as the sound name. A line with fewer than six
 * fields throws ArrayIndexOutOfBoundsException; without a seventh field getSoundName returns null.
 */
package cn.soldedor.dialect.gdh.model;

/**
 * The entry of one day in 365.txt: "MMdd content A=... B=... C=... answer sound".
 */
public final class DailyContent {

    private String date;
    private String content;
    private String optionA;
    private String optionB;
    private String optionC;
    private String answer;
    private String soundName;

    public final void parseLine(String line) {
        // split drops trailing empty strings, so a line ending in an empty sound field has six
        // fields and gives a null sound name.
        String[] fields = line.split("\t");
        this.date = fields[0];
        this.content = fields[1];
        this.optionA = fields[2];
        this.optionB = fields[3];
        this.optionC = fields[4];
        this.answer = fields[5];
        this.soundName = fields.length > 6 ? fields[6] : null;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getOptionA() {
        return this.optionA;
    }

    public final String getOptionB() {
        return this.optionB;
    }

    public final String getOptionC() {
        return this.optionC;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final String getSoundName() {
        return this.soundName;
    }
}
