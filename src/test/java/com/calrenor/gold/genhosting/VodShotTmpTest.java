package com.calrenor.gold.genhosting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calrenor.gold.genhosting.activites.VodViewActivity;
import com.calrenor.gold.genhosting.activites.VodDetailActivity;
import com.calrenor.gold.genhosting.apps.MyApp;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VodShotTmpTest extends PanelTest {
    static void shot(android.app.Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/vod/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        loggedIn();
        VodViewActivity m = launch(new Intent(MyApp.instance, VodViewActivity.class));
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
        shot(m, "vodview");
        Intent i = new Intent(MyApp.instance, VodDetailActivity.class);
        i.putExtra("stream_id", "201"); i.putExtra("type", "mp4"); i.putExtra("title", "Harbour Chase"); i.putExtra("cat_id", "10");
        i.putExtra("img_url", "https://tv-service.example/images/vod201.png");
        VodDetailActivity d = launch(i);
        end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
        shot(d, "voddetail");
    }
}
