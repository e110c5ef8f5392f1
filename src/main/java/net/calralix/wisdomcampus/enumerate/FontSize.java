/*
 * Fixed set of list text sizes from 12 to 16 sp; each value is read through getLevel.
 */
package net.calralix.wisdomcampus.enumerate;

/**
 * 列表文字字号（sp）
 */
public enum FontSize {
    TWELVE(12),
    THIRTEEN(13),
    FOURTEEN(14),
    FIFTEEN(15),
    SIXTEEN(16);

    private final int level;

    FontSize(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
