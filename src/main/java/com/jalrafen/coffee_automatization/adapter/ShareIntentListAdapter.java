package com.jalrafen.coffee_automatization.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

/**
 * Rows for the share dialog: the icon and label of each app. The items are ResolveInfo objects.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    private final Activity context;
    private final int layoutId;

    public ShareIntentListAdapter(Activity context, int layoutId, Object[] resolveInfos) {
        super(context, layoutId, resolveInfos);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ResolveInfo info = (ResolveInfo) getItem(position);
        PackageManager packageManager = context.getPackageManager();

        ImageView icon = row.findViewById(R.id.share_app_icon);
        TextView title = row.findViewById(R.id.share_app_title);
        icon.setImageDrawable(info.loadIcon(packageManager));
        title.setText(info.loadLabel(packageManager));
        return row;
    }
}
