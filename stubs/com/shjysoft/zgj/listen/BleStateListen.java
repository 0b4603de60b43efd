// Stand-in for com.shjysoft.zgj.listen.BleStateListen of the ZGJ vendor SDK (not served): the link to the seal was lost.
package com.shjysoft.zgj.listen;

public interface BleStateListen {
    void bluetoothDisconnect(String json);
}
