package kd.epm.eb.common.cache;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * The cached structure of one budget model.
 */
public interface IModelCacheHelper {

    /**
     * The model itself.
     */
    Model getModelobj();

    /**
     * The model's dimension of this id, or null.
     */
    Dimension getDimension(long id);

    /**
     * The model's dimension of this number, or null.
     */
    Dimension getDimension(String number);

    /**
     * The root member of the view of the dimension, or null.
     */
    Member getRootMember(String dimNumber, long viewId);
}
