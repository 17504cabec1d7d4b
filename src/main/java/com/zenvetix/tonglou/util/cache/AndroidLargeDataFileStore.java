/*
 * Stores variable-size byte records in fixed-size page files on disk and finds each one by a long
 * id through a sorted in-memory index; each index entry packs page, offset and length into a
 * single long. Writes append to one in-memory new page. When that page fills, store() writes the
 * index file and the page file, moves a page cursor forward modulo maxPage and drops the ids of
 * the page that will be reused next. Reads binary-search the index, then copy bytes from the new
 * page or from a small round-robin cache of pages loaded from disk. The type field decides what
 * happens when pages run out: 0 clears pages ahead of the cursor and reuses them, 1 rejects new
 * data, and 2 wipes the store. initialize() must run before any get or put, and the public methods
 * are synchronized on the store.
 */
package com.zenvetix.tonglou.util.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

class AndroidLargeDataFileStore implements IPersistentLargeDataStore {
    /**
     * Largest entry count accepted from the index file; a larger stored count is not trusted, and
     * the store starts empty instead.
     */
    static int MAX_ITEMS = 100000;
    /**
     * Number of spare index slots allocated beyond the loaded count, and the step by which the
     * index arrays grow when they are full.
     */
    static int INDEX_ROOM_EXTENSION = 256;
    /**
     * How many pages ahead of the cursor a type 0 store frees in one cleanup; the constructor caps
     * it at maxPage / 2.
     */
    int pageCleanupStep4TypeRecycle = 10;
    private int type;
    private File storeDir;
    private String storeName;
    private short maxPage;
    private int sizeOfEachPage;
    /**
     * Round-robin cache of pages read back from disk; its length is maxPageInMemory, and
     * nextCursor selects the slot to overwrite next.
     */
    private Page[] oldPages;
    private Page newPage;
    /**
     * Maps a boxed Short page id to a Vector of boxed Long ids whose records sit on that saved
     * page, so that reusing a page can remove exactly those ids from the index.
     */
    private Hashtable pageMapping;
    /**
     * Ids written into newPage since the last save; store() moves this list into pageMapping under
     * the page's id.
     */
    private Vector idsForNewPage;
    /**
     * indexIds and indexPositions are parallel arrays kept sorted ascending by id over the first
     * sizeOfIndexes slots; every lookup binary-searches them.
     */
    private long[] indexIds;
    private long[] indexPositions;
    /**
     * Id of the page being filled, in 0..maxPage-1; it moves forward by one on each successful
     * store() and wraps to 0.
     */
    private short pageCursor;
    private int sizeOfIndexes;
    private int nextCursor = 0;
    /**
     * Time in milliseconds of the last failed page load or save; getPage skips loading for 30 s
     * after it, and put rejects data for 60 s after it.
     */
    private long lastFileOperationFailTime;

    public AndroidLargeDataFileStore(int type, File storeDir, String storeName, short maxPage, short maxPageInMemory, int sizeOfEachPage) {
        // Start and length each have 24 bits inside a position, so the page size must fit in
        // 0xFFFFFF.
        if (sizeOfEachPage >= 0xFFFFFF) {
            throw new IllegalArgumentException("The page size must not exceed 0x00FFFFFF.");
        }
        log("create store name=" + storeName + ",type=" + type + ",maxPage=" + maxPage + ",maxPageInMemory=" + maxPageInMemory
                + ",sizeOfEachPage=" + sizeOfEachPage);
        this.type = type;
        this.storeDir = storeDir;
        this.storeName = storeName;
        this.maxPage = maxPage;
        this.sizeOfEachPage = sizeOfEachPage;
        pageMapping = new Hashtable();
        oldPages = new Page[maxPageInMemory];

        if (pageCleanupStep4TypeRecycle > maxPage / 2) {
            pageCleanupStep4TypeRecycle = maxPage / 2;
        }
    }

    @Override
    public synchronized void initialize() {
        // The work runs on its own thread, but join makes the caller wait, so all fields are set
        // when initialize returns.
        Thread initThread = new Thread() {
            public void run() {
                initializeImpl();
            }
        };
        initThread.start();
        try {
            initThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Index file layout, little-endian: a 4-byte page cursor, a 4-byte entry count, then one
     * 16-byte entry per id (an 8-byte id followed by an 8-byte position).
     */
    private void initializeImpl() {
        RandomAccessFile raf = null;
        try {
            log("loading " + storeDir.getAbsolutePath() + "/" + storeName + "_index");
            File file = new File(storeDir, storeName + "_index");
            if (!file.exists()) {
                log("index does not exist, create new");
                indexIds = new long[INDEX_ROOM_EXTENSION];
                indexPositions = new long[INDEX_ROOM_EXTENSION];
            } else {
                log("index exists");
                raf = new RandomAccessFile(file, "r");
                byte[] buffer = new byte[4];
                raf.read(buffer);
                pageCursor = (short) readInt(buffer, 0);
                // A type 2 store whose saved cursor is 0 skips the stored entries and starts with
                // an empty index.
                if (pageCursor == 0 && type == 2) {
                    indexIds = new long[INDEX_ROOM_EXTENSION];
                    indexPositions = new long[INDEX_ROOM_EXTENSION];
                } else {
                    raf.read(buffer);
                    sizeOfIndexes = readInt(buffer, 0);
                    if (sizeOfIndexes > MAX_ITEMS) {
                        sizeOfIndexes = 0;
                        pageCursor = 0;
                        indexIds = new long[INDEX_ROOM_EXTENSION];
                        indexPositions = new long[INDEX_ROOM_EXTENSION];
                    } else {
                        // Spare capacity is added so that the first puts can insert without
                        // growing the arrays.
                        indexIds = new long[sizeOfIndexes + INDEX_ROOM_EXTENSION];
                        indexPositions = new long[sizeOfIndexes + INDEX_ROOM_EXTENSION];
                        byte[] indexEntries = new byte[sizeOfIndexes * 16];
                        raf.read(indexEntries);
                        int offset = 0;
                        for (int i = 0; i < sizeOfIndexes; i++) {
                            indexIds[i] = readLong(indexEntries, offset);
                            indexPositions[i] = readLong(indexEntries, offset + 8);
                            // Rebuilds the page-to-ids map from the positions, so later page reuse
                            // can find which ids to drop.
                            updatePageMapping(indexIds[i], indexPositions[i], false);
                            offset += 16;
                        }
                    }
                }
            }

            newPage = new Page(pageCursor);
            idsForNewPage = new Vector();
            // The saved cursor names the page that will be written next, and its old contents are
            // about to be overwritten, so any index entries still pointing into it are removed.
            deletePage(pageCursor, false);

            log("done");
        } catch (Exception e) {
            log("loading index failed, e=" + e.toString());
            e.printStackTrace();
            sizeOfIndexes = 0;
            pageCursor = 0;
            indexIds = new long[INDEX_ROOM_EXTENSION];
            indexPositions = new long[INDEX_ROOM_EXTENSION];
            pageMapping.clear();
            newPage = new Page(pageCursor);
            idsForNewPage = new Vector();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * For each id, binary-searches the sorted index and removes the match by shifting the tail
     * left one slot. Ids that are not present are skipped. Example: with ids [3, 7, 9] and a
     * request to delete 7, the 9 moves to slot 1 and the size drops to 2.
     */
    private void deleteIndex(long[] ids) {
        for (int i = 0; i < ids.length; i++) {
            int low = 0;
            int high = sizeOfIndexes - 1;
            while (low <= high) {
                int mid = low + (high - low) / 2;
                long midVal = indexIds[mid];
                if (midVal < ids[i]) {
                    low = mid + 1;
                } else if (midVal > ids[i]) {
                    high = mid - 1;
                } else {
                    System.arraycopy(indexIds, mid + 1, indexIds, mid, sizeOfIndexes - mid - 1);
                    System.arraycopy(indexPositions, mid + 1, indexPositions, mid, sizeOfIndexes - mid - 1);
                    sizeOfIndexes--;
                    break;
                }
            }
        }
    }

    /**
     * Forgets everything stored on one page: when asked, it first drops cached copies in oldPages,
     * then takes the page's id list out of pageMapping and removes those ids from the index.
     */
    private void deletePage(Short pageId, boolean isCleanupOldPage) {
        if (isCleanupOldPage) {
            for (int x = 0; x < oldPages.length; x++) {
                Page page = oldPages[x];
                if (page != null && page.id == pageId.shortValue()) {
                    log("remove memory cache for page " + pageId);
                    oldPages[x] = null;
                }
            }
        }

        if (pageMapping.containsKey(pageId)) {
            log("delete page " + pageId);
            Vector oldList = (Vector) pageMapping.remove(pageId);
            if (oldList.size() > 0) {
                long[] ids = new long[oldList.size()];
                for (int i = 0; i < oldList.size(); i++) {
                    Long tempId = (Long) oldList.elementAt(i);
                    ids[i] = tempId.longValue();
                }
                deleteIndex(ids);
            }
        }
    }

    /**
     * Ids written to the new page go into idsForNewPage and reach pageMapping only when the page
     * is saved. Before that, any older list under the same page id is removed together with its
     * index entries. Ids read at load time go directly into the page's list.
     */
    private void updatePageMapping(long indexId, long position, boolean isNewPage) {
        Vector list = null;
        Short pageId = new Short(getPageFromPosition(position));
        if (isNewPage) {
            deletePage(pageId, false);

            list = idsForNewPage;
            addToPageMappingList(list, indexId);
        } else {
            if (pageMapping.containsKey(pageId)) {
                list = (Vector) pageMapping.get(pageId);
            } else {
                list = new Vector();
                pageMapping.put(pageId, list);
            }
            addToPageMappingList(list, indexId);
        }

    }

    private void addToPageMappingList(Vector list, long indexId) {
        list.addElement(new Long(indexId));
    }

    /**
     * A position packs the page id in bits 48-63, the start offset in bits 24-47 and the length in
     * bits 0-23. Example: page 3, start 100, length 50 gives (3 << 48) | (100 << 24) | 50.
     */
    private short getPageFromPosition(long position) {
        return (short) ((int) (position >> 48) & 0xffff);
    }

    private int getStartFromPosition(long position) {
        return (int) (position >> 24) & 0xffffff;
    }

    private int getLengthFromPosition(long position) {
        return (int) position & 0xffffff;
    }

    /**
     * Inverse of the three getters above; start and length must each fit in 24 bits, which the
     * page size limit in the constructor guarantees.
     */
    private long constructPosition(int pageId, int start, int length) {
        long position = 0;

        long pagePart = (long) pageId;
        long startPart = ((long) start) << 24;
        long lengthPart = (long) length;

        position = (pagePart << 48) | startPart | lengthPart;

        return position;
    }

    @Override
    public synchronized void cleanupMemory() {
        for (int i = 0; i < oldPages.length; i++) {
            oldPages[i] = null;
        }
    }

    @Override
    public synchronized void destroy() {

        Thread destroyThread = new Thread() {
            public void run() {
                truncateIndexFile();
            }
        };
        destroyThread.start();
        try {
            destroyThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        release();
    }

    private void truncateIndexFile() {
        RandomAccessFile raf = null;
        try {
            log("truncate " + storeDir.getAbsolutePath() + "/" + storeName + "_index");
            File file = new File(storeDir, storeName + "_index");
            raf = new RandomAccessFile(file, "rw");
            raf.setLength(0);
            log("done");
        } catch (Exception e) {
            log("truncate index file failed, e=" + e.toString());
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * The new page is served directly. Otherwise the cache is checked, and on a miss the page is
     * loaded into the slot at nextCursor, reusing that slot's buffer. A failed load clears the
     * slot and returns null without moving nextCursor.
     */
    private Page getPage(short pageId) {
        Page page = null;
        if (newPage.id != pageId) {
            for (int i = 0; i < oldPages.length; i++) {
                if (oldPages[i] != null && oldPages[i].id == pageId) {
                    return oldPages[i];
                }
            }
            
            // Within 30 seconds of a failed file operation, a miss returns null instead of
            // touching the disk.
            if(isRecentlyFailed(30 * 1000)){
                // avoid file io shortly after a failure
                log("there is an IO exception in last 30 seconds, we won't load page " + pageId + " for now.");
                return page;
            }

            if (oldPages[nextCursor] == null) {
                oldPages[nextCursor] = new Page(pageId);
            } else {
                oldPages[nextCursor].id = pageId;
                oldPages[nextCursor].cursor = 0;
            }
            if (oldPages[nextCursor].load()) {
                page = oldPages[nextCursor];
            } else {
                oldPages[nextCursor] = null;
                return page;
            }

            // The cursor moves only after a successful load, so cached pages are replaced in
            // round-robin order.
            nextCursor = (nextCursor + 1) % oldPages.length;
        } else {
            page = newPage;
        }

        return page;
    }
    
    private boolean isRecentlyFailed(long time){
        return System.currentTimeMillis() - lastFileOperationFailTime < time;
    }

    @Override
    public synchronized byte[] get(long id) {
        byte[] result = null;
        // A position of 0 means not found, so a zero-length record at offset 0 of page 0 also
        // reads as absent.
        long position = getPosition(id);
        if (position != 0) {
            short pageId = getPageFromPosition(position);
            int start = getStartFromPosition(position);
            int length = getLengthFromPosition(position);
            Page page = getPage(pageId);
            if (page != null) {
                // Copies the bytes, so the caller's array stays valid after the cached page buffer
                // is reused for another page.
                result = new byte[length];
                System.arraycopy(page.content, start, result, 0, length);
            }
        }
        return result;
    }

    @Override
    public synchronized byte[] get(Long id) {
        return get(id.longValue());
    }

    /**
     * Clears the index, page map and cache and restarts filling at page 0; bytes buffered in the
     * new page are discarded, and files on disk are left as they are.
     */
    private void reset() {
        sizeOfIndexes = 0;
        pageCursor = 0;
        newPage.id = pageCursor;
        newPage.cursor = 0;
        idsForNewPage.removeAllElements();
        pageMapping.clear();
        cleanupMemory();
    }

    @Override
    public synchronized byte[] put(long id, byte[] data) {
        if (data.length > this.sizeOfEachPage) {
            data = null;
        } else {
            if (!isRecentlyFailed(60 * 1000)) {
                // When the record does not fit in the new page, either the new page is saved and a
                // fresh one begins, or a full store is handled according to its type; type 0 never
                // counts as full.
                if (!newPage.isRoomEnough(data)) {
                    log("new page in memory is full");
                    if (isMaxPageMeet()) {
                        switch (type) {
                        case 1:
                            log("store is full, ignore new incoming data");
                            data = null;
                            return data;
                        case 2:
                            log("store is full, reset the whole store now, all historical data will be lost");
                            reset();
                            break;
                        }
                    } else {
                        store();
                    }
                }

                // Appends first, so the position records where the bytes now sit in the new page.
                int start = newPage.cursor;
                int length = data.length;
                newPage.add(data);
                long position = constructPosition(newPage.id, start, length);

                int low = 0;
                int high = sizeOfIndexes - 1;

                while (low <= high) {
                    int mid = low + (high - low) / 2;
                    long midVal = indexIds[mid];
                    if (midVal < id) {
                        low = mid + 1;
                    } else if (midVal > id) {
                        high = mid - 1;
                    } else {
                        // found
                        Short oldPageId = new Short(getPageFromPosition(indexPositions[mid]));
                        indexPositions[mid] = position;
                        if (oldPageId.shortValue() != newPage.id) {
                            Vector oldList = (Vector) pageMapping.get(oldPageId);
                            if (oldList != null) {
                                oldList.removeElement(new Long(id));
                            }
                            updatePageMapping(id, position, true);
                        }
                        return data;
                    }
                }

                // Not found: low is the insertion point that keeps ids sorted. Example: ids [5, 9,
                // 12] and id 10 give low = 2, so 12 shifts to slot 3 and 10 goes into slot 2.
                if (sizeOfIndexes >= indexIds.length) {
                    long[] oldIndexIds = indexIds;
                    long[] oldIndexPositions = indexPositions;
                    // When the arrays are full, they grow by INDEX_ROOM_EXTENSION, and the copy
                    // leaves a gap at low.
                    indexIds = new long[indexIds.length + INDEX_ROOM_EXTENSION];
                    indexPositions = new long[indexPositions.length + INDEX_ROOM_EXTENSION];
                    System.arraycopy(oldIndexIds, 0, indexIds, 0, low);
                    System.arraycopy(oldIndexPositions, 0, indexPositions, 0, low);
                    System.arraycopy(oldIndexIds, low, indexIds, low + 1, oldIndexIds.length - low);
                    System.arraycopy(oldIndexPositions, low, indexPositions, low + 1, oldIndexPositions.length - low);

                } else {
                    System.arraycopy(indexIds, low, indexIds, low + 1, sizeOfIndexes - low);
                    System.arraycopy(indexPositions, low, indexPositions, low + 1, sizeOfIndexes - low);
                }
                indexIds[low] = id;
                indexPositions[low] = position;
                sizeOfIndexes++;
                updatePageMapping(id, position, true);
            } else {
                log("there is an IO exception in last 60 seconds, ignore put id=" + id);
                data = null;
            }
        }
        return data;
    }

    /**
     * True when the cursor is on the last page, so saving again would wrap to page 0.
     */
    private boolean isMaxPageMeet() {
        return type != 0 && pageCursor == maxPage - 1;
    }

    @Override
    public synchronized byte[] put(Long id, byte[] data) {
        return put(id.longValue(), data);
    }

    @Override
    public synchronized void release() {
        cleanupMemory();

        indexIds = null;
        indexPositions = null;
        pageMapping.clear();

        newPage = null;
    }

    /**
     * Frees the pageCleanupStep4TypeRecycle pages that follow the cursor, wrapping modulo maxPage.
     * Example: with maxPage 100, step 10 and cursor 9, pages 10 through 19 leave the index and the
     * cache.
     */
    private void cleanupRoom4Recycle() {
        for (int i = 1; i <= pageCleanupStep4TypeRecycle; i++) {
            int pageId = (pageCursor + i) % maxPage;
            deletePage(new Short((short) pageId), true);
        }
    }

    /**
     * Fires when the cursor is at 9, 19, 29 and so on (with step 10), so a type 0 store frees
     * pages ahead of the writer one block at a time before it wraps onto them.
     */
    private boolean isTimeToCleanup() {
        return type == 0 && pageCursor % pageCleanupStep4TypeRecycle == pageCleanupStep4TypeRecycle - 1;
    }

    @Override
    public synchronized void store() {
        log("store() start");
        // An empty new page has nothing to save, so the call does nothing.
        if (newPage.cursor > 0) {
            log("new data do exist, go on");

            if (isTimeToCleanup()) {
                log("pageCursor=" + pageCursor + ",it's time to cleanup next " + pageCleanupStep4TypeRecycle + " pages");

                long start = System.currentTimeMillis();
                cleanupRoom4Recycle();
                log("cleanupRoom4Recycle, using time=" + (System.currentTimeMillis() - start));
            }

            // save() writes the index file and then the page file; on success the cursor moves
            // forward.
            if (newPage.save()) {
                log("new page saved successfully");

                // Cached copies with this page id hold older contents from a previous cycle, so
                // they are dropped.
                for (int i = 0; i < oldPages.length; i++) {
                    if (oldPages[i] != null && oldPages[i].id == newPage.id) {
                        oldPages[i] = null;
                    }
                }

                pageMapping.put(new Short(newPage.id), idsForNewPage);

                pageCursor = (short) ((pageCursor + 1) % maxPage);
                newPage.id = pageCursor;
                newPage.cursor = 0;
                idsForNewPage = new Vector();

                // The next page is about to be overwritten, so its ids leave the index and its
                // cached copy is evicted.
                deletePage(pageCursor, true);
            } else {
                // io error, don't write index, so ignore this new page which probably contains part of new data
                // and reset the whole store
                log("failed to save page, for robust, reset the whole store");
                // The files on disk may no longer match memory, so the index file is truncated and
                // the store restarts empty.
                reset();

                Thread destroyThread = new Thread() {
                    public void run() {
                        truncateIndexFile();
                    }
                };
                destroyThread.start();
                try {
                    destroyThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binary search over the sorted index; returns the packed position, or 0 when the id is
     * absent.
     */
    private long getPosition(long id) {
        long position = 0;
        int low = 0;
        int high = sizeOfIndexes - 1;

        while (low <= high) {
            int mid = low + (high - low) / 2;
            long midVal = indexIds[mid];
            if (midVal < id) {
                low = mid + 1;
            } else if (midVal > id) {
                high = mid - 1;
            } else {
                // found
                return indexPositions[mid];
            }
        }
        return position;
    }

    /**
     * Little-endian decode; the top byte is not masked, so its sign carries into the result.
     * Example: bytes {0x01, 0x02, 0, 0} give 513.
     */
    public int readInt(byte[] buff, int offset) {
        return (buff[offset] & 0xFF) + ((buff[offset + 1] & 0xFF) << 8) + ((buff[offset + 2] & 0xFF) << 16)
                + ((int) buff[offset + 3] << 24);
    }

    /**
     * Little-endian decode of eight bytes; the first seven are masked to unsigned, and the last
     * keeps its sign so negative ids come back unchanged.
     */
    public long readLong(byte[] buff, int offset) {
        long result = 0;
        long mask = 0xFF;
        int i = 0;
        for (i = 0; i < 7; i++) {
            result += ((buff[offset + i] & mask) << 8 * i);
        }
        result += ((long) buff[offset + i] << 8 * i);

        return result;
    }

    /**
     * Writes the lowest byte first, matching readLong.
     */
    public void writeLong(byte[] buff, long num, int offset) {
        for (int i = 0; i < 8; i++) {
            buff[offset + i] = (byte) (0xFF & num);
            num = num >> 8;
        }

    }

    /**
     * Writes the lowest byte first, matching readInt.
     */
    public void writeInt(byte[] buff, int num, int offset) {
        buff[offset] = (byte) ((num) & 0xFF);

        num = num >> 8;
        buff[offset + 1] = (byte) (num & 0xFF);

        num = num >> 8;
        buff[offset + 2] = (byte) (num & 0xFF);

        num = num >> 8;
        buff[offset + 3] = (byte) (num & 0xFF);
    }

    /**
     * One page of records: content is always sizeOfEachPage bytes, and cursor marks how much of it
     * is filled by appended records.
     */
    class Page {
        short id;
        int cursor;
        byte[] content;
        boolean saveSuccess;

        Page(short id) {
            this.id = id;
            content = new byte[sizeOfEachPage];
        }

        boolean isRoomEnough(byte[] data) {
            return cursor + data.length <= content.length;
        }

        void add(byte[] data) {
            System.arraycopy(data, 0, content, cursor, data.length);
            cursor += data.length;
        }

        boolean load() {
            boolean loaded = false;
            try {
                loadImpl();
                loaded = true;
            } catch (Exception e) {
                log("failed, e=" + e);
                e.printStackTrace();
                lastFileOperationFailTime = System.currentTimeMillis();
                loaded = false;
            }
            return loaded;
        }

        /**
         * Reads the page file into content. A missing file throws, and load() turns that into
         * false and records the failure time.
         */
        void loadImpl() throws Exception {
            RandomAccessFile raf = null;
            try {
                log("loading " + storeDir.getAbsolutePath() + "/" + storeName + "_" + id);
                File file = new File(storeDir, storeName + "_" + id);
                raf = new RandomAccessFile(file, "r");
                if (file.exists()) {
                    log("file exists");
                    raf.read(content);
                    log("done");
                } else {
                    log("file does not exist");
                    throw new Exception(storeDir.getAbsolutePath() + "/" + storeName + "_" + id + "does not exist");
                }

            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }

        /**
         * Runs saveImpl on a worker thread and waits for it; saveSuccess carries the result back,
         * and a failure stamps lastFileOperationFailTime.
         */
        boolean save() {
            saveSuccess = false;

            Thread saveThread = new Thread() {
                public void run() {
                    try {
                        saveImpl();
                        saveSuccess = true;
                    } catch (Exception e) {
                        lastFileOperationFailTime = System.currentTimeMillis();
                        log("Save index file failed, e=" + e.toString());
                        e.printStackTrace();
                    }
                }
            };
            saveThread.start();
            try {
                saveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return saveSuccess;
        }

        /**
         * The index written here already includes this page's entries. The stored cursor is
         * (pageCursor + 1) % maxPage, the value pageCursor takes after a successful store(), so a
         * reload resumes on the correct next page.
         */
        void saveImpl() throws Exception {
            RandomAccessFile raf = null;
            try {
                log("Saving " + storeDir.getAbsolutePath() + "/" + storeName + "_index");
                File file = new File(storeDir, storeName + "_index");
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(0);

                byte[] buffer = new byte[4];
                writeInt(buffer, (pageCursor + 1) % maxPage, 0);
                raf.write(buffer);
                writeInt(buffer, sizeOfIndexes, 0);
                raf.write(buffer);

                buffer = new byte[8];
                for (int i = 0; i < sizeOfIndexes; i++) {
                    writeLong(buffer, indexIds[i], 0);
                    raf.write(buffer);

                    writeLong(buffer, indexPositions[i], 0);
                    raf.write(buffer);
                }

                log("done");
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e1) {
                    }
                }
            }

            try {
                log("Saving " + storeDir.getAbsolutePath() + "/" + storeName + "_" + id);
                File file = new File(storeDir, storeName + "_" + id);
                raf = new RandomAccessFile(file, "rw");
                // Writes the whole buffer, including the unused space after cursor, so every page
                // file is sizeOfEachPage bytes long.
                raf.write(content);
                log("done");
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }
    /**
     * A view of a record inside a page buffer, without copying; it stays valid only until that
     * buffer is reused by getPage.
     */
    class ByteArraryReferenceResult{
        byte[] data;
        int startIndex;
        int length;
    }

    @Override
    public synchronized byte[] put(String key, byte[] data) {
        byte[] wrapperedContent = null;
        byte[] bs = null;
        
        if(key != null){
            wrapperedContent = getWrapperedContent(key, data);
            if(wrapperedContent != null){
                bs = put(key.hashCode(), wrapperedContent);
            }
        }

        return bs;
    }

    private ByteArraryReferenceResult getReferenceResult(long id) {
        ByteArraryReferenceResult result = null;
        long position = getPosition(id);
        if (position != 0) {
            short pageId = getPageFromPosition(position);
            int start = getStartFromPosition(position);
            int length = getLengthFromPosition(position);
            Page page = getPage(pageId);
            if (page != null) {
                result = new ByteArraryReferenceResult();
                result.data = page.content;
                result.startIndex = start;
                result.length = length;
            }
        }
        return result;
    }
    

    @Override
    public synchronized byte[] get(String key) {
        byte[] bs = null;
        
        if(key != null){
            ByteArraryReferenceResult referenceResult = getReferenceResult(key.hashCode());
            if(referenceResult != null){
                bs = getRealContent(referenceResult, key);
            }
        }
        
        return bs;
    }

    /**
     * Record layout: the key's byte count as a 4-byte big-endian int, the key bytes in the
     * platform default charset, then data. Example: a 2-byte key with 10 data bytes gives a
     * 16-byte record. Any Throwable while building it yields null, and then nothing is stored.
     */
    private byte[] getWrapperedContent(String key, byte[] data) {
        byte[] bs = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] urlBytes = key.getBytes();

        try {
            dos.writeInt(urlBytes.length);
            dos.write(urlBytes);
            dos.write(data);
            
            bs = bos.toByteArray();
        } catch (Throwable e) {
            bs = null;
            e.printStackTrace();
        }finally{
            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bs;
    }
    
    private byte[] getRealContent(ByteArraryReferenceResult referenceResult, String key){
        ByteArrayInputStream bis = new ByteArrayInputStream(referenceResult.data, referenceResult.startIndex,
                referenceResult.length);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
            int length = dis.readInt();
            // A length outside 1..sizeOfEachPage cannot be a valid key header, so the record is
            // not read as this key.
            if(length > this.sizeOfEachPage || length <= 0){
                return null;
            }
            byte[] buffer = new byte[length];
            dis.read(buffer);
            String cachedUrl = new String(buffer);
            if(key.equals(cachedUrl)){
                // The payload is what follows the 4-byte length and the key. Example: a 16-byte
                // record with a 2-byte key yields 10 bytes starting at startIndex + 6.
                byte[] bs = new byte[referenceResult.length - length - 4];
                System.arraycopy(referenceResult.data, referenceResult.startIndex + 4+length, bs, 0, bs.length);
                return bs;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    void log(String log) {
        System.out
                .println("AndroidLargeDataFileStore: " + log);
    }
}
