/*
 * Reads the device contacts, keeps mobile numbers that pass a length and prefix filter, and offers
 * two views of them. requestSyncContext sends the unique numbers in a SyncContactHashRequest. It
 * then stores, in contactUserList and a file, the contacts whose numbers match no returned user
 * that has a zone id. loadGroupedContactUsers buckets contacts by the first pinyin letter, A to Z
 * then #, sorts each bucket by name and caches the result behind a soft reference. init loads the
 * saved list from file and should run before getCachedRecommendUsers is read.
 */
package com.zenvetix.tonglou.business;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.zenvetix.tonglou.app.CommonAsyncTask;
import com.zenvetix.tonglou.bean.EntryBean;
import com.zenvetix.tonglou.bean.UserInfoBean;
import com.zenvetix.tonglou.data.AddressBook;
import com.zenvetix.tonglou.network.HttpRequest;
import com.zenvetix.tonglou.network.HttpResponse;
import com.zenvetix.tonglou.network.IActionListener;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.contact.SyncContactHashRequest;
import com.zenvetix.tonglou.network.contact.SyncContactHashResponse;
import com.zenvetix.tonglou.util.FileUtil;
import com.zenvetix.tonglou.util.JsonUtil;
import com.zenvetix.tonglou.util.PinyinUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddressBookManager extends AbstractManager {

    /**
     * File key under which store saves the filtered list and from which initDelegate reloads it.
     */
    private static final String KEY_CONTACT_RECOMMEND_USER = "KEY_CONTACT_RECOMMEND_USER";

    /**
     * Held softly so the garbage collector may drop the grouped list under memory pressure;
     * loadGroupedContactUsers rebuilds it when get returns null.
     */
    private SoftReference<List<EntryBean<String, List<AddressBook>>>> groupedAllContactsSoftReference;

    /**
     * Null until init runs, and isMemoryReleased treats null as the signal to load. After that,
     * sync and clear change its contents in place.
     */
    private List<AddressBook> contactUserList;

    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static AddressBookManager instance = new AddressBookManager();

    /**
     * Start time in milliseconds of the last sync attempt. It is set before the work runs, so a
     * failed attempt also starts the ten-minute window.
     */
    private long lastSyncTime;

    public static AddressBookManager getInstance() {
        return instance;
    }

    @Override
    protected void initDelegate(Context context) {
        // A null result means nothing was saved under the key, and the list stays as it was.
        String json = FileUtil.loadString(context, KEY_CONTACT_RECOMMEND_USER);
        if (json != null) {
            contactUserList = JsonUtil.fromJsonStringToList(json, AddressBook.class);
        }
        // Parsing may return null. Replacing that with an empty list makes isMemoryReleased false,
        // so init will not try to load again.
        if (contactUserList == null) {
            contactUserList = new ArrayList<AddressBook>();
        }
    }

    @Override
    protected boolean isMemoryReleased() {
        return contactUserList == null;
    }

    @Override
    public void clear() {
        // Empties the list but keeps the object, so isMemoryReleased stays false and a later init
        // does not reload from file.
        if (contactUserList != null) {
            contactUserList.clear();
        }
    }

    /**
     * Called after each sync that returns a user list, so the file always mirrors the latest
     * filtered result.
     */
    private void store(Context context) {
        if(contactUserList != null) {
            FileUtil.save(context, KEY_CONTACT_RECOMMEND_USER, contactUserList);
        }
    }

    /**
     * Returns the field itself, not a copy; later syncs clear and refill this same list, and the
     * value is null before init.
     */
    public List<AddressBook> getCachedRecommendUsers() {
        return contactUserList;
    }

    public void requestSyncContext(final Context context, final INetworkDataListener<List<AddressBook>> usersResult) {
        long now = System.currentTimeMillis();
        // The cache is reused only when the list is non-empty and under ten minutes old. Example:
        // five cached entries and the last sync three minutes ago gives an immediate success
        // callback with a null response and no network call. An empty list always triggers a new
        // sync.
        if (contactUserList != null && contactUserList.size() > 0 && now - lastSyncTime < DateUtils.MINUTE_IN_MILLIS * 10) {
            if (usersResult != null) {
                usersResult.actionFinish(true, contactUserList, null);
            }
        } else {
            lastSyncTime = now;
            CommonAsyncTask.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // Reads the contacts and does the network work inside the Runnable handed to
                    // CommonAsyncTask.executeAsync, not in the calling method.
                    final List<AddressBook> addresses = loadContactList(context);
                    // A null list means the contacts query returned no cursor. The callback then
                    // reports failure with the old cached list.
                    if (addresses == null) {
                        if (usersResult != null) {
                            usersResult.actionFinish(false, contactUserList, null);
                        }
                        return;
                    }
                    // Collecting into a set sends each number once, even when several contacts
                    // share it.
                    Set<String> phoneNums = new HashSet<String>();
                    for (AddressBook ab : addresses) {
                        phoneNums.add(ab.getMobile());
                    }
                    SyncContactHashRequest syncRequest = new SyncContactHashRequest(context, new ArrayList<String>(phoneNums));
                    NetworkTask.execute(syncRequest, new IActionListener() {
                        @Override
                        public void actionFinished(HttpRequest request, HttpResponse response) {
                            SyncContactHashResponse syncResponse = new SyncContactHashResponse(response);
                            // If the response has no user list, the cache and file stay untouched,
                            // but the callback below still fires.
                            List<UserInfoBean> users = syncResponse.getUserList();
                            if (users != null) {
                                // Starts from every local contact and removes those whose number
                                // matches a returned user that has a non-empty zone id. Example:
                                // with contacts A and B and one returned user carrying A's number
                                // and zone id "z1", only B remains. A matching user with an empty
                                // zone id removes nothing.
                                List<AddressBook> unRigistUsers = new ArrayList<>(addresses);
                                for (UserInfoBean user : users) {
                                    String zid = user.getZoneId();
                                    if (zid != null && zid.length() > 0) {
                                        String userMobile = user.getMobile();
                                        // remove registered user from the list
                                        for (int i = 0; i < unRigistUsers.size(); i++) {
                                            AddressBook addressBook = unRigistUsers.get(i);
                                            String phone = addressBook.getMobile();
                                            if (phone != null && phone.equals(userMobile)) {
                                                unRigistUsers.remove(i);
                                                // Stepping back after a removal rechecks the element
                                                // that shifted into slot i, so every contact with
                                                // that number is removed, not just the first.
                                                i--;
                                            }
                                        }
                                    }
                                }
                                // The list can still be null if this sync runs before init.
                                if (contactUserList == null) {
                                    contactUserList = new ArrayList<>();
                                }
                                // Clearing and refilling in place keeps any reference obtained
                                // from getCachedRecommendUsers pointing at the new data.
                                contactUserList.clear();
                                contactUserList.addAll(unRigistUsers);
                                store(context);
                            }
                            if (usersResult != null) {
                                // success reflects only the HTTP status check, and the current
                                // list is passed even when that check fails.
                                usersResult.actionFinish(response.isStatusOK(), contactUserList, response);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null when the contacts query yields no cursor, and an empty list when no number
     * passes the filter.
     */
    public List<AddressBook> loadContactList(Context context) {
        List<AddressBook> users = contactInfoHelper(context);
        return users;
    }

    /**
     * 获取所有通讯录联系人
     *
     * @param context context
     * @return 分组的联系人列表
     */
    public List<EntryBean<String, List<AddressBook>>> loadGroupedContactUsers(Context context) {
        List<EntryBean<String, List<AddressBook>>> result = null;
        // A live soft reference is reused as is, so contact changes after the first build are not
        // seen until the cache is collected.
        if (groupedAllContactsSoftReference != null) {
            result = groupedAllContactsSoftReference.get();
        }
        if (result == null) {
            List<AddressBook> allUsers = contactInfoHelper(context);
            result = new ArrayList<EntryBean<String, List<AddressBook>>>();
            // The new list is cached before it is filled. If reading the contacts returns null, an
            // empty grouping is cached and returned.
            groupedAllContactsSoftReference = new SoftReference<List<EntryBean<String, List<AddressBook>>>>(result);
            if (allUsers != null) {
                // 将所有用户根据 A-Z, # 建立分组数据
                Map<String, List<AddressBook>> allUsersGroup = new HashMap<String, List<AddressBook>>();
                for (AddressBook user : allUsers) {
                    String nickName = user.getName();
                    String key = null;
                    // The bucket key is the first letter of the upper-cased pinyin if it is A to
                    // Z, otherwise "#". Example: pinyin "abc" gives "A", and pinyin starting with
                    // a digit, or an empty pinyin, gives "#".
                    String pingyin = PinyinUtil.getPinyin(nickName);
                    if (pingyin != null && pingyin.trim().length() > 0) {
                        char c = pingyin.toUpperCase().charAt(0);
                        if (c >= 'A' && c <= 'Z') {
                            key = String.valueOf(c);
                        }
                    }
                    if (key == null) {
                        key = "#";
                    }
                    List<AddressBook> userGroup = allUsersGroup.get(key);
                    if (userGroup == null) {
                        userGroup = new ArrayList<AddressBook>();
                        allUsersGroup.put(key, userGroup);
                    }

                    userGroup.add(user);
                }
                // Keys are sorted in natural order, and then "#" is moved to the end. Example:
                // {"B","#","A"} sorts to "#","A","B" because '#' comes before 'A', and the move
                // makes it "A","B","#".
                ArrayList<String> keys = new ArrayList<String>(allUsersGroup.keySet());
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                if (keys.remove("#")) {
                    keys.add("#");
                }

                for (String key : keys) {
                    List<AddressBook> data = allUsersGroup.get(key);
                    // The entry holds the same list object that is sorted next, so sorting after
                    // creating the entry still affects what the entry returns.
                    EntryBean<String, List<AddressBook>> entry = new EntryBean<String, List<AddressBook>>(key, data);
                    // 对该组用户排序
                    sortUserDataGroup(data);
                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * 对给定的用户列表排序
     */
    private void sortUserDataGroup(List<AddressBook> data) {
        // Sorts by name ignoring case, with null names last. Example: "bob", null, "Alice" becomes
        // "Alice", "bob", null.
        if (data != null) {
            Collections.sort(data, new Comparator<AddressBook>() {
                @Override
                public int compare(AddressBook lhs, AddressBook rhs) {
                    String lhsNickName = lhs.getName();
                    String rhsNickName = rhs.getName();
                    return lhsNickName == null ? (rhsNickName == null ? 0 : 1) : rhsNickName == null ? -1 : lhsNickName.compareToIgnoreCase(rhsNickName);
                }
            });
        }
    }

    private List<AddressBook> contactInfoHelper(final Context context) {
        // Queries all contacts, and for each one flagged as having a phone number, runs a second
        // query for its phone rows.
        ContentResolver cr = context.getContentResolver();
        Cursor people = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        List<AddressBook> addressBooks = null;
        if (people != null) {
            try {
                List<String> names = new ArrayList<String>();
                List<String> numbers = new ArrayList<String>();
                addressBooks = new ArrayList<AddressBook>();
                while (people.moveToNext()) {
                    String contactId = people
                            .getString(people
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                    int HasPhone = people
                            .getInt(people
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (HasPhone > 0) {
                        // The selection is built by joining the contact id into the query string,
                        // with no selection arguments.
                        Cursor phones = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = " +
                                        contactId, null, null);
                        if (phones != null) {
                            try {
                                while (phones.moveToNext()) {
                                    // The length check runs on the raw string, before any
                                    // stripping. Example: "+86", a space and two dashes around 11
                                    // digits make 17 characters; this passes, and after the
                                    // replacements below leaves exactly the 11 digits.
                                    String phoneNumber = phones
                                            .getString(
                                                    phones
                                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // 过滤非法号码
                                    if (phoneNumber == null || phoneNumber.length() < 11) {
                                        continue;
                                    }
                                    // 去除 "+86"
                                    if (phoneNumber.contains("+86")) {
                                        phoneNumber = phoneNumber.replace("+86", "");
                                    }
                                    if (phoneNumber.contains("-")) {
                                        phoneNumber = phoneNumber.replace("-", "");
                                    }
                                    if (phoneNumber.contains(" ")) {
                                        phoneNumber = phoneNumber.replace(" ", "");
                                    }
                                    // After stripping, only exactly 11 characters whose first
                                    // three are in this fixed set are kept; any other number skips
                                    // to the next phone row.
                                    if (phoneNumber.length() == 11) {
                                        String checkStr = phoneNumber.substring(0, 3);
                                        if ("133".equals(checkStr) || "153".equals(checkStr) ||
                                                "180".equals(checkStr)
                                                || "189".equals(checkStr)
                                                || "130".equals(checkStr)
                                                || "131".equals(checkStr)
                                                || "132".equals(checkStr)
                                                || "145".equals(checkStr)
                                                || "155".equals(checkStr)
                                                || "156".equals(checkStr)
                                                || "185".equals(checkStr)
                                                || "186".equals(checkStr)
                                                || "134".equals(checkStr)
                                                || "135".equals(checkStr)
                                                || "136".equals(checkStr)
                                                || "137".equals(checkStr)
                                                || "138".equals(checkStr)
                                                || "139".equals(checkStr)
                                                || "147".equals(checkStr)
                                                || "150".equals(checkStr)
                                                || "151".equals(checkStr)
                                                || "152".equals(checkStr)
                                                || "157".equals(checkStr)
                                                || "158".equals(checkStr)
                                                || "159".equals(checkStr)
                                                || "182".equals(checkStr)
                                                || "183".equals(checkStr)
                                                || "187".equals(checkStr)
                                                || "188".equals(checkStr)) {
                                            numbers.add(phoneNumber);
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }
                                    // The display name comes from the outer contact row, so every
                                    // kept number of one contact gets the same name.
                                    int nameFieldColumnIndex = people
                                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                                    String contact = people
                                            .getString(nameFieldColumnIndex);
                                    if (contact != null) {
                                        names.add(contact);
                                    } else {
                                        String ptn = phones
                                                .getString(phones
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (ptn != null) {
                                            names.add(ptn);
                                        }
                                    }
                                    // One AddressBook is built per kept number, so a contact with
                                    // two qualifying numbers appears twice.
                                    AddressBook addrBook = new AddressBook();
                                    addrBook.setName(contact);
                                    addrBook.setMobile(phoneNumber);
                                    addressBooks.add(addrBook);
                                }
                            } catch (Exception e) {
                                // An exception ends the reading of this contact's phone rows, but
                                // the outer loop continues with the next contact.
                                e.printStackTrace();
                            } finally {
                                // Closes each phone cursor, even after an exception.
                                phones.close();
                            }
                        }
                    }
                }
            } finally {
                // Closes the contacts cursor even if an exception escapes the loop.
                people.close();
            }
        } else {
            // A null cursor returns null. The message is posted to the main looper so this method
            // can run on a thread without a looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "no cantact information!", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
        return addressBooks;
    }
}
