/*
 * Drives the profile editor, the area picker, club registration and feedback through the real
 * screens, then checks the values shown, the rows stored on the server and the cached user in
 * MyApp. The class builds on PersonTestBase's helpers for finding views in dialogs and screens,
 * clicking labels and reading toasts, users and table rows. pick, edit and area wrap the wheel
 * dialog, the single-value editor and the area picker. expectPrompt checks that the club form
 * refuses to submit with a given message, which the registration test uses to walk through each
 * missing field in turn.
 */
package com.dm.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.module.person.activity.FeedbackActivity;
import com.google.gson.JsonObject;
import com.mitalia.picker.widget.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile editor with its editors and pickers, the area picker, club registration and feedback, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonFormsTest extends PersonTestBase {

    /** Turns the wheels of the picker dialog shown to these positions and confirms. */
    private void pick(int... positions) {
        // The wheels share one parent, so the first WheelView's parent holds them all in order;
        // positions are applied to its children from the first.
        ViewGroup wheels = (ViewGroup) first(dialog(), v -> v instanceof WheelView).getParent();
        for (int i = 0; i < positions.length; i++) ((WheelView) wheels.getChildAt(i)).setCurrentItem(positions[i]);
        click(dialog(), "确定");
    }

    private static void saved(JsonObject row, String... keyValues) {
        // Takes key and value pairs; the key is also the assertion message, so a mismatch names
        // the field.
        for (int i = 0; i < keyValues.length; i += 2) assertEquals(keyValues[i], keyValues[i + 1], row.get(keyValues[i]).getAsString());
    }

    /** Types into the single-value editor the tap opened and confirms. */
    private void edit(String layoutId, String editId, String value) {
        // The tap opens the editor, and confirming returns the typed text to the form.
        app.tap(layoutId);
        app.type(editId, value);
        app.tap("toolbar_confirm");
    }

    /** On the area picker: province, city and district wheels, then "select" and confirm. */
    private void area(int province, int city, int district) {
        app.tap("area_picker_location_layout");
        ((WheelView) app.view("area_picker_province")).setCurrentItem(province);
        ((WheelView) app.view("area_picker_city")).setCurrentItem(city);
        ((WheelView) app.view("area_picker_district")).setCurrentItem(district);
        app.tap("area_picker_select");
        app.tap("toolbar_confirm");
    }

    @Test
    public void profileEditsAreSavedToTheServerAndTheSavedUser() {
        me(1);
        app.tap("self_my_edit");
        assertEquals("170.0", text("personal_height_edit_value"));
        edit("personal_name_edit_layout", "personal_info_edit_name", "飞驰的溜溜");
        app.tap("personal_sex_edit_layout");
        popupTap(R.id.pw_personal_info_edit_sex_female);
        app.tap("personal_birthday_edit_layout");
        // Year wheel counts from 1900, month from 0 and day from 1: 90, 4 and 2 give 1990-05-03.
        pick(1990 - 1900, 4, 2);
        app.tap("personal_height_edit_layout");
        // Height wheel starts at 100, so position 80 gives 180.
        pick(180 - 100);
        app.tap("personal_weight_edit_layout");
        // Weight wheel starts at 30, so position 27 gives 57.
        pick(57 - 30);
        edit("personal_slogan_edit_layout", "personal_info_edit_slogan", "周末一起刷街");
        edit("personal_my_email_edit_layout", "personal_info_edit_email", "fly@liuliu.cn");
        app.tap("personal_site_edit_layout");
        // Positions 2, 1 and 1 select the province, city and district asserted next.
        area(2, 1, 1);
        assertEquals("河北省 唐山市 路北区", text("personal_site_edit_value"));
        assertEquals("1990-05-03", text("personal_birthday_edit_value"));

        // The form's own confirm sends every edit to the server at once.
        app.tap("toolbar_confirm");
        assertEquals("保存成功", toast());
        // Choosing female is saved as gender "0".
        saved(user(1), "nickname", "飞驰的溜溜", "gender", "0", "birthday", "1990-05-03", "height", "180.0", "weight", "57.0",
                "location", "河北省 唐山市 路北区", "signature", "周末一起刷街", "email", "fly@liuliu.cn");
        assertEquals("飞驰的溜溜", MyApp.getInstance().getUser_2().getNickname());
        assertEquals(57, MyApp.getInstance().getUser_2().getWeight(), 0.01);
        app.back();
        assertEquals("飞驰的溜溜", text("self_name"));
    }

    @Test
    public void areaPickerUsesTheCurrentLocationAndBackKeepsTheOldArea() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // This fix lies inside the district the picker should report.
        fix.setLatitude(39.9151); // 玉渊潭公园, 海淀区
        fix.setLongitude(116.3201);
        shadowOf(lm).simulateLocation(fix);
        me(1);
        app.tap("self_my_edit");
        app.tap("personal_site_edit_layout");
        // Before the location is used, the picker shows the user's saved area.
        assertEquals("北京市 北京市 朝阳区", text("area_picker_location_value"));
        app.tap("area_picker_use_current_location_layout");
        assertEquals("北京市 北京市 海淀区", text("area_picker_location_value"));
        app.tap("toolbar_confirm");
        assertEquals("北京市 北京市 海淀区", text("personal_site_edit_value"));

        app.tap("personal_site_edit_layout");
        app.tap("area_picker_location_layout");
        ((WheelView) app.view("area_picker_province")).setCurrentItem(1);
        app.tap("area_picker_select");
        assertEquals("天津市 天津市 和平区", text("area_picker_location_value"));
        app.tap("toolbar_back");
        assertEquals("北京市 北京市 海淀区", text("personal_site_edit_value"));
    }

    @Test
    public void singleValueEditorsReturnTheTypedTextWithinTheirLimits() {
        me(1);
        app.tap("self_my_edit");
        app.tap("personal_name_edit_layout");
        // Twelve characters are typed; the limit counter reads 0 and only the first 10 are kept.
        app.type("personal_info_edit_name", "一二三四五六七八九十十一");
        assertEquals("0", text("personal_info_edit_name_limit"));
        app.tap("toolbar_confirm");
        assertEquals("一二三四五六七八九十", text("personal_name_edit_value"));

        app.tap("personal_slogan_edit_layout");
        String sixty = "0123456789".repeat(6);
        app.type("personal_info_edit_slogan", sixty);
        app.tap("toolbar_confirm");
        // Sixty characters are cut to the first 50.
        assertEquals(sixty.substring(0, 50), text("personal_slogan_edit_value"));

        app.tap("personal_my_email_edit_layout");
        app.type("personal_info_edit_email", "not an email at all, but long enough");
        app.tap("toolbar_confirm");
        // The email editor does not check the format here; any text is returned.
        assertEquals("not an email at all, but long enough", text("personal_my_email_edit_value"));

        app.tap("personal_name_edit_layout");
        app.type("personal_info_edit_name", "不要");
        // Going back discards the typed text.
        app.tap("toolbar_back");
        assertEquals("一二三四五六七八九十", text("personal_name_edit_value"));

        // An emptied nickname is accepted by the editor but refused on save, and both the cached
        // user and the server keep the old name.
        edit("personal_name_edit_layout", "personal_info_edit_name", "");
        app.tap("toolbar_confirm");
        assertEquals("昵称不能为空", toast());
        assertEquals("溜溜达人", MyApp.getInstance().getUser_2().getNickname());
        assertEquals("溜溜达人", user(1).get("nickname").getAsString());
    }

    private static File png(String name) throws Exception {
        // An 8 × 8 PNG on external storage, with its parent directories created first.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void expectPrompt(String prompt) {
        // Submitting while a field is missing shows a dialog with that field's prompt, which is
        // then dismissed.
        app.tap("club_action");
        assertNotNull("prompt " + prompt, find(dialog(), prompt));
        click(dialog(), "确定");
    }

    @Test
    public void clubRegistrationPromptsForEachMissingItemInOrderThenSavesTheClubId() throws Exception {
        // The local path of this picture is what ends up stored as bcbehind.
        String photo = png("DCIM/licence.png").getAbsolutePath();
        me(1);
        app.tap("self_my_club_authentication");
        expectPrompt("请上传俱乐部头像");
        app.tap("club_avatar_edit_layout");
        popupTap(R.id.pw_personal_info_edit_avatar_album);
        albumAndCrop(Uri.fromFile(new File(photo)));
        expectPrompt("请填写俱乐部名称");
        // The name editor keeps only the first part of the typed text.
        edit("club_name_edit_layout", "personal_info_edit_name", "朝阳夜滑俱乐部（申请中的名字）补充");
        assertEquals("朝阳夜滑俱乐部（申请中的名字）", text("club_name_edit_value"));
        expectPrompt("请填写申请人");
        edit("club_applicant_edit_layout", "personal_info_edit_name", "王小溜");
        // The email is filled in from the user's own details, so it needs no edit.
        assertEquals("liuliu01@163.com", text("club_email_edit_value"));
        edit("club_phone_edit_layout", "personal_info_edit_phone", "13900000000");
        expectPrompt("请选择成立日期");
        app.tap("club_date_edit_layout");
        // Year 115 from 1900, month index 5 and day index 0 give 2015-06-01.
        pick(2015 - 1900, 5, 0);
        expectPrompt("请选择所在地区");
        app.tap("club_location_edit_layout");
        // Positions 0, 0 and 2 give the area stored in location.
        area(0, 0, 2);
        expectPrompt("请填写详细地址");
        edit("club_address_edit_layout", "personal_info_edit_slogan", "朝阳公园南门");
        expectPrompt("请填写俱乐部简介");
        edit("club_profiles_edit_value", "personal_info_edit_slogan", "每周三夜滑");
        // All five audit slots must be filled; the prompt repeats before each until the last one
        // is set.
        for (int slot = 0; slot < 5; slot++) {
            expectPrompt("请上传全部审核资料");
            item("club_audit_data_gridview", slot, false);
            GridView photos = first(screen(), v -> v instanceof GridView);
            for (int wait = 0; wait < 50 && photos.getCount() == 0; wait++) app.settle(200); // the selector lists in the background
            photos.performItemClick(photos.getChildAt(0), 0, 0);
            // The selector's finish button shows the picked count, here 1 of 1.
            click(screen(), "完成(1/1)");
        }
        app.tap("club_action");
        assertEquals("申请已提交，请等待审核", toast());
        JsonObject application = rows("applications").get(0);
        saved(application, "deptname", "朝阳夜滑俱乐部（申请中的名字）", "realname", "王小溜", "tel", "13900000000",
                "foundtime", "2015-06-01", "location", "北京市 北京市 朝阳区", "addr", "朝阳公园南门", "bcbehind", photo);
        // The avatar is stored as an uploaded http URL, not as the local path.
        assertTrue(application.get("avatar").getAsString().startsWith("http"));
        int id = application.get("id").getAsInt();
        // The new application's id is saved as createClubId both in the cached user and on the
        // server.
        assertEquals(id, MyApp.getInstance().getUser_2().getCreateClubId());
        assertEquals(id, user(1).get("createClubId").getAsInt());

        app.tap("self_my_club_authentication");
        // A second attempt is refused with a dialog, since an application is already stored.
        assertNotNull(find(dialog(), "您已提交过俱乐部认证"));
    }

    @Test
    public void feedbackShowsTheQuestionsAndPostsContentAndEmail() {
        me(1);
        app.tap("self_my_setting");
        app.tap("self_setting_feedback");
        ListView qna = app.view("qna_listview");
        // The questions list has one row per entry of the qna_questions array.
        assertEquals(app.top().getResources().getStringArray(R.array.qna_questions).length, qna.getCount());
        ((ViewPager) app.view("viewpager")).setCurrentItem(1);
        app.settle();
        app.type("feedback_content", "希望增加夜间模式");
        app.type("feedback_email", "me@liuliu.cn");
        app.tap("feedback_submit");
        click(dialog(), "确定");
        saved(rows("feedback").get(0), "content", "希望增加夜间模式", "email", "me@liuliu.cn", "uid", "1");
        // After the confirmation the feedback screen is no longer on top.
        assertTrue(app.top().getClass() != FeedbackActivity.class);
    }
}
