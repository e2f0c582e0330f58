/*
 * Robolectric tests of the member and student fee flows: password screens opening each fee page,
 * the preset member fee going through Gift Aid and the details form to payment, the reference
 * rules, a lone minus sign as an amount, and a student custom fee. Setup logs in with a fixed id
 * and turns on both fee modules with their passwords, a member fee description and amount, a
 * mandatory member reference, and no student admin fee. Small helpers type into fields, read a
 * field's error, fill the personal details with a chosen reference, and check that the next
 * started screen is payment.
 */
package com.melsaro.easydonate;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.melsaro.easydonate.Kiosk.click;
import static com.melsaro.easydonate.Kiosk.next;
import static com.melsaro.easydonate.Kiosk.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeesTest {
    @Before
    public void setUp() {
        Kiosk.logIn("MC123");
        settings().edit().putString("LicenceStatus", "Full").putBoolean("MemberFeesEnabled", true)
                .putBoolean("StudentFeesEnabled", true).putString("MemberFeePassword", "members")
                .putString("StudentFeeModulePassword", "students").putString("MemberFeeDescription", "Annual membership")
                .putString("MemberFeeAmount", "25.00").putBoolean("MemberFeeRefMandatory", true)
                .putBoolean("StudentFeeOptionalAdminFeeEnabled", false).commit();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Gives null when the field has no error, so assertions can compare against null directly.
        return error == null ? null : error.toString();
    }

    /**
     * Names are typed in lower case to show capitalisation in the payment extras; only the
     * reference differs between callers.
     */
    private static void details(Activity screen, String reference) {
        type(screen, R.id.firstname, "john");
        type(screen, R.id.lastname, "doe");
        type(screen, R.id.housenumber, "4");
        type(screen, R.id.postcode, "M1 1AE");
        type(screen, R.id.memberreference, reference);
    }

    private static Intent payment(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void wrongMemberPasswordIsRefusedAndTheRightOneOpensTheFeePage() {
        MembershipPasswordEntry entry = Robolectric.buildActivity(MembershipPasswordEntry.class).setup().get();
        // A near miss of the member password gets the incorrect-password error and starts nothing.
        type(entry, R.id.pin, "member");
        entry.Continue(null);
        assertEquals(entry.getString(R.string.incorrectpassword), error(entry, R.id.pin));
        assertNull(shadowOf(entry).getNextStartedActivity());

        type(entry, R.id.pin, "members");
        entry.Continue(null);
        MemberFeeMain fees = next(entry, MemberFeeMain.class);
        // The fee button shows the description and, on a second line, the amount with a pound
        // sign.
        assertEquals("Annual membership\n£25.00", ((android.widget.Button) fees.findViewById(R.id.btn_memberfee_0)).getText().toString());
    }

    @Test
    public void presetMemberFeeWithGiftAidAndAReferenceReachesThePaymentScreen() {
        MemberFeeMain fees = Robolectric.buildActivity(MemberFeeMain.class).setup().get();
        click(fees, R.id.btn_memberfee_0);
        MemberGiftAidCheck giftAid = next(fees, MemberGiftAidCheck.class);
        click(giftAid, R.id.btn_donationwithgiftaid);
        MemberDetails member = next(giftAid, MemberDetails.class);
        details(member, "M42");
        member.ContinuetoPayment(null);

        Intent payment = payment(member);
        assertEquals("25.00", payment.getStringExtra("AMOUNT"));
        // The description gains " with Gift Aid", in lower case here, unlike the donation flow's "
        // With Gift Aid".
        assertEquals("Annual membership with Gift Aid", payment.getStringExtra("DONATIONTYPE"));
        assertEquals("MemberFee-WithGiftAid", payment.getStringExtra("GA_OR_FEE_TYPE"));
        assertEquals("M42", payment.getStringExtra("REFERENCE"));
        // "john" arrives capitalised as "John".
        assertEquals("John", payment.getStringExtra("FIRSTNAME"));
    }

    @Test
    public void mandatoryReferenceLeftEmptyIsRefusedAndAnOptionalOneIsSentAsNotSet() {
        // The details screen is started directly with these extras; GIFTAIDACCEPTED "No" leads to
        // the without-Gift-Aid fee type.
        Intent fromGiftAid = new Intent().putExtra("AMOUNT", "25.00").putExtra("OPTIONALCONTRIBUTION", "0")
                .putExtra("DONATIONTYPE", "Annual membership").putExtra("GIFTAIDACCEPTED", "No");
        MemberDetails member = Robolectric.buildActivity(MemberDetails.class, fromGiftAid).setup().get();
        details(member, "");
        member.ContinuetoPayment(null);
        // An empty reference is refused while the reference is mandatory, and no screen starts.
        assertEquals("Reference Cannot Be Empty", error(member, R.id.memberreference));
        assertNull(shadowOf(member).getNextStartedActivity());

        settings().edit().putBoolean("MemberFeeRefMandatory", false).commit();
        member = Robolectric.buildActivity(MemberDetails.class, fromGiftAid).setup().get();
        details(member, "");
        member.ContinuetoPayment(null);
        Intent payment = payment(member);
        // With the reference optional, an empty one is sent as "NotSet".
        assertEquals("NotSet", payment.getStringExtra("REFERENCE"));
        assertEquals("MemberFee-WithoutGiftAid", payment.getStringExtra("GA_OR_FEE_TYPE"));
    }

    @Test
    public void memberGiftAidOffGoesStraightToTheDetails() {
        // With the member Gift Aid switch off, the check screen forwards straight to the details
        // screen and marks Gift Aid "Disabled".
        settings().edit().putBoolean("MemberFeeGiftAidEnabled", false).commit();
        MemberFeeMain fees = Robolectric.buildActivity(MemberFeeMain.class).setup().get();
        click(fees, R.id.btn_memberfee_0);
        MemberDetails member = next(next(fees, MemberGiftAidCheck.class), MemberDetails.class);
        assertEquals("Disabled", member.getIntent().getStringExtra("GIFTAIDACCEPTED"));
    }

    @Test
    public void aLoneMinusIsRefusedAsAFeeAmount() {
        MemberFeeCustomAmount member = Robolectric.buildActivity(MemberFeeCustomAmount.class).setup().get();
        type(member, R.id.amount, "-");
        member.Continue(null);
        StudentFeeCustomAmount student = Robolectric.buildActivity(StudentFeeCustomAmount.class).setup().get();
        type(student, R.id.amount, "-");
        student.Continue(null);
        // Both custom-amount screens treat "-" as below the minimum and start nothing.
        for (Activity custom : new Activity[] {member, student}) {
            assertEquals(custom.getString(R.string.minumumdonationamount), error(custom, R.id.amount));
            assertNull(shadowOf(custom).getNextStartedActivity());
        }
    }

    @Test
    public void studentCustomFeeWithAReferenceReachesThePaymentScreen() {
        StudentPasswordEntry entry = Robolectric.buildActivity(StudentPasswordEntry.class).setup().get();
        type(entry, R.id.pin, "students");
        entry.Continue(null);
        StudentFeeMain fees = next(entry, StudentFeeMain.class);
        // Called with a null view, like the other handlers in these tests.
        fees.ButtonCustomDonate(null);
        StudentFeeCustomAmount custom = next(fees, StudentFeeCustomAmount.class);
        type(custom, R.id.amount, "12.5");
        custom.Continue(null);
        // No fee dialog comes up here; the custom amount leads straight to the details screen.
        StudentDetails student = next(custom, StudentDetails.class);
        details(student, "Y");
        student.ContinuetoPayment(null);
        // A one-character reference fails the student rule of at least two characters.
        assertEquals("Class or Reference Must Be At Least 2 Characters", error(student, R.id.memberreference));

        type(student, R.id.memberreference, "Y10");
        student.ContinuetoPayment(null);
        Intent payment = payment(student);
        // The typed "12.5" arrives formatted to two places.
        assertEquals("12.50", payment.getStringExtra("AMOUNT"));
        // The student fee type has no Gift Aid suffix, and its description is the receipt
        // description string resource.
        assertEquals("StudentFee", payment.getStringExtra("GA_OR_FEE_TYPE"));
        assertEquals(student.getString(R.string.StudentFeeReceiptDescription), payment.getStringExtra("DONATIONTYPE"));
        assertEquals("Y10", payment.getStringExtra("REFERENCE"));
    }
}
