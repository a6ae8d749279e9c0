package com.talvara.balance.participant;

/**
 * One row of the list of previous tests: its number, date ("dd/MM/yyyy"), score text and FRE text.
 */
public class PreviousTestItem {
    private final String index;
    private final String datetime;
    private final String score;
    private final String fre;

    /**
     * All four values are display strings, fixed at construction with no setters, so a row never
     * changes after it is built.
     */
    public PreviousTestItem(String index, String datetime, String score, String fre) {
        this.index = index;
        this.datetime = datetime;
        this.score = score;
        this.fre = fre;
    }

    public String getIndex() {
        return index;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getScore() {
        return score;
    }

    public String getFre() {
        return fre;
    }
}
