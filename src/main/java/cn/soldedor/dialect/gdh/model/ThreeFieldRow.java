package cn.soldedor.dialect.gdh.model;

/**
 * One line of a list file (dialogList.txt, vocabularyList.txt): id, shown name and the file that
 * holds its content.
 */
public final class ThreeFieldRow {

    /**
     * All fields start null and stay null until their setters run. Nothing is parsed here.
     */
    private String first;
    private String second;
    private String third;

    public final void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return this.second;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

    public final String getThird() {
        return this.third;
    }

    public final void setThird(String third) {
        this.third = third;
    }
}
