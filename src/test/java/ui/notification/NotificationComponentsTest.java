/*
 * Shows notification modals in a Robolectric activity and checks what they display and do, then
 * checks the modal's button and the lazy view lookups of related components. Modal fills
 * NotificationModalFragment with fixed texts and an image and records which button action ran;
 * DeclinedModal swaps in longer texts for the width test. Each modal test goes through show, which
 * commits the fragment and runs the main looper so the modal's view exists before find reads from
 * it, and then clicks, measures or lays out those views.
 */
package ui.notification;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast;
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine;
import com.fenvevo.identity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import functions.ViewSupplier;
import modal.NotificationAction;
import modal.NotificationModalType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationComponentsTest {
    /**
     * type and image are plain fields so a test can change them before show; actions collects the
     * name of each button action in the order it ran.
     */
    public static class Modal extends NotificationModalFragment {
        NotificationModalType type = NotificationModalType.HORIZONTAL;
        Drawable image = new ColorDrawable(Color.GREEN);
        final List<String> actions = new ArrayList<>();

        public Drawable getImageDrawable() {
            return image;
        }

        public String getTitleText() {
            return "Thank you";
        }

        public String getDescriptionText() {
            return "Your donation was received.";
        }

        public String getPrimaryButtonText() {
            return "DONATE AGAIN";
        }

        public String getSecondaryButtonText() {
            return "Close";
        }

        public NotificationModalType getNotificationModalType() {
            return type;
        }

        /**
         * Returns a new action on each call; running it only records "primary", so any dismissal
         * the tests see comes from the modal itself.
         */
        public NotificationAction getPrimaryButtonAction() {
            return () -> actions.add("primary");
        }

        public NotificationAction getSecondaryButtonAction() {
            return () -> actions.add("secondary");
        }
    }

    /**
     * Longer texts than Modal's, used to check that wider texts still fit.
     */
    public static class DeclinedModal extends Modal {
        public String getTitleText() {
            return "Card declined";
        }

        public String getDescriptionText() {
            return "The reader could not take the payment from this card.";
        }

        public String getPrimaryButtonText() {
            return "Try again";
        }

        public String getSecondaryButtonText() {
            return "Cancel donation";
        }
    }

    /**
     * One created, started and resumed activity per test, whose fragment manager hosts every
     * modal.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Modal show(Modal modal) {
        // Showing alone only schedules the fragment: executing pending transactions creates its
        // view and idling the main looper runs anything posted meanwhile, so find works right
        // after.
        modal.show(activity.getFragmentManager(), "modal");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return modal;
    }

    /**
     * The generic return lets callers assign to any view type without a cast; a wrong type fails
     * with ClassCastException at the assignment.
     */
    private static <T extends View> T find(Modal modal, int id) {
        return modal.getView().findViewById(id);
    }

    private int px(float dp) {
        // Rounds dp times the screen density to whole pixels, e.g. 48 dp at density 2 is 96.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aModalShowsItsContentAndEachButtonRunsItsActionAndDismissesIt() {
        Modal modal = show(new Modal());
        assertTrue(modal.getDialog().isShowing());
        assertSame(modal.image, ((ImageView) find(modal, R.id.notification_modal_image)).getDrawable());
        assertEquals("Thank you", ((TextView) find(modal, R.id.notification_modal_title)).getText().toString());
        assertEquals("Your donation was received.", ((TextView) find(modal, R.id.notification_modal_description)).getText().toString());
        // The secondary text shows as given; the primary is checked in the button test, where its
        // case changes.
        assertEquals("Close", ((TextView) find(modal, R.id.sumup_notification_modal_negative_button)).getText().toString());

        // A click runs the button's action and dismisses; dismissal is a fragment transaction, so
        // it is executed before isAdded is checked.
        find(modal, R.id.sumup_notification_modal_positive_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(List.of("primary"), modal.actions);
        assertFalse(modal.isAdded());

        // A second modal checks the negative button on its own, since the first is already gone.
        Modal other = show(new Modal());
        find(other, R.id.sumup_notification_modal_negative_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(List.of("secondary"), other.actions);
        assertFalse(other.isAdded());
    }

    @Test
    public void eachTypeShowsItsLayoutAndANullImageKeepsTheLayoutsOwn() {
        for (NotificationModalType type : NotificationModalType.values()) {
            Modal modal = new Modal();
            // With the image null, the image view keeps the drawable its layout gives it, which
            // the test expects to be a GradientDrawable.
            modal.type = type;
            modal.image = null;
            show(modal);
            View positive = find(modal, R.id.sumup_notification_modal_positive_button);
            // Types whose names start with VERTICAL stack the buttons vertically, and only types
            // ending in DESTRUCTIVE give the positive button a background tint.
            boolean vertical = type.name().startsWith("VERTICAL");
            assertEquals(type.name(), vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,
                    ((LinearLayout) positive.getParent()).getOrientation());
            assertEquals(type.name(), type.name().endsWith("DESTRUCTIVE"), positive.getBackgroundTintList() != null);
            assertTrue(((ImageView) find(modal, R.id.notification_modal_image)).getDrawable() instanceof GradientDrawable);
            // Dismissed each round so the next modal is the only one shown.
            modal.dismiss();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h731dp")
    public void aModalIsWideEnoughForItsWholeTexts() {
        for (NotificationModalType type : new NotificationModalType[]{NotificationModalType.HORIZONTAL, NotificationModalType.VERTICAL_DESTRUCTIVE}) {
            Modal modal = new DeclinedModal();
            modal.type = type;
            modal.image = null;
            show(modal);
            for (int id : new int[]{R.id.notification_modal_title, R.id.notification_modal_description,
                    R.id.sumup_notification_modal_positive_button, R.id.sumup_notification_modal_negative_button}) {
                TextView text = find(modal, id);
                Layout layout = text.getLayout();
                String what = type + " " + text.getText();
                // A text fits when it needs no more lines than it may show and neither any line
                // nor the whole layout exceeds the view's inner size, its width or height minus
                // the compound paddings.
                assertTrue(what, layout.getLineCount() <= text.getMaxLines());
                for (int line = 0; line < layout.getLineCount(); line++) {
                    assertTrue(what, layout.getLineWidth(line) <= text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight());
                }
                assertTrue(what, layout.getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
            }
            modal.dismiss();
        }
    }

    @Test
    public void aSizedButtonAppliesItsSizeSentenceCaseAndIconRule() {
        Modal modal = show(new Modal());
        SumUpButton button = find(modal, R.id.sumup_notification_modal_positive_button);
        // The modal's "DONATE AGAIN" is shown in sentence case.
        assertEquals("Donate again", button.getText().toString());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(unspecified, unspecified);
        // Measured with no size limit, the default button is 48 dp tall.
        assertEquals(px(48), button.getMeasuredHeight());

        Drawable icon = new ColorDrawable(Color.BLUE);
        // A start icon is dropped when an end drawable is set alongside it; set alone it is kept,
        // with 8 dp between it and the text.
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, new ColorDrawable(Color.RED), null);
        assertNull(button.getCompoundDrawables()[0]);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.measure(unspecified, unspecified);
        assertSame(icon, button.getCompoundDrawables()[0]);
        assertEquals(px(8), button.getCompoundDrawablePadding());
        // Extra options clear the start icon and put a chevron at the end.
        button.setWithExtraOptions(true);
        assertNull(button.getCompoundDrawables()[0]);
        Drawable chevron = button.getCompoundDrawables()[2];
        assertNotNull(chevron);

        // The KILO size gives a 32 dp height, 16 dp left padding and no top padding; it keeps the
        // chevron and still refuses a start icon beside it.
        button.setSize(SizedButton.ButtonSize.KILO);
        button.measure(unspecified, unspecified);
        assertEquals(px(32), button.getMeasuredHeight());
        assertEquals(px(16), button.getPaddingLeft());
        assertEquals(0, button.getPaddingTop());
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        assertNull(button.getCompoundDrawables()[0]);
        assertSame(chevron, button.getCompoundDrawables()[2]);

        // Text set directly after sizing keeps its case here, and null becomes empty text.
        button.setText("Pay NOW");
        assertEquals("Pay NOW", button.getText().toString());
        button.setText(null);
        assertEquals("", button.getText().toString());
    }

    @Test
    public void eachLazyLookupFindsItsView() {
        // Built with no attributes, so each lookup must find its view in the layout the component
        // inflates itself.
        SumUpNotificationToast toast = new SumUpNotificationToast(activity, null);
        SumUpStatusLine line = new SumUpStatusLine(activity, null);
        ViewSupplier[] lookups = {new ToastIconLazy(toast), new ToastTitleLazy(toast), new ToastDescriptionLazy(toast),
                new ToastActionLazy(toast), new ToastDismissIconLazy(toast), new StatusLineIconLazy(line), new StatusLineTextLazy(line)};
        int[] ids = {R.id.iv_notification_toast_icon, R.id.tv_notification_toast_title, R.id.tv_notification_toast_description,
                R.id.tv_notification_toast_action, R.id.iv_notification_toast_dismiss_icon, R.id.status_line_icon, R.id.status_line_text};
        for (int i = 0; i < ids.length; i++) {
            // Lookups and ids pair up by position, so both arrays must stay in the same order.
            assertEquals(ids[i], ((View) lookups[i].get()).getId());
        }
    }
}
