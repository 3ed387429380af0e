package jigsaw.ws.consumer;

import java.net.URI;

import javax.wsdl.WSDLException;

import jigsaw.ws.parser.WSDLParser;

/**
 * A simple implementation of the manager for cached instances of the
 * {@link WSDLParser} classes. Singleton pattern is used to create an instance
 * of the manager, and based on the {@link WSDLParserCache} cache mechanism. To
 * create a cache as a static attribute with a lazy creation, the attribute has
 * assigned to the "volatile" attribute in this class.
 * 
 */
public class WSDLParserCacheManager {
    /**
     * The static managed instance to the cache.
     * 
     */
    private static volatile WSDLParserCacheManager wsdlParserCacheManager;

    /**
     * The cache, created together with the manager on the first call to
     * {@link #getCache()}.
     * 
     */
    private final WSDLParserCache wsdlParserCache;

    /**
     * Returns a cached {@link WSDLParser} for the specified URI, or parses the
     * WSDL and caches the new parser.
     * 
     * @param wsdlURI
     *            the URI to the WSDL
     * @return the parser of the WSDL
     * @throws WSDLException
     *             if a parsing error occurs
     */
    public static WSDLParser getWSDLParser(URI wsdlURI) throws WSDLException {
        WSDLParserCache cache = getCache();
        WSDLParser parser = cache.get(wsdlURI);
        // Two threads missing together both parse; the lock only serializes parsing, and put keeps
        // the first stored parser while returning each caller its own.
        if (parser == null)
            synchronized (cache) {
                parser = new WSDLParser(wsdlURI);
                cache.put(wsdlURI, parser);
            }
        return parser;
    }

    /**
     * Returns the cache of the singleton {@link WSDLParserCacheManager},
     * creating the manager if it does not exist yet.
     * 
     * @return the cache of the singleton manager
     */
    private static WSDLParserCache getCache() {
        // Reads the volatile field once so the fast path needs no lock.
        WSDLParserCacheManager _wsdlParserCacheManager = wsdlParserCacheManager;
        if (_wsdlParserCacheManager == null)
            _wsdlParserCacheManager = createWSDLParserCacheManager();
        return _wsdlParserCacheManager.wsdlParserCache;
    }

    /**
     * Creates a new instance of the manager, if none exists, and assigns it to
     * the "volatile" attribute of this class.
     * 
     * @return the manager as a singleton object of this class
     */
    private synchronized static WSDLParserCacheManager createWSDLParserCacheManager() {
        // Rechecked under the class lock so concurrent first callers create only one manager.
        if (wsdlParserCacheManager == null)
            wsdlParserCacheManager = new WSDLParserCacheManager();
        return wsdlParserCacheManager;
    }

    private WSDLParserCacheManager() {
        wsdlParserCache = new WSDLParserCache();
    }
}
