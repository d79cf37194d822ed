/*
 * Tests the SvgaPlayer component under Robolectric. A WXSDKInstance event listener records the
 * type of each event the component fires, in order. The first test initializes the player and
 * plays a minimal zip from a file path, then stops it. It then plays a file of plain text by URL
 * and installs the HTTP response cache. The second test checks that init without loops still adds
 * the view and answers code 0.
 */
package cn.ralrefen.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lorratec.uniplugins.RecordingCallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SvgaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsAnSvgaFileAndFiresOnErrorForOtherBytes() throws Exception {
        WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> events = new ArrayList<>();
        instance.setOnEventListener((component, type, params) -> events.add(type));
        SvgaPlayer player = new SvgaPlayer(instance, null, new BasicComponentData());
        // createView must come first, because init adds the SVGAImageView to the host view as
        // child 0, which is what the casts here and the child count check rely on.
        player.createView();

        RecordingCallback init = new RecordingCallback();
        player.init(JSONObject.parseObject("{\"loops\":2}"), init);
        assertEquals(0, init.last().getIntValue("code"));
        SVGAImageView view = (SVGAImageView) player.getHostView().getChildAt(0);

        File svga = folder.newFile("a.svga");
        // The archive holds only a movie.spec entry containing "{}", and the test expects even
        // this minimal archive to load and play.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(svga))) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{}".getBytes());
        }
        player.startAnimation(new JSONObject().fluentPut("path", "file://" + svga.getPath()));
        // Draining the main looper runs the work posted by loading, so the events and the view
        // state are settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects onComplete at this point while the view is still animating with loops
        // set to 2.
        assertEquals(List.of("onComplete"), events);
        assertTrue(view.isAnimating());

        player.stopAnimation();
        assertFalse(view.isAnimating());

        File other = folder.newFile("b.svga");
        Files.writeString(other.toPath(), "not an SVGA file");
        // This passes a file: URI under "url" instead of a "path", and the bytes are not an
        // archive, so onError is expected to be appended after the earlier onComplete.
        player.startAnimation(new JSONObject().fluentPut("url", other.toURI().toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onComplete", "onError"), events);

        player.setCache();
        // setCache is expected to leave a process-wide HttpResponseCache installed.
        assertNotNull(HttpResponseCache.getInstalled());
    }

    @Test
    public void initWithoutLoopsAddsTheViewAndAnswers() {
        SvgaPlayer player = new SvgaPlayer(new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()),
                null, new BasicComponentData());
        player.createView();

        RecordingCallback init = new RecordingCallback();
        player.init(new JSONObject(), init);
        assertEquals(0, init.last().getIntValue("code"));
        assertEquals(1, player.getHostView().getChildCount());
    }
}
