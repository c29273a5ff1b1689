/*
 * Checks the single-text profile editor: it opens with the "personInfo" extra as its text; the
 * right title button finishes with RESULT_OK and the edited text under "modified", and the left
 * one finishes with RESULT_CANCELED.
 */
package com.ralnevio.onecityapp.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnevio.wanbotongcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Editing one text of the profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	private static PersonInfo open(String text) {
		Intent intent = new Intent().putExtra("personInfo", text);
		return Robolectric.buildActivity(PersonInfo.class, intent).setup().get();
	}

	@Test
	public void anEditedTextIsHandedBack() {
		PersonInfo screen = open("爱爬山");
		EditText field = (EditText) screen.findViewById(R.id.et_modifyInfo);
		assertEquals("爱爬山", field.getText().toString());
		// The cursor sits at the end of the 3-character text.
		assertEquals(3, field.getSelectionStart());

		field.setText("爱爬山, 也爱游泳");
		screen.findViewById(R.id.btn_base_second_chatsystem_title_right).performClick();
		ShadowActivity shadow = shadowOf((Activity) screen);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("爱爬山, 也爱游泳", shadow.getResultIntent().getStringExtra("modified"));
	}

	@Test
	public void backHandsNothingBack() {
		PersonInfo screen = open("爱爬山");
		((EditText) screen.findViewById(R.id.et_modifyInfo)).setText("改了");
		// Even after an edit, the left button finishes with RESULT_CANCELED.
		screen.findViewById(R.id.btn_base_second_chatsystem_title_left).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) screen).getResultCode());
	}
}
