/*
 * Lets the user tick tags from ProxyData's tag list and saves the ticked ones back to ProxyData
 * when OK is pressed. One checkbox is created per tag, the boxes matching the previously saved set
 * are ticked, and a shared change listener keeps the tags set in step with the boxes. The host
 * activity must implement ProxyTagDialogListener, whose applyTags runs after the set has been
 * saved.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProxyTagDialog extends DialogFragment {

    private Context mContext;
    private ProxyTagDialogListener listener;
    private List<CheckBox> boxes;
    private Set<String> tags;
    public static ProxyTagDialog newInstance() {
        return new ProxyTagDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The cast throws ClassCastException if the host activity does not implement
        // ProxyTagDialogListener.
        listener = (ProxyTagDialogListener) getActivity();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LinearLayout dialogLayout = new LinearLayout(mContext);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 32 on the left and right, 16 on top, none below.
        layoutParams.setMargins(32, 16, 32, 0);
        boxes = new ArrayList<>();
        for (String tag : ProxyData.getTagsList(mContext)) {
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setOnCheckedChangeListener(checkBoxListener);
            checkBox.setText(tag);
            checkBox.setLayoutParams(layoutParams);
            dialogLayout.addView(checkBox);
            boxes.add(checkBox);
        }
        builder.setTitle(R.string.tags);

        builder.setView(dialogLayout);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved before applyTags is called, so the activity reads the new selection.
                ProxyData.setSelectedTagsSet(mContext, tags);
                listener.applyTags();
                for (String s : tags) {
                    System.out.println("Tag: " + s);
                }
            }
        });

        // Loaded before checkCache ticks any box, because each setChecked fires checkBoxListener,
        // which writes into this set; when nothing has been saved yet, the selection starts empty.
        tags = ProxyData.getSelectedTagsSet(mContext);

        if (tags == null) {
            tags = new HashSet<>();
        } else {
            for (String s : tags) {
                checkCache(s);
            }
        }
        return builder.create();
    }

    private void checkCache(String s) {
        for (CheckBox checkBox : boxes) {
            // Matching ignores case, so a saved "Wifi" ticks a box labelled "wifi".
            if (checkBox.getText().toString().equalsIgnoreCase(s)) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Shared by every box: ticking adds the box's text to tags and unticking removes it, so tags
     * always mirrors the boxes currently ticked.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
                tags.add(button.getText().toString());
            } else {
                tags.remove(button.getText().toString());
            }
        }
    };

    public interface ProxyTagDialogListener {
        void applyTags();
    }
}
