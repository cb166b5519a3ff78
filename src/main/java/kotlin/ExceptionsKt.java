/*
 * Provides small static helpers and a shared singleton that implements zzej. The helpers attach a
 * suppressed exception unless it is the same object, test whether an int or Object array holds a
 * value, and store a saved-state registry owner as a view tag. The singleton's zza reads zzen.zza,
 * discards it, and then returns a value fetched through zznq.
 */
package kotlin;

import android.view.View;
import androidx.savedstate.SavedStateRegistryOwner;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.internal.measurement.zznq;
import com.google.android.gms.measurement.internal.zzej;
import com.google.android.gms.measurement.internal.zzem;
import com.google.android.gms.measurement.internal.zzen;
import com.talretec.R;
import kotlin.internal.PlatformImplementationsKt;

public final class ExceptionsKt implements zzej {
    public static final ExceptionsKt zza = new ExceptionsKt();

    /**
     * Appends the [exception] to the list of suppressed exceptions for [this] exception.
     */
    public static final void addSuppressed(Throwable throwable, Throwable exception)
    {
        // The self check matters because Throwable.addSuppressed throws IllegalArgumentException
        // when an exception is asked to suppress itself.
        if (throwable != exception)
        {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(throwable, exception);
        }
    }

    public static boolean contains(int[] array, int element) {
        // Linear scan that returns on the first match, so an empty array gives false.
        for (int i : array) {
            if (i == element) {
                return true;
            }
        }
        return false;
    }

    public static final void set(View view, SavedStateRegistryOwner savedStateRegistryOwner) {
        // Any later lookup must use this same resource id as the tag key.
        view.setTag(R.id.view_tree_saved_state_registry_owner, savedStateRegistryOwner);
    }

    @Override
    public Object zza() {
        zzem unused = zzen.zza;
        return zznq.zza.zza().zzp();
    }

    /**
     * Returns `true` when element is equal to one of elements of an array, `false` otherwise.
     */
    public static boolean contains(Object[] array, Object element) {
        // A null array counts as empty, and Objects.equal lets null elements and a null element
        // compare without throwing.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (Objects.equal(array[i], element)) {
                    int index = i;
                    if (index >= 0) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

}
