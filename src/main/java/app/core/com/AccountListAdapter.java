/*
 * Backs a list of saved accounts. getView inflates the row layout only when no recycled row is
 * offered. It then fills in the account name and stores the row's Yx3xUser as the delete icon's
 * tag. One shared delete listener serves every row and tells which account was tapped by reading
 * the clicked view's tag.
 */
package app.core.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.yx3x.com.sdk.model.Yx3xUser;

import java.util.List;

/**
 * Rows of saved accounts, each with a delete icon. The icon's tag is the row's Yx3xUser.
 */
class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Yx3xUser> users;
    /**
     * Shared by every row and null until setOnDeleteClickListener runs; rows bound before that
     * keep a null listener until they are bound again.
     */
    private View.OnClickListener deleteListener;

    public AccountListAdapter(Context context, List<Yx3xUser> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only the text, tag and listener are
        // rebound; skipping the rebind would show and delete another row's account.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(
                    ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_list_item"), parent, false);
        }
        Yx3xUser user = users.get(position);
        ((TextView) row.findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_account_item_txt")))
                .setText(user.getAccount());
        View delete = row.findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_account_item_delete"));
        // Set on every bind, recycled rows included, so the tag always matches the account shown
        // in this row.
        delete.setTag(user);
        delete.setOnClickListener(deleteListener);
        return row;
    }
}
