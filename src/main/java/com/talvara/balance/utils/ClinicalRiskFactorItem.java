package com.talvara.balance.utils;

/**
 * One clinical risk factor of the advice report: its title, the advice shown under it, its icon
 * and the colour of the icon's background.
 */
public class ClinicalRiskFactorItem {
    private final String title;
    private String advice;
    private final int icon;
    /**
     * Stays 0 until setColor; title and icon are fixed, advice and colour can change later.
     */
    private int color;

    public ClinicalRiskFactorItem(String title, String advice, int icon) {
        this.title = title;
        this.advice = advice;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
