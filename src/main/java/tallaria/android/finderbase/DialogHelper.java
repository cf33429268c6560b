/*
 * Shows a non-cancelable alert titled with the app name and a message resource, whose OK button
 * finishes the given activity. The class also holds a private static hex string.
 */
package tallaria.android.finderbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogHelper {

	/**
	 * errorMessage is a string resource id. The OK button finishes the activity.
	 */
	public static void showFatalError(final Activity activity, int errorMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(errorMessage);
		// Back and outside taps cannot dismiss the dialog, so OK is the only way out and pressing
		// it finishes the activity.
		builder.setCancelable(false);

		// The listener captures activity, so that activity must still be valid when the user
		// presses OK.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static String hexData =
			"308201e53082014ea0030201020204500a38ff300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3132303732313035303731315a170d3133303732313035303731315a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100995019db4feedee9165530efbdda9a319d529c7d643f8f781fdc7dc34288a5dd587f4d669b7e60f8b485881454d865af488825fe7c04d351f2e346c2749589a2dcadd7e65ec4600ce33bcf8f17082986fa22b90a2962bb0eb95d4fe59670e649ee9eaab5fbd17ee9d5f1871ef607ae947c2bac5be41d3e1c5c0113b6c811a62b0203010001300d06092a864886f70d01010505000381810048b90f77eafbcf02ca908dae2162ab09af88a1b45e0206ac428a1a78823fba3959e00dd189be911dbe26299cb6fd48605ba2b28f1d0b46c4dbe7242f75cf671c56db2340ca30d35f95737d36d18c4ae6a2bda776d30fbf61ded96dcbad752ca8f36689e09c41167748597a2b871ed5ce83f4b0348ff539eed101a6ad59c89555";
}
