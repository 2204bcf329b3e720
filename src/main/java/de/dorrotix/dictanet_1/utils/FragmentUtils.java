/*
 * Shows and removes tagged fragments through a FragmentManager while tracking tags in two static
 * lists. show pops any existing back stack entry with the same tag, adds the new fragment with
 * that tag as its back stack name, and records the tag in showCalls. remove uses showCalls to tell
 * a fragment that was committed but is not yet findable, retrying every 100 ms on the main looper,
 * from one that was never shown. Each variant checks lifecycle state before touching the manager,
 * either of the given activity or of the four app activities.
 */
package de.dorrotix.dictanet_1.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.QRCodeScanner_Activity;
import de.dorrotix.dictanet_1.activities.SplashScreen_Activity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;

import java.util.ArrayList;

public class FragmentUtils {

    /**
     * Tags whose removal was requested and not yet carried out; a tag is cleared only once its
     * fragment is actually removed.
     */
    static ArrayList<String> pendingRemoveActions = new ArrayList<>();
    /**
     * Tags committed by show and not yet removed; remove keeps retrying only for tags listed here.
     */
    static ArrayList<String> showCalls = new ArrayList<>();

    //For showing a Fragment,
    //  a FragmentActivity is necessary where it can be attached cause the activity is the 'parent'
    public static void show(Contact_Activity parent, FragmentManager fmr, int resource, String tag, Fragment newFrag, GeneralUtils.LoadingAnimation anim) {
        // Outside STARTED or RESUMED nothing is committed and the tag is not recorded.
        if ((parent.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED || parent.getLifecycle().getCurrentState() == Lifecycle.State.STARTED)) {
            Fragment mainFrag = fmr.findFragmentByTag(tag);
            FragmentTransaction ft = fmr.beginTransaction();
            GeneralUtils.loadAnimation(anim, ft);
            if (mainFrag != null) {
                // Pops the earlier entry with this tag inclusively, so the same tag never stacks
                // twice.
                fmr.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            ft.addToBackStack(tag);
            ft.add(resource, newFrag, tag).commit();

            if (!showCalls.contains(tag)) {
                showCalls.add(tag);
            }

        }
    }

    public static void show(FragmentManager fmr, int resource, String tag, Fragment newFrag, GeneralUtils.LoadingAnimation anim) {

        Fragment mainFrag = fmr.findFragmentByTag(tag);
        FragmentTransaction ft = fmr.beginTransaction();
        GeneralUtils.loadAnimation(anim, ft);
        if (mainFrag != null) {
            fmr.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        ft.addToBackStack(tag);
        // only commit while at least one of the activities is not stopped
        if (!MainActivity.isStopped() || !Contact_Activity.isStopped() || !SplashScreen_Activity.isStopped() || !QRCodeScanner_Activity.isStopped()) {
            ft.add(resource, newFrag, tag).commitAllowingStateLoss();

            // The tag is recorded only when the commit above was made.
            if (!showCalls.contains(tag)) {
                showCalls.add(tag);
            }
        }

    }

    public static void remove(FragmentActivity parent, final FragmentManager fmr, final String tag, final GeneralUtils.LoadingAnimation anim) {
        // Only acts while the parent is RESUMED; a pending retry therefore ends silently once the
        // parent pauses.
        if (parent.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            if (!pendingRemoveActions.contains(tag)) {
                pendingRemoveActions.add(tag);
            }
            if (fmr != null && tag != null) {
                        Fragment mainFrag = fmr.findFragmentByTag(tag);
                        if (mainFrag != null) {
                            FragmentTransaction ft1 = fmr.beginTransaction();
                            GeneralUtils.loadAnimation(anim, ft1);
                            // popBackStack is asynchronous and pops the top entry, while the
                            // remove transaction removes the tagged fragment itself.
                            fmr.popBackStack();
                            ft1.remove(mainFrag).commit();
                            pendingRemoveActions.remove(tag);

                            showCalls.remove(tag);

                        } else if (showCalls.contains(tag)) {
                            // the fragment is not attached yet; retry shortly
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                remove(parent, fmr, tag, anim);
                            }, 100);
                        }
            }
        }

    }

    public static void remove(final FragmentManager fmr, final String tag, final GeneralUtils.LoadingAnimation anim) {
        if (!pendingRemoveActions.contains(tag)) {
            pendingRemoveActions.add(tag);
        }
        if (fmr != null && tag != null) {
            Fragment mainFrag = fmr.findFragmentByTag(tag);
            if (mainFrag != null) {
                // When the fragment exists but every activity is stopped or the tag was never
                // recorded by show, nothing is removed and the tag stays pending.
                if (!MainActivity.isStopped() || !Contact_Activity.isStopped() || !SplashScreen_Activity.isStopped() || !QRCodeScanner_Activity.isStopped()) {
                    if (showCalls.contains(tag)) {
                        FragmentTransaction ft1 = fmr.beginTransaction();
                        GeneralUtils.loadAnimation(anim, ft1);
                        fmr.popBackStack();
                        ft1.remove(mainFrag).commit();
                        pendingRemoveActions.remove(tag);

                        showCalls.remove(tag);
                    }
                }

            } else if ((mainFrag == null) && showCalls.contains(tag)) {
                // the fragment is not attached yet; retry shortly
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    remove(fmr, tag, anim);
                }, 100);
            }
        }


    }
}
