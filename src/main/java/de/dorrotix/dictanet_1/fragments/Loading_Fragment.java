/*
 * Shows a loading screen with a status label and fades it in or out when no other animation is
 * given. The label comes either from a literal string or from a string resource id, stored by one
 * of the two factories and applied in onCreateView. setText can change it later and hides the
 * label when it is empty.
 */
package de.dorrotix.dictanet_1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.dorrotix.dictanet_1.R;

public class Loading_Fragment extends Fragment{

    public static String TAG = Loading_Fragment.class.getCanonicalName();
    /**
     * Either key may be present; when a bundle holds the literal string, it wins over the resource
     * id.
     */
    private static final String LBL_STR = TAG + ".LBL_STR";
    private static final String LBL_ID = TAG + ".LBL_ID";

    private TextView mStatus;

    public static Loading_Fragment newInstance(String str) {
        Loading_Fragment instance = new Loading_Fragment();

        Bundle arguments = new Bundle();
        arguments.putString(LBL_STR, str);
        instance.setArguments(arguments);

        return instance;
    }

    public static Loading_Fragment newInstance(int strid) {
        Loading_Fragment instance = new Loading_Fragment();

        Bundle arguments = new Bundle();
        arguments.putInt(LBL_ID, strid);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_loading_screen, container, false);
        mStatus = rootView.findViewById(R.id.progress_status);

        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey(LBL_STR)){
                setText(args.getString(LBL_STR));
            }else{
                // Without the string key, the resource id form is assumed.
                setText(getString(args.getInt(LBL_ID)));
            }
        }

        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        int animation = nextAnim;
        // nextAnim is 0 when the fragment transaction set no animation; then entering fades in and
        // leaving fades out.
        if(nextAnim == 0){
            animation = enter ? R.anim.fade_in : R.anim.fade_out;
        }
        return AnimationUtils.loadAnimation(getActivity(), animation);
    }

    /**
     * Needs mStatus, so it only works after onCreateView; an empty text removes the label from the
     * layout with GONE instead of leaving a blank gap.
     */
    public void setText(String text) {
        mStatus.setText(text);
        if(text.isEmpty()) {
            mStatus.setVisibility(View.GONE);
        } else {
            mStatus.setVisibility(View.VISIBLE);
        }

    }
}
