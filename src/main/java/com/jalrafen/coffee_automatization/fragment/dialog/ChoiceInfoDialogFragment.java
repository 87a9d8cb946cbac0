package com.jalrafen.coffee_automatization.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Choice;

/**
 * Dialog showing a choice's picture and description. The choice is handed over through
 * instance() in the arguments bundle, so a dialog the system re-creates still has it.
 */
public class ChoiceInfoDialogFragment extends DialogFragment {

    private Context context;
    private Choice choice;
    private static final String CHOICE_KEY = "choice";

    public static ChoiceInfoDialogFragment instance(Choice choice) {
        ChoiceInfoDialogFragment choiceInfoDialogFragment = new ChoiceInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHOICE_KEY, choice);
        choiceInfoDialogFragment.setArguments(args);
        return choiceInfoDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // context is set in onCreate, which runs before onCreateDialog.
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice_info, null, false);
        ImageView pic = view.findViewById(R.id.choice_info_pic);
        TextView description = view.findViewById(R.id.choice_info_description);
        // Glide is bound to the image view's context so the load follows that context's lifecycle.
        // fitCenter scales the picture to fit inside the view while keeping its aspect ratio.
        Glide.with(pic.getContext())
                .load(choice.getPicture())
                .fitCenter()
                .into(pic);
        description.setText(choice.getDescription());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view);
        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        choice = getArguments().getParcelable(CHOICE_KEY);
    }
}
