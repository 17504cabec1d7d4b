/*
 * Binds each contact row by comparing its keyword with the rows just before and after it. A title
 * shows where the keyword differs from the previous row, and the divider is dropped where it
 * differs from the next one. Rows without a keyword never get a title or a divider. A row shows
 * the contact's name, or the mobile number when the name is empty.
 */
package com.zenvetix.tonglou.module.setting.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.data.AddressBook;

import java.util.List;

/**
 * Contacts in the order given, already grouped by keyword. The first row of each group shows the
 * keyword as its title, and the last row of a group has no divider.
 */
public class ContactsAdapter extends BaseAdapter {

    /**
     * Null until setData is called; getCount then reports 0.
     */
    private List<ContactViewData> data;

    public void setData(List<ContactViewData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getKeyword(int position) {
        // Positions outside the list give null, so the first row always counts as a group start
        // and the last as a group end.
        return position >= 0 && position < getCount() ? data.get(position).keyword : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        }
        ContactViewData item = data.get(position);
        String keyword = item.keyword;

        View title = convertView.findViewById(R.id.title);
        // With keywords A, A, B, rows 0 and 2 show a title and row 1 does not.
        boolean isGroupStart = keyword != null && !keyword.equals(getKeyword(position - 1));
        title.setVisibility(isGroupStart ? View.VISIBLE : View.GONE);
        ((TextView) title.findViewById(R.id.title_text)).setText(keyword);

        View content = convertView.findViewById(R.id.content);
        // Forced visible on every bind, whatever state a recycled row had.
        content.setVisibility(View.VISIBLE);
        AddressBook addressBook = item.getAddressBook();
        String name = addressBook.getName();
        ((TextView) content.findViewById(R.id.content_text)).setText(name == null || name.length() == 0 ? addressBook.getMobile() : name);
        // With keywords A, A, B, row 1 hides its divider because row 2 differs, and row 2 hides it
        // as the last row.
        boolean isGroupEnd = keyword == null || !keyword.equals(getKeyword(position + 1));
        content.findViewById(R.id.bottom_divider).setVisibility(isGroupEnd ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * One contact and the key of the group it belongs to.
     */
    public static class ContactViewData {
        private AddressBook addressBook;
        private String keyword;

        public AddressBook getAddressBook() {
            return addressBook;
        }

        public void setAddressBook(AddressBook addressBook) {
            this.addressBook = addressBook;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }
}
