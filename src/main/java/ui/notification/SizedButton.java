/*
 * Base button with one fixed look: no all-caps, a single line, bold centred text, and text size,
 * max width and min width from theme attributes. The current size picks the measured height and,
 * through setSize, the horizontal padding. setText normalises capitalisation. Compound drawables
 * are limited to a left icon or, with extra options on, a right chevron tinted with the subclass's
 * text colour, and that tint and spacing are reapplied on every measure pass.
 */
package ui.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.identity.R;

import java.util.Locale;

import compat.ThemeResources;
import conversions.DimensionUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import logging.SdkLog;
import theming.ResourceUtils;

abstract public class SizedButton extends AppCompatButton {

    /**
     * Each size carries the dimension resource that setSize uses as left and right padding; the
     * height per size is resolved separately in onMeasure.
     */
    public enum ButtonSize {
        GIGA(R.dimen.button_margin_giga),
        KILO(R.dimen.button_margin_kilo);

        public final int marginRes;

        ButtonSize(int marginRes) {
            this.marginRes = marginRes;
        }
    }

    /**
     * size becomes GIGA once the constructor finishes; withExtraOptions decides whether a right
     * drawable is accepted and whether the chevron replaces the icons.
     */
    public ButtonSize size;
    public boolean withExtraOptions;

    public SizedButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setMaxLines(1);

        // This check only sees text set from layout attributes during the super constructor, and
        // it only logs; longer text is still shown on a single line.
        if (getText().length() > 20) {
            SdkLog.warn("Button text cannot exceed 20 characters");
        }

        Resources resources = getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        Context context2 = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context2, "context");
        setTextSize(ResourceUtils.scaledDimension(resources, ResourceUtils.resolveAttrDimension(context2, R.attr.sumupButtonTextSize)));

        setTypeface(Typeface.DEFAULT_BOLD);
        Context context3 = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context3, "context");
        setMaxWidth((int) ResourceUtils.resolveAttrDimension(context3, R.attr.sumupButtonMaxWidth));
        Context context4 = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context4, "context");
        setButtonMinWidth(DimensionUtils.getDimensionPixelSize(context4, R.dimen.button_min_width));
        setStateListAnimator(null);
        setGravity(Gravity.CENTER);
        size = ButtonSize.GIGA;
    }

    public final void applyBackground(int drawableRes) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        setBackground(ResourceUtils.loadDrawable(context, drawableRes));
    }


    @ColorRes
    public abstract int getTextColorRes();

    /**
     * Puts a down chevron in the right slot, tinted with getTextColorRes, and clears the other
     * slots. The call passes through the setCompoundDrawables override, so the chevron only
     * appears while withExtraOptions is true and the size is not KILO; otherwise only a warning is
     * logged.
     */
    public final void addChevronIcon() {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        @ColorRes int textColorRes = getTextColorRes();
        Resources resources = context.getResources();
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(resources, R.drawable.sumup_ic_chevron_down_24, null);
        if (vectorDrawable == null) {
            throw new IllegalStateException("Unable to resolve vector drawable");
        }
        super.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.tintDrawable(context, vectorDrawable, textColorRes), null);
    }

    /**
     * With extra options on, the chevron is set instead and any left icon is dropped; otherwise an
     * existing left drawable is set again with the tint, and the other slots are cleared.
     */
    public final void tintLeftIcon(@ColorRes int colorRes) {
        if (withExtraOptions) {
            addChevronIcon();
            return;
        }
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            super.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.tintDrawable(context, drawable, colorRes), null, null, null);
        }
    }

    /**
     * onMeasure calls this on every pass, so an icon set later is tinted and spaced on the next
     * layout.
     */
    public final void applyIconStyle(@ColorRes int colorRes) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        setCompoundDrawablePadding(DimensionUtils.getDimensionPixelSize(context, R.dimen.button_icon_text_margin_giga));
        tintLeftIcon(colorRes);
    }

    public final void applyTextColor(@ColorRes int colorRes) {
        setTextColor(ThemeResources.Colors.getColor(getContext(), colorRes));
    }

    public ButtonSize getSize() {
        return size;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height;
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Ordinal 0 is GIGA and 1 is KILO. The height is passed as an EXACTLY spec, so the
        // parent's height constraint is ignored, while the width spec passes through unchanged.
        int ordinal = getSize().ordinal();
        if (ordinal == 0) {
            height = ResourceUtils.resolveAttrDimension(context, R.attr.sumupButtonHeightGiga);
        } else if (ordinal == 1) {
            height = ResourceUtils.resolveAttrDimension(context, R.attr.sumupButtonHeightKilo);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.EXACTLY));
        applyIconStyle(getTextColorRes());
    }

    /**
     * The same value goes into both the TextView minimum width and the View minimum width.
     */
    public final void setButtonMinWidth(int minWidth) {
        setMinWidth(minWidth);
        setMinimumWidth(minWidth);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Checks run in order: KILO rejects everything, including a call that only clears; then a
        // top or bottom icon is rejected, then a right one unless extra options are on. A rejected
        // call logs and leaves the current drawables as they were.
        if (getSize() == ButtonSize.KILO) {
            SdkLog.warn("Cannot use icon for buttons with Kilo size");
        } else if (top != null) {
            SdkLog.warn("Cannot use an icon at the top of a button");
        } else if (bottom != null) {
            SdkLog.warn("Cannot use an icon at the bottom of a button");
        } else if (right == null || withExtraOptions) {
            super.setCompoundDrawables(left, top, right, bottom);
        } else {
            SdkLog.warn(
                    "Cannot use an icon at the right of a button. If you want to show a chevron for more options use the `sumupButtonWithExtraOptions` attribute."
            );
        }
    }

    public final void setPadding(int padding) {
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Padding follows the new size at once, while the new height takes effect in onMeasure on the
     * next layout pass.
     */
    public void setSize(@NonNull ButtonSize newSize) {
        Intrinsics.checkNotNullParameter(newSize, "size");
        size = newSize;
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        setPadding(DimensionUtils.getDimensionPixelSize(context, newSize.marginRes));
    }

    @Override
    public void setText(@Nullable CharSequence charSequence, @NonNull TextView.BufferType bufferType) {
        // A null CharSequence clears the text, as on a plain TextView.
        String text = charSequence == null ? "" : String.valueOf(charSequence);
        // Text with no lower-case letters, digits-only text included, is lowered first, so "PAY
        // NOW" becomes "pay now" and then "Pay now"; mixed text such as "pay Now" keeps its case
        // and becomes "Pay Now".
        String upperCase = text.toUpperCase();
        Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
        if (Intrinsics.areEqual(upperCase, text)) {
            String lowerCase = text.toLowerCase();
            Intrinsics.checkExpressionValueIsNotNull(lowerCase, "(this as java.lang.String).toLowerCase()");
            text = lowerCase;
        }
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
        // Only a lower-case first character changes, so empty text or text starting with a digit
        // passes through. A character whose title case differs from its upper case takes the title
        // form; the others use upper case in the default locale.
        if (text.length() > 0) {
            char thisChar = text.charAt(0);
            if (Character.isLowerCase(thisChar)) {
                StringBuilder sb = new StringBuilder();
                char titleCase = Character.toTitleCase(thisChar);
                if (titleCase != Character.toUpperCase(thisChar)) {
                    sb.append(titleCase);
                } else {
                    String firstLetter = text.substring(0, 1);
                    Intrinsics.checkNotNullExpressionValue(firstLetter, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    String upperFirstLetter = firstLetter.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(
                            upperFirstLetter,
                            "this as java.lang.String).toUpperCase(locale)"
                    );
                    sb.append(upperFirstLetter);
                }
                String rest = text.substring(1);
                Intrinsics.checkNotNullExpressionValue(
                        rest,
                        "this as java.lang.String).substring(startIndex)"
                );
                sb.append(rest);
                text = sb.toString();
                Intrinsics.checkNotNullExpressionValue(text, "StringBuilder().apply(builderAction).toString()");
            }
        }
        super.setText(text, bufferType);
    }

    /**
     * The flag is set before the chevron is added because the override accepts a right drawable
     * only while it is true; turning it off does not remove a chevron already shown.
     */
    public final void setWithExtraOptions(boolean enabled) {
        withExtraOptions = enabled;
        if (enabled) {
            addChevronIcon();
        }
    }
}
