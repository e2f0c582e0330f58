/*
 * Base dialog for a notification modal whose content and button behaviour come from subclasses
 * through the abstract getters. onCreateView reads the modal type once to pick one of four
 * layouts, makes the dialog window background transparent, removes its title bar and inflates the
 * layout. onViewCreated then finds the image, title, description and two buttons in that view and
 * stores them in the fields. It fills them from the getters and wires each button to run its
 * action and then dismiss the dialog. The fields stay null until onViewCreated has run.
 */
package ui.notification;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvevo.designlib.circuitui.components.SumUpButton;
import com.fenvevo.identity.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import modal.NotificationAction;
import modal.NotificationModalType;

abstract public class NotificationModalFragment extends DialogFragment {
    /**
     * View references filled in onViewCreated; before that they are null, and the guards below
     * throw an uninitialized-property error if one is read while still null.
     */
    private ImageView image;
    private TextView title;
    private TextView description;
    private SumUpButton primaryButton;
    private SumUpButton secondaryButton;

    /**
     * Subclass hooks: the modal type is read in onCreateView, and the drawable and four texts once
     * in onViewCreated. The two actions are read only when their button is clicked, so a later
     * change to an action is picked up.
     */
    abstract public Drawable getImageDrawable();

    abstract public String getTitleText();

    abstract public String getDescriptionText();

    abstract public String getPrimaryButtonText();

    abstract public String getSecondaryButtonText();

    abstract public NotificationModalType getNotificationModalType();

    abstract public NotificationAction getPrimaryButtonAction();

    abstract public NotificationAction getSecondaryButtonAction();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");

        int layoutId;
        // Maps the type's ordinal to a layout: 0 and 2 are the horizontal layouts, 1 and 3 the
        // vertical ones, and 2 and 3 are the destructive variants; any other ordinal throws, so a
        // new constant in the type needs a case here.
        switch (getNotificationModalType().ordinal()) {
            case 0:
                layoutId = R.layout.sumup_notification_modal_hotizontal;
                break;
            case 1:
                layoutId = R.layout.sumup_notification_modal_vertical;
                break;
            case 2:
                layoutId = R.layout.sumup_notification_modal_horizontal_destructive;
                break;
            case 3:
                layoutId = R.layout.sumup_notification_modal_vertical_destructive;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Both window changes are skipped without error when the fragment has no dialog or the
        // dialog has no window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Only the inflated layout's own background is visible around the content.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        Dialog featureDialog = getDialog();
        if (featureDialog != null) {
            Window featureWindow = featureDialog.getWindow();
            if (featureWindow != null) {
                // requestFeature must run before the window content is set, which is why it is
                // called before the view is returned.
                featureWindow.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return layoutInflater.inflate(layoutId, viewGroup);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);

        // Each lookup throws if the inflated layout lacks the id, and each cast fails if the view
        // has another type, so every layout chosen above must contain all five ids with these view
        // types.
        View foundImage = view.findViewById(R.id.notification_modal_image);
        Intrinsics.checkExpressionValueIsNotNull(foundImage, "findViewById(R.id.notification_modal_image)");
        image = (ImageView) foundImage;

        View foundTitle = view.findViewById(R.id.notification_modal_title);
        Intrinsics.checkExpressionValueIsNotNull(foundTitle, "findViewById(R.id.notification_modal_title)");
        title = (TextView) foundTitle;

        View foundDescription = view.findViewById(R.id.notification_modal_description);
        Intrinsics.checkExpressionValueIsNotNull(foundDescription, "findViewById(R.id.notification_modal_description)");
        description = (TextView) foundDescription;

        View foundPrimaryButton = view.findViewById(R.id.sumup_notification_modal_positive_button);
        Intrinsics.checkExpressionValueIsNotNull(foundPrimaryButton, "findViewById(R.id.sumup_\u2026on_modal_positive_button)");
        primaryButton = (SumUpButton) foundPrimaryButton;

        View foundSecondaryButton = view.findViewById(R.id.sumup_notification_modal_negative_button);
        Intrinsics.checkExpressionValueIsNotNull(foundSecondaryButton, "findViewById(R.id.sumup_\u2026on_modal_negative_button)");
        secondaryButton = (SumUpButton) foundSecondaryButton;

        // A null drawable leaves whatever image the layout itself defines.
        Drawable imageDrawable = getImageDrawable();
        if (imageDrawable != null) {
            ImageView imageView = image;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("image");
                throw null;
            }
            imageView.setImageDrawable(imageDrawable);
        }

        // The title and description are set even when their getters return null, which a TextView
        // shows as empty text.
        TextView titleView = title;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("title");
            throw null;
        }
        titleView.setText(getTitleText());

        TextView descriptionView = description;
        if (descriptionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("description");
            throw null;
        }
        descriptionView.setText(getDescriptionText());

        SumUpButton primaryButtonView = primaryButton;
        if (primaryButtonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("primaryButton");
            throw null;
        }
        primaryButtonView.setText(getPrimaryButtonText());

        SumUpButton secondaryButtonView = secondaryButton;
        if (secondaryButtonView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondaryButton");
            throw null;
        }
        secondaryButtonView.setText(getSecondaryButtonText());

        SumUpButton primaryClickTarget = primaryButton;
        if (primaryClickTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("primaryButton");
            throw null;
        }

        // The action runs before dismiss, so if onAction throws the dialog stays open.
        primaryClickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getPrimaryButtonAction().onAction();
                dismiss();
            }
        });

        SumUpButton secondaryClickTarget = secondaryButton;
        if (secondaryClickTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondaryButton");
            throw null;
        }
        
        // The secondary button follows the same order: its action first, then dismiss.
        secondaryClickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getSecondaryButtonAction().onAction();
                dismiss();
            }
        });
    }
}
