// Stand-in for com.clj.fastble.callback.call.BleNotifyDataCallback, a member only the vendor's FastBle fork has: notifications as text.
package com.clj.fastble.callback.call;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyDataCallback {
    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onDataResult(String data);
}
