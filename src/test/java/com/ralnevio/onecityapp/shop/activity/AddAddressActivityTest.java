/*
 * Drives the address form through Robolectric against a SOAP server that TestSupport starts once
 * per class. The tests check what the form shows, what it writes to the server and what it hands
 * back to the address list. Each test starts from a fresh process, the seeded address rows and a
 * cached logged-in user with id 1, so a row added or edited in one test does not show up in the
 * next. The helpers follow the order a user would: open the form and wait for its region tree,
 * pick regions from the drop-down, type into the fields, then tap save and wait for the form to
 * finish.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivityTest;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/** Adds and edits zhangsan's addresses from his address list; regions: 江苏省 (南京市, 苏州市), 浙江省 (杭州市). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class AddAddressActivityTest {

	/**
	 * Shared by all tests of the class: started before the first one and stopped after the last.
	 */
	private static SoapServer server;
	private static String seedAddresses;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		seedAddresses = server.getData().list("addresses").toString();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		// Restores the seeded rows; without this, the row added in one test would make the count
		// check in another see three addresses instead of two.
		TestSupport.restore(server, "addresses", seedAddresses);
		LoginEntity user = new LoginEntity();
		user.id = "1";
		user.username = "zhangsan";
		// The form and the list read the logged-in user from the cache under "isLogined"; only id
		// and username are set here.
		DataCache.getInstance().put("isLogined", user);
	}

	/** The form as the address list opens it, once the region tree has loaded. */
	private static AddAddressActivity open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, so the region request is
		// already under way when the wait starts.
		AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
		// the region tree has loaded once its progress dialog is gone
		TestSupport.waitFor(() -> !"省份".equals(text(form, R.id.tv_province))
				&& !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	private static String text(AddAddressActivity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** Taps a region label and picks the row named name in the list that drops down. */
	private static void pick(AddAddressActivity form, int label, String name) throws Exception {
		form.findViewById(label).performClick();
		// The drop-down is the latest popup window Robolectric recorded for the application, so it
		// is read right after the click that opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_popupwindow);
		// The rows arrive asynchronously; the loop below would find no child to match if it ran
		// before they were added.
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.setInfoText)).getText().toString())) {
				// Passing the child as the clicked view and i as both position and id reproduces a
				// tap on that row.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// Fails at once when the name is not among the loaded rows, instead of leaving the label
		// unchanged and failing later on a less clear assertion.
		throw new AssertionError("no " + name);
	}

	private static void type(AddAddressActivity form, int id, String text) {
		EditText field = (EditText) form.findViewById(id);
		// A tap focuses the field (Robolectric keeps the activity's current focus on its shadow).
		field.requestFocus();
		shadowOf(form).setCurrentFocus(field);
		field.setText(text);
	}

	private static void fill(AddAddressActivity form, String name, String phone, String address, String postcode) {
		type(form, R.id.et_name, name);
		type(form, R.id.et_address, address);
		type(form, R.id.et_postcode, postcode);
		type(form, R.id.et_phone, phone);
	}

	@Test
	public void anAddressIsAddedWithThePickedRegions() throws Exception {
		// The form is reached through the list so that its result code can be fed back to that
		// same list at the end.
		AddressListActivity list = AddressListActivityTest.openAddresses(2);
		list.findViewById(R.id.addAddress).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		// The form is built from the intent the list started, so every extra the list put in takes
		// part.
		AddAddressActivity form = open(opened);
		// Before any pick, the labels show the first province, its first city and that city's
		// first district.
		assertEquals("江苏省", text(form, R.id.tv_province));
		assertEquals("南京市", text(form, R.id.tv_city));
		assertEquals("玄武区", text(form, R.id.tv_district));

		// Picking a province resets city and district to that province's first entries, as the
		// next two checks show.
		pick(form, R.id.tv_province, "浙江省");
		assertEquals("杭州市", text(form, R.id.tv_city));
		assertEquals("西湖区", text(form, R.id.tv_district));
		// Only the district changes here, so the city stays 杭州市.
		pick(form, R.id.tv_district, "上城区");
		assertEquals("上城区", text(form, R.id.tv_district));
		fill(form, "王五", "13900000009", "解放路1号", "310002");
		form.findViewById(R.id.btn_save).performClick();
		// Saving is asynchronous; the form finishing marks the server write as done.
		TestSupport.waitFor(form::isFinishing);

		// The new row is found by its contact name; its three region ids and the zipcode come from
		// the picked labels and the typed postcode.
		JSONObject added = server.getData().find("addresses", "contact", "王五");
		assertEquals(2, added.getInt("province_id"));
		assertEquals(21, added.getInt("city_id"));
		assertEquals(212, added.getInt("district_id"));
		assertEquals("310002", added.getString("zipcode"));
		assertEquals(AddAddressActivity.ADD_ADDRESS_SUCCESS, shadowOf(form).getResultCode());
		// Hands the form's result code to the list as if the form had returned; the list then
		// reloads from the server and grows from two rows to three.
		shadowOf(list).receiveResult(opened, shadowOf(form).getResultCode(), null);
		TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.address_lv)).getChildCount() == 3);
		// The new row is the third one, index 2; its text joins province, city and district, two
		// spaces, then the street.
		assertEquals("收货地址：浙江省杭州市上城区  解放路1号", AddressListActivityTest.address(list, 2));
	}

	@Test
	public void anAddressIsEditedFromTheList() throws Exception {
		AddressListActivity list = AddressListActivityTest.openAddresses(2);
		// Row 1 is the second seeded address; its edit button opens the form in update mode.
		AddressListActivityTest.row(list, 1).findViewById(R.id.address_edit).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("isUpdate", false));
		AddAddressActivity form = open(opened);
		// In update mode the form is prefilled with that row's street and district.
		assertEquals("江东中路98号", ((EditText) form.findViewById(R.id.et_address)).getText().toString());
		assertEquals("建邺区", text(form, R.id.tv_district));

		// Changing the city resets the district to the new city's first district.
		pick(form, R.id.tv_city, "苏州市");
		assertEquals("姑苏区", text(form, R.id.tv_district));
		type(form, R.id.et_address, "观前街2号");
		form.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(form::isFinishing);
		// The edited row keeps address_id 2 and is changed in place; its default flag stays 0.
		JSONObject edited = server.getData().find("addresses", "address_id", 2);
		assertEquals("观前街2号", edited.getString("address"));
		assertEquals(12, edited.getInt("city_id"));
		assertEquals(121, edited.getInt("district_id"));
		assertEquals(0, edited.getInt("default_flag"));
	}

	@Test
	public void aWrongPhoneNumberOrPostcodeIsRefusedBeforeSending() throws Exception {
		// Opened directly, without the list, since no result code is checked here.
		AddAddressActivity form = open(new Intent(WiseSiteApplication.getContext(), AddAddressActivity.class));
		fill(form, "王五", "12345678901", "解放路1号", "310002");
		form.findViewById(R.id.btn_save).performClick();
		// This eleven-digit number is refused with a toast and the save goes no further.
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_phone, "13900000009");
		// With a valid phone, the four-digit postcode is the next field to be refused.
		type(form, R.id.et_postcode, "3100");
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("请正确填写邮编", ShadowToast.getTextOfLatestToast());
		// The pause and the wait that follows let any request from the refused saves arrive before
		// the rows are counted.
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		// Still the two seeded rows: neither refused save reached the server.
		assertEquals(2, server.getData().list("addresses").length());
	}
}
