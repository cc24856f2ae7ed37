package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.StartProgram;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The settings page and the screens its rows open: each row shows its caption, is tapped and opens its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void logIn() throws Exception {
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
	}

	/** the row is shown at a tappable height with its caption, and a tap on it starts the screen */
	private static void rowOpens(Activity page, int row, int caption, Class<?> screen) {
		View v = page.findViewById(row);
		assertTrue(v.isShown() && v.getHeight() >= 48 * page.getResources().getDisplayMetrics().density - 1);
		assertEquals(page.getString(caption), ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** 设置页：每行有说明、可点，点开各自的界面；退出登录行问是否退出 */
	@Test
	public void settingsRowsOpenTheirScreens() {
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
		rowOpens(page, R.id.switchidentitie_layout, R.string.switch_identity, IdentityselectActivity.class);
		rowOpens(page, R.id.changepwd_layout, R.string.modify_title, JoinOrgActivity_modify_psw.class);
		rowOpens(page, R.id.commonsettings_layout, R.string.common_settings, CommonSettingActivity.class);
		rowOpens(page, R.id.version_resume_layout, R.string.version_resume, VersionResumeActivity.class);
		rowOpens(page, R.id.suggestsubitopinion_layout, R.string.data_suggestsubitopinion, SuggestSubitopinionActivity.class);
		rowOpens(page, R.id.aboutsoftware_layout, R.string.about_software, HelpUpdateActivity.class);
		rowOpens(page, R.id.more_soft_layout, R.string.soft91, SoftwareRecommend.class);
		TextView exit = (TextView) page.findViewById(R.id.login_out);
		assertEquals(page.getString(R.string.exit_login), exit.getText().toString());
		exit.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 左侧菜单：同样的设置行有说明、可点，点开各自的界面；菜单不处理的行（修改密码、绑定新浪微博、我的应用、内测说明）不显示 */
	@Test
	public void menuRowsOpenTheirScreens() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SystemConfigFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		rowOpens(host, R.id.commonsettings_layout, R.string.common_settings, CommonSettingActivity.class);
		rowOpens(host, R.id.switchidentitie_layout, R.string.switch_identity, IdentityselectActivity.class);
		rowOpens(host, R.id.version_resume_layout, R.string.version_resume, VersionResumeActivity.class);
		rowOpens(host, R.id.aboutsoftware_layout, R.string.about_software, HelpUpdateActivity.class);
		for (int dead : new int[] {R.id.changepwd_layout, R.id.my_contact_rl_weibo, R.id.app_layout, R.id.test_info_layout}) {
			assertFalse(host.findViewById(dead).isShown());
		}
	}

	/** 选择身份：创建单位按钮读“创建单位”并打开创建单位；“添加新身份”一行打开加入单位的网页 */
	@Test
	public void identityScreenOffersCreateAndJoinUnit() {
		IdentityselectActivity page = Robolectric.buildActivity(IdentityselectActivity.class).setup().visible().get();
		TextView create = (TextView) page.findViewById(R.id.identity_search_org_list_btn_createunit);
		assertEquals(page.getString(R.string.create_unit), create.getText().toString());
		create.performClick();
		assertEquals(CreateUnitActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		rowOpens(page, R.id.addidentityimgbn, R.string.addnewidentity, WebViewActivity.class);
	}

	/** 通用设置：指示灯提醒的开关点了就保持点后的状态，点整行也一样 */
	@Test
	public void lightReminderToggleStaysAsTapped() {
		CommonSettingActivity page = Robolectric.buildActivity(CommonSettingActivity.class).setup().visible().get();
		ToggleButton toggle = (ToggleButton) page.findViewById(R.id.light_reminder_cb);
		boolean on = toggle.isChecked();
		toggle.performClick();
		assertEquals(!on, toggle.isChecked());
		assertEquals(on ? 1 : 0, GlobalVariable.getInstance().getCommonconfig().getLightReminder());
		page.findViewById(R.id.lightReminder).performClick();
		assertEquals(on, toggle.isChecked());
		assertEquals(on ? 0 : 1, GlobalVariable.getInstance().getCommonconfig().getLightReminder());
	}

	/** 版本说明：显示清单里这个版本的说明 */
	@Test
	public void versionHistoryShowsTheNotesOfThisVersion() throws Exception {
		VersionResumeActivity page = Robolectric.buildActivity(VersionResumeActivity.class).setup().visible().get();
		String version = page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName;
		TextView notes = (TextView) page.findViewById(R.id.version_resume_text);
		assertTrue(notes.isShown());
		assertTrue(notes.getText().toString().startsWith("V" + version + "\n"));
	}

	/** 应用页：标题和刷新在页头，应用排成多列 */
	@Test
	public void appsPageShowsItsHeaderAndAGrid() throws Exception {
		MainAppActivity page = Robolectric.buildActivity(MainAppActivity.class).setup().visible().get();
		assertEquals(page.getString(R.string.application), ((TextView) page.findViewById(R.id.mainapp_header_text_title)).getText().toString());
		assertTrue(page.findViewById(R.id.mainapp_header_btn_refresh).isShown());
		assertEquals(4, (int) org.robolectric.util.ReflectionHelpers.getField(page.findViewById(R.id.appsplug_grid), "mRequestedNumColumns"));
		// the badges the page asked for come in before the next test starts
		java.util.Map<?, ?> asked = org.robolectric.util.ReflectionHelpers.getField(
				com.nd.android.u.cloud.cache.AppCornerMarkCacheManager.getInstance(), "mCallbackMap");
		StartProgram.await(asked::isEmpty);
	}

	/** 我的资料：手机一行打开修改框，提示“请输入手机…”，空着保存时说明不能为空 */
	@Test
	public void phoneRowAsksForThePhoneNumber() {
		MyContact page = Robolectric.buildActivity(MyContact.class).setup().visible().get();
		page.findViewById(R.id.my_contact_rl_mobilephone).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText value = (EditText) dlg.findViewById(R.id.text_value);
		String hint = value.getHint().toString();
		assertTrue(hint.startsWith("请输入") && hint.length() > 3);
		value.setText("");
		dlg.findViewById(R.id.button_ok).performClick();
		assertEquals(hint.substring(3) + "不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	/** 白底页上的勾选框有看得见的说明：单位通知的接收对象、加入单位的同意协议、消息记录删除时的全选 */
	@Test
	public void checkBoxCaptionsReadOnWhitePages() {
		UnitMessageActivity notice = Robolectric.buildActivity(UnitMessageActivity.class).setup().visible().get();
		readsOnWhite((CheckBox) notice.findViewById(R.id.parent), "家长");
		JoinOrgActivity join = Robolectric.buildActivity(JoinOrgActivity.class).setup().visible().get();
		readsOnWhite((CheckBox) join.findViewById(R.id.cbAccept), "我已阅读并同意");
		com.nd.android.u.cloud.bean.MessageInfo sent = new com.nd.android.u.cloud.bean.MessageInfo();
		sent.setSelfuid(GlobalVariable.getInstance().getUid());
		sent.setMsg("明天开会");
		sent.setTime(new java.util.Date());
		com.nd.android.u.cloud.db.DaoFactory.getInstance().getMessageInfodao().insertMessageInfo(sent);
		MessageRecordsActivity records = Robolectric.buildActivity(MessageRecordsActivity.class).setup().visible().get();
		records.findViewById(R.id.header_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		readsOnWhite((CheckBox) records.findViewById(R.id.selectall_bt), records.getString(R.string.select_all));
	}

	private static void readsOnWhite(CheckBox box, String caption) {
		assertTrue(box.isShown());
		assertEquals(caption, box.getText().toString());
		assertNotEquals(Color.WHITE, box.getCurrentTextColor());
	}

	/** 送花、校园币：页标题（白字）画在有颜色的条上，不在白底上 */
	@Test
	public void flowerPageTitlesShowOnAColouredBar() {
		SendFlowerManagerActivity page = Robolectric.buildActivity(SendFlowerManagerActivity.class).setup().visible().get();
		View bar = page.findViewById(R.id.sendflower_indicator);
		assertTrue(bar.isShown());
		assertNotEquals(((com.viewpagerindicator.TitlePageIndicator) bar).getTextColor() | 0xFF000000, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
	}

	/** 标签管理：页指示不占满一行，分组名和已选标签数都在屏幕上 */
	@Test
	public void tagManagerShowsGroupNameAndCount() {
		TagManagerActivity page = Robolectric.buildActivity(TagManagerActivity.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		View window = page.getWindow().getDecorView();
		for (int id : new int[] {R.id.tag_manager_text_groupname, R.id.tag_text_number}) {
			View v = page.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(v.getWidth() > 0 && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
		}
	}
}
