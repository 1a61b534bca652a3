package kd.epm.eb.common.cache.propertycache;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * Holds one member property cache a model.
 */
public class MemberPropCacheService {

    private static final Map<Long, MemberPropCache> CACHES = Maps.newConcurrentMap();

    /**
     * The member property cache of the model, created on first use.
     */
    public static MemberPropCache getOrCreate(long modelId) {
        // One cache per model id, kept for the process. Its values are read once and not reloaded.
        return CACHES.computeIfAbsent(modelId, MemberPropCache::new);
    }
}
