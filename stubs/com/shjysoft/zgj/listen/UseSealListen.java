// Stand-in for com.shjysoft.zgj.listen.UseSealListen of the ZGJ vendor SDK (not served): what the seal reports while it is used.
package com.shjysoft.zgj.listen;

public interface UseSealListen {
    void handBack(int code, String json);

    void autoLoction(String json);

    void tiltGive(String json);

    void sealIllegalUse(String json);

    void automaticMove(String json);

    void automaticStatic(String json);

    void autoStamp(String json);
}
