package kd.epm.eb.formplugin.importplugin;

import kd.bos.form.IPageCache;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * What an import or export of dimension members works on: the model, the dimension and its member
 * table.
 */
public class ImportContext {

    private final IModelCacheHelper modelCacheHelper;
    private final String dimNumber;
    private final String dimName;
    private final String memberKey;

    /**
     * @param pageCache the calling form's page cache; the template needs nothing from it
     */
    public ImportContext(IPageCache pageCache, IModelCacheHelper modelCacheHelper, String dimNumber, String dimName, String memberKey) {
        // pageCache is not kept. dimNumber must name a dimension of the model, and memberKey
        // decides which template columns appear.
        this.modelCacheHelper = modelCacheHelper;
        this.dimNumber = dimNumber;
        this.dimName = dimName;
        this.memberKey = memberKey;
    }

    public IModelCacheHelper getModelCacheHelper() {
        return modelCacheHelper;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getDimName() {
        return dimName;
    }

    /**
     * Compared exactly with the member table names that ImportTemplateHeader checks.
     */
    public String getMemberKey() {
        return memberKey;
    }
}
