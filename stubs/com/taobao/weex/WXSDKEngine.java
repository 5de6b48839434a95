// Stand-in for the Weex host engine (not served): only what LFv2Module extends.
package com.taobao.weex;

import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    /** A module that the engine destroys together with its page. */
    public static abstract class DestroyableModule extends WXModule implements Destroyable {
    }
}
