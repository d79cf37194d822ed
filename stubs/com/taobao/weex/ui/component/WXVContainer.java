// Stand-in for the Weex / uni-app host: the component that holds another.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
