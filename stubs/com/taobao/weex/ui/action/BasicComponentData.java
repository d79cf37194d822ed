// Stand-in for the Weex / uni-app host: the attributes and styles a page gives a component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
