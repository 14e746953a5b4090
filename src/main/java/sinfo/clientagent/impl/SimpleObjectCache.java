package sinfo.clientagent.impl;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * An hashtable like structure to map raw source data to object caching all the data into an internal object cache and
 * automatically managing the conversion from raw data to objects.
 * <p>
 * Multiple SimpleObjectCache can be created each one with a number of cache entries and a converter object. The
 * {@link #DEFAULT_RAW_DATA_CONVERTER} converts the raw data into a String.
 * </p>
 * <p>
 * This class is conceived to be used with source raw data that is binary, such as a buffer obtained from network or from
 * file.
 * </p>
 */
public class SimpleObjectCache {
    /**
     * Default initial size of an object cache.
     */
    public static final int DEFAULT_OBJECT_CACHE_SIZE = 2 * 2047;
    /**
     * Starting value of the hash code value computed over the raw data.
     */
    public static final int HASH_CODE_INITIAL_VALUE = 1402737925;
    /**
     * A larger initial size of an object cache.
     */
    public static final int LARGER_OBJECT_CACHE_SIZE = 0x2000;
    /**
     * Number of attempts made to find a cache entry in same key as the source data.
     */
    private static final int MAX_HASH_ATTEMPTS = 4;
    /**
     * The minimum allowed size of the cache hash table.
     */
    public static final int MIN_OBJECT_CACHE_SIZE = (512 * 2 - 2);
    /**
     * Default converter from raw data to Java objects.
     */
    public static final RawDataToObjectConverter DEFAULT_RAW_DATA_CONVERTER = new DefaultRawDataToObjectConverter();
    /**
     * Counter for cache hits.
     */
    private int fastHitCount;
    /**
     * Counter for numbers of conflict in hash table.
     */
    private int conflictCount;
    /**
     * Conversion method from the buffer contents to an Java object.
     */
    private RawDataToObjectConverter objCreator;
    /**
     * table of usage ages of the buckets for the replacement policy.
     */
    private byte[] ages;
    /**
     * table of cache entries, null where the entry is unused.
     */
    private BucketItem[] buckets;
    /**
     * LFSR for PRNG.
     */
    private int prngLfsr;
    /**
     * Number of used items in the cache.
     */
    private int size = 0;

    /**
     * Create a new object cache with empty items with the default cache size.
     * 
     * @param objCreator the object converter for the object cache.
     */
    public SimpleObjectCache(RawDataToObjectConverter objCreator) {
        this.fastHitCount = 0;
        this.conflictCount = 0;
        this.objCreator = objCreator;
        this.buckets = new BucketItem[DEFAULT_OBJECT_CACHE_SIZE];
        this.ages = new byte[DEFAULT_OBJECT_CACHE_SIZE];
        // The LFSR seed must be nonzero. A zero state shifts and XORs back to zero forever, so
        // randomSubtractAge would only ever halve bucket 0.
        this.prngLfsr = 1;
    }

    /**
     * Create a new object cache with empty items.
     * <p>
     * The entries for this object cache are not initialized until requested.
     * </p>
     * 
     * @param objCreator the object converter for the object cache.
     * @param bucketNumber the number of entries for the object cache.
     */
    public SimpleObjectCache(RawDataToObjectConverter objCreator, int bucketNumber) {
        this.fastHitCount = 0;
        this.conflictCount = 0;
        this.objCreator = objCreator;
        // bucketNumber must be at least 1. Every index is masked with length - 1, which keeps it
        // within 0..length-1 for any positive length.
        this.buckets = new BucketItem[bucketNumber];
        this.ages = new byte[bucketNumber];
        // Nonzero LFSR seed; a zero state would never change.
        this.prngLfsr = 1;
    }

    /**
     * Returns the current capacity of cache.
     * 
     * @return capacity
     */
    public int capacity() {
        return buckets.length;
    }

    /**
     * Requests a new capacity of the cache. The capacity is currently left unchanged.
     * 
     * @param newCapacity
     *            the new capacity.
     */
    public void setCapacity(int newCapacity) {
    }

    /**
     * Returns number of used items in the cache.
     * 
     * @return the size
     */
    public int size() {
        return size;
    }

    /**
     * Clear the cache items and reset its content. (do not reallocate)
     */
    public void clear() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        // Ages are reset together with the buckets. A stale nonzero age left on a refilled bucket
        // would keep it from being picked for replacement.
        Arrays.fill(ages, (byte) 0);
        this.size = 0;
    }

    /**
     * Clear cache items, reduce it to the minimum capacity if larger and reallocate internal buffers. (reallocate space)
     */
    public void clearAndPurgeMemory() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        // This only shrinks; a cache already at or below the minimum keeps its arrays.
        if (buckets.length > MIN_OBJECT_CACHE_SIZE) {
            buckets = new BucketItem[MIN_OBJECT_CACHE_SIZE];
            ages = new byte[MIN_OBJECT_CACHE_SIZE];
        }
        Arrays.fill(ages, (byte) 0);
        this.size = 0;
    }

    /**
     * Start a hash code for locating object in this cache.
     * 
     * @param source the raw byte buffer.
     * @param off the start offset.
     * @param len the length.
     * @return the hash code value for this raw data.
     */
    public static int hashCode(byte[] source, int off, int len) {
        int hash = HASH_CODE_INITIAL_VALUE;
        for (int i = off; i < off + len; ++i) {
            // Each step is hash * 33 plus the signed byte, and overflow wraps. From h, byte 0x41
            // gives 33*h + 65, while byte 0xFF adds -1. An empty range returns
            // HASH_CODE_INITIAL_VALUE.
            hash = source[i] + ((hash << 5) + hash);
        }
        return hash;
    }

    /**
     * Continue calculating the hash code for raw data.
     * 
     * @param input the input hash code.
     * @param data the raw byte data.
     * @param off the offset of the raw data.
     * @param len the length of the raw data.
     * @return the calculated hash code for the raw data.
     */
    public static int nextHash(int input, byte[] data, int off, int len) {
        for (int i = off; i < off + len; ++i) {
            // This is the same step as hashCode, so hashing a and then continuing over b gives the
            // hash of a followed by b. Data split across buffers therefore hashes the same.
            input = data[i] + ((input << 5) + input);
        }
        return input;
    }

    /**
     * Halves the age of a randomly selected position.
     */
    private void randomSubtractAge() {
        // The mask is all ones when the low bit is set and zero otherwise, so the feedback taps
        // are XORed in only after a 1 is shifted out.
        final int MASK3 = -(this.prngLfsr & 1) & (int) 0x80200003;
        this.prngLfsr = this.prngLfsr >> 1 ^ MASK3;
        // Precedence makes this (length - 1) & state, so the index stays within the table.
        int ri0 = this.prngLfsr & this.buckets.length - 1;
        this.ages[ri0] >>= 1;
    }

    /**
     * Returns an object from cache mapped from the given raw data.
     * 
     * @param hashCode the hash code of the raw data.
     * @param source the source byte buffer.
     * @param off the offset to the data.
     * @param len the data length.
     * @return the cached or new object.
     */
    public Object cachedObject(int hashCode, byte[] source, int off, int len) {
        int hash = hashCode;
        // The caller's hash must be computed the same way for equal bytes, or their probe
        // sequences never meet and no hit occurs.
        int ix = this.buckets.length - 1 & hash;
        int previnit = -1;
        BucketItem b = null;
        for (int attempt = 0; attempt < MAX_HASH_ATTEMPTS;) {
            b = this.buckets[ix];
            if (b == null) {
                // cache empty
                b = new BucketItem();
                // make a copy.
                b.rawbuf = new byte[len];
                // The bytes are copied because the caller may reuse its source buffer. The entry
                // must not change with it.
                System.arraycopy(source, off, b.rawbuf, 0, len);
                b.hashCode = hash;
                b.obj = this.objCreator.rawDataToObject(source, off, len);
                this.buckets[ix] = b;
                // increase size.
                ++this.size;
                return b.obj;
            }
            // Equal hash and length are only a prefilter; the bytes themselves are compared below.
            if (b.hashCode == hash && b.rawbuf.length == len) {
                // hash match could be false match.
                boolean fit = true;
                for (int i = 0; i < len; ++i) {
                    if (b.rawbuf[i] != source[off + i]) {
                        fit = false;
                        break;
                    }
                }
                if (fit) {
                    ++this.fastHitCount;
                    // line was being used
                    this.ages[ix] = (byte) ((this.ages[ix] << 1 | 1) & 0x7F);
                    return b.obj;
                }
            }
            // The first occupied probe with age zero becomes the victim if no hit follows. Later
            // zero-age probes are ignored.
            if (previnit < 0 && this.ages[ix] == 0) {
                previnit = ix;
            }
            if (previnit < 0) {
                // conflict
                this.ages[ix] >>= 1;
                randomSubtractAge();
                randomSubtractAge();
            }
            ++attempt;
            // probe the next position derived from the original hash
            ix = this.buckets.length - 1 & hash + attempt * 3 + len * attempt;
        }
        // This is counted on every miss after all probes, whether or not an entry is then
        // replaced.
        ++this.conflictCount;
        if (previnit >= 0) {
            b = this.buckets[previnit];
            if (b.obj == null) { // new.
                ++this.size;
            }
            // The victim is reused in place. Its age stays zero, so it remains the first candidate
            // until it is hit.
            b.rawbuf = new byte[len];
            System.arraycopy(source, off, b.rawbuf, 0, len);
            b.hashCode = hash;
            b.obj = this.objCreator.rawDataToObject(source, off, len);
            return b.obj;
        } else {
            // No replaceable entry was found, so the object is converted but not cached. Each such
            // call yields a new object.
            return this.objCreator.rawDataToObject(source, off, len);
        }
    }

    /**
     * Returns how many times the cache miss the fast hit.
     * 
     * @return the conflictCount
     */
    public int getConflictCount() {
        return conflictCount;
    }

    /**
     * Returns how many times a cached object was found.
     * 
     * @return the fastHitCount
     */
    public int getFastHitCount() {
        return fastHitCount;
    }

    /**
     * Continue building a hash (hash * 33 + data).
     * 
     * @param input the input hash.
     * @param data the next data value.
     * @return the new hash.
     */
    public static int nextHash(int input, int data) {
        return (input << 5) + input + data;
    }

    /**
     * Bucket Item structure for raw buffer and its object reference.
     */
    private static class BucketItem {
        /**
         * raw buffer data.
         */
        private byte[] rawbuf;
        /**
         * Application generated object.
         */
        private Object obj;
        /**
         * original hash code, if needed to replace a mapping.
         */
        private int hashCode;
    }

    /**
     * Generate a simple String object from a raw buffer.
     */
    private static class DefaultRawDataToObjectConverter implements RawDataToObjectConverter {
        /**
         * Default conversion of data into String.
         */
        @Override
        public Object rawDataToObject(byte[] data, int offset, int length) {
            try {
                // Every Java platform supports UTF-8, so this catch is not expected to run.
                return new String(data, offset, length, "UTF-8");
            } catch (UnsupportedEncodingException exc) {
                return null;
            }
        }
    }

    /**
     * Object used to convert from raw data to Java object.
     */
    public interface RawDataToObjectConverter {
        /**
         * Convert raw data buffer into an Java object.
         * 
         * @param source the raw binary data.
         * @param offset the start offset to convert.
         * @param length the number of bytes to convert.
         * @return the Java object converted from raw data.
         */
        Object rawDataToObject(byte[] source, int offset, int length);
    }
}
