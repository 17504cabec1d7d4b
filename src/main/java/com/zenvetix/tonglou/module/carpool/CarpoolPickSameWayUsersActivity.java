/*
 * Lets the user tick contacts from a grouped contact list and returns the ticked ones as JSON.
 * onCreate parses any earlier selection from the intent and hands it to the adapter. It then loads
 * the grouped contacts on a worker thread and posts them back to the adapter on the UI thread.
 * From then on the adapter owns the selection list: checkbox changes and row taps edit it, and the
 * action bar button serialises it as the activity result.
 */
package com.zenvetix.tonglou.module.carpool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.bean.EntryBean;
import com.zenvetix.tonglou.business.AddressBookManager;
import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.ui.listview.SectionedBaseAdapter;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CarpoolPickSameWayUsersActivity extends CommonActivity {
    /**
     * Intent extra holding the already chosen contacts as a JSON list of AddressBook; it is parsed
     * once in onCreate.
     */
    public static final String KEY_O_ADDRESS_BOOK_SELECTED = "KEY_O_ADDRESS_BOOK_SELECTED";

    private ViewAdapter viewAdapter;
    /**
     * Passed to the adapter by reference; later edits happen through the adapter's own field, so
     * the result is read from the adapter, not from here.
     */
    private List<AddressBook> selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview_with_pinned_header);

        selected = JsonUtil.fromJsonStringToList(getIntent().getStringExtra(KEY_O_ADDRESS_BOOK_SELECTED),
                AddressBook.class);

        viewAdapter = new ViewAdapter();
        viewAdapter.setSelected(selected);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(viewAdapter);

        // The loading indicator stays up until the posted runnable below hides it, after the
        // contacts have loaded.
        showLoading(false);

        CommonAsyncTask.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; each entry's key becomes a section header and its value
                // the rows under it.
                final List<EntryBean<String, List<AddressBook>>> result = AddressBookManager.getInstance().loadGroupedContactUsers(getActivity());
                // Adapter data and list views may only be touched on the UI thread, so the result
                // is handed back there before setItems and the refresh.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        viewAdapter.setItems(result);
                        viewAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads the chosen contacts from the "users" extra, not from
                // KEY_O_ADDRESS_BOOK_SELECTED.
                intent.putExtra("users", JsonUtil.toJsonString(viewAdapter.getSelected()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sectioned adapter that shows contact groups as section headers and
     * contacts as rows with a checkbox for selection.
     */
    class ViewAdapter extends SectionedBaseAdapter {

        /**
         * Null until the asynchronous load finishes, which is why getSectionCount treats null as
         * zero sections.
         */
        List<EntryBean<String, List<AddressBook>>> items;
        List<AddressBook> selected;
        /**
         * Upper bound on the selection size, also used as the initial capacity when the list is
         * created lazily.
         */
        int max = 100000;

        public List<AddressBook> getSelected() {
            return selected;
        }

        public void setItems(List<EntryBean<String, List<AddressBook>>> items) {
            this.items = items;
        }

        public void setSelected(List<AddressBook> selected) {
            this.selected = selected;
        }

        /**
         * Adds or removes one contact, matching by isSame rather than equals. An add is skipped
         * when the list is at max or already holds a matching contact. A removal drops only the
         * first match.
         */
        public void setSelected(AddressBook addressBook, boolean select) {
            if (selected == null) {
                selected = new ArrayList<AddressBook>(max);
            }

            if (select) {
                if (selected.size() < max) {
                    boolean isFound = false;
                    // The scan does not stop at a match because it only decides presence; ticking
                    // the same name and mobile twice still leaves one entry.
                    for (int i = 0; i < selected.size(); i++) {
                        AddressBook ab = selected.get(i);
                        if (isSame(ab, addressBook)) {
                            isFound = true;
                        }
                    }

                    if (!isFound) {
                        selected.add(addressBook);
                    }
                }
            } else {
                for (int i = 0; i < selected.size(); i++) {
                    AddressBook ab = selected.get(i);
                    if (isSame(ab, addressBook)) {
                        selected.remove(i);
                        break;
                    }
                }
            }
        }

        private boolean isSelected(AddressBook addressBook) {
            if (selected != null) {
                for (AddressBook ab : selected) {
                    if (isSame(ab, addressBook)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Two distinct objects both with name "A" and mobile "1" count as the same; objects with a
         * null name or mobile match only when they are the same reference.
         */
        private boolean isSame(AddressBook ab1, AddressBook ab2) {
            return (ab1 == ab2)
                    || (ab1.getName() != null && ab1.getName().equals(ab2.getName())
                    && ab1.getMobile() != null && ab1.getMobile().equals(ab2.getMobile()));
        }

        @Override
        public AddressBook getItem(int section, int position) {
            // A negative position yields null instead of indexing into the section's list.
            return position >= 0 ? items.get(section).getValue().get(position) : null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getCountForSection(int section) {
            // Assumes items is loaded; only called for sections that getSectionCount reported.
            EntryBean<String, List<AddressBook>> entry = items.get(section);
            return entry.getValue() != null ? entry.getValue().size() : 0;
        }

        /**
         * Rows and headers inflate the same layout, and each bind toggles title_container against
         * content, so a recycled view can safely switch roles.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_pick_same_way_user, parent, false);
            } else {
                view = convertView;
            }

            addContentView(view, section, position);
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_pick_same_way_user, parent, false);
            } else {
                view = convertView;
            }
            addTitleView(view, section);
            return view;
        }

        private void addTitleView(View view, int section) {
            View content = view.findViewById(R.id.content);
            content.setVisibility(View.GONE);

            View titleContainer = view.findViewById(R.id.title_container);
            titleContainer.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) titleContainer.findViewById(R.id.title);
            EntryBean<String, List<AddressBook>> item = items.get(section);
            titleView.setText(item.getKey());
        }

        private void addContentView(View view, final int section, final int position) {
            // For a section with 3 contacts only position 2 is last; that row hides its bottom
            // divider.
            final boolean isLast = position == this.getCountForSection(section) - 1;

            View headerView = view.findViewById(R.id.title_container);
            headerView.setVisibility(View.GONE);

            View contentView = view.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) contentView.findViewById(R.id.title);

            final AddressBook addressBook = getItem(section, position);
            titleView.setText(addressBook.getName() + ":" + addressBook.getMobile());

            final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
            // The listener is replaced before setChecked below, so a recycled box does not report
            // the change to the previous row's contact. When the new listener fires from
            // setChecked, it passes a state the list already holds, so the add or remove does
            // nothing.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // At the cap a new tick is rejected and the list is redrawn, which rebinds the
                    // box to its unselected state.
                    if (isChecked && selected != null && selected.size() >= max) {
                        notifyDataSetChanged();
                    } else {
                        setSelected(addressBook, isChecked);
                    }
                }
            });
            checkBox.setChecked(isSelected(addressBook));

            // Tapping anywhere on the row flips the selection from the checkbox's current state;
            // the redraw then sets the box to match.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the cap is reached, only un-ticking is allowed; ticking shows a message
                    // naming the limit.
                    if (!checkBox.isChecked() && selected != null && selected.size() >= max) {
                        ViewUtil.showToastMessage(getActivity(), "最多选择" + max + "人");
                        return;
                    }
                    setSelected(addressBook, checkBox.isChecked() ? false : true);
                    notifyDataSetChanged();
                }
            });

            View divider = contentView.findViewById(R.id.bottom_divider);
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }
}
