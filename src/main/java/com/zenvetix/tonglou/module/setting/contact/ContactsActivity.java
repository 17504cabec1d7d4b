/*
 * Shows the cached recommended address-book contacts in a list grouped by the uppercase first
 * letter of each name's pinyin, and opens an SMS invitation to whichever contact is tapped.
 * onCreate first shows the cache and syncs quietly in the background, or, when the cache is empty,
 * waits for a sync and then reloads. reloadData builds the grouped list on a worker thread through
 * getGroupedContactData and sortUserDataGroup, then hands it to the adapter on the UI thread. The
 * invitation text is fetched once and kept in carpoolInvitation for later taps, and update from
 * Observer triggers the same reload.
 */
package com.zenvetix.tonglou.module.setting.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.bean.CarpoolInvitationBean;
import com.zenvetix.tonglou.business.AbstractManager;
import com.zenvetix.tonglou.business.AddressBookManager;
import com.zenvetix.tonglou.business.InvitationManager;
import com.zenvetix.tonglou.business.log.Logger;
import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.module.CommonActivity;
import com.zenvetix.tonglou.module.setting.contact.ContactsAdapter.ContactViewData;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.PinyinUtil;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 通讯录好友
 * 
 */
public class ContactsActivity extends CommonActivity implements Observer {
    /**
     * Intent extra key whose value onCreate reads into activityId.
     */
    public static final String KEY_S_ACTIVITY_ID = "KEY_S_ACTIVITY_ID";
    ListView listView;
    /**
     * 响应结果,拼车邀请返回结果
     */
    private CarpoolInvitationBean carpoolInvitation;
    private String activityId;
    ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.setting_contacts);
        setTitle(R.string.title_contacts);
        activityId = getIntent().getStringExtra(KEY_S_ACTIVITY_ID);
        listView = (ListView) findViewById(R.id.list_contact);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Items are ContactViewData because the list's adapter is the ContactsAdapter set
                // up below.
                final ContactViewData data = (ContactViewData) parent
                        .getAdapter().getItem(position);
                final AddressBook addressBook = data.getAddressBook();
                final String phoneNum = addressBook.getMobile();
                Logger.logEvent("WZ_E20_INVITE_START",
                        ContactsActivity.this.getActivity());
                // Reuses the invitation text from an earlier tap when there is one.
                if (carpoolInvitation != null) {
                    FlowUtil.startSentSMSMessage(ContactsActivity.this,
                            phoneNum, carpoolInvitation.getSmsContent());
                } else {
                    showLoading();
                    // phoneNum is captured as final, so the SMS goes to the contact tapped before
                    // the query started.
                    InvitationManager.getInstance().queryCarpoolInvitation(
                            getActivity(), false, 
                            new AbstractManager.INetworkDataListener<CarpoolInvitationBean>() {

                        @Override
                        public void actionFinish(boolean success,
                                CarpoolInvitationBean responseData,
                                HttpResponse response) {
                            hideLoading();
                            // Failure is judged by a null body, not by the success flag;
                            // carpoolInvitation then stays null, so the next tap queries again.
                            if (responseData != null) {
                                carpoolInvitation = responseData;
                                FlowUtil.startSentSMSMessage(ContactsActivity.this,
                                        phoneNum,
                                        carpoolInvitation.getSmsContent());
                            } else {
                                ViewUtil.showNetworkErrorMessage(getActivity());
                            }
                        }
                    });
                }
            }
        });
        adapter = new ContactsAdapter();
        // The adapter is attached before any data exists, so the list can show at once and
        // reloadData only has to swap in data.
        listView.setAdapter(adapter); // 首次显示数据
        List<AddressBook> addressBook = AddressBookManager.getInstance()
                .getCachedRecommendUsers();
        // 如果缓存没有地址簿,则显示loading
        if (addressBook==null || addressBook.isEmpty()) {
            showLoading();
            AddressBookManager.getInstance().requestSyncContext(this,
                    new AbstractManager.INetworkDataListener<List<AddressBook>>() {
                        @Override
                        public void actionFinish(boolean success,
                                List<AddressBook> responseData, HttpResponse response) {
                            hideLoading();
                            // Only a successful sync rebuilds the list; on failure the list stays
                            // as it was and an error message is shown.
                            if (success) {
                                reloadData();
                            } else {
                                ViewUtil.showNetworkErrorMessage(getActivity());
                            }
                        }
                    });
        } else {
            // reloadData calls showLoading again right away, so this only clears any loading view
            // left over from earlier.
            hideLoading();
            // 如果有缓存,直接显示缓存,并在背后进行请求和处理
            reloadData();
            // 背景执行请求,不需要回调
            AddressBookManager.getInstance().requestSyncContext(this, null);
        }
    }

    /**
     * Shows loading, groups the contacts off the UI thread, then hides loading and pushes the
     * result to the adapter on the UI thread; the adapter is only touched on the UI thread.
     */
    private void reloadData() {
        showLoading();
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // 根据排序结构进组数据,可能比较耗时,所以放在线程里运行
                final List<ContactViewData> datas = getGroupedContactData();

                // 主线程里执行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        adapter.setData(datas);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Reads the cache again, not the sync result, and returns null when the cache is null or an
     * empty list when it is empty. Each contact gets a key: the uppercased first pinyin character
     * if it is A–Z, otherwise "#". Groups are emitted in key order with "#" last, and each group
     * is sorted by name.
     */
    private List<ContactViewData> getGroupedContactData() {
        List<ContactViewData> allUserDatas = new ArrayList<ContactViewData>();
        List<AddressBook> users = AddressBookManager.getInstance()
                .getCachedRecommendUsers();
        if (users != null) {
            HashMap<String, List<ContactViewData>> allUsersGroup = new HashMap<String, List<ContactViewData>>();

            // 对结果进行分组
            for (AddressBook user : users) {
                String pingyin = PinyinUtil.getPinyin(user.getName());
                String key = null;
                if (pingyin != null && pingyin.trim().length() > 0) {
                    char firstChar = pingyin.toUpperCase().charAt(0);
                    // Only A–Z after uppercasing counts; null or blank pinyin, digits and symbols
                    // all fall to "#". For example, pinyin "li" gives key "L", and pinyin "3d"
                    // gives "#".
                    if (firstChar <= 'Z' && firstChar >= 'A') {
                        key = String.valueOf(firstChar);
                    }
                }
                if (key == null) {
                    key = "#";
                }
                List<ContactViewData> userGroup = allUsersGroup.get(key);
                if (userGroup == null) {
                    userGroup = new ArrayList<ContactViewData>();
                    allUsersGroup.put(key, userGroup);
                }
                ContactViewData data = new ContactViewData();
                data.setAddressBook(user);
                data.setKeyword(key);
                userGroup.add(data);
            }

            // 按首字母顺序组织结果, 关键字#放在最后
            List<String> keys = new ArrayList<String>(allUsersGroup.keySet());
            // Plain string order; "#" sorts before every letter, so it is moved to the end just
            // below.
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            // remove returns true only when a "#" group exists, so "#" is appended only in that
            // case.
            if (keys.remove("#")) {
                keys.add("#");
            }

            // 对每组用户再进行排序(按昵称)， 并加入到列表中
            for (String key : keys) {
                List<ContactViewData> data = allUsersGroup.get(key);
                // Sorts the group list in place, so the map's list and the appended items share
                // that order.
                sortUserDataGroup(data);
                allUserDatas.addAll(data);
            }
        } else {
            allUserDatas = null;
        }
        return allUserDatas;
    }

    // 对用户进行排序(按昵称), 无昵称的排在后面
    private void sortUserDataGroup(List<ContactViewData> data) {
        if (data != null) {
            Collections.sort(data, new Comparator<ContactViewData>() {
                @Override
                public int compare(ContactViewData lhs, ContactViewData rhs) {
                    String lhsNickName = lhs.getAddressBook().getName();
                    String rhsNickName = rhs.getAddressBook().getName();
                    if (lhsNickName == null) {
                        return rhsNickName == null ? 0 : 1;
                    }
                    return rhsNickName != null ? lhsNickName
                            .compareToIgnoreCase(rhsNickName) : -1;
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification from an observed source rebuilds the list from the current cache; the
        // notification's data argument is ignored.
        reloadData();
    }

}
