/*
 * Buffers written bytes as a FIFO list of chunks, filling the last chunk before appending another.
 * New chunks come first from the static free list of soft-referenced recycled chunks, which all
 * pools share, after references the collector has cleared are dropped. Otherwise a new chunk is
 * allocated. Readers take whole chunks from the front with takeChunk, and size sums the filled
 * bytes.
 */
package com.dranevia.bd.net;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.ListIterator;

class ChunkPool {
	static final LinkedList freeChunks = new LinkedList();
	/**
	 * Cleared soft references appear on this queue, which lets purgeCleared remove them from
	 * freeChunks.
	 */
	static final ReferenceQueue reclaimed = new ReferenceQueue();
	private LinkedList chunks = new LinkedList();
	
	public ChunkPool(){
		
	}
	
	/**
	 * 获取一个数据块
	 */
	private Chunk obtainChunk(int size) {
		if(size < Chunk.DEFAULT_CHUNK_SIZE) {
			size = Chunk.DEFAULT_CHUNK_SIZE;
		}
		
		// A reused chunk may be smaller than size; write then copies only what fits and asks for
		// another chunk.
		synchronized(freeChunks) {
			purgeCleared();
			if(!freeChunks.isEmpty()) {
				// get() returns null if the collector cleared the chunk after the purge, and in
				// that case a fresh chunk is allocated.
				Chunk chunk = (Chunk) ((SoftReference)freeChunks.removeFirst()).get();
				if(null != chunk) {
					return chunk;
				}
			}
			
			return new Chunk(size);
		}
	}
	
	/**
	 * 删除一些自由块
	 */
	private void purgeCleared() {
		while(true) {
			SoftReference ref = (SoftReference) reclaimed.poll();
			if(null == ref) {
				return;
			}
			
			// The caller must hold the freeChunks lock, as obtainChunk does.
			freeChunks.remove(ref);
		}
	}
	
	/**
	 * 从管道中获取第一块数据
	 */
	public synchronized Chunk takeChunk() {
		if(chunks.isEmpty()) {
			return null;
		}
		return (Chunk) chunks.removeFirst();
	}
	
	/**
	 * 写入数据
	 */
	public synchronized void write(byte[] data, int off, int len) {
		try {
			// Example: writing 10000 bytes into an empty pool that has one free 8192-byte chunk
			// copies 8192 bytes, finds the chunk full, then copies the remaining 1808 bytes into a
			// new 8192-byte chunk, because requests below 8192 are raised to that size.
			while(len > 0) {
				Chunk chunk;
				if(chunks.isEmpty()) {
					chunk = obtainChunk(len);
					chunks.addLast(chunk);
				}else {
					chunk = (Chunk) chunks.getLast();
					if(chunk.used == chunk.data.length) {
						chunk = obtainChunk(len);
						chunks.addLast(chunk);
					}
				}
				
				int n = Math.min(len, chunk.data.length - chunk.used);
				System.arraycopy(data, off, chunk.data, chunk.used, n);
				
				chunk.used += n;
				off += n;
				len -= n;
			}
		}catch(Exception e) {
			// An off or len outside data's bounds ends the loop here, and bytes copied before the
			// error stay in the pool.
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据块大小
	 */
	public synchronized int size() {
		ListIterator i = chunks.listIterator(0);
		int s = 0;
		while (i.hasNext()) {
			s += ((Chunk)i.next()).used;
		}
		return s;
	}

}
