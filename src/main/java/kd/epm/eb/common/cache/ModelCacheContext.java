package kd.epm.eb.common.cache;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

/**
 * Holds one cache object a model.
 */
public class ModelCacheContext {

    private static final Map<Long, IModelCacheHelper> CACHES = Maps.newConcurrentMap();

    /**
     * The cache of the model, created on first use.
     */
    public static IModelCacheHelper getOrCreate(long modelId) {
        // One helper per model id, kept for the process; nothing here removes it.
        return CACHES.computeIfAbsent(modelId, ModelCacheHelper::new);
    }
}
