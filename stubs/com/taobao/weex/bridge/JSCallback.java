// Stand-in for the Weex host engine (not served): the answer channel back to a JS call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
