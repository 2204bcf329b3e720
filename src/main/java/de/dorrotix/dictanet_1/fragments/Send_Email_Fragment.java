/*
 * Shows a pending mail for review before it is sent. `newInstance` stores the `PendingData`, and
 * `onCreateView` binds the views and calls `actualizeData` to fill in the subject, addresses,
 * body, priority icon and attachment list. A watcher on the recipient field keeps the send button
 * enabled only while the typed address passes `GeneralHelper.isValidEmail`. Send either runs a
 * debug mode or hands the edited mail to `SendData`. Cancel and trash both clear the sending flag
 * of `Main_Screen_Action_Send` and remove this fragment; trash also returns to the main view and
 * drops a temporary preference, while cancel also removes the loading fragment.
 */
package de.dorrotix.dictanet_1.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.broadcast_receivers.Custom_BroadcastReceiver;
import de.dorrotix.dictanet_1.components.Custom_Mail_Separator;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.db_room.db.PendingData;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.services.SendData;
import de.dorrotix.dictanet_1.utils.DebugUtils;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.GeneralHelper;

public class Send_Email_Fragment extends Fragment {

    /**
     * Serves as both the fragment tag and the back-stack entry name, so `show` and `remove` can
     * find the current instance by it.
     */
    public static String TAG = Send_Email_Fragment.class.getName();

    private Custom_Mail_Separator mailSeparatorAttachments;

    private PendingData mPendingMail;

    private TextView mailBody1;

    private ImageButton mail_btn_send, mail_btn_trash;
    private Custom_EditText_Clearable mailTo, mailFrom;
    private TextView mailSubject;
    private ImageView mailPriority;
    private TextView mailLblAttachments;
    private ListView mailAttachments_Container;


    /**
     * Icon for the collapsed attachment list; `showAttachments` swaps it for the up arrow while
     * the list is visible.
     */
    private int arrow_down = android.R.drawable.arrow_down_float;


    /**
     * Only this factory sets `mPendingMail`, and the object is not put into the arguments bundle.
     * An instance made through the no-argument constructor therefore has a null mail, and
     * `actualizeData` would fail on it.
     */
    public static Send_Email_Fragment newInstance(PendingData mailObject){

        Send_Email_Fragment newFragment = new Send_Email_Fragment();
        newFragment.mPendingMail = mailObject;

        return newFragment;

    }

    /**
     * Keeps at most one email fragment on the back stack. An existing one is popped together with
     * its entry, then the new fragment replaces the container content under `TAG` and is recorded
     * on the back stack under the same name.
     */
    public static void show(FragmentManager fragmentManager, int containerViewID, Fragment fragment, GeneralUtils.LoadingAnimation animation){

        Fragment prevFragment = fragmentManager.findFragmentByTag(TAG);
        FragmentTransaction fTrans = fragmentManager.beginTransaction();

        if(prevFragment != null){

            // `POP_BACK_STACK_INCLUSIVE` also pops the entry named `TAG`, not just those above it.
            // The immediate variant finishes the pop before the new transaction is built on top.
            fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }

        fTrans.addToBackStack(TAG);
        GeneralUtils.loadAnimation(animation, fTrans);
        fTrans.replace(containerViewID, fragment, TAG).commit();

    }

    /**
     * Does nothing when no fragment carries `TAG`. Otherwise the top back-stack entry is popped,
     * and the fragment is removed in a separate animated transaction.
     */
    public static void remove(FragmentManager fragmentManager, GeneralUtils.LoadingAnimation animation){

        Fragment fragment = fragmentManager.findFragmentByTag(TAG);

        if(fragment != null){

            FragmentTransaction fTrans = fragmentManager.beginTransaction();
            GeneralUtils.loadAnimation(animation, fTrans);
            fragmentManager.popBackStack();
            fTrans.remove(fragment).commit();

        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim;

        // `nextAnim` is 0 when the transaction set no custom animation. In that case entering
        // slides in from the bottom and leaving slides out to the bottom.
        if(nextAnim == 0){

            if(enter){

                nextAnim = R.anim.slide_in_from_bottom;

            }
            else{

                nextAnim = R.anim.slide_out_to_bottom;

            }
        }

        anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return anim;

    }


    // Called to have the fragment instantiate its user interface view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container no view is built, so the view fields stay null and `actualizeData` is
        // not called.
        if (container == null) {

            return null;

        }

        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.fragment_send_email, container, false);

        mailPriority                = view.findViewById(R.id.mailPriority);
        mailAttachments_Container   = view.findViewById(R.id.mailAttachments_Container);
        mailTo                      = view.findViewById(R.id.mailTo);
        mailFrom                    = view.findViewById(R.id.mailFrom);
        mailSubject                 = view.findViewById(R.id.mailSubject);
        mailSeparatorAttachments    = view.findViewById(R.id.mailSeparatorAttachments);
        // `getDimension` returns pixels as a float; the cast drops the fraction before the value
        // is used as padding.
        mailSeparatorAttachments.setSeparatorPadding((int) getResources().getDimension(R.dimen.dp_10));


        mail_btn_send               = view.findViewById(R.id.mail_btn_send);
        mail_btn_send.setImageResource(R.drawable.list_action_send_vector);
        ImageButton mail_btn_cancel = view.findViewById(R.id.mail_btn_cancel);
        mail_btn_cancel.setImageResource(R.drawable.ic_schliessen_v21_02_2019_200x200);

        mail_btn_trash              = view.findViewById(R.id.mail_btn_trash);
        mail_btn_trash.setImageResource(R.drawable.ic_loeschen_v21_02_2019_200x200);
        mailLblAttachments          = view.findViewById(R.id.mailLblAttachments);
        mailBody1                   = view.findViewById(R.id.mailBody1);

        // The watcher is registered before `actualizeData` runs. The `setText` calls there
        // therefore already set the send button's enabled state from the stored address.
        mailTo.addTextChangedListener(mailToWatcher);
        mail_btn_send.setOnClickListener(actionSend);
        mail_btn_cancel.setOnClickListener(actionCancel);
        mail_btn_trash.setOnClickListener(actionTrash);
        mailSeparatorAttachments.setOnClick(actionShowAttachments);

        // The list starts with the down arrow, and the first click on the separator expands it.
        mailSeparatorAttachments.setSeparatorIcon(AppCompatResources.getDrawable(getContext(), arrow_down));

        // Must run after every view above is bound, because it writes into all of them.
        actualizeData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void actualizeData(){

        mailSubject.setText(mPendingMail.getSubject());

        // The trash button is made visible only for this exact subject; otherwise it keeps its
        // layout visibility.
        if(mailSubject.getText().toString().equals("Sclip Sprachnachricht")){

            mail_btn_trash.setVisibility(View.VISIBLE);

        }

        mailTo.setText(mPendingMail.getReceiverMail());
        mailFrom.setText(PersonRepo.getOwnerPerson().getMail());

        // An empty address and the placeholder address are both cleared. Send stays disabled until
        // the watcher sees a valid address typed in.
        if(mailTo.getText().toString().equals("") || mailTo.getText().toString().equals("dummy@dummy.dummy")){

            mailTo.setText("");
            mail_btn_send.setEnabled(false);
            mailTo.addTextChangedListener(mailToWatcher);

        }

        // Collects the send names in list order. Their count fills the label, e.g. three
        // attachments format the string with "3".
        String [] attachments = new String[mPendingMail.getAttachments().size()];

        for(int i = 0; i < mPendingMail.getAttachments().size(); i++){

            attachments[i] = mPendingMail.getAttachments().get(i).getSendName();

        }

        mailLblAttachments.setText(String.format(getString(R.string.mailLblAttachments), String.valueOf(attachments.length)));
        mailBody1.setVisibility(View.VISIBLE);
        mailBody1.setText(mPendingMail.getBody());
        mailBody1.setMovementMethod(new ScrollingMovementMethod());

        // Parses the priority text: 0 hides the icon, 1 to 3 pick an icon, and any other number
        // leaves the icon as laid out. Non-numeric text makes `Integer.valueOf` throw
        // `NumberFormatException`.
        switch (Integer.valueOf(mPendingMail.getPriority())){

            case 0: mailPriority.setVisibility(View.INVISIBLE); break;
            case 1: mailPriority.setImageResource(R.drawable.priority_icon_big_active_vector); mailPriority.setVisibility(View.VISIBLE); break;
            case 2: mailPriority.setImageResource(R.drawable.priority_icon_big_deadline_vector); mailPriority.setVisibility(View.VISIBLE); break;
            case 3: mailPriority.setImageResource(R.drawable.priority_icon_big_now_vector); mailPriority.setVisibility(View.VISIBLE); break;

        }

        // Returning false from `isEnabled` makes every row non-selectable, so the list only
        // displays the names.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.attached_item_layout,
                R.id.attached_item_layout_label, attachments) {

            @Override
            public boolean isEnabled(int position) {

                return false;
            }

        };

        mailAttachments_Container.setAdapter(adapter);

    }

    TextWatcher mailToWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs on every edit, so the button follows the validity of the current text rather
            // than of any earlier value.
            if(GeneralHelper.isValidEmail(s)){

                mail_btn_send.setEnabled(true);

            }
            else{

                mail_btn_send.setEnabled(false);

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener actionSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The keyboard is hidden before any branch, including the failure toast.
            GeneralUtils.hideSoftKeyboard(getView());

            String address = mailTo.getText().toString();

            if (address.isEmpty()) {

                Toast.makeText(getActivity(), "No MailTo selected", Toast.LENGTH_LONG).show();

            } else if(DebugUtils.isDebugCommand(address, mPendingMail.getTitle())){

                DebugUtils.executeMode(getContext(), mPendingMail.getTitle());
                mail_btn_trash.callOnClick();

            } else {

                // Disabled before the hand-off so repeated taps do not send again; only an edit of
                // the recipient re-enables it, through the watcher.
                mail_btn_send.setEnabled(false);

                // This mutates the `PendingData` object passed to `newInstance`. The receiver name
                // becomes the owner's name and the receiver mail the typed address.
                mPendingMail.setReceiverName(PersonRepo.getOwnerPerson().getName());
                mPendingMail.setReceiverMail(address);

                SendData.sendData(getActivity(), mPendingMail, true, true);

            }

        }
    };

    private View.OnClickListener actionCancel = v -> cancelAction();

    private View.OnClickListener actionTrash = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GeneralUtils.hideSoftKeyboard(getView());

            // Clearing the sending flag first lets the main screen leave its sending state before
            // this fragment is removed and the view returns to main.
            Main_Screen_Action_Send.getInstance().setSending(false);
            remove(getActivity().getSupportFragmentManager(), GeneralUtils.LoadingAnimation.FROM_TOP);
            Custom_BroadcastReceiver.automaticReturnToMainView(getActivity());
            Settings_Manager.getInstance().removeTempPref(GeneralUtils.DRAGON_TRAINING_ACTIVE);

        }
    };

    private View.OnClickListener actionShowAttachments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAttachments();
        }
    };


    /**
     * Public so other code can close the screen the same way the cancel button does. Unlike trash,
     * it also removes the loading fragment and does not switch back to the main view.
     */
    public void cancelAction(){

        GeneralUtils.hideSoftKeyboard(getView());

        Main_Screen_Action_Send.getInstance().setSending(false);
        remove(getActivity().getSupportFragmentManager(), GeneralUtils.LoadingAnimation.FROM_TOP);
        FragmentUtils.remove(getActivity().getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.FROM_TOP);

    }

    public void showAttachments(){

        // Toggles between `GONE` and `VISIBLE`, keeping the separator arrow in step: down while
        // collapsed, up while expanded.
        if(mailAttachments_Container.getVisibility() == View.VISIBLE){

            mailAttachments_Container.setVisibility(View.GONE);
            mailSeparatorAttachments.setSeparatorIcon(AppCompatResources.getDrawable(getContext(), arrow_down));

        }
        else{

            mailAttachments_Container.setVisibility(View.VISIBLE);
            mailSeparatorAttachments.setSeparatorIcon(AppCompatResources.getDrawable(getContext(), android.R.drawable.arrow_up_float));

        }

    }

}
