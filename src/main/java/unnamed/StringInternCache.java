/*
 * Bounded LRU cache mapping strings to their String.intern() forms; intern is synchronized, and
 * access order plus removeEldestEntry keep at most 100 entries.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StringInternCache extends LinkedHashMap<String, String> {
   public static final StringInternCache instance = new StringInternCache();

   public StringInternCache() {
      // The true flag orders by access, so a hit moves to the end and eviction drops the least
      // recently used.
      super(100, 0.8f, true);
   }

   public synchronized String intern(String str) {
      String cached = get(str);
      if (cached == null) {
         cached = str.intern();
         put(cached, cached);
      }
      return cached;
   }

   @Override
   public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
      return this.size() > 100;
   }
}
