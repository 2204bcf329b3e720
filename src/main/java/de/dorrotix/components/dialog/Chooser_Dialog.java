/*
 * Shows a single-choice list as radio buttons on top of Basic_Dialog. newInstance stores the
 * title, either as a resource id or as a string, and the fixed chooser body layout in the
 * arguments. It keeps the choice list on the instance and gives it an empty button list, so the
 * base class builds no buttons. setBodyLayout then inflates the body, shows the title and adds one
 * radio button per choice; clicking one runs its action and dismisses the dialog when dismissible
 * is set.
 */
package de.dorrotix.components.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.R;
import de.dorrotix.components.utils.TypefaceUtils;

import java.util.ArrayList;

public class Chooser_Dialog extends Basic_Dialog{

    public static Basic_Dialog newInstance(@StringRes int titleId, ArrayList<Choice> mChoiceData){
        dialog = new Chooser_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, R.layout.dialog_chooser_body);
        dialog.setArguments(args);
        // An empty list rather than null, so Basic_Dialog registers no button layout listener.
        dialog.mBtnData = new ArrayList<Button>();
        dialog.mChoiceData = mChoiceData;

        return dialog;
    }

    public static Basic_Dialog newInstance(String titleStr, ArrayList<Choice> mChoiceData){
        dialog = new Chooser_Dialog();
        Bundle args = new Bundle();
        // The id is stored as EMPTY_ID so setBodyLayout falls back to the title string.
        args.putInt(DIALOG_TITLE_ID, EMPTY_ID);
        args.putString(DIALOG_TITLE_STR, titleStr);
        args.putInt(DIALOG_BODY, R.layout.dialog_chooser_body);
        dialog.setArguments(args);
        dialog.mBtnData = new ArrayList<Button>();
        dialog.mChoiceData = mChoiceData;

        return dialog;
    }

    public static Basic_Dialog showDialog(FragmentManager fragmentManager, Basic_Dialog dialog){
        fragmentManager.beginTransaction().add(dialog, TAG).commit();
        return dialog;
    }

    @Override
    public void setBodyLayout(View view){
        Bundle args = getArguments();

        if(body.getLayoutResource() == 0){
            body.setLayoutResource(args.getInt(DIALOG_BODY));
            body.inflate();
        }

        // The resource id takes precedence; if the string is also null, the title and its
        // separator stay hidden.
        int titleId = args.getInt(DIALOG_TITLE_ID, EMPTY_ID);
        if(titleId != EMPTY_ID) {
            title_lbl.setVisibility(View.VISIBLE);
            title_lbl.setText(titleId);
            title_sep.setVisibility(View.VISIBLE);
        }else{
            String titleStr = args.getString(DIALOG_TITLE_STR);
            if(titleStr != null){
                title_lbl.setVisibility(View.VISIBLE);
                title_lbl.setText(titleStr);
                title_sep.setVisibility(View.VISIBLE);
            }
        }

        RadioGroup rg_options = (RadioGroup) view.findViewById(R.id.dialog_choice_container);
        // Clears any existing children of the group before the choices are added.
        rg_options.removeAllViews();

        // The body is always shown, even when the choice list is empty.
        body_container.setVisibility(View.VISIBLE);

        // Adds one radio button per choice, in list order.
        for(final Choice choice : mChoiceData){
            final RadioButton rdBtn = new RadioButton(getActivity());
            // index -1 appends the button at the end
            rg_options.addView(rdBtn, -1, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            rdBtn.setText(choice.getLabel());
            rdBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.defaultTextColorNormal));
            rdBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs before the dismiss check, so it runs even when the dialog
                    // stays open.
                    choice.getAction().run();
                    if(dismissible){
                        dismiss();
                    }
                }
            });
            // Applies the bold 15sp text style and then the package typeface to each option.
            TextViewCompat.setTextAppearance(rdBtn, R.style.dialog_txt_title_15sp_bold);
            TypefaceUtils.setTypeface_RadioButton(rdBtn);
        }

    }

    @Override
    public void setUpComponentValues() {}

}
