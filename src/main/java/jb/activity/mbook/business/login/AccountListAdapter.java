/*
 * Backs a login account drop-down. It holds the full account list, a filtered copy that the list
 * actually shows, and the account last fetched through getItem. setAccountList loads the data, and
 * the nested filter narrows it by a typed substring. publishResults then swaps in the filtered
 * copy and notifies the view. Each row is a single text label built by formatLabel and cached in a
 * view holder.
 */
package jb.activity.mbook.business.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCAccountSelectList;
import com.norrobex.protocol.data.UserData;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class AccountListAdapter extends BaseAdapter implements Filterable {
	
	private Context mContext;
	
	/**
	 * Full, unfiltered list as handed over by setAccountList; the filter reads from it and never
	 * changes it.
	 */
	private List<UserData> mAccounts;
	
	/**
	 * Rows the adapter reports through getCount, getItem and getView; its contents are replaced
	 * wholesale in publishResults.
	 */
	private List<UserData> mFilteredAccounts = new ArrayList<UserData>();
	
	/**
	 * Zero-length array used only as a monitor while the full list is handed out for an empty
	 * filter.
	 */
	private byte[] mLock = new byte[0];
	
	private String mFilterText;
	
	private UserData mSelectedAccount;
	
	/**
	 * Reused for every label; toString hands back a new String each time, so labels returned
	 * earlier stay intact.
	 */
	private StringBuffer mLabelBuffer = new StringBuffer();
	
	public void setAccountList(DCAccountSelectList accountSelect) {
		if (accountSelect != null) {
			mAccounts = accountSelect.getAccountList();
			// Copies the loaded accounts into the shown rows so they appear before any filtering
			// has run.
			mFilteredAccounts.addAll(mAccounts);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Uses the first non-empty of nickname, mobile and ggnum as the label, and appends the ggnum
	 * in parentheses after a nickname or mobile. For example, nickname Tom with ggnum 123 gives
	 * "Tom (123)", and a mobile 555 with no nickname or ggnum gives "555". A null account leaves
	 * the buffer untouched, so the previous label is returned.
	 */
	public String formatLabel(UserData account) {
		if (account != null) {
			mLabelBuffer.delete(0, mLabelBuffer.length());
			
			if (!TextUtils.isEmpty(account.getNickName())) {
				mLabelBuffer.append(account.getNickName());
				if (!TextUtils.isEmpty(account.getGgnum())) {
					mLabelBuffer.append(" ").append("(").append(account.getGgnum()).append(")");
				}
			} else if (!TextUtils.isEmpty(account.getMobile())) {
				mLabelBuffer.append(account.getMobile());
				if (!TextUtils.isEmpty(account.getGgnum())) {
					mLabelBuffer.append(" ").append("(").append(account.getGgnum()).append(")");
				}
			} else if (!TextUtils.isEmpty(account.getGgnum())) {
				mLabelBuffer.append(account.getGgnum());
			} else {
				mLabelBuffer.append("error:code:null");
			}
		}
		return mLabelBuffer.toString();
	}
	
	public UserData getSelectedAccount() {
		return mSelectedAccount;
	}
	
	@Override
	public Filter getFilter() {
		return new AccountFilter();
	}
	
	@Override
	public int getCount() {
		return mFilteredAccounts.size();
	}
	
	@Override
	public Object getItem(int pos) {
		// Whatever row the list last fetched becomes the selected account that getSelectedAccount
		// returns; the item value itself is only the ggnum.
		mSelectedAccount = mFilteredAccounts.get(pos);
		return mFilteredAccounts.get(pos).getGgnum();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		AccountViewHolder holder;
		// The context is taken lazily from the first parent seen, since nothing else in the
		// adapter supplies one.
		if (mContext == null) {
			mContext = parent.getContext();
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_login_account_pop_item, null);
			holder = new AccountViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
        
        String personLabel = formatLabel(mFilteredAccounts.get(pos));
        holder.getLabel().setText(personLabel);
        
        return convertView;
	}
	
	private class AccountFilter extends Filter {
		
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = null;
            if (mAccounts != null && mAccounts.size() > 0) {
            	results = new FilterResults();
                if (TextUtils.isEmpty(prefix)) {
                	synchronized (mLock) {
                		results.values = mAccounts;
                		results.count = mAccounts.size();
					}
                } else {
                	// Only the nickname is lowercased before matching, so ggnum and mobile are
                	// compared as stored. For example, typing "Ab" becomes "ab", which matches
                	// nickname "Abby".
                	String prefixString = prefix.toString().toLowerCase();
                	mFilterText = prefixString;
                	List<UserData> filtered = new ArrayList<UserData>();
                	for (int i = 0; i < mAccounts.size(); i++) {
                		UserData account = mAccounts.get(i);
                		if (account.getGgnum().contains(mFilterText)) {
                			filtered.add(account);
						} else if (account.getNickName().toLowerCase().contains(mFilterText)) {
							filtered.add(account);
						} else if (account.getMobile().contains(mFilterText)){
							filtered.add(account);
						}
					}
                	results.values = filtered;
                	results.count = filtered.size();
                }
            }
            return results;
        }
        
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                mFilteredAccounts.clear();
                mFilteredAccounts.addAll((List<UserData>) results.values);
                // An empty result invalidates the data set instead of reporting a change.
                if (results.count > 0) {
                	notifyDataSetChanged();
                } else {
                	notifyDataSetInvalidated();
                }
            }
        }
    }
	
	private class AccountViewHolder {
		
		TextView mLabel;
		
		public AccountViewHolder(View convertView) {
			if (convertView != null) {
				mLabel = (TextView) convertView.findViewById(R.id.tv_login_account_pop_item);
			}
		}
		
		public TextView getLabel() {
			return mLabel;
		}
	}
}
