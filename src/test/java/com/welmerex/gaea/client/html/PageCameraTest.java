package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welmerex.testing.Device;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** A page's camera field: the system camera's picture reaches the field, the upload queue and the server's form handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCameraTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    @Test
    public void pictureFromTheCameraReachesTheFieldTheUploadQueueAndTheServer() throws Exception {
        Pages.open("本周公告");
        Pages.tap("拍照");
        Device.waitUntil("the camera page", 20000, () -> Device.texts().contains("排队上传"));
        Activity page = Device.top();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewGroup camera = page.getWindow().getDecorView().findViewWithTag("camera");
        camera.getChildAt(1).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Device.step();
        String path = ((EditText) camera.getChildAt(0)).getText().toString();
        assertTrue("picture saved at " + path, new File(path).length() > 0);

        Pages.tap("排队上传");
        UpTaskDetailItem queued = UploadDbManager.getInstance(page).queryTopTaskItem();
        assertEquals(new File(path).getAbsolutePath(), queued.filepath);
        assertEquals("kind=visit", queued.params);

        Pages.tap("提交");
        String name = new File(path).getName();
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().toString().contains("pic=" + name));
        assertTrue(Device.texts().toString(), Device.texts().contains("pic=" + name + " (" + new File(path).length() + "字节)"));
    }
}
