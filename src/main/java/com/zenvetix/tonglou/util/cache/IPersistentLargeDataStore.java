/*
 * Contract for a persistent byte-array store keyed by string or long values, with lifecycle calls
 * and TYPE_ constants that select what happens when the store is full.
 */
package com.zenvetix.tonglou.util.cache;

public interface IPersistentLargeDataStore {
	
	public void initialize();
	public void destroy();
	public void release();
	public void store();
	public byte[] get(String key);
	public byte[] get(Long key);
	public byte[] get(long key);
	public byte[] put(String key, byte[] data);
	public byte[] put(Long key, byte[] data);
	public byte[] put(long key, byte[] data);
	public static final int TYPE_RECYCLE = 0;
	public static final int TYPE_STOP_WHEN_FULL = 1;
	public static final int TYPE_RESET_WHEN_FULL = 2;
	
	public void cleanupMemory();
}
