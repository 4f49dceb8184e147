package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.html.customview.MyHandSignView;
import com.welmerex.gaea.client.html.view.EmbedUploadView;
import com.welmerex.gaea.client.html.view.gif.GifView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.testing.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The media page: a picture picked from the gallery, a recorded video, a drawn signature and the canvas's script object. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageMediaTest {

    /** The gallery: one picture row, whose DATA column gives the file's path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        Device.stopServer();
    }

    private static Activity media() throws Exception {
        PageViewsTest.more("媒体", "读取");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Device.top();
    }

    /** The media page, given this markup at the end of its form, as the server could send it. */
    private static Activity mediaWith(String markup) throws Exception {
        Pages.open("本周公告");
        org.json.JSONObject p = Device.server.state.find("pages", "path", "/page/media.xhtml");
        p.put("xhtml", p.getString("xhtml").replace("</form>", markup + "</form>"));
        Pages.tapMore("媒体");
        Device.waitUntil("the media page", 20000, () -> Device.texts().contains("读取"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Device.top();
    }

    private static void picture(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The gallery position that shows a picture, or -1. */
    private static int shown(android.widget.Gallery g) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ImageView v = (ImageView) g.getAdapter().getView(i, null, g);
            if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null) {
                return i;
            }
        }
        return -1;
    }

    /** The page's camera fields (tag "camera"), in page order: the album field, then the video field. */
    private static List<ViewGroup> cameras(View v, List<ViewGroup> out) {
        if ("camera".equals(v.getTag())) {
            out.add((ViewGroup) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            cameras(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static ViewGroup camera(Activity page, int i) {
        return cameras(page.getWindow().getDecorView(), new ArrayList<>()).get(i);
    }

    private static String value(ViewGroup camera) {
        return ((EditText) camera.getChildAt(0)).getText().toString();
    }

    @Test
    public void pictureFromTheGalleryReachesTheField() throws Exception {
        Activity page = media();
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "g1.jpg");
        picture.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create("media");

        ViewGroup album = camera(page, 0);
        album.getChildAt(1).performClick();
        Device.waitUntil("the source menu", 10000, () -> Device.dialog() != null);
        AlertDialog d = (AlertDialog) Device.dialog();
        d.getListView().performItemClick(d.getListView().getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Device.step();
        assertEquals(picture.getAbsolutePath(), value(album));
    }

    /** A one-frame GIF of that size, on the SD card the app took at its start. */
    private static File gif(String name, int w, int h) throws Exception {
        File f = new File(Global.getGlobal().getSDcardPath(), name);
        f.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", f);
        return f;
    }

    /** The file that the GIF shown on the page plays. */
    private static String gifShown(Activity page) {
        return ReflectionHelpers.getField(PageViewsTest.first(page.getWindow().getDecorView(), v -> v instanceof GifView), "path");
    }

    @Test
    public void gifChangedToOneThatFitsItsBoxShowsTheNewPicture() throws Exception {
        File first = gif("first.gif", 4, 3);
        File next = new File(first.getParent(), "next.gif");
        Activity page = mediaWith("<img id=\"g\" src=\"" + first + "\" style=\"width:40px;height:30px\"/>"
                + "<input type=\"button\" value=\"换图\" onclick=\"document.getElementById('g').src='" + next + "'\"/>");
        assertEquals(first.getPath(), gifShown(page));
        // the new picture's own size is the box, in screen pixels
        gif(next.getName(), Utils.getScreenWidthNum(40), Utils.getScreenWidthNum(30));
        Pages.tap("换图");
        assertEquals(next.getPath(), gifShown(page));
    }

    @Test
    public void gifsChangedToANetworkAddressWaitForItInsteadOfPlayingItAsAFile() throws Exception {
        File local = gif("local.gif", 4, 3);
        Pages.openWith("/page/media.xhtml", "<html><head><title>媒体</title></head><body><img id=\"g\" src=\"" + local + "\"/>"
                + "<img id=\"n\" src=\"http://IORDER_URL/images/page/served.gif\"/><input type=\"button\" value=\"换网图\" onclick=\""
                + "document.getElementById('g').src='http://IORDER_URL/images/page/a.gif';document.getElementById('n').src='http://IORDER_URL/images/page/b.gif';"
                + "document.getElementById('g').style.width='50px'\"/></body><menubar show=\"false\"/></html>");
        Device.server.state.table("images").put(new org.json.JSONObject().put("path", "/images/page/served.gif")
                .put("base64", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(gif("served.gif", 4, 3).toPath()))));
        Pages.tapMore("媒体");
        Device.waitUntil("the served GIF playing", 20000, () -> PageViewsTest.first(Device.top().getWindow().getDecorView(),
                v -> v instanceof GifView && !local.getPath().equals(ReflectionHelpers.getField(v, "path"))) != null);
        Pages.tap("换网图");
        assertEquals(null, PageViewsTest.first(Device.top().getWindow().getDecorView(), v -> v instanceof GifView));
    }

    @Test
    public void recordedVideoReachesTheFieldAndNothingRecordedLeavesItEmpty() throws Exception {
        Activity page = media();
        ViewGroup field = camera(page, 1);
        field.getChildAt(1).performClick();
        VideoActivity video = Device.waitFor(VideoActivity.class, 10000);
        video.findViewById(R.id.Buttonreturn).performClick();
        Device.waitUntil("the page again", 10000, () -> Device.top() == page);
        assertEquals("", value(field));

        field.getChildAt(1).performClick();
        VideoActivity again = Device.waitFor(VideoActivity.class, 10000);
        again.findViewById(R.id.Buttonrecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(again, "recorder_");
        // the camera writes the recording
        String path = shadowOf(recorder).getOutputPath();
        Files.write(new File(path).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        again.findViewById(R.id.Buttonstop).performClick();
        again.findViewById(R.id.Buttonreturn).performClick();
        Device.waitUntil("the video's path", 10000, () -> !value(field).isEmpty());
        assertEquals(path, value(field));

        Pages.tap("读取");
        assertEquals("60px " + new File(path).getName(), Pages.text("结果"));
    }

    private static void stroke(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void signatureDrawnReachesTheServerAndATapSavesNothing() throws Exception {
        Activity page = media();
        MyHandSignView sign = (MyHandSignView) PageViewsTest.first(page.getWindow().getDecorView(), v -> v instanceof MyHandSignView);
        File file = new File(sign.hsPath_);
        file.delete();
        stroke(sign, 20, 20, 21, 21);
        assertTrue("a tap saved " + file, !file.exists());

        stroke(sign, 10, 10, 40, 30, 80, 60, 90, 70);
        assertTrue(file + " saved", file.length() > 0);
        Bitmap saved = BitmapFactory.decodeByteArray(Files.readAllBytes(file.toPath()), 0, (int) file.length());
        assertTrue("the stroke is in the picture", Color.red(saved.getPixel(25, 20)) < 0x80 && Color.red(saved.getPixel(5, 60)) > 0xC0);
        Pages.tap("提交");
        Device.waitUntil("the server's answer", 20000, () -> Device.texts().toString().contains("sign="));
        assertTrue(Device.texts().toString(), Device.texts().contains("sign=sign.png (" + file.length() + "字节)"));
    }

    @Test
    public void aStraightStrokeIsSavedAsTheSignature() throws Exception {
        Activity page = media();
        MyHandSignView sign = (MyHandSignView) PageViewsTest.first(page.getWindow().getDecorView(), v -> v instanceof MyHandSignView);
        File file = new File(sign.hsPath_);
        file.delete();
        stroke(sign, 10, 30, 50, 30, 90, 30);
        assertTrue(file + " saved", file.length() > 0);
    }

    @Test
    public void photoThatFailsToDecodeKeepsItsPlaceSoDeleteRemovesTheOneShown() throws Exception {
        Activity page = mediaWith("<photoupload id=\"pu\" style=\"height:200px\"/><input type=\"button\" value=\"连拍\" onclick=\"Util.openCameraUpload(false,0,5)\"/>");
        Pages.tap("连拍");
        ContinueCameraActivity cam = Device.waitFor(ContinueCameraActivity.class, 10000);
        File dir = new File((String) ReflectionHelpers.getField(cam, "rootPath"));
        File good = new File(dir, "1_CAMERA.jpg");
        File bad = new File(dir, "2_CAMERA.jpg");
        picture(good);
        Files.write(bad.toPath(), "not a picture".getBytes());
        // the broken one is the newest, so it is listed first
        good.setLastModified(System.currentTimeMillis() - 60000);
        cam.findViewById(R.id.camera_confirm).performClick();
        Device.waitUntil("the page again", 10000, () -> Device.top() == page);
        ViewGroup photos = (ViewGroup) PageViewsTest.first(page.getWindow().getDecorView(), v -> v.getClass().getSimpleName().equals("MyPhotoUploadView"));
        android.widget.Gallery gallery = (android.widget.Gallery) photos.getChildAt(0);
        Device.waitUntil("the picture", 10000, () -> shown(gallery) >= 0);
        gallery.setSelection(shown(gallery));
        Device.step();
        photos.getChildAt(2).performClick();
        assertTrue("the picture shown is deleted, the broken file stays", !good.exists() && bad.exists());
    }

    @Test
    public void photosSetAgainWhileStillLoadingShowEachPhotoOnce() throws Exception {
        Activity page = mediaWith("<embedupload id=\"eu\" style=\"height:200px\"/>");
        File dir = new File(page.getCacheDir(), "eu/files");
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            picture(new File(dir, i + "_CAMERA.jpg"));
        }
        EmbedUploadView.MyEmbedUploadView photos = page.getWindow().getDecorView().findViewWithTag("embedupload");
        // the folder comes back twice, the second time while the first load still runs
        photos.setPhotos(dir.getPath());
        photos.setPhotos(dir.getPath());
        android.widget.Gallery gallery = (android.widget.Gallery) photos.getChildAt(0);
        Device.waitUntil("the thumbnails", 10000, () -> gallery.getAdapter().getCount() >= 3);
        Thread.sleep(500);
        Device.step();
        assertEquals(3, gallery.getAdapter().getCount());
    }
}
