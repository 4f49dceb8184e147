package com.welmerex.dailyreport;

import static com.welmerex.dailyreport.ReportSteps.choose;
import static com.welmerex.testing.Device.find;
import static com.welmerex.dailyreport.ReportSteps.tap;
import static com.welmerex.dailyreport.ReportSteps.waitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.testing.Device;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.xpush.ServiceSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Comments, scope, photos, history, person pages and statistics of the daily report, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class, RealTabs.Activity.class})
public class DailyReportJobsTest {

    @After
    public void tearDown() {
        Device.stopServer();
    }

    static JSONObject report(String id, String author, String time, String type, String content) throws Exception {
        JSONObject r = new JSONObject().put("id", id).put("tenant", "1001").put("promulgator", author).put("published_time", time)
                .put("terminal_type", "2").put("content", content).put("info_type", type).put("location_a", "");
        synchronized (Device.server.state) {
            Device.server.state.table("reports").put(r);
        }
        return r;
    }

    /** Opens the hub's feed and the detail of the item with that text. */
    static ReportWithCommentActivity detail(String text) throws Exception {
        ReportSteps.openMenu("日报");
        Device.waitFor(DailyReportActivity.class, 20000);
        ReportSteps.refresh("本周销售例会纪要");
        scrollTo(text);
        tap(text);
        return Device.waitFor(ReportWithCommentActivity.class, 20000);
    }

    /** Scrolls the feed in front until a row shows the text. */
    static void scrollTo(String text) {
        ListView list = ReportSteps.feed();
        for (int i = 0; i < list.getCount() && find(list, text) == null; i++) {
            list.setSelection(i);
            Device.step();
        }
    }

    /** Ticks the checkbox in the list row that shows the text. */
    static void tick(String text) throws InterruptedException {
        waitText(text);
        View v = find(Device.top().getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        ((CheckBox) v.findViewById(R.id.scopeCheckBox)).performClick();
    }

    @Test
    public void superiorRatesWithCommentThenRepliesToAComment() throws Exception {
        ReportWithCommentActivity detail = detail("今天拜访了华联超市*");
        waitText("很好，继续跟进*");
        detail.findViewById(R.id.commentTextView).performClick();
        WriteCommentActivity write = Device.waitFor(WriteCommentActivity.class, 20000);
        RatingBar rating = write.findViewById(R.id.ratingBar_score);
        assertEquals(View.VISIBLE, rating.getVisibility());
        write.findViewById(R.id.id_img_ok).performClick();
        Device.step();
        assertEquals("请输入您的评论", ShadowToast.getTextOfLatestToast());
        rating.setRating(4);
        ((EditText) write.findViewById(R.id.commentEditText)).setText("请补充陈列照片");
        write.findViewById(R.id.id_img_ok).performClick();
        Device.waitFor(ReportWithCommentActivity.class, 20000);
        waitText("请补充陈列照片*");
        assertEquals("4", Device.server.state.find("reports", "id", "1").getString("score"));

        View row = find(detail.getWindow().getDecorView(), "很好，继续跟进*");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        write = Device.waitFor(WriteCommentActivity.class, 20000);
        assertEquals("回复张三:", write.<EditText>findViewById(R.id.commentEditText).getHint().toString());
        assertEquals(View.GONE, write.findViewById(R.id.ratingBar_score).getVisibility());
        ((EditText) write.findViewById(R.id.commentEditText)).setText("下周复访");
        write.findViewById(R.id.id_img_ok).performClick();
        Device.waitFor(ReportWithCommentActivity.class, 20000);
        JSONObject reply = Device.server.state.find("comments", "comment_content", "下周复访");
        assertEquals("3", reply.getString("commented_info_type"));
        assertEquals("很好，继续跟进", reply.getString("commented_content"));
    }

    @Test
    public void scoredReportOffersNoRatingAgainOnceItsHeaderScrolledAway() throws Exception {
        ReportSteps.openMenu("日报");
        Device.waitFor(DailyReportActivity.class, 20000);
        synchronized (Device.server.state) {
            Device.server.state.find("reports", "id", "1").put("score", "4");
            for (int i = 10; i < 25; i++) {
                JSONObject c = new JSONObject(Device.server.state.find("comments", "id", "1").toString());
                Device.server.state.table("comments").put(c.put("id", String.valueOf(i)).put("comment_content", "跟进" + i));
            }
        }
        ReportSteps.refresh("本周销售例会纪要");
        scrollTo("今天拜访了华联超市*");
        tap("今天拜访了华联超市*");
        ReportWithCommentActivity detail = Device.waitFor(ReportWithCommentActivity.class, 20000);
        waitText("跟进10");
        ListView comments = ReportSteps.feed();
        comments.setSelection(comments.getCount() - 1);
        Device.step();
        detail.findViewById(R.id.commentTextView).performClick();
        WriteCommentActivity write = Device.waitFor(WriteCommentActivity.class, 20000);
        assertEquals(View.GONE, write.findViewById(R.id.ratingBar_score).getVisibility());
    }

    @Test
    public void shareWithScopePhotoAndLocationPostsAndUploadsThePhoto() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NewDailyReportActivity write = writeShare();
        write.findViewById(R.id.positionBImageView).performClick();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.99);
        l.setLongitude(116.35);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        TextView where = write.findViewById(R.id.positionTextView);
        Device.waitUntil("the location", 20000, () -> !where.getText().toString().startsWith("定位中"));

        File photo = photo(camera(write), "20240508101010000_00000000_CAMERA.jpg");
        byte[] shot = java.nio.file.Files.readAllBytes(photo.toPath());
        confirmCamera();

        EditText text = (EditText) DailyReportTest.firstEdit(write.getWindow().getDecorView());
        text.setText("新品陈列效果");

        write.findViewById(R.id.atImageView).performClick();
        CopyScopeActivity scope = Device.waitFor(CopyScopeActivity.class, 20000);
        scope.findViewById(R.id.switchbar_tv_dailyreport).performClick();
        tick("销售部");
        scope.findViewById(R.id.switchbar_tv_share).performClick();
        tick("李四");
        scope.findViewById(R.id.sureTextView).performClick();
        Device.waitFor(NewDailyReportActivity.class, 20000);
        assertEquals("新品陈列效果@总经理办公室/销售部 @李四 ", text.getText().toString());
        write.findViewById(R.id.topbar_img_right).performClick();
        Device.waitFor(DailyReportActivity.class, 20000);

        JSONObject posted = Device.server.state.find("reports", "content", "新品陈列效果@总经理办公室/销售部 @李四 ");
        assertEquals("2", posted.getString("info_type"));
        assertEquals("39.99,116.35", posted.getString("location"));
        assertEquals(photo.getName(), posted.getJSONArray("pictures").getJSONObject(0).getString("name"));
        assertEquals(photo.getName(), UploadDbManager.getInstance(write).queryTopTaskItem().filename);
        ServiceSteps.waitUntil("the uploaded photo", 45000, () -> !photo.exists());
        String url = "http://127.0.0.1:" + Device.server.port() + "/app/blog/v4/pic/" + posted.getString("id") + "/" + photo.getName();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertArrayEquals(shot, c.getInputStream().readAllBytes());
    }

    @Test
    public void historyLoadsOlderItemsAndPersonPagesShowTheAuthor() throws Exception {
        ReportSteps.openMenu("日报");
        Device.waitFor(DailyReportActivity.class, 20000);
        for (int i = 1; i <= 20; i++) {
            report(String.valueOf(100 + i), "3", String.format("2024-04-%02d 10:00:00", i), "1", String.format("旧日报%02d", i));
        }
        ReportSteps.refresh("本周销售例会纪要");
        ListView list = ReportSteps.feed();
        list.setSelection(list.getCount() - 1);
        Device.step();
        assertNull(find(list, "旧日报01"));
        View more = find(list, "更多");
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        Device.waitUntil("the older items", 20000, () -> {
            list.setSelection(list.getCount() - 1);
            return find(list, "旧日报01") != null;
        });

        scrollTo("分享一个陈列经验 @张三");
        tap("分享一个陈列经验 @张三");
        Device.waitFor(ReportWithCommentActivity.class, 20000).findViewById(R.id.imageView_item).performClick();
        PersonInfoActivity person = Device.waitFor(PersonInfoActivity.class, 20000);
        waitText("旧日报20");
        person.findViewById(R.id.switchbar_tv_share).performClick();
        waitText("分享一个陈列经验 @张三");
        person.findViewById(R.id.switchbar_tv_visit).performClick();
        waitText("拜访京客隆商贸*");
        person.findViewById(R.id.person_img_info).performClick();
        Device.waitFor(PersonDetailActivity.class, 20000);
        waitText("销售代表");
        waitText("13800000003");
    }

    @Test
    public void statisticsTabsWeeksAndOneUsersReportsOfADay() throws Exception {
        ReportSteps.openMenu("日报统计");
        DailyReportCountActivity count = Device.waitFor(DailyReportCountActivity.class, 20000);
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.add(Calendar.DATE, -7);
        report("201", "3", new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + " 09:00:00", "1", "上周一的日报");
        waitText("王五");
        count.findViewById(R.id.topbar_ll_center).performClick();
        choose(count, "popupWindow", "我的日报");
        Device.waitUntil("only my row", 20000, () -> Device.texts().contains("张三") && !Device.texts().contains("王五"));
        count.findViewById(R.id.topbar_ll_center).performClick();
        choose(count, "popupWindow", "直属下级日报");
        Device.waitUntil("my direct subordinate", 20000, () -> Device.texts().contains("李四") && !Device.texts().contains("王五"));
        count.findViewById(R.id.topbar_ll_center).performClick();
        choose(count, "popupWindow", "全部");
        waitText("王五");
        count.findViewById(R.id.lastweekTextView).performClick();
        Device.waitUntil("last week's count", 20000, () -> rowOf(count, "王五", "1") != null);
        rowOf(count, "王五", "1").findViewById(R.id.monday).findViewById(R.id.downTextView).performClick();
        Device.waitFor(ReportListActivity.class, 20000);
        waitText("上周一的日报");
        Device.top().finish();
        Device.waitFor(DailyReportCountActivity.class, 20000);
        count.findViewById(R.id.nextweekTextView).performClick();
        Device.waitUntil("this week again", 20000, () -> rowOf(count, "王五", "0") != null);
        assertFalse(Device.texts().contains("上周一的日报"));
        assertTrue(((TextView) count.findViewById(R.id.dateTextView)).getText().toString().contains("~"));
    }

    @Test
    public void scopeSearchesKeepTheTickedDepartmentAndFindPeopleAfterAnEmptySearch() throws Exception {
        ReportSteps.openMenu("日报");
        DailyReportActivity hub = Device.waitFor(DailyReportActivity.class, 20000);
        hub.findViewById(R.id.topbar_img_right).performClick();
        choose(hub, "popupWindow", "写分享");
        NewDailyReportActivity write = Device.waitFor(NewDailyReportActivity.class, 20000);
        write.findViewById(R.id.atImageView).performClick();
        CopyScopeActivity scope = Device.waitFor(CopyScopeActivity.class, 20000);
        EditText search = scope.findViewById(R.id.searchEditText);
        scope.findViewById(R.id.switchbar_tv_dailyreport).performClick();
        tick("市场部");
        search.setText("部");
        scope.findViewById(R.id.searchTextView).performClick();
        ListView deps = scope.findViewById(R.id.scopeListView);
        Device.waitUntil("the departments found", 20000, () -> deps.getCount() == deps.getHeaderViewsCount() + 2);
        scope.findViewById(R.id.switchbar_tv_share).performClick();
        waitText("张三");
        search.setText("赵六");
        scope.findViewById(R.id.searchTextView).performClick();
        Device.waitUntil("no one found", 20000, () -> find(scope.getWindow().getDecorView(), "张三") == null);
        search.setText("李");
        scope.findViewById(R.id.searchTextView).performClick();
        tick("李四");
        scope.findViewById(R.id.sureTextView).performClick();
        Device.waitFor(NewDailyReportActivity.class, 20000);
        assertEquals("@总经理办公室/市场部 @李四 ", ((EditText) DailyReportTest.firstEdit(write.getWindow().getDecorView())).getText().toString());
    }

    @Test
    public void reportListDropsAReportDeletedBeforeItsRefresh() throws Exception {
        ReportSteps.openMenu("日报统计");
        DailyReportCountActivity count = Device.waitFor(DailyReportCountActivity.class, 20000);
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.add(Calendar.DATE, -7);
        report("201", "3", new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + " 09:00:00", "1", "上周一的日报");
        count.findViewById(R.id.lastweekTextView).performClick();
        Device.waitUntil("last week's count", 20000, () -> rowOf(count, "王五", "1") != null);
        rowOf(count, "王五", "1").findViewById(R.id.monday).findViewById(R.id.downTextView).performClick();
        Device.waitFor(ReportListActivity.class, 20000);
        waitText("上周一的日报");
        synchronized (Device.server.state) {
            Device.server.state.table("reports").remove(4);
        }
        ReportSteps.feed().showRefresh();
        Device.waitUntil("the deleted report gone", 20000, () -> !Device.texts().contains("上周一的日报"));
    }

    /** Opens the share writer from the hub. */
    static NewDailyReportActivity writeShare() throws Exception {
        ReportSteps.openMenu("日报");
        DailyReportActivity hub = Device.waitFor(DailyReportActivity.class, 20000);
        hub.findViewById(R.id.topbar_img_right).performClick();
        choose(hub, "popupWindow", "写分享");
        return Device.waitFor(NewDailyReportActivity.class, 20000);
    }

    /** Opens the writer's camera and returns its photo folder. */
    static File camera(NewDailyReportActivity write) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        write.findViewById(R.id.cameraImageView).performClick();
        Device.step();
        ((AlertDialog) Device.dialog()).getListView().performItemClick(null, 0, 0);
        ContinueCameraActivity camera = Device.waitFor(ContinueCameraActivity.class, 20000);
        java.lang.reflect.Field root = ContinueCameraActivity.class.getDeclaredField("rootPath");
        root.setAccessible(true);
        return new File((String) root.get(camera));
    }

    /** Confirms the camera in front and returns to the writer. */
    static void confirmCamera() throws Exception {
        Device.top().findViewById(R.id.camera_confirm).performClick();
        Device.waitFor(NewDailyReportActivity.class, 20000);
    }

    /** Writes a small picture as the camera does. */
    static File photo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        return f;
    }

    /** The writer's photo strip. */
    static Gallery gallery(NewDailyReportActivity write) {
        return (Gallery) ((ViewGroup) write.findViewById(R.id.imageScrollView)).getChildAt(0);
    }

    /** The position of the first thumbnail that shows a picture, or -1. */
    static int shownThumb(Gallery g) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            ImageView iv = g.getAdapter().getView(i, null, g).findViewById(R.id.embedImageView);
            if (iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void deleteOnAThumbnailRemovesItsPhotoWhenAnotherFailsToDecode() throws Exception {
        NewDailyReportActivity write = writeShare();
        File dir = camera(write);
        File good = photo(dir, "20240508101010000_00000000_CAMERA.jpg");
        File broken = new File(dir, "20240508101011000_00000000_CAMERA.jpg");
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        broken.setLastModified(good.lastModified() + 60000);
        confirmCamera();
        Gallery g = gallery(write);
        Device.waitUntil("the decoded thumbnail", 20000, () -> shownThumb(g) >= 0);
        g.getAdapter().getView(shownThumb(g), null, g).findViewById(R.id.embedDeleteView).performClick();
        Device.step();
        assertFalse(good.exists());
        assertTrue(broken.exists());
    }

    @Test
    public void photosSetAgainWhileTheFirstLoadWaitsShowEachPhotoOnce() throws Exception {
        NewDailyReportActivity write = writeShare();
        File dir = camera(write);
        photo(dir, "20240508101010000_00000000_CAMERA.jpg");
        // Decoding waits until released, as a slow decode of a large folder does on a device.
        PausedExecutorService slow = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(slow);
        confirmCamera();
        camera(write);
        photo(dir, "20240508101020000_00000000_CAMERA.jpg");
        confirmCamera();
        slow.runAll();
        Device.step();
        assertEquals(2, gallery(write).getAdapter().getCount());
    }

    /** The statistics row of that user whose week total shows that number, or null. */
    static View rowOf(DailyReportCountActivity count, String name, String total) {
        View n = find(count.getWindow().getDecorView(), name);
        if (n == null) {
            return null;
        }
        View row = n;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        TextView num = row.findViewById(R.id.numberTextView);
        return num != null && total.equals(num.getText().toString().trim()) ? row : null;
    }
}
