/*
 * Binds journal entries to list rows, showing an icon chosen by journal type, the description, a
 * relative creation time and a signed amount. The activity hands it a list through update, which
 * keeps a copy and refreshes the list.
 */
package com.zenvetix.tonglou.module.account.journal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.JournalBean;
import com.zenvetix.tonglou.util.TextUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JournalListAdapter extends BaseAdapter {

	List<JournalBean> journals;

	void update(List<JournalBean> journalList) {
		// Because of the copy, later appends to the caller's list show only after the next update.
		this.journals = new ArrayList<JournalBean>();
		this.journals.addAll(journalList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero until update has been called.
		return journals == null || journals.size() == 0 ? 0 : journals.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		// Positions out of range get id 0 instead of throwing.
		if (position >= 0 && position < journals.size()) {
			JournalBean journal = journals.get(position);
			id = journal.getJournalId();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_journal, null);
		}
		prepareUi(view, journals.get(position));
		return view;
	}

	private void prepareUi(View view, JournalBean journal) {
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		TextView descView = (TextView) view.findViewById(R.id.desc);
		TextView timeView = (TextView) view.findViewById(R.id.time);
		TextView amountView = (TextView) view.findViewById(R.id.amount);

		// Types other than the three below leave the icon as it was.
		if ("ALIPAY".equals(journal.getJournalType())) {
			iconView.setImageResource(R.drawable.journal_zhi);
		} else if ("INCOME".equals(journal.getJournalType())) {
			iconView.setImageResource(R.drawable.journal_in);
		} else if ("PAYMENT".equals(journal.getJournalType())) {
			iconView.setImageResource(R.drawable.journal_out);
		}

		descView.setText(journal.getDesc());
		timeView.setText(TextUtil.timeTillNow(journal.getCreateTime(), view.getContext(), true));

		DecimalFormat df = new DecimalFormat("#.##");
		String amountDesc = df.format(journal.getAmount());
		// Amounts of zero or more get a plus sign, and negative amounts keep the minus from the
		// format: 12.5 gives +12.5, 0 gives +0, and -3 gives -3.
		if (journal.getAmount() >= 0.0F) {
			amountDesc = "+" + amountDesc;
		}
		amountView.setText(amountDesc);
	}
}
