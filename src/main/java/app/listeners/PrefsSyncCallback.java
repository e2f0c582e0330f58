/*
 * Turns a completed Firestore read of one settings document into local SharedPreferences entries,
 * which the MainActivity reads when it rebuilds itself. Text fields are copied with empty strings
 * turned into removed keys. Numeric fields become strings with fixed formatting and fallbacks for
 * zero, missing or NaN values. Missing switches get fixed true or false values. Most keys go into
 * the activity's settingsPrefs editor, and the donation gift aid and admin-fee switches are also
 * copied into defaultPrefs. When the document does not exist, the activity's licenceStatus decides
 * the values, and a "Trial" licence gets sample membership and student fees.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.melsaro.easydonate.MainActivity;
import com.melsaro.easydonate.R;

import java.util.Locale;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/* 
This class is for changing the donate (and fees) buttons, donation message, suggested
donations, refundable gift aid box and admin fee settings.

On a successful fetch from the cloud the settings information is stored in the shared preferences.
If the organisation has no settings, then we update the app to use default settings.
*/
public class PrefsSyncCallback implements OnCompleteListener<DocumentSnapshot> {
    /**
     * The activity supplies the Context for toasts and string resources, the two SharedPreferences
     * objects settingsPrefs and defaultPrefs, and licenceStatus. The callback keeps a strong
     * reference to it for as long as the callback itself is reachable.
     */
    public final MainActivity activity;


    /**
     * The activity is stored as given and is not touched until onComplete runs, so any problem
     * with it only shows up then.
     */
    public PrefsSyncCallback(MainActivity activity){
        this.activity = activity;
    }


    /**
     * Three outcomes. If task.isSuccessful() is false, nothing is written and the stored settings are
     * reloaded as they are. If settings.exists() is true, every key below is overwritten from the
     * fetched values. Otherwise every key is reset to its built-in default. All three paths end in
     * MainActivity.reloadSettings, so the activity is rebuilt after every call of this callback.
     */
    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        // A failed task skips every editor in this method, so whatever values are already stored
        // in settingsPrefs and defaultPrefs stay exactly as they were.
        if (!task.isSuccessful()) {
            // Something went wrong.
            Toast.makeText(activity, activity.getString(R.string.customsettingerror), Toast.LENGTH_SHORT).show();

            MainActivity.reloadSettings(activity);

        } else {
            // getResult is reached only after isSuccessful is true, so it returns the snapshot
            // instead of throwing the task's failure as a runtime exception.
            DocumentSnapshot settings = task.getResult();
            // A successful read of a path with no document still gives a non-null snapshot, so the
            // defaults branch is chosen by exists() rather than by a null test.
            if (settings.exists()) {

                // Every write in this branch is buffered in this editor and becomes visible to
                // readers of settingsPrefs only at customPrefs.apply(), so other code never sees
                // half of the new values.
                SharedPreferences.Editor customPrefs = activity.settingsPrefs.edit();
                // charitynoremplacement is reused as the scratch holder for each text field in
                // turn; get with String.class gives null when the field is absent from the
                // document.
                String charitynoremplacement = settings.get("CharityNo",  String.class);
                // An empty string is turned into null, and putString with null removes the key, so
                // a blank cloud field and a missing one both leave CharityNo absent. A non-empty
                // value such as "Reg 42" is stored unchanged. The same rule covers each text field
                // below.
                customPrefs.putString("CharityNo", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("CharityName",  String.class);
                customPrefs.putString("CharityName", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("DonateText", String.class);
                customPrefs.putString("DonateText", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("DonatePageHeader", String.class);
                customPrefs.putString("DonatePageHeader", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("DonateAmountHeader", String.class);
                customPrefs.putString("DonateAmountHeader", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("SuccesfulPaymentMessage",  String.class);
                customPrefs.putString("SuccesfulPaymentMessage", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("UnsuccesfulPaymentMessage", String.class);
                customPrefs.putString("UnsuccesfulPaymentMessage", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                charitynoremplacement = settings.get("HelpInfo", String.class);
                customPrefs.putString("HelpInfo", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                // getDouble gives null for a missing field and converts any stored number to a
                // Double, so a field saved as a whole number in the cloud is read here as well.
                Double buttonremplacement = settings.getDouble("Button1Amount");
                // Zero, null and NaN all count as not set, so a button configured as 0 gets the
                // R.string.DonateButton1 text instead of a zero-value amount.
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN())) {
                    // Whole-number test: 5.0 % 1 is 0.0, so 5.0 is stored as "5". 2.5 % 1 is 0.5,
                    // so 2.5 goes to the two-decimal branch.
                    if (buttonremplacement % 1 == 0)
                    {
                        // Locale.UK fixes the decimal separator as a dot, so the stored text looks
                        // the same whatever the device's own locale is.
                        customPrefs.putString("Button1Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        // Two decimal places are always written here, so 2.5 becomes "2.50", and
                        // longer fractions are rounded by the formatter, e.g. 1.234 becomes
                        // "1.23".
                        customPrefs.putString("Button1Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    // The fallback is copied from a string resource, so this key holds the
                    // resource text rather than a number formatted by this code.
                    customPrefs.putString("Button1Amount", activity.getString(R.string.DonateButton1));
                }
                // Buttons 2 to 8 repeat the same three-way rule. A missing, zero or NaN value
                // gives the matching DonateButtonN resource, whole numbers lose their decimals,
                // and other values keep two places.
                buttonremplacement = settings.getDouble("Button2Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button2Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button2Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button2Amount", activity.getString(R.string.DonateButton2));
                }
                buttonremplacement = settings.getDouble("Button3Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button3Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button3Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button3Amount", activity.getString(R.string.DonateButton3));
                }
                buttonremplacement = settings.getDouble("Button4Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button4Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button4Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button4Amount", activity.getString(R.string.DonateButton4));
                }
                buttonremplacement = settings.getDouble("Button5Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button5Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button5Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button5Amount", activity.getString(R.string.DonateButton5));
                }
                buttonremplacement = settings.getDouble("Button6Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button6Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button6Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button6Amount", activity.getString(R.string.DonateButton6));
                }
                buttonremplacement = settings.getDouble("Button7Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button7Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button7Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button7Amount", activity.getString(R.string.DonateButton7));
                }
                buttonremplacement = settings.getDouble("Button8Amount");
                if (buttonremplacement != null && buttonremplacement != 0.0 && !buttonremplacement.isNaN()) {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("Button8Amount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("Button8Amount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("Button8Amount", activity.getString(R.string.DonateButton8));
                }
                // Unlike the button amounts, zero is accepted here, so a fee of 0 is stored as "0"
                // rather than replaced by R.string.SumUpCharge. Only a missing or NaN value falls
                // back to the resource.
                Double txfeeremplacement = settings.getDouble("SumUpChargePercent");
                if (txfeeremplacement != null && !txfeeremplacement.isNaN()) {
                    if (txfeeremplacement % 1 == 0)
                    {
                        customPrefs.putString("SumUpChargePercent", String.format(Locale.UK,"%.0f", txfeeremplacement));
                    }
                    else {
                        // Fractional fees use Double.toString instead of "%.2f", so 1.69 is stored
                        // as "1.69" and 0.875 as "0.875", with no rounding or padding to two
                        // places.
                        customPrefs.putString("SumUpChargePercent", Double.toString(txfeeremplacement));
                    }
                }
                else {
                    customPrefs.putString("SumUpChargePercent", activity.getString(R.string.SumUpCharge));
                }
                // Admin values use Double.toString even when whole, so 2.0 is stored as "2.0" and
                // not "2" as a button amount would be. Zero, missing and NaN all store the literal
                // "0".
                Double adminfeeremplacement = settings.getDouble("OptionalAdminPercent");
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN() ) {
                    customPrefs.putString("OptionalAdminPercent", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("OptionalAdminPercent", "0");
                }
                // The fixed admin amount follows the same rule: 1.5 is stored as "1.5", and 0 or a
                // missing field is stored as "0".
                adminfeeremplacement = settings.getDouble("OptionalAdminFixedAmount");
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN() ) {
                    customPrefs.putString("OptionalAdminFixedAmount", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("OptionalAdminFixedAmount", "0");
                }
                // The fee message follows the text rule, so an empty message removes the key
                // rather than storing a blank.
                charitynoremplacement = settings.get("TxFeeCustomMessage", String.class);
                customPrefs.putString("TxFeeCustomMessage", ("".equals(charitynoremplacement) ? null : charitynoremplacement));
                // if the transaction fee information booleans has not been uploaded (or customised) then set as true 
                Boolean txfeeboolean = settings.get("TxFeeShown", Boolean.class);
                if (txfeeboolean == null) {
                    customPrefs.putBoolean("TxFeeShown", true);  
                }  else {
                    customPrefs.putBoolean("TxFeeShown", txfeeboolean);
                }
                // if the refundable gift aid box has not been uploaded (or customised) then set as true
                //The at the same time we also grab the Gift Aid booleans though the defaultPrefs Shared Prefs solution
                Boolean giftaidboolean = settings.get("GiftAidEnabled", Boolean.class);
                // A second editor, on defaultPrefs, receives copies of the two donation switches.
                // It is applied on its own, before customPrefs.
                SharedPreferences.Editor defaultPrefsGiftEdit = activity.defaultPrefs.edit();
                // Both stores get the same value in each case, so the two GiftAidEnabled copies
                // match after a successful sync.
                if (giftaidboolean == null) {
                    customPrefs.putBoolean("GiftAidEnabled", true);
                    defaultPrefsGiftEdit.putBoolean("GiftAidEnabled", true);
                } else {
                    customPrefs.putBoolean("GiftAidEnabled", giftaidboolean);
                    defaultPrefsGiftEdit.putBoolean("GiftAidEnabled", giftaidboolean);
                }
                // if the admin fee box has not been uploaded (or customised) then set as false
                //The at the same time we also grab the Admin Fee booleans though the defaultPrefs Shared Prefs solution
                Boolean adminfeeboolean = settings.get("OptionalAdminFeeEnabled", Boolean.class);
                // As with gift aid, each case writes one value to both editors, so the two
                // OptionalAdminFeeEnabled copies stay equal.
                if (adminfeeboolean == null) {
                    customPrefs.putBoolean("OptionalAdminFeeEnabled", false);  
                    defaultPrefsGiftEdit.putBoolean("OptionalAdminFeeEnabled", false);                          
                }  else {
                    customPrefs.putBoolean("OptionalAdminFeeEnabled", adminfeeboolean);    
                    defaultPrefsGiftEdit.putBoolean("OptionalAdminFeeEnabled", adminfeeboolean);                        
                }
                // apply updates the in-memory values at once and writes to disk in the background,
                // so these switches can already be read when reloadSettings runs later in this
                // branch.
                defaultPrefsGiftEdit.apply();

                // now onto the Membership Module and we now pull the settings off the Cloud

                charitynoremplacement = settings.get("MemberFeeHeading", String.class);
                // The membership heading follows the empty-to-removed text rule.
                customPrefs.putString("MemberFeeHeading", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                // Membership amounts use the button formatting, but a missing, zero or NaN amount
                // is stored as "0" instead of a resource default. For example, 20.0 becomes "20",
                // 12.5 becomes "12.50" and an absent field becomes "0".
                buttonremplacement = settings.getDouble("MemberFeeAmount");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("MemberFeeAmount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("MemberFeeAmount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("MemberFeeAmount", "0");
                }

                charitynoremplacement = settings.get("MemberFeeDescription", String.class);
                customPrefs.putString("MemberFeeDescription", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                // MemberFeeAmount1 to MemberFeeAmount3 repeat this rule. Each is paired with a
                // MemberFeeDescriptionN text field stored with the empty-to-removed rule.
                buttonremplacement = settings.getDouble("MemberFeeAmount1");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("MemberFeeAmount1", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("MemberFeeAmount1", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("MemberFeeAmount1", "0");
                }

                charitynoremplacement = settings.get("MemberFeeDescription1", String.class);
                customPrefs.putString("MemberFeeDescription1", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                buttonremplacement = settings.getDouble("MemberFeeAmount2");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("MemberFeeAmount2", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("MemberFeeAmount2", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("MemberFeeAmount2", "0");
                }

                charitynoremplacement = settings.get("MemberFeeDescription2", String.class);
                customPrefs.putString("MemberFeeDescription2", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                buttonremplacement = settings.getDouble("MemberFeeAmount3");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("MemberFeeAmount3", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("MemberFeeAmount3", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("MemberFeeAmount3", "0");
                }

                charitynoremplacement = settings.get("MemberFeeDescription3", String.class);
                customPrefs.putString("MemberFeeDescription3", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                charitynoremplacement = settings.get("MemberFeePassword", String.class);
                // An empty password in the cloud removes the stored MemberFeePassword key rather
                // than saving an empty string.
                customPrefs.putString("MemberFeePassword", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                charitynoremplacement = settings.get("MemberFeeTxFeeCustomMessage", String.class);
                // The membership fee message follows the same text rule as the donation fee
                // message.
                customPrefs.putString("MemberFeeTxFeeCustomMessage",("".equals(charitynoremplacement) ? null : charitynoremplacement));

                //grabbing the Optional Admin Fee and Refundable Gift Aid booleans
                adminfeeremplacement = settings.getDouble("MemberFeeOptionalAdminPercent");
                // The membership admin values use the same Double.toString and "0" rule as the
                // donation ones. The membership switches below go only into settingsPrefs; none is
                // copied to defaultPrefs.
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN()) {
                    customPrefs.putString("MemberFeeOptionalAdminPercent", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("MemberFeeOptionalAdminPercent", "0");
                }
                adminfeeremplacement = settings.getDouble("MemberFeeOptionalAdminFixedAmount");
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN()) {
                    customPrefs.putString("MemberFeeOptionalAdminFixedAmount", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("MemberFeeOptionalAdminFixedAmount", "0");
                }
                // if the admin fee box has not been uploaded (or customised) then set as false
                adminfeeboolean = settings.get("MemberFeeOptionalAdminFeeEnabled", Boolean.class);
                if (adminfeeboolean == null) {
                    customPrefs.putBoolean("MemberFeeOptionalAdminFeeEnabled", false);
                }  else {
                    customPrefs.putBoolean("MemberFeeOptionalAdminFeeEnabled", adminfeeboolean);
                }
                // if the gift aid box has not been uploaded (or customised) then set as true
                giftaidboolean = settings.get("MemberFeeGiftAidEnabled", Boolean.class);
                // When the field is missing, gift aid for membership defaults to true, the same as
                // the donation GiftAidEnabled switch.
                if (giftaidboolean == null) {
                    customPrefs.putBoolean("MemberFeeGiftAidEnabled", true);
                }  else {
                    customPrefs.putBoolean("MemberFeeGiftAidEnabled", giftaidboolean);
                }
                // if the ref mandatory box has not been uploaded (or customised) then set as false
                Boolean refBoolean = settings.get("MemberFeeRefMandatory", Boolean.class);
                if (refBoolean == null) {
                    customPrefs.putBoolean("MemberFeeRefMandatory", false);
                }  else {
                    customPrefs.putBoolean("MemberFeeRefMandatory", refBoolean);
                }

                // now onto the Student Module and we now pull the settings off the Cloud

                charitynoremplacement = settings.get("StudentFeeHeading", String.class);
                customPrefs.putString("StudentFeeHeading", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                // Student amounts use the same formatting and "0" fallback as the membership
                // amounts, e.g. 7.0 becomes "7" and 7.25 becomes "7.25".
                buttonremplacement = settings.getDouble("StudentFeeAmount");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("StudentFeeAmount", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("StudentFeeAmount", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("StudentFeeAmount", "0");
                }

                charitynoremplacement = settings.get("StudentFeeDescription", String.class);
                customPrefs.putString("StudentFeeDescription", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                buttonremplacement = settings.getDouble("StudentFeeAmount1");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("StudentFeeAmount1", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("StudentFeeAmount1", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("StudentFeeAmount1", "0");
                }

                charitynoremplacement = settings.get("StudentFeeDescription1", String.class);
                customPrefs.putString("StudentFeeDescription1", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                buttonremplacement = settings.getDouble("StudentFeeAmount2");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("StudentFeeAmount2", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("StudentFeeAmount2", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("StudentFeeAmount2", "0");
                }

                charitynoremplacement = settings.get("StudentFeeDescription2", String.class);
                customPrefs.putString("StudentFeeDescription2", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                buttonremplacement = settings.getDouble("StudentFeeAmount3");
                if (buttonremplacement != null && (buttonremplacement != 0.0) && (!buttonremplacement.isNaN()))
                {
                    if (buttonremplacement % 1 == 0)
                    {
                        customPrefs.putString("StudentFeeAmount3", String.format(Locale.UK,"%.0f", buttonremplacement));
                    }
                    else {
                        customPrefs.putString("StudentFeeAmount3", String.format(Locale.UK,"%.2f", buttonremplacement));
                    }
                } else {
                    customPrefs.putString("StudentFeeAmount3", "0");
                }

                charitynoremplacement = settings.get("StudentFeeDescription3", String.class);
                customPrefs.putString("StudentFeeDescription3", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                charitynoremplacement = settings.get("StudentFeeModulePassword", String.class);
                // The student password key is StudentFeeModulePassword, named differently from
                // MemberFeePassword. The defaults branch clears this same name, so both branches
                // keep it in step.
                customPrefs.putString("StudentFeeModulePassword", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                charitynoremplacement = settings.get("StudentFeeTxFeeCustomMessage", String.class);
                customPrefs.putString("StudentFeeTxFeeCustomMessage", ("".equals(charitynoremplacement) ? null : charitynoremplacement));

                //grabbing the Optional Admin Fee Booleans
                adminfeeremplacement = settings.getDouble("StudentFeeOptionalAdminPercent");
                // The student admin values follow the same rule as the membership ones. This
                // branch reads no student gift aid or reference switch.
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN()) {
                    customPrefs.putString("StudentFeeOptionalAdminPercent", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("StudentFeeOptionalAdminPercent", "0");
                }
                adminfeeremplacement = settings.getDouble("StudentFeeOptionalAdminFixedAmount");
                if (adminfeeremplacement != null && adminfeeremplacement != 0.0 && !adminfeeremplacement.isNaN()) {
                    customPrefs.putString("StudentFeeOptionalAdminFixedAmount", Double.toString(adminfeeremplacement));
                }
                else {
                    customPrefs.putString("StudentFeeOptionalAdminFixedAmount", "0");
                }
                // if the admin fee box has not been uploaded (or customised) then set as false
                adminfeeboolean = settings.get("StudentFeeOptionalAdminFeeEnabled", Boolean.class);
                if (adminfeeboolean == null) {
                    customPrefs.putBoolean("StudentFeeOptionalAdminFeeEnabled", false);
                }  else {
                    customPrefs.putBoolean("StudentFeeOptionalAdminFeeEnabled", adminfeeboolean);
                }

                // This single apply makes every settingsPrefs write from this branch visible
                // together. The reload after it therefore sees the fetched values.
                customPrefs.apply();
                // everything has been updated so we will rebuild the activity with new settings
                MainActivity.reloadSettings(activity);

            } else {

                // clear out all the organisation's custom settings and set as default
                SharedPreferences.Editor customPrefs = activity.settingsPrefs.edit();
                // Writing null removes the key, so these lines delete the organisation's text
                // values from settingsPrefs rather than storing empty strings.
                customPrefs.putString("CharityNo", null);
                customPrefs.putString("CharityName", null);
                customPrefs.putString("DonateText", null);
                customPrefs.putString("DonatePageHeader", null);
                customPrefs.putString("DonateAmountHeader", null);
                customPrefs.putString("SuccesfulPaymentMessage", null);
                customPrefs.putString("UnsuccesfulPaymentMessage", null);
                customPrefs.putString("HelpInfo", null);
                // The button amounts are removed here, not set to the DonateButtonN resources that
                // the fetched branch uses as its fallback.
                customPrefs.putString("Button1Amount", null);
                customPrefs.putString("Button2Amount", null);
                customPrefs.putString("Button3Amount", null);
                customPrefs.putString("Button4Amount", null);
                customPrefs.putString("Button5Amount", null);
                customPrefs.putString("Button6Amount", null);
                customPrefs.putString("Button7Amount", null);
                customPrefs.putString("Button8Amount", null);
                // The fee percent and both admin values are removed as well, not set to "0" as in
                // the fetched branch.
                customPrefs.putString("SumUpChargePercent", null);
                customPrefs.putString("OptionalAdminPercent", null);
                customPrefs.putString("OptionalAdminFixedAmount", null);
                customPrefs.putString("TxFeeCustomMessage", null);
                // TxFeeShown is true, matching the value the fetched branch uses when that field
                // is missing.
                customPrefs.putBoolean("TxFeeShown", true);

                // the Gift Aid and Admin Fee booleans are also written to the defaultPrefs
                customPrefs.putBoolean("GiftAidEnabled", true);
                // In this branch both admin-fee switches are written true. The fetched branch
                // writes false when the field is missing.
                customPrefs.putBoolean("OptionalAdminFeeEnabled", true);
                // A fresh defaultPrefs editor is applied at once, so the copied switches match the
                // settingsPrefs values, as they do in the fetched branch.
                SharedPreferences.Editor defaultPrefsGiftEdit1 = activity.defaultPrefs.edit();
                defaultPrefsGiftEdit1.putBoolean("GiftAidEnabled", true);
                defaultPrefsGiftEdit1.putBoolean("OptionalAdminFeeEnabled", true);
                defaultPrefsGiftEdit1.apply();

                // The membership heading is cleared for every licence.
                customPrefs.putString("MemberFeeHeading", null);

                // a trial licence gets sample membership fees
                if (activity.licenceStatus.equals("Trial")) {
                    // A trial gets two sample fees, both using R.string.trial_membership_amount.
                    // Their descriptions are the receipt description resource with " 1" and " 2"
                    // appended, and a sample password comes from R.string.trial_fees_password.
                    customPrefs.putString("MemberFeeAmount", activity.getString(R.string.trial_membership_amount));
                    customPrefs.putString("MemberFeeDescription", (activity.getString(R.string.MemberFeeReceiptDescription) + " 1"));
                    customPrefs.putString("MemberFeeAmount1", activity.getString(R.string.trial_membership_amount));
                    customPrefs.putString("MemberFeeDescription1", (activity.getString(R.string.MemberFeeReceiptDescription) + " 2"));
                    customPrefs.putString("MemberFeePassword", activity.getString(R.string.trial_fees_password));
                } else {
                    // Any other licenceStatus clears the same five keys that the trial branch
                    // fills.
                    customPrefs.putString("MemberFeeAmount", null);

                    customPrefs.putString("MemberFeeDescription", null);

                    customPrefs.putString("MemberFeeAmount1", null);

                    customPrefs.putString("MemberFeeDescription1", null);
                    customPrefs.putString("MemberFeePassword", null);
                }
                // Membership slots 2 and 3 and the remaining membership keys are cleared whatever
                // the licence.
                customPrefs.putString("MemberFeeAmount2", null);

                customPrefs.putString("MemberFeeDescription2", null);

                customPrefs.putString("MemberFeeAmount3", null);

                customPrefs.putString("MemberFeeDescription3", null);

                customPrefs.putString("MemberFeeTxFeeCustomMessage", null);

                customPrefs.putString("MemberFeeOptionalAdminPercent", null);

                customPrefs.putString("MemberFeeOptionalAdminFixedAmount", null);

                // The membership admin-fee switch is true here, while the fetched branch defaults
                // it to false. Gift aid true and reference mandatory false match the fetched
                // defaults.
                customPrefs.putBoolean("MemberFeeOptionalAdminFeeEnabled", true);

                customPrefs.putBoolean("MemberFeeGiftAidEnabled", true);

                customPrefs.putBoolean("MemberFeeRefMandatory", false);

                customPrefs.putString("StudentFeeHeading", null);

                // a trial licence gets sample student fees
                if (activity.licenceStatus.equals("Trial")) {
                    // The trial student amounts are the literal "30" and "40", in the same
                    // whole-number form the fetched branch writes. The trial membership amounts
                    // come from a resource instead.
                    customPrefs.putString("StudentFeeAmount", "30");

                    customPrefs.putString("StudentFeeDescription", (activity.getString(R.string.StudentFeeReceiptDescription) + " 1"));
                    customPrefs.putString("StudentFeeAmount1", "40");

                    customPrefs.putString("StudentFeeDescription1", (activity.getString(R.string.StudentFeeReceiptDescription) + " 2"));
                    // The student sample password uses the same resource as the membership one.
                    customPrefs.putString("StudentFeeModulePassword", activity.getString(R.string.trial_fees_password));
                } else {
                    // Without a trial licence, the five student keys that the trial branch fills
                    // are removed.
                    customPrefs.putString("StudentFeeAmount", null);

                    customPrefs.putString("StudentFeeDescription", null);

                    customPrefs.putString("StudentFeeAmount1", null);

                    customPrefs.putString("StudentFeeDescription1", null);

                    customPrefs.putString("StudentFeeModulePassword", null);
                }
                // Student slots 2 and 3 and the remaining student keys are cleared whatever the
                // licence.
                customPrefs.putString("StudentFeeAmount2", null);

                customPrefs.putString("StudentFeeDescription2", null);

                customPrefs.putString("StudentFeeAmount3", null);

                customPrefs.putString("StudentFeeDescription3", null);

                customPrefs.putString("StudentFeeTxFeeCustomMessage", null);

                customPrefs.putString("StudentFeeOptionalAdminPercent", null);

                customPrefs.putString("StudentFeeOptionalAdminFixedAmount", null);

                // The student admin-fee switch is true here, while the fetched branch defaults it
                // to false when the field is missing.
                customPrefs.putBoolean("StudentFeeOptionalAdminFeeEnabled", true);

                // Applying before the toast and the reload makes the cleared and default values
                // readable when the activity is rebuilt.
                customPrefs.apply();

                // This message is shown only when the document is missing, and after the writes.
                // The failure branch shows R.string.customsettingerror instead.
                Toast.makeText(activity, activity.getString(R.string.nocustomsettings), Toast.LENGTH_SHORT).show();

                // everything has been updated so we will rebuild the activity with new settings
                MainActivity.reloadSettings(activity);

            }
        }
    }


}
