/*
 * Adds and removes fragments in a container through FragmentManager transactions, giving each
 * transaction one of the LoadingAnimation resource sets through loadAnimation. Two static tag
 * lists are shared by all calls. show records each tag it adds in showCalls, and remove drops the
 * tag from both lists once it finds the fragment. When remove runs after show but before the
 * fragment can be found, it reposts itself on the main looper every 100 ms while the tag stays in
 * showCalls.
 */
package de.dorrotix.jHelper;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import de.dorrotix.components.Helper.R;

import java.util.ArrayList;

public class FragmentHelper {

    /**
     * Tags passed to remove that are not yet done; a tag is added before the lookup and cleared
     * only when a fragment with that tag is found.
     */
    static ArrayList<String> pendingRemoveActions = new ArrayList<>();
    /**
     * Tags passed to show and not yet removed, each held once; remove uses this list to tell a
     * fragment still being attached from one never shown.
     */
    static ArrayList<String> showCalls = new ArrayList<>();

    public static void show(FragmentActivity activity, FragmentManager fragmentManager, int containerId, final String fragmentTag, Fragment fragment, LoadingAnimation animation) {
        // A RESUMED activity is also STARTED, so show proceeds from STARTED onward and is silently
        // ignored in CREATED or earlier states.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) || activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // check if item already exist, if true remove all from backstack until this item and push it again
            final Fragment oldFragment = fragmentManager.findFragmentByTag(fragmentTag);
            // create the transaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Animations are set before add, so they apply to this transaction's enter and exit
            // and to its reverse when popped.
            loadAnimation(animation, transaction);

            if (oldFragment != null) {
                // Synchronously pops back-stack entries down to and including the newest one named
                // fragmentTag, so the earlier instance with this tag, and everything pushed above
                // it, is gone before the new one is added.
                fragmentManager.popBackStackImmediate(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // The back-stack entry is named after the tag, which is what the named pop above
            // matches on a later show with the same tag.
            transaction.addToBackStack(fragmentTag);
            // add the fragment to the container
            transaction.add(containerId, fragment, fragmentTag)
                    .commit();

            // Keeps showCalls free of duplicates, so one successful remove clears the tag however
            // often show ran.
            if (!showCalls.contains(fragmentTag)) {
                showCalls.add(fragmentTag);
            }
        }
    }

    public static void remove(FragmentActivity activity, FragmentManager fragmentManager, String fragmentTag, LoadingAnimation animation) {
        // Unlike show, removal needs RESUMED; from STARTED the call is dropped and no retry is
        // scheduled, which also ends a running retry chain.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (!pendingRemoveActions.contains(fragmentTag)) {
                pendingRemoveActions.add(fragmentTag);
            }

            // A null manager or tag is still recorded in pendingRemoveActions before this check
            // skips the work.
            if (fragmentManager != null && fragmentTag != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    loadAnimation(animation, transaction);

                    // popBackStack is asynchronous and pops the top entry, whichever fragment it
                    // belongs to; the explicit remove below takes out the found fragment itself.
                    fragmentManager.popBackStack();
                    transaction.remove(fragment).commit();

                    // Both lists drop the tag here, so a later remove for the same tag without a
                    // new show finds nothing and schedules no retry.
                    pendingRemoveActions.remove(fragmentTag);
                    showCalls.remove(fragmentTag);
                } else if (showCalls.contains(fragmentTag)) {
                    // fragment was shown but is not attached yet, retry shortly
                    new Handler(Looper.getMainLooper()).postDelayed(() -> remove(activity, fragmentManager, fragmentTag, animation), 100);
                }
            }
        }
    }

    /**
     * Maps each animation to one enter, exit, popEnter and popExit resource set; NO_ANIM matches
     * no branch and leaves the transaction as it is, and a null value throws NullPointerException
     * at the first equals call.
     */
    public static void loadAnimation(LoadingAnimation animation, FragmentTransaction transaction) {
        if (animation.equals(LoadingAnimation.FROM_LEFT)) {
            transaction.setCustomAnimations(R.anim.push_in_from_left, R.anim.push_out_to_left, R.anim.push_in_from_left, R.anim.push_out_to_left);
        } else if (animation.equals(LoadingAnimation.FROM_TOP)) {
            transaction.setCustomAnimations(R.anim.fast_slide_in_from_top, R.anim.fast_slide_out_to_top, R.anim.fast_slide_in_from_top, R.anim.fast_slide_out_to_top);
        } else if (animation.equals(LoadingAnimation.FROM_RIGHT)) {
            transaction.setCustomAnimations(R.anim.push_in_from_right, R.anim.push_out_to_right, R.anim.push_in_from_right, R.anim.push_out_to_right);
        } else if (animation.equals(LoadingAnimation.FROM_BOTTOM)) {
            // FROM_BOTTOM pairs the fast slide-in with the plain slide-out resource.
            transaction.setCustomAnimations(R.anim.fast_slide_in_from_bottom, R.anim.slide_out_to_bottom, R.anim.fast_slide_in_from_bottom, R.anim.slide_out_to_bottom);
        } else if (animation.equals(LoadingAnimation.ROTATION)) {
            transaction.setCustomAnimations(R.anim.rotation_yaxis_in, R.anim.rotation_yaxis_out, R.anim.rotation_yaxis_in, R.anim.rotation_yaxis_out);
        } else if (animation.equals(LoadingAnimation.FROM_LEFT_TO_RIGHT)) {
            // The two crossing directions reuse the push resources, taking the enter and exit
            // sides from opposite directions.
            transaction.setCustomAnimations(R.anim.push_in_from_left, R.anim.push_out_to_right, R.anim.push_in_from_left, R.anim.push_out_to_right);
        } else if (animation.equals(LoadingAnimation.FROM_RIGHT_TO_LEFT)) {
            transaction.setCustomAnimations(R.anim.push_in_from_right, R.anim.push_out_to_left, R.anim.push_in_from_right, R.anim.push_out_to_left);
        }
    }

    /**
     * Animation choices accepted by show, remove and loadAnimation.
     */
    public enum LoadingAnimation {
        NO_ANIM,
        FROM_LEFT,
        FROM_TOP,
        FROM_RIGHT,
        FROM_BOTTOM,
        ROTATION,
        FROM_LEFT_TO_RIGHT,
        FROM_RIGHT_TO_LEFT;
    }
}
