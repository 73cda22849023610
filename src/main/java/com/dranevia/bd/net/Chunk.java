/*
 * A byte buffer whose first used bytes hold data, and which adds itself to ChunkPool's shared free
 * list when recycled.
 */
package com.dranevia.bd.net;

import java.lang.ref.SoftReference;

public class Chunk {
	public static final int DEFAULT_CHUNK_SIZE = 8192;
	public byte[] data;
	public int used;
	
	public Chunk(int size) {
		data = new byte[size];
		used = 0;
	}
	
	/**
	 * Only used is reset and the bytes are not cleared; the soft reference lets the garbage
	 * collector reclaim an idle chunk.
	 */
	public void recycle() {
		used = 0;
		synchronized(ChunkPool.freeChunks) {
			ChunkPool.freeChunks.offer(new SoftReference(this, ChunkPool.reclaimed));
			ChunkPool.freeChunks.notifyAll();
		}
	}
}
