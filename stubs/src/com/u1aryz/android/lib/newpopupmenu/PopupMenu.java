/*
 * Stand-in for newpopupmenu's PopupMenu (com.u1aryz.android.lib.newpopupmenu), which no registry
 * serves. show(anchor) opens a dialog list, placed at the anchor view, with the header title and
 * the added items (title and icon); choosing an item closes it and calls
 * OnItemSelectedListener.onItemSelected with that item. No animation or custom styling.
 */
package com.u1aryz.android.lib.newpopupmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    private final Context mContext;
    private final List<MenuItem> mItems = new ArrayList<MenuItem>();
    private String mHeaderTitle;
    private OnItemSelectedListener mListener;

    public PopupMenu(Context context) {
        mContext = context;
    }

    public void setHeaderTitle(String title) {
        mHeaderTitle = title;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public MenuItem add(int itemId, int titleRes) {
        MenuItem item = new MenuItem(itemId, mContext.getString(titleRes));
        mItems.add(item);
        return item;
    }

    public void show(View anchor) {
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(mContext,
                android.R.layout.simple_list_item_1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                view.setCompoundDrawablePadding(16);
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mHeaderTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onItemSelected(mItems.get(which));
                    }
                }).create();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = location[0];
        params.y = location[1] + anchor.getHeight();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
