package jigsaw.ws.consumer;

import java.net.URI;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import jigsaw.ws.parser.WSDLParser;

/**
 * This is a simple cache of items with generics support based on a
 * {@link ConcurrentMap} and {@link AtomicInteger} objects to this cache does
 * not use any synchronized block for concurrency.
 * <p>
 * The cache itself maintains <tt>maxSize</tt> attribute that allow to control the maximal
 * count of elements to store into this cache, its exists by default as a value
 * of the {@link #MAX_CACHE_SIZE} but may be changed by a special constructor.
 * Eliminating of elements takes place with FIFO policy.
 * </p>
 * <p>
 * When a client add an item into this instance, a lifetime of this item may be
 * also specified, otherwise it will be used standard: {@link #MAX_DEADLINE}.
 * </p>
 * <p>
 * This cache is finished, when a correspondent {@link WSDLParserCacheManager}
 * instance collects all elements in itself, but there is no some problem - when
 * the cache will be finished, the cache may be recreated again, then
 * accumulated elements will be lost.
 * </p>
 *
 */
public class WSDLParserCache {
    /**
     * The maximum available count of instances of the {@link WSDLParser} in the
     * {@link WSDLParserCache} cache.
     */
    public static final int MAX_CACHE_SIZE = 16;

    /**
     * The maximum available deadline(expires) of the {@link WSDLParser} in the
     * {@link WSDLParserCache} cache, in milliseconds.
     */
    public static final long MAX_DEADLINE = 8640000L;

    /**
     * The thread safe structure, contains elements of the instance {@link WSDLParserCache}
     * .
     * 
     */
    private ConcurrentMap<String, Object[]> cache;

    /**
     * The thread safe queue to contain URIs of the cached WSDL parsers, it uses
     * to support FIFO policy of the cache.
     * 
     */
    private final Queue<URI> queue;

    /**
     * The maximum number of elements, which may be stored into this cache.
     * 
     */
    private int maxSize;

    /**
     * The atomic integer always contains a current number of elements in this
     * cache.
     * 
     */
    private AtomicInteger size = new AtomicInteger();

    /**
     * Creates a new instance of the cache, based on a {@link ConcurrentMap} and
     * uses the default attribute {@link #MAX_CACHE_SIZE}.
     * 
     */
    public WSDLParserCache() {
        this(MAX_CACHE_SIZE);
    }

    /**
     * Creates a new instance of the cache, based on a {@link ConcurrentMap} and
     * uses the specified <tt>maxSize</tt> attribute to mark a maximum possible
     * count of elements to keep in the cache, it uses to accumulate elements
     * into the cache.
     * 
     * @param maxSize
     *            the value to mark a maximum number of possible elements in
     *            this cache
     */
    public WSDLParserCache(int maxSize) {
        this.maxSize = maxSize;
        cache = new ConcurrentHashMap<>(maxSize);
        queue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Add the specified <tt>value</tt> into this cache with a specified key.
     * 
     * @param uri
     *            the key and the URI to the WSDL
     * @param value
     *            the cached instance of {@link WSDLParser}
     */
    public void put(URI uri, WSDLParser value) {
        put(uri, value, null);
    }

    /**
     * Add the specified <tt>value</tt> into this cache with a specified key.
     * 
     * @param uri
     *            the key and the URI to the WSDL
     * @param value
     *            the cached instance of {@link WSDLParser}
     * @param expires
     *            the lifetime of this element in seconds
     */
    public void put(URI uri, WSDLParser value, Integer expires) {
        if (uri != null && value != null) {
            // Expiry is given in seconds and converted to milliseconds, e.g. 60 becomes 60000;
            // without it the default of 8640000 ms applies.
            long deadline = expires != null ? 1000L * expires.intValue() : MAX_DEADLINE;
            deadline += System.currentTimeMillis();
            // An existing entry for the same URI string is kept, along with its old deadline, and
            // only a new key grows the size and queue.
            Object[] cached = cache.putIfAbsent(uri.toString(), new Object[] {deadline, value});
            if (cached == null) {
                size.incrementAndGet();
                queue.add(uri);
            }
            // Evicts oldest URIs in FIFO order while the size reaches maxSize, so at most maxSize
            // - 1 entries remain, e.g. 15 for the default 16.
            while (size.get() >= maxSize) {
                URI toRemove = queue.poll();
                // An empty queue yields null; entries already removed by expiry are polled and
                // skipped, since remove only counts existing entries.
                if (toRemove != null)
                    remove(toRemove);
            }
        } else {
            throw new RuntimeException("Cannot add null values!");
        }
    }

    /**
     * Retrieve the value from the cache associated with the specified <tt>uri
     * </tt>.
     * 
     * @param uri
     *            the key of element
     * @return the associated {@link WSDLParser} value with the specified key or
     *         null
     */
    public WSDLParser get(URI uri) {
        WSDLParser parser = null;
        // A null uri throws here, unlike put, which rejects nulls with a RuntimeException.
        if (cache.containsKey(uri.toString())) {
            Object[] entry = cache.get(uri.toString());
            if (entry != null) {
                long expires = ((Long) entry[0]).longValue();
                // An expired entry is removed on read and reported as missing.
                if (expires > System.currentTimeMillis())
                    parser = (WSDLParser) entry[1];
                else
                    remove(uri);
            }
        }
        return parser;
    }

    /**
     * Remove the element associated with the specified <tt>uri</tt>.
     * 
     * @param uri
     *            the key of element
     */
    public void remove(URI uri) {
        // Size drops only when an entry was actually removed, so repeated removals of one URI do
        // not drive it below the real count.
        Object[] entry = cache.remove(uri.toString());
        if (entry != null)
            size.decrementAndGet();
    }
}
