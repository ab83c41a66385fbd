/*
 * Static helpers used around fragments: string joins and logged builders, conversion between View
 * visibility and four state codes, applying a state code to a view, durations per code, an
 * iterator of exception handlers, and name tables for several numbered codes. The state codes are
 * shared: 1 removes the view, 2 is VISIBLE, 3 GONE and 4 INVISIBLE, as visibilityName spells out.
 */
package app.filebrowser;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

public final class FragmentUtils {

    // ─── String / builder helpers ─────────────────────────────────────────────

    public static String joinWithFragment(String literal, Fragment fragment, String suffix) {
        // StringBuilder renders the fragment through its toString, and a null fragment appears as
        // "null".
        return new StringBuilder(literal)
                .append(fragment)
                .append(suffix)
                .toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder()
                .append(first)
                .append(second);
    }

    public static void logWithInt(String message, int value, String tag) {
        Log.d(tag, new StringBuilder(message).append(value).toString());
    }

    /**
     * Changes the caller's builder before logging it.
     */
    public static void appendAndLog(StringBuilder builder, String suffix, String tag) {
        builder.append(suffix);
        Log.d(tag, builder.toString());
    }

    // ─── Fragment visibility UI effect helpers ────────────────────────────────

    public static final void applyState(int state, View view) {
        // Code 0 throws NullPointerException, and codes above 4 fall to the default and do
        // nothing.
        if (state == 0) {
            throw null;
        }
        switch (state - 1) {
            case 0:
                // A view without a parent is left where it is.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                        Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parent);
                    }
                    parent.removeView(view);
                    return;
                }
                return;

            case 1:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;

            case 2:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;

            case 3:
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;

            default:
                return;
        }
    }

    public static int visibilityToState(int visibility) {
        // Reverses the visibility codes of applyState; code 1 (removed) has no visibility value,
        // so it is never returned.
        if (visibility == View.VISIBLE) return 2;
        if (visibility == View.INVISIBLE) return 4;
        if (visibility == View.GONE) return 3;
        throw new IllegalArgumentException("Unknown visibility " + visibility);
    }

    public static int getViewState(View view) {
        // A fully transparent view that is still VISIBLE counts as INVISIBLE (4).
        return (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) ? 4 : visibilityToState(view.getVisibility());
    }

    public static int getDuration(int state) {
        // Codes 1 and 2 give 2000, codes 3 and 4 give 200, and any other code throws
        // NullPointerException.
        if (state == 1) return 2000;
        if (state == 2) return 2000;
        if (state == 3) return 200;
        if (state == 4) return 200;
        throw null;
    }

    public static float lerp(float t, float min, float max, float d) {
        // Computes (t - min) * max + d; for example, t 3, min 1, max 2 and d 5 give 9.
        return ((t - min) * max) + d;
    }

    public static Iterator loadExceptionHandlers() {
        try {
            // Returns an iterator over one handler; any failure while building it is rethrown as
            // ServiceConfigurationError with the original as its cause.
            List handlers = Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()});
            return handlers.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static void requireArgument(int value, String message) {
        // Only zero fails; any other value, including a negative one, passes.
        if (value == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void unsupported(Object obj, int index, int size, int capacity) {
        // Every call throws NullPointerException, whatever the arguments.
        throw null;
    }

    // ─── Enum name tables ─────────────────────────────────────────────────────

    public static String mediaTypeName(int v) {
        // Unknown codes give the string "null", not a null reference, so these name tables never
        // return null.
        if (v == 1) return "ALL_FILE";
        if (v == 2) return "MUSIC";
        if (v == 3) return "MOVIE";
        if (v == 4) return "IMAGE";
        return "null";
    }

    public static String visibilityName(int v) {
        // These names match the codes used by applyState and visibilityToState.
        if (v == 1) return "REMOVED";
        if (v == 2) return "VISIBLE";
        if (v == 3) return "GONE";
        if (v == 4) return "INVISIBLE";
        return "null";
    }

    public static String viewTypeName(int v) {
        if (v == 1) return "TYPE_FILE_VIEW";
        if (v == 2) return "TYPE_LOCALFILE_VIEW";
        if (v == 3) return "TYPE_HISTORY";
        if (v == 4) return "TYPE_MANUAL";
        if (v == 5) return "TYPE_APPLY_SETTING";
        if (v == 6) return "TYPE_CATEGORY";
        return v == 7 ? "TYPE_TOP" : "null";
    }

    public static String repeatModeName(int v) {
        if (v == 1) return "ONE_CYCLE";
        if (v == 2) return "ALL_LOOP";
        if (v == 3) return "ONE_LOOP";
        return v == 4 ? "SHUFFLE" : "null";
    }

    public static String viewStepName(int v) {
        if (v == 1) return "VIEW_INIT";
        if (v == 2) return "VIEW_SELECT_NAS";
        if (v == 3) return "VIEW_LOGIN";
        if (v == 4) return "VIEW_SELECT_FOLDER";
        if (v == 5) return "VIEW_FINISH";
        return v == 6 ? "VIEW_SETTING" : "null";
    }
}
