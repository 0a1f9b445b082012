/*
 * Supplies a list of users to a dropdown or list view, showing each username with a delete button,
 * and filters the users by name prefix as the user types. The adapter holds the full list and a
 * shown list; the filter replaces the shown list, and every count, item and row is read from it.
 * Delete clicks go to a ButtonClickListener with the row's position in the shown list.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Item适配器
 */

public class UserListAdapter extends ArrayAdapter {

    private List<User> userList;  // 所有用户列表
    private List<User> shownList; // 显示的用户列表：过滤结果，无过滤时为所有用户
    private Context context;
    private ButtonClickListener mButtonClickListener; // button回调接口

    /**
     * The list is kept by reference. super receives no items; the rows come from shownList.
     */
    public UserListAdapter(Context context, List<User> userList) {
        super(context, R.layout.item_quick_login_user_list);

        this.context = context;
        this.userList = userList;
        this.shownList = userList;
    }

    @Override
    public int getCount() {
        return shownList.size();
    }

    @Override
    public Object getItem(int position) {
        return shownList.get(position);
    }

    @Override
    public void remove(Object user) {
        // Removes from the shown list only: with no filter applied it is the caller's list, so the
        // user leaves that list too; under a filter, the full list still holds the user.
        shownList.remove(user);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_quick_login_user_list, null);
            // The holder is created once per inflated row and stored in its tag, so reused rows
            // skip the view lookups.
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.position = position; // 复用的行报告当前位置
        mHolder.setData(shownList.get(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use the same layout and holder as normal rows.
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is picked, its username is written into the text field.
            return ((User) (resultValue)).getUsername();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive prefix test: "al" matches "Alice" and "ALBERT" but
            // not "Sally"; an empty constraint matches every user.
            if (constraint != null) {

                List<User> users = new ArrayList<>();
                for (User user : userList) {
                    if (user.getUsername().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        users.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = users;
                filterResults.count = users.size();
                return filterResults;
            } else {
                // Leaves values unset, so publishResults falls back to the full list.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The matches are shown, none included; without a constraint all users are shown.
            shownList = results.values == null ? userList : (ArrayList<User>) results.values;
            notifyDataSetChanged();
        }
    };

    // 设置button回调接口，保存到listAdapter中
    public void setButtonClickListener(ButtonClickListener mButtonClickListener) {
        // Must be set before rows are first inflated; holders built earlier get no click listener.
        this.mButtonClickListener = mButtonClickListener;
    }

    class ViewHolder {

        AppCompatTextView userNameView;
        ImageView deleteBtn;
        int position;

        ViewHolder(View convertView) {
            userNameView = convertView.findViewById(R.id.tv_itemQuickLogin_username);
            deleteBtn = convertView.findViewById(R.id.bt_itemQuickLogin_delete);
            // The click handler reads position when the click happens, so it follows the index
            // that getView set last.
            if (mButtonClickListener != null) {
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mButtonClickListener.onButtonClick(v, position);
                    }
                });
            }
        }

        public void setData(User user) {
            userNameView.setText(user.getUsername());
        }
    }


}
