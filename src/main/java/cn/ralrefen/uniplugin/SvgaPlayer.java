/*
 * Embeds an SVGA animation in a Weex component through script-callable methods.
 * initComponentHostView creates the RelativeLayout host, and init adds an SVGAImageView to it, so
 * init must run before startAnimation or stopAnimation use animationView. startAnimation decodes
 * from a URL or a local file through the shared parser. The shared parseCompletion handles every
 * outcome, decode errors included: it plays the result and reports onComplete or onError to script
 * on the main thread.
 */
package cn.ralrefen.uniplugin;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SvgaPlayer extends WXComponent<RelativeLayout> {

    private RelativeLayout relativeLayout;

    public SvgaPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        relativeLayout = new RelativeLayout(context);
        // The 100 by 100 pixel size matches the frame size that startAnimation passes to the
        // parser.
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
        return relativeLayout;
    }

    /**
     * Stays null until init runs, and stopAnimation and onComplete dereference it without a check.
     */
    private SVGAImageView animationView;
    @JSMethod
    public void init(JSONObject options, final JSCallback callback) {
        animationView = new SVGAImageView(getContext());
        animationView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // getIntValue gives 0 when "loops" is absent.
        animationView.setLoops(options.getIntValue("loops"));
        relativeLayout.addView(animationView);

        Map<String, Object> result = new HashMap();
        result.put("code", 0);
        result.put("message", "初始化成功");
        // invokeAndKeepAlive leaves the callback usable after this call, and code 0 marks success.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Handles both decode routes, and startAnimation also calls onError directly when the URL or
     * file cannot be opened, so script sees one onError event for either failure.
     */
    SVGAParser.ParseCompletion parseCompletion = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
            animationView.setVideoItem(svgaVideoEntity);
            animationView.startAnimation();

            Map<String, Object> map = new HashMap<>();
            map.put("message", "解析SVGA完成");
            HashMap<String, Object> d = new HashMap<>();
            d.put("detail", map);
            // Posting to the main looper delivers fireEvent on the UI thread, whichever thread the
            // parser calls back on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fireEvent("onComplete", d);
                }
            });
        }

        @Override
        public void onError() {
            System.out.println("error");

            Map<String, Object> map = new HashMap<>();
            map.put("message", "解析SVGA错误");
            HashMap<String, Object> d = new HashMap<>();
            d.put("detail", map);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fireEvent("onError", d);
                }
            });
        }
    };

    @JSMethod
    public void startAnimation(JSONObject options) {
        URL url;
        try {
            // Gets the shared parser and sets its context and frame size again on every call.
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.init(getContext());
            parser.setFrameSize(100, 100);
            String urlString = options.getString("url");
            String path = options.getString("path");
            // A non-empty url wins over path, and if both are null or empty nothing is decoded and
            // no event fires.
            if (urlString != null && urlString.length() > 0) {
                url = new URL(urlString);
                parser.decodeFromURL(url, parseCompletion);
            } else if (path != null && path.length() > 0) {
                // strip the file:// scheme
                path = path.substring("file://".length());
                FileInputStream inputStream = new FileInputStream(new File(path));
                parser.decodeFromInputStream(inputStream, path, parseCompletion, true);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            parseCompletion.onError();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            parseCompletion.onError();
        }
    }

    @JSMethod
    public void stopAnimation() {
        // Depends on init having created animationView.
        animationView.stopAnimation(true);
    }

    @JSMethod
    public void setCache() {
        // Places the cache in an "http" folder under the application's cache directory.
        File httpCacheDir = new File(getContext().getApplicationContext().getCacheDir(), "http");
        long httpCacheSize = 128 * 1024 * 1024; // 128 MiB
        try {
            // Installs a process-wide response cache for HttpURLConnection requests, so it should
            // run before URL-based startAnimation calls if those downloads are to be cached.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
