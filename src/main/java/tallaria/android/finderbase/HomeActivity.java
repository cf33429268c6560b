/*
 * Declares a final subclass of ApiException that adds no members.
 */
package tallaria.android.finderbase;

public final class HomeActivity extends ApiException {

}
