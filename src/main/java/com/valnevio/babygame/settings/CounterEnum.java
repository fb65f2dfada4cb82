/*
 * Lists the timeout choices, each with a display name and a duration in milliseconds, with NEVER
 * marked by -1. It also maps a stored millisecond value back to its name or to its index in
 * declaration order.
 */
package com.valnevio.babygame.settings;

public enum CounterEnum {

    FIFTEEN_MINUTES("After 15 minutes", 900000),
    THIRTY_MINUTES("After 30 minutes",1800000),
    SIXTY_MINUTES("After 60 minutes",3600000),
    NEVER("Never", -1);

    private String mName;
    private long mValue;

    CounterEnum(String name, int value) {
        mName = name;
        mValue = value;
    }

    String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName;
    }


    public static String getNameForValue(long value) {
        for (int i = 0; i < values().length; i++) {
            if (value == values()[i].getValue()) {
                return values()[i].getName();
            }
        }

        return "";
    }

    /**
     * Gives the index in declaration order, so 1800000 gives 1, and any value that no constant
     * holds, such as 600000, gives -1.
     */
    public static int getPosition(long value) {
        for (int i = 0; i < values().length; i++) {
            if (value == values()[i].getValue()) {
                return i;
            }
        }

        return -1;
    }
}
