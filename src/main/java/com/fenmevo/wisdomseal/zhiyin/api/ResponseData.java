/*
 * Wraps one decoded notification: a result flag, the frame type byte and a payload whose class
 * depends on that type.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public class ResponseData {

    private Boolean result;
    private Byte frameType;
    private Object data;

    public ResponseData(Boolean result, byte frameType, Object data) {
        this.result = result;
        this.frameType = frameType;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public Boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Leaves the frame type out of the text.
        return "ResponseData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
