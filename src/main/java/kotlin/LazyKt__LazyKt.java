/*
 * Holds a lazy-value factory, a set of Android attribute-id arrays and a string interleaving
 * helper, plus a shared singleton that implements zzej. The lazy factory wraps the initializer in
 * a SynchronizedLazyImpl, which decides when the initializer runs. Each int array lists attribute
 * ids for one styled view or theme. Code reading attributes through obtainStyledAttributes gets
 * each value back at that attribute's position in the array. mergeStrings alternates characters
 * from two strings whose lengths differ by at most one, taking the first string's character each
 * time. zza reads zzen.zza and returns a value fetched through zznq.
 */
package kotlin;

import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.measurement.internal.zzej;
import com.google.android.gms.measurement.internal.zzem;
import com.google.android.gms.measurement.internal.zzen;
import com.talretec.R;
import kotlin.jvm.functions.Function0;

public class LazyKt__LazyKt implements zzej {
    public static final LazyKt__LazyKt zza = new LazyKt__LazyKt();

    public static final <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        // Creation does not call the initializer, and SynchronizedLazyImpl controls when the value
        // is produced.
        return new SynchronizedLazyImpl<>(initializer, null, 2);
    }

    /**
     * Order matters in every array here, because a TypedArray read from it uses the element's
     * position as its index. Inserting an entry shifts every later index.
     */
    public static final int[] LeanbackGuidedStepTheme = {R.attr.guidanceBreadcrumbStyle,  R.attr.guidanceContainerStyle,  R.attr.guidanceDescriptionStyle,  R.attr.guidanceEntryAnimation,  R.attr.guidanceIconStyle,  R.attr.guidanceTitleStyle,  R.attr.guidedActionCheckedAnimation,  R.attr.guidedActionContentWidth,  R.attr.guidedActionContentWidthNoIcon,  R.attr.guidedActionContentWidthWeight,  R.attr.guidedActionContentWidthWeightTwoPanels,  R.attr.guidedActionDescriptionMinLines,  R.attr.guidedActionDisabledChevronAlpha,  R.attr.guidedActionEnabledChevronAlpha,  R.attr.guidedActionItemCheckmarkStyle,  R.attr.guidedActionItemChevronStyle,  R.attr.guidedActionItemContainerStyle,  R.attr.guidedActionItemContentStyle,  R.attr.guidedActionItemDescriptionStyle,  R.attr.guidedActionItemIconStyle,  R.attr.guidedActionItemTitleStyle,  R.attr.guidedActionPressedAnimation,  R.attr.guidedActionTitleMaxLines,  R.attr.guidedActionTitleMinLines,  R.attr.guidedActionUncheckedAnimation,  R.attr.guidedActionUnpressedAnimation,  R.attr.guidedActionVerticalPadding,  R.attr.guidedActionsBackground,  R.attr.guidedActionsBackgroundDark,  R.attr.guidedActionsContainerStyle,  R.attr.guidedActionsElevation,  R.attr.guidedActionsEntryAnimation,  R.attr.guidedActionsListStyle,  R.attr.guidedActionsSelectorDrawable,  R.attr.guidedActionsSelectorHideAnimation,  R.attr.guidedActionsSelectorShowAnimation,  R.attr.guidedActionsSelectorStyle,  R.attr.guidedButtonActionsListStyle,  R.attr.guidedButtonActionsWidthWeight,  R.attr.guidedStepBackground,  R.attr.guidedStepEntryAnimation,  R.attr.guidedStepExitAnimation,  R.attr.guidedStepHeightWeight,  R.attr.guidedStepImeAppearingAnimation,  R.attr.guidedStepImeDisappearingAnimation,  R.attr.guidedStepKeyline,  R.attr.guidedStepReentryAnimation,  R.attr.guidedStepReturnAnimation,  R.attr.guidedStepTheme,  R.attr.guidedStepThemeFlag,  R.attr.guidedSubActionsListStyle};

    public static final int[] PagingIndicator = {R.attr.arrowBgColor,  R.attr.arrowColor,  R.attr.arrowRadius,  R.attr.dotBgColor,  R.attr.dotToArrowGap,  R.attr.dotToDotGap,  R.attr.lbDotRadius};

    /**
     * The framework attributes come ahead of the app's own attributes. Here minDate is read at
     * index 0 and pickerItemTextViewId at index 4.
     */
    public static final int[] lbDatePicker = {android.R.attr.minDate,  android.R.attr.maxDate,  R.attr.datePickerFormat,  R.attr.pickerItemLayout,  R.attr.pickerItemTextViewId};

    public static final int[] lbPicker = {R.attr.pickerItemLayout,  R.attr.pickerItemTextViewId};

    public static final int[] lbResizingTextView = {R.attr.maintainLineSpacing,  R.attr.resizeTrigger,  R.attr.resizedPaddingAdjustmentBottom,  R.attr.resizedPaddingAdjustmentTop,  R.attr.resizedTextSize};

    public static final int[] lbSearchOrbView = {R.attr.searchOrbBrightColor,  R.attr.searchOrbColor,  R.attr.searchOrbIcon,  R.attr.searchOrbIconColor};

    /**
     * In this array lb_slideEdge sits at index 3, after the three framework animation attributes.
     */
    public static final int[] lbSlide = {
            android.R.attr.interpolator,
            android.R.attr.duration,
            android.R.attr.startDelay,
            R.attr.lb_slideEdge
    };

    public static String mergeStrings(String first, String second)
    {
        // The offset must be 0 or 1, so first has the same length as second or is one character
        // longer. For example, "ab" with "xyz" gives -1 and throws. A null argument fails here
        // with NullPointerException.
        int offset = first.length() - second.length();
        if (0 > offset || offset > 1)
        {
            throw new IllegalArgumentException("Invalid input received");
        }
        // The capacity is preset to the exact output length, so appending never grows the buffer.
        StringBuilder result = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); ++i)
        {
            result.append(first.charAt(i));
            // The guard skips second when it is one character short, so "abc" with "xy" yields
            // "axbyc".
            if (second.length() > i)
            {
                result.append(second.charAt(i));
            }
        }
        return result.toString();
    }

    @Override
    public Object zza() {
        zzem unused = zzen.zza;
        // Same pattern as the other zza, but it returns zzI() instead of zzp().
        return zznq.zza.zza().zzI();
    }
}
