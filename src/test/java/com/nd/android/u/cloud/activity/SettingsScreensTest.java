/*
 * Walks the settings page and the screens its rows lead to, logged in as zhangwei with his details
 * and business info loaded before each test. rowOpens is the shared check: the row is shown, is
 * tall enough to tap, carries its caption, and a tap on it starts the named screen. Other tests
 * open one screen each and check its behaviour: the menu fragment, identity choice, common
 * settings, version notes, my profile, password change and tag editing. Several wait on the
 * profile's details task before acting, so its late result cannot undo their edits.
 */
package com.nd.android.u.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nd.android.u.cloud.ContactsSyncTest;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.StartProgram;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.com.TagCom;
import com.nd.android.u.cloud.com.UapCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// Logs in and loads this user's details; getBusinessInfo then fills the current user's
		// business data used by the profile screens.
		LoginManager.getMyInformation(ContactsSyncTest.logIn("zhangwei").getOapUid());
		LoginManager.getBusinessInfo(GlobalVariable.getInstance().getCurrentUser());
	}

	/** the row is shown at a tappable height with its caption, and a tap on it starts the screen */
	private static void rowOpens(Activity page, int row, int caption, Class<?> screen) {
		View v = page.findViewById(row);
		// At least 48 dp minus one pixel for rounding. At density 2 the row must be at least 95
		// pixels high. Height is only meaningful because the pages are made visible.
		assertTrue(v.isShown() && v.getHeight() >= 48 * page.getResources().getDisplayMetrics().density - 1);
		// The caption is read from the row's first child.
		assertEquals(page.getString(caption), ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
		v.performClick();
		// Runs the click's posted work, so the start request exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the queue, so each call to rowOpens sees
		// only its own row's start.
		assertEquals(screen.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** 设置页：每行有说明、可点，点开各自的界面；退出登录行问是否退出 */
	@Test
	public void settingsRowsOpenTheirScreens() {
		// visible() attaches and lays out the window; without it, isShown and getHeight in
		// rowOpens would fail.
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
		// Exit must only ask first: a dialog shows and nothing is closed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 左侧菜单：菜单不处理的行（修改密码、绑定新浪微博、我的应用、内测说明）不显示 */
	@Test
	public void menuHidesTheRowsItDoesNotHandle() {
		// A plain FragmentActivity hosts the menu fragment, so the fragment's own rules decide
		// which rows show.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SystemConfigFragment()).commit();
		// Runs the commit now, so the fragment's views exist before they are looked up.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		// Each of these four rows must be hidden.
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
		// The button's tap is checked on its own; the add-identity row then goes through the full
		// rowOpens check.
		create.performClick();
		assertEquals(CreateUnitActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		rowOpens(page, R.id.addidentityimgbn, R.string.addnewidentity, WebViewActivity.class);
	}

	/** 通用设置：指示灯提醒的开关点了就保持点后的状态，点整行也一样 */
	@Test
	public void lightReminderToggleStaysAsTapped() {
		CommonSettingActivity page = Robolectric.buildActivity(CommonSettingActivity.class).setup().visible().get();
		ToggleButton toggle = (ToggleButton) page.findViewById(R.id.light_reminder_cb);
		// Starts from whatever state is saved. For example, starting unchecked: the tap checks it
		// and the setting reads 0; tapping the whole row unchecks it and the setting reads 1.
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
		// The versionName from the package manager is the version whose notes must come first, as
		// in V1.2.3 and a newline.
		String version = page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName;
		TextView notes = (TextView) page.findViewById(R.id.version_resume_text);
		assertTrue(notes.isShown());
		assertTrue(notes.getText().toString().startsWith("V" + version + "\n"));
	}

	/** 我的资料：手机一行打开修改框，提示“请输入手机…”，空着保存时说明不能为空 */
	@Test
	public void phoneRowAsksForThePhoneNumber() {
		MyContact page = Robolectric.buildActivity(MyContact.class).setup().visible().get();
		page.findViewById(R.id.my_contact_rl_mobilephone).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText value = (EditText) dlg.findViewById(R.id.text_value);
		// The hint is 请输入 followed by the field's name, so it must be longer than those three
		// characters.
		String hint = value.getHint().toString();
		assertTrue(hint.startsWith("请输入") && hint.length() > 3);
		value.setText("");
		dlg.findViewById(R.id.button_ok).performClick();
		// The empty-value toast is the field name from the hint plus 不能为空. For example, the hint
		// 请输入手机 gives 手机不能为空.
		assertEquals(hint.substring(3) + "不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	/** 我的资料：改了手机后按返回键，先问是否放弃修改，页面不关 */
	@Test
	public void backAfterAnEditAsksBeforeLeaving() throws Exception {
		MyContact page = Robolectric.buildActivity(MyContact.class).setup().visible().get();
		// Waits for the details fetch, so it cannot reset the edited phone and clear the unsaved
		// change.
		StartProgram.await(() -> page.m_getInfoTask == null || page.m_getInfoTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		page.findViewById(R.id.my_contact_rl_mobilephone).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.text_value)).setText("13900000001");
		dlg.findViewById(R.id.button_ok).performClick();
		// The back key is sent as a down and an up, the pair the screen's key handling sees from a
		// real press.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// A new dialog must be showing, not the closed edit box, and the page must stay open.
		assertTrue(ShadowDialog.getLatestDialog() != dlg && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(page.isFinishing());
	}

	/** 修改密码：新密码提示的位数就是检查的位数（过短、过长说格式不正确，两端的长度通过）；两次一致就改掉服务器上的密码 */
	@Test
	public void passwordIsChangedWithinTheLengthTheHintSays() throws Exception {
		JoinOrgActivity_modify_psw page = Robolectric.buildActivity(JoinOrgActivity_modify_psw.class).setup().visible().get();
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.llInput);
		// Children of llInput: 1 is the old password, 2 the new one, 3 the repeat.
		EditText newPsw = (EditText) rows.getChildAt(2).findViewById(R.id.etValue);
		// Reads the lengths the hint states. For a hint saying 6到12, min is 6 and max is 12.
		Matcher hint = Pattern.compile("(\\d+)到(\\d+)").matcher(newPsw.getHint());
		assertTrue(hint.find());
		((EditText) rows.getChildAt(1).findViewById(R.id.etValue)).setText("123456");
		int min = Integer.parseInt(hint.group(1)), max = Integer.parseInt(hint.group(2));
		// Tries both bounds and one past each. With 6 and 12 the lengths are 5, 6, 12 and 13; only
		// 5 and 13 give modify_err_new. The source string has 16 letters, so max can be at most
		// 15.
		for (int length : new int[] {min - 1, min, max, max + 1}) {
			newPsw.setText("abcdefghijklmnop".substring(0, length));
			((EditText) rows.getChildAt(3).findViewById(R.id.etValue)).setText("x"); // a repeat that differs: nothing is sent
			page.findViewById(R.id.btNext).performClick();
			assertEquals(page.getString(length < min || length > max ? R.string.modify_err_new : R.string.modify_err_repeat), ShadowToast.getTextOfLatestToast());
		}
		String changed = "abcdefghijklmnop".substring(0, min);
		newPsw.setText(changed);
		((EditText) rows.getChildAt(3).findViewById(R.id.etValue)).setText(changed);
		page.findViewById(R.id.btNext).performClick();
		// Idles the main looper inside the wait, so the server answer's posted work runs and
		// closes the page.
		StartProgram.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return page.isFinishing();
		});
		assertEquals(page.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// Puts the account's password back to 123456, which the other tests log in with.
		new UapCom().changeUserPwd(changed, "123456", "123456");
	}

	/** 个人资料：载入的资料并进当前用户后，单位还是原来的；权限对话框打开时选中的是现在的权限（仅好友可见；选了隐藏后再打开是隐藏） */
	@Test
	public void permissionDialogOpensOnTheCurrentPermission() throws Exception {
		// The unit is read before the profile screen loads, so the check below shows that merging
		// the loaded details kept it.
		String unit = GlobalVariable.getInstance().getCurrentUser().getUnitname();
		MyContact page = Robolectric.buildActivity(MyContact.class).setup().visible().get();
		StartProgram.await(() -> page.m_getInfoTask == null || page.m_getInfoTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertFalse(unit.isEmpty());
		assertEquals(unit, GlobalVariable.getInstance().getCurrentUser().getUnitname());
		TextView permission = (TextView) page.findViewById(R.id.my_contact_tv_permission);
		// The account starts as visible to friends only.
		assertTrue(permission.getText().toString().endsWith(page.getString(R.string.permission_to_friends)));
		// Two passes. First the dialog opens on row 0 (friends) and row 1 (hide) is chosen. Then
		// it must reopen on row 1. The selected row is black and the other is gray.
		for (int row = 0; row < 2; row++) {
			page.findViewById(R.id.my_contact_rl_permission).performClick();
			ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_permission);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Color.BLACK, ((TextView) rows.getChildAt(row)).getCurrentTextColor());
			assertEquals(Color.GRAY, ((TextView) rows.getChildAt(1 - row)).getCurrentTextColor());
			rows.performItemClick(rows.getChildAt(1), 1, 1);
			ShadowDialog.getLatestDialog().findViewById(R.id.button_set).performClick();
			assertEquals(page.getString(R.string.permission_hide), permission.getText().toString());
		}
	}

	/** 我的主页的编辑标签：编辑页带着我的标签打开，点一个待选的标签再保存，服务器上我的标签就多了这一个 */
	@Test
	public void tagEditorSavesAPickedTag() throws Exception {
		// The server's tag list is read first, to compare with the list after the save.
		long uid = GlobalVariable.getInstance().getUid();
		List<String> mine = tagsOnTheServer(uid);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		GridView shown = (GridView) profile.findViewById(R.id.tag_grid);
		// Waits until the grid holds more cells than the server has tags; idling inside lets the
		// grid's adapter fill.
		StartProgram.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return shown.getAdapter().getCount() > mine.size();
		});
		profile.findViewById(R.id.editTagBtn).performClick();
		// Builds the editor from the intent the profile started, so it opens with the profile's
		// data.
		TagManagerActivity page = Robolectric.buildActivity(TagManagerActivity.class, StartProgram.started(profile)).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView tags = (GridView) page.findViewById(R.id.gridview);
		String picked = ((TextView) tags.getChildAt(0).findViewById(R.id.label_item_text)).getText().toString();
		// The first cell of the editor must be a tag the user does not have yet.
		assertFalse(mine.contains(picked));
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		page.findViewById(R.id.header_btn_right).performClick();
		StartProgram.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return page.isFinishing();
		});
		// The picked tag is expected at the end of the server's list, because the list comparison
		// is order-sensitive.
		mine.add(picked);
		assertEquals(mine, tagsOnTheServer(uid));
	}

	private static List<String> tagsOnTheServer(long uid) throws Exception {
		// Collects only the tag names, in the order the server returns them.
		List<String> names = new ArrayList<String>();
		for (TagInfo tag : new TagCom().getTagUserlist(uid, uid)) {
			names.add(tag.getTagname());
		}
		return names;
	}
}
