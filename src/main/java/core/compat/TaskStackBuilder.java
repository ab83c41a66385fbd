package core.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

/**
 * Collects a stack of activity intents that is started as a new task.
 */
public final class TaskStackBuilder implements Iterable<Intent> {
    /**
     * List order is back stack order: index 0 becomes the task root and the last intent ends up on
     * top.
     */
    public final ArrayList<Intent> intents = new ArrayList<>();
    public final Context context;

    /**
     * Return an iterator over the intents that will become the activity stack when
     * this builder's contents are supplied to {@link #startActivities()}.
     */
    @Override
    @Deprecated
    public Iterator<Intent> iterator() {
        // The iterator reads the live list, so removing through it changes the stack that will be
        // started.
        return intents.iterator();
    }

    /**
     * Start the activities represented by this TaskStackBuilder in a new task.
     * The first intent gets the flags that start it as the root of a new task.
     */
    public void startActivities() {
        // An empty stack throws rather than starting nothing.
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }

        Intent[] intentsTemp = intents.toArray(new Intent[0]);
        // The first intent is copied before flags are added, so the stored intent is left as it
        // was. NEW_TASK with CLEAR_TASK replaces any existing task for that root, and TASK_ON_HOME
        // places it over the home screen.
        intentsTemp[0] = new Intent(intentsTemp[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        ContextCompat.startActivities(context, intentsTemp, null);
    }

    /**
     * Construct a new TaskStackBuilder for the given context.
     *
     * @param context The context that will launch the new task stack
     */
    public TaskStackBuilder(Context context) {
        this.context = context;
    }

    /**
     * Add the parent chain of the given activity to the task stack builder,
     * inserted before the intents added so far.
     *
     * @param sourceActivity All parents of this activity will be added
     */
    public void addParentStack(ComponentName sourceActivity) {
        // insertAt is fixed before the loop, so each ancestor goes in at the same index ahead of
        // the nearer one. For parents B then C, the list gains C, B after the intents already
        // present.
        final int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(context, sourceActivity);
            // The walk stops when resolve returns null; an unknown component becomes
            // IllegalArgumentException.
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            throw new IllegalArgumentException(e);
        }
    }

}
