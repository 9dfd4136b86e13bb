/*
 * Opens AppCTest on a test Device and checks that each of the two buttons, found by its label,
 * brings up FloatContents and that back returns to AppCTest. Showing the agreement dialog
 * afterwards leaves exactly one dialog open.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppCTestScreenTest {

	@Test
	public void bothButtonsOpenFloatContents() {
		Device device = new Device(AppCTest.class);
		for (String button : new String[] { "ダイアログ起動", "Float Contents スタート！" }) {
			assertTrue(device.click(button));
			device.settle();
			assertEquals(FloatContents.class, device.top().getClass());
			device.back();
			device.settle();
			assertEquals(AppCTest.class, device.top().getClass());
		}
		device.top().showDialog(AgreementDialogHelper.DIALOG_AGREEMENT_ID);
		assertEquals(1, device.dialogs().size());
	}
}
