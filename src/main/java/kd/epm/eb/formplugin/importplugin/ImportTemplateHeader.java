/*
 * Builds the column list of a dimension's member template from the model type, the member table
 * key and the dimension's kind, then names the template after the dimension. Columns go into a
 * LinkedHashMap under consecutive string indexes 0, 1, 2 and so on, which FileImportUtils turns
 * into sheet columns. The custom property columns come from DimensionPropertyServiceHelper. For
 * example, an internal company table in a model that is not EB gets only number, shownumber, name
 * and parent.number, at 0 to 3.
 */
package kd.epm.eb.formplugin.importplugin;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

/**
 * The columns of the member template of a dimension, chosen by the kind of member its member table
 * holds, in the order the member exporters write them.
 */
public class ImportTemplateHeader {

    /**
     * The resource project under which loadKDString looks up the titles.
     */
    private static final String PROJECT = "epm-eb-formplugin";

    private final ImportContext context;

    private ImportTemplateHeader(ImportContext context) {
        this.context = context;
    }

    public static ImportTemplateHeader get(ImportContext context) {
        return new ImportTemplateHeader(context);
    }

    /**
     * The template: its name and its columns.
     *
     * @param isImport true for an import, false for an export; both have the same columns
     */
    public ImportEntity getTemplateData(boolean isImport) {
        Model model = context.getModelCacheHelper().getModelobj();
        // Found by number through the model cache; its id selects the custom properties, and its
        // kind and preset flag decide the disable column.
        Dimension dimension = context.getModelCacheHelper().getDimension(context.getDimNumber());
        String memberKey = context.getMemberKey();
        boolean account = "eb_accountmembertree".equals(memberKey);
        boolean entity = "eb_entitymembertree".equals(memberKey);
        boolean userDefined = "eb_userdefinedmembertree".equals(memberKey);
        boolean internalCompany = "eb_icmembertree".equals(memberKey);
        // Only account, entity and user-defined member tables get the summary method column and
        // custom properties; internal companies and any other table do not.
        boolean withAggOprtAndProperties = account || entity || userDefined;

        Map<String, Header> headers = Maps.newLinkedHashMap();
        addHeader(headers, "number", ResManager.loadKDString("编码", "ImportTemplateHeader_0", PROJECT));
        // The display number column is left out only for the classic EB type.
        if (!model.isModelByEB()) {
            addHeader(headers, "shownumber", ResManager.loadKDString("显示编码", "ImportTemplateHeader_1", PROJECT));
        }
        addHeader(headers, "name", ResManager.loadKDString("名称", "ImportTemplateHeader_2", PROJECT));
        if (Dimension.hasSimpleName(memberKey)) {
            addHeader(headers, "simplename", ResManager.loadKDString("简称", "ImportTemplateHeader_3", PROJECT));
        }
        addHeader(headers, "parent.number", ResManager.loadKDString("上级编码", "ImportTemplateHeader_4", PROJECT));
        if (withAggOprtAndProperties) {
            addHeader(headers, "aggoprt", ResManager.loadKDString("汇总方式", "ImportTemplateHeader_5", PROJECT));
        }
        if (account) {
            addHeader(headers, "accounttype", ResManager.loadKDString("科目类型", "ImportTemplateHeader_6", PROJECT));
            addHeader(headers, "drcrdirect", ResManager.loadKDString("借贷方向", "ImportTemplateHeader_7", PROJECT));
            addHeader(headers, "metric", ResManager.loadKDString("度量", "ImportTemplateHeader_8", PROJECT));
        }
        if (entity) {
            addHeader(headers, "owner.name", ResManager.loadKDString("负责人名称", "ImportTemplateHeader_9", PROJECT));
            addHeader(headers, "owner.number", ResManager.loadKDString("负责人编码", "ImportTemplateHeader_10", PROJECT));
            addHeader(headers, "executor.name", ResManager.loadKDString("执行人名称", "ImportTemplateHeader_11", PROJECT));
            addHeader(headers, "executor.number", ResManager.loadKDString("执行人编码", "ImportTemplateHeader_12", PROJECT));
        }
        // Custom properties become columns keyed by their own number and titled by their name, in
        // dseq order, and only in BGMD and new EB models; for entities they sit between the
        // executor and creator columns.
        if (withAggOprtAndProperties && (model.isModelByBGMD() || model.isModelByNewEB())) {
            for (CustomProperty property : DimensionPropertyServiceHelper.getInstance()
                    .queryDimCustomProperties(model.getId(), dimension.getId()).values()) {
                addHeader(headers, property.getNumber(), property.getName());
            }
        }
        if (entity) {
            addHeader(headers, "creator.name", ResManager.loadKDString("创建人", "ImportTemplateHeader_13", PROJECT));
            addHeader(headers, "createtime", ResManager.loadKDString("创建时间", "ImportTemplateHeader_14", PROJECT));
            addHeader(headers, "modifier.name", ResManager.loadKDString("最后修改人", "ImportTemplateHeader_15", PROJECT));
            addHeader(headers, "modifytime", ResManager.loadKDString("最近修改时间", "ImportTemplateHeader_16", PROJECT));
            addHeader(headers, "description", ResManager.loadKDString("描述", "ImportTemplateHeader_17", PROJECT));
        }
        // Disable appears for preset dimensions of kinds 1 and 2 and for every dimension that is
        // not preset, and never for internal companies; a preset dimension of any other kind gets
        // no disable column.
        if (!internalCompany && (Dimension.hasDisable(dimension.getDimNum()) || !dimension.isPreset())) {
            addHeader(headers, "disable", ResManager.loadKDString("是否停用", "ImportTemplateHeader_18", PROJECT));
        }
        // The dimension's name fills the %s of the localized title.
        String templateName = ResManager.loadKDString("%s成员导入模板", "ImportTemplateHeader_19", PROJECT, context.getDimName());
        return new ImportEntity(templateName, headers);
    }

    /**
     * Adds the next column.
     */
    private static void addHeader(Map<String, Header> headers, String columnNum, String name) {
        // The key is the map's size before the put, so columns are numbered in the order they are
        // added. For example, an EB account template gets number at 0, name at 1, simplename at 2,
        // parent.number at 3, aggoprt at 4, accounttype at 5, drcrdirect at 6 and metric at 7.
        headers.put(String.valueOf(headers.size()), new Header(columnNum, name));
    }
}
