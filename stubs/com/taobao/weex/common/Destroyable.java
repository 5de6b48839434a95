// Stand-in for the Weex host engine (not served).
package com.taobao.weex.common;

public interface Destroyable {
    void destroy();
}
