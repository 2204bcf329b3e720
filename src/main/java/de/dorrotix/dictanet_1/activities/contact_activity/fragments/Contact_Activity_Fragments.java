/*
 * Base fragment whose static helpers show and remove contact-form fragments in a container, all
 * under the one shared TAG, and which fades fragments in and out when no other animation is set.
 * show synchronously pops any earlier TAG entry from the back stack, then replaces the container
 * content and records the new transaction under TAG. remove schedules a back stack pop and commits
 * an explicit removal of the current TAG fragment. Both apply the chosen animation through
 * GeneralUtils.loadAnimation before committing.
 */
package de.dorrotix.dictanet_1.activities.contact_activity.fragments;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class Contact_Activity_Fragments extends Fragment {

    public static String TAG = Contact_Activity_Fragments.class.getName();


    public static void show(FragmentManager manager, @IdRes int container, Fragment fragment, GeneralUtils.LoadingAnimation animation) {

        // The transaction is begun first but filled only after the old TAG entry is popped, so the
        // replace is committed on the shortened back stack.
        Fragment old = manager.findFragmentByTag(TAG);
        FragmentTransaction transaction = manager.beginTransaction();

        if (old != null) {
            // pop old fragment from back stack
            manager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Recorded under TAG so back navigation and a later show or remove can find this entry.
        transaction.addToBackStack(TAG);

        // check animations
        GeneralUtils.loadAnimation(animation, transaction);

        transaction.replace(container, fragment, TAG).commit();
    }

    /**
     * Does nothing when no TAG fragment exists; otherwise the pop is scheduled and the removal
     * committed with the chosen animation.
     */
    public static void remove(FragmentManager manager, GeneralUtils.LoadingAnimation animation) {

        Fragment old = manager.findFragmentByTag(TAG);

        if(old != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // check animations
            GeneralUtils.loadAnimation(animation, transaction);

            manager.popBackStack();
            transaction.remove(old).commit();
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // Fall back to fading if no animation is given
        if(nextAnim == 0) {
            // nextAnim is 0 when the transaction set no animation; an entering fragment then fades
            // in and a leaving one fades out.
            if (enter) {
                nextAnim = R.anim.fade_in;
            } else {
                nextAnim = R.anim.fade_out;
            }
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(listener);
        return animation;
    }
}
