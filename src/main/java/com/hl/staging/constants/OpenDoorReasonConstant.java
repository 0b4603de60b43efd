/*
 * Pairs the string keys "0" and "1" with their labels and looks a label up by its key.
 */
package com.hl.staging.constants;

public enum  OpenDoorReasonConstant {
    TAKE_OUT("0", "取出印章"),
    PUT_IN("1", "放入印章");

    private String key;

    private String value;

    OpenDoorReasonConstant(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Scans the constants in declaration order and returns the label of the first equal key, e.g.
     * "1" gives 放入印章; an unknown key, a padded one such as "01", or null all give null.
     */
    public static String getValueByKey(String key) {
        for (OpenDoorReasonConstant constant : OpenDoorReasonConstant.values()) {
            if (constant.getKey().equals(key)) {
                return constant.getValue();
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
