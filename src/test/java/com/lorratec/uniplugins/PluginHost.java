/*
 * Runs a script of plug-in calls as a JUnit test. Each line of the file named by the calls
 * property is "Class.method [json array]", skipping blank lines and lines starting with #. The
 * class is resolved to a plug-in instance cached by simple name, and the method is invoked by
 * reflection. Callback answers, events, return values and exceptions are printed to standard
 * output. After each call the main looper is drained, and each activity started for result is
 * answered with RESULT_OK and its own Intent through the plug-in's onActivityResult. The static
 * host method also serves the other tests for attaching a WXSDKInstance to a module.
 */
package com.lorratec.uniplugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The example host: does uni-app's part for one page, whose JavaScript calls are the lines of the
 * file named by -Dcalls (see the README). Run as: mvn -B test -Dtest=PluginHost -Dcalls=FILE [-Dlink=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    /**
     * Only these classes can be named in the script, matched by simple name; the first match in
     * this order wins.
     */
    private static final Class<?>[] PLUGINS = {
            cn.ralrefen.uniplugin.SvgaPlayer.class,
            com.lorratec.uniplugin_gppay.GpPayModule.class,
            com.lorratec.uniplugin_hwpay.HwPayModule.class,
            com.lorratec.uniplugin_sampay.SamPayModule.class,
            com.lorratec.uniplugin_firebase.gpfirebaseModule.class,
            com.jallavel.snplugin.appsflyer.AppsFlyerModule.class,
    };

    /**
     * Set in run before any plug-in is created, since plugin() builds every component and module
     * on it.
     */
    private WXSDKInstance instance;
    /**
     * One object per simple name for the whole run, so state set by one line, such as an init,
     * carries to later lines.
     */
    private final Map<String, Object> plugins = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Android log output, such as the stubs' FA and AppsFlyer lines, is printed in order with
        // the call results.
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // A non-empty link property launches the Activity with ACTION_VIEW on that URI, which the
        // AppsFlyer stub then reports as the deep link.
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        instance = new WXSDKInstance(activity);
        instance.setOnEventListener((component, type, params) -> System.out.println(
                component.getClass().getSimpleName() + " event " + type + " " + JSON.toJSONString(params)));

        // The calls property is required: without it Paths.get gets null and the run fails before
        // any line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // For example, "SvgaPlayer.init [{\"loops\":2}]" gives target "SvgaPlayer.init" and a
            // one-element argument array, and a line with no space gets no arguments.
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            // A target without a dot gives -1 here, so the substring below throws, and the line is
            // reported as threw without stopping the run.
            int dot = target.indexOf('.');
            try {
                // Arguments must form a JSON array, and each element fills the next parameter that
                // is not a callback.
                JSONArray arguments = space < 0 ? new JSONArray() : JSON.parseArray(line.substring(space + 1));
                Object plugin = plugin(target.substring(0, dot));
                call(plugin, target, target.substring(dot + 1), arguments);
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult screen;
                // This loops because answering one screen may start another.
                while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    // The store's screen isn't rebuilt: its result is the Intent the store gave it.
                    ((UniModule) plugin).onActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (Exception e) {
                // Reflection wraps a plug-in's own exception in InvocationTargetException, so the
                // cause is printed instead. The catch lets a failing line be reported without
                // ending the script.
                System.out.println(target + " threw " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
    }

    private Object plugin(String simpleName) throws Exception {
        Object plugin = plugins.get(simpleName);
        if (plugin != null) {
            return plugin;
        }
        for (Class<?> type : PLUGINS) {
            if (type.getSimpleName().equals(simpleName)) {
                // Components are built with their three-argument constructor and no parent, and
                // createView runs at once so the host view exists before calls such as init.
                if (WXComponent.class.isAssignableFrom(type)) {
                    WXComponent<?> component = (WXComponent<?>) type
                            .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                            .newInstance(instance, null, new BasicComponentData());
                    component.createView();
                    plugin = component;
                } else {
                    // Modules need a public no-argument constructor and are then given the
                    // instance through host.
                    plugin = host((UniModule) type.getConstructor().newInstance(), instance);
                }
                plugins.put(simpleName, plugin);
                return plugin;
            }
        }
        throw new IllegalArgumentException("no plug-in " + simpleName);
    }

    /** Sets a module's instance, as the host does when it creates the module. */
    public static <T extends UniModule> T host(T module, WXSDKInstance instance) {
        // A module's calls use this instance, so it must be set before any method is called.
        module.mUniSDKInstance = instance;
        if (module instanceof WXSDKEngine.DestroyableModule) {
            ((WXSDKEngine.DestroyableModule) module).mWXSDKInstance = instance;
        }
        return module;
    }

    private static void call(Object plugin, String target, String name, JSONArray arguments) throws Exception {
        // Overloads are not told apart: the first public method with the name and either
        // annotation is invoked.
        for (Method method : plugin.getClass().getMethods()) {
            if (!method.getName().equals(name)
                    || !method.isAnnotationPresent(JSMethod.class) && !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                // Every callback parameter gets a callback that prints "target -> answer" as JSON.
                if (UniJSCallback.class.isAssignableFrom(types[i])) {
                    values[i] = new JSCallback() {
                        @Override
                        public void invoke(Object data) {
                            System.out.println(target + " -> " + JSON.toJSONString(data));
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            invoke(data);
                        }
                    };
                } else {
                    // fastjson converts each element to the parameter's type, and too few elements
                    // make getObject throw, which is reported for the line.
                    values[i] = arguments.getObject(next++, types[i]);
                }
            }
            Object result = method.invoke(plugin, values);
            if (method.getReturnType() != void.class) {
                System.out.println(target + " = " + result);
            }
            return;
        }
        // Reached only when no annotated public method has that name.
        throw new NoSuchMethodException(target);
    }
}
