/*
 * Builds an Excel export of one dimension's members from its import template. exportData gets the
 * template workbook and queries member rows for the model and dimension, or the view. It then
 * links the rows into a parent/child tree and writes them depth-first into the first sheet from
 * row index 3. Finally it saves the workbook to the temp file cache and returns its URL.
 * Subclasses hook in through the query fields, the filter, extra columns, extra data and user ids.
 * The model cache, dimension, permissions, template entity and property cache are each fetched
 * lazily once and then shared by all later calls.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.ViewMemberSourceEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.excelImport.POIUtils;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;
import kd.epm.eb.olap.service.view.bean.utils.MemberVOAssistUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NotNull;

/**
 * @description 【成员导出】逻辑
 *
 */
public class DimMemberExportBasePlugin {

    private final static Log log = LogFactory.getLog(DimMemberExportBasePlugin.class);

    protected String memberKey;
    protected long modelId;
    protected long dimensionId;
    protected long viewId;

    /**
     * Filled once by getImportEntity, which supplies the template workbook, the header map and the
     * file name.
     */
    protected ImportEntity importData;

    /**
     * 获取属性值转换的辅助工具类
     */
    private MemberVOAssistUtils voUtils = null;

    protected MemberVOAssistUtils getVoUtils() {
        if (voUtils == null) {
            voUtils = MemberVOAssistUtils.get();
        }
        return voUtils;
    }

    public DimMemberExportBasePlugin(String memberKey, long modelId, long dimensionId, long viewId) {
        this.memberKey = memberKey;
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.viewId = viewId;
    }

    /**
     * 导出数据
     */
    public String exportData() {
        String fileUrl;
        // Begin and end markers are logged in the finally block, so they appear whether the export
        // succeeds or fails.
        LogStats stats = new LogStats("budget-export-log : ");
        stats.addInfo("begin-export.");
        try {
            Workbook workbook = getWorkbook();

            if (workbook == null) {
                // 下载模板失败，请联系管理员。
                throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员。", "DimMemberExportBasePlugin_0", "epm-eb-cube", new Object[0]));
            }

            List<Map<String, Object>> exportData = getExportData();
            if (exportData == null || exportData.isEmpty()) {
                // 没有可导出的数据或者没有当前维度的管理权限。
                throw new KDBizException(ResManager.loadKDString("没有可导出的数据或者没有当前维度的管理权限。", "DimMemberExportBasePlugin_1", "epm-eb-cube", new Object[0]));
            }
            // root is null when no parentless row matches the dimension number or the view root;
            // nothing is written then, but the empty template is still saved.
            MemberTreeNode root = buildTree(exportData);

            if (root != null) {
                // Only the root's children are passed, so the root member itself gets no row;
                // writing starts at row index 3 of the first sheet.
                setDataToBook(root.getChildren(), 3, workbook.getSheetAt(0));
            }

            try {
                String name = getImportEntity().getTemplateName();
                fileUrl = writeFile(workbook, name);
            } catch (IOException ex) {
                throw new KDException(ex, BosErrorCode.systemError);
            }

        } catch (KDBizException ex) {
            // Business exceptions pass through unchanged, while any other failure is wrapped below
            // with its message, or its stack trace text when the message is empty.
            throw ex;
        } catch (Throwable ex) {
            String tip = StringUtils.isEmpty(ex.getMessage()) ? Arrays.toString(ex.getStackTrace()) : ex.getMessage();
            throw new KDBizException(tip);
        } finally {
            stats.addInfo("end-export.");
            log.info(stats.toString());
        }
        return fileUrl;
    }

    /**
     * Walks the tree depth-first and returns the next free row index, so each child subtree
     * continues directly under its parent's row.
     */
    private int setDataToBook(List<MemberTreeNode> nodes, int rowIndex, Sheet firstSheet) {

        if (CollectionUtils.isEmpty(nodes)) {
            return rowIndex;
        }

        // The header lookup is rebuilt on every call, including each recursive call.
        Map<String, Header> headerData = getHeaderData();
        Map<String, Integer> numberRowHeadMap = new HashMap<>(16);
        for (Map.Entry<String, Header> headerEntry : headerData.entrySet()) {
            String columnNum = headerEntry.getValue().getColumnNum();
            if (StringUtils.isNotEmpty(columnNum)) {
                // Maps a header's columnNum to the header key parsed as an int, e.g. key "7" with
                // columnNum "disable" gives disable→7; a non-numeric key makes parseInt throw.
                numberRowHeadMap.put(columnNum, Integer.parseInt(headerEntry.getKey()));
            }
        }

        for (MemberTreeNode node : nodes) {

            // A filtered-out node uses no row, but its children are still visited below and can
            // still be written.
            if (filterMember(node)) {
                writeRow(rowIndex, firstSheet, node.getSelf(), numberRowHeadMap);
                rowIndex++;
            }

            // Each node's children are sorted by dseq, then number, just before they are written.
            rowIndex = setDataToBook(node.sort().getChildren(), rowIndex, firstSheet);
        }
        return rowIndex;
    }

    /**
     * 过滤成员
     */
    protected boolean filterMember(MemberTreeNode member) {

        if (member == null) {
            return false;
        }

        // A member passes only if the user may manage it and its membersource is not in the
        // excluded set.
        return checkPermission(IDUtils.toLong(member.getSelf().get("id"))) && !getMemberSource().contains((String) member.getSelf().get("membersource"));
    }

    private Set<String> memberSource = null;

    /**
     * Built once; with a view only the view preset source is excluded, otherwise the preset,
     * analyze-view and cosmic-invisible sources are.
     */
    protected Set<String> getMemberSource() {
        if (memberSource == null) {
            memberSource = new HashSet<>();
            if (hasView()) {
                memberSource.add(ViewMemberSourceEnum.PRESET.getIndex());
            } else {
                memberSource.add(MemberSourceEnum.PRESET.getIndex());
                memberSource.add(MemberSourceEnum.ANALYZE_VIEW.getIndex());
                memberSource.add(MemberSourceEnum.COSMIC_INVISIBLE.getIndex());
            }
        }
        return memberSource;
    }

    private IModelCacheHelper modelCacheHelper = null;

    protected IModelCacheHelper getModelCache() {

        if (modelCacheHelper == null) {
            modelCacheHelper = ModelCacheContext.getOrCreate(this.getModelId());
        }

        return modelCacheHelper;
    }

    protected Model getModel() {
        return this.getModelCache().getModelobj();
    }

    private Dimension dimension = null;

    protected Dimension getDimension() {
        if (dimension == null) {
            dimension = this.getModelCache().getDimension(this.getDimensionId());
        }
        return dimension;
    }

    protected String getDimensionNumber() {
        return getDimension().getNumber();
    }

    /**
     * Columns are, in order: number, shownumber (non-EB models only), name, simplename and parent
     * number. Subclass cells follow, and the disable cell is placed by header lookup rather than
     * by position.
     */
    protected void writeRow(int rowIndex, Sheet sheet, Map<String, Object> object, Map<String, Integer> headRowMap) {
        int cellNum = 0;
        Row row = sheet.createRow(rowIndex);
        setCellValue(row.createCell(cellNum++), (String) object.get("number"));
        if (!getModel().isModelByEB()) {
            setCellValue(row.createCell(cellNum++), (String) object.get("shownumber"));
        }
        setCellValue(row.createCell(cellNum++), (String) object.get("name"));
        setCellValue(row.createCell(cellNum++), (String) object.get("simplename"));
        setCellValue(row.createCell(cellNum++), (String) object.get("parent.number"));

        setSelfDataToBook(row, cellNum, object, headRowMap);

        Dimension dimension = getDimension();
        // 维度有停用/启用的概念，才会导出树上的停用字段
        if (Dimension.hasDisable(dimension.getDimNum()) || !dimension.isPreset()) {
            Integer disableColumn = headRowMap.get("disable");
            if (disableColumn != null) {
                setCellValue(row.createCell(disableColumn), getVoUtils().getDisable(object.get("disable")));
            }
        }

    }

    /**
     * 科目成员导出时重写
     */
    protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object,
                                     Map<String, Integer> numberRowHeadMap) {
        // 其他类样式不用实现
    }

    /**
     * 导出属性
     */
    protected void exportCustomProperty(Row row, int cellNum, Map<String, Object> object) {

        // Values go into consecutive cells in the property map's iteration order. When a member
        // has no value, the cell is not created but the index still advances, so later properties
        // stay in their columns.
        if (getModel().isModelByBGMD() || getModel().isModelByNewEB()) {
            Map<String, CustomProperty> properties = getCustomProperties();
            if (CollectionUtils.isEmpty(properties)) {
                return;
            }

            // 只查对应成员对应属性的值
            for (Map.Entry<String, CustomProperty> entry : properties.entrySet()) {
                CustomPropertyValue propValue = getPropCache().getPropertyValueByMemNumber(getDimensionNumber(),
                        entry.getKey(), (String) object.get("number"));
                if (propValue != null) {
                    setCellValue(row.createCell(cellNum), propValue.getNumber());
                }
                cellNum++;
            }
        }
    }

    private MemberPropCache propCache = null;

    protected MemberPropCache getPropCache() {
        if (propCache == null) {
            propCache = MemberPropCacheService.getOrCreate(getModelId());
        }
        return propCache;
    }


    /**
     * The DataSet is closed by try-with-resources once its rows have been copied into maps. The
     * hooks then run on that list, extra data first and users second.
     */
    protected List<Map<String, Object>> getExportData() {
        List<Map<String, Object>> result;
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryExportData", getQueryMemberModel(), getQueryFields(),
                getQueryBuilder().toArray(), null)) {
            result = CommonServiceHelper.transDataSet(ds);
        }

        queryExtData(result);

        // 查询用户数据
        queryUser(result);

        return result;
    }

    /**
     * Replaced, not merged, by queryUser, and empty unless some subclass collects user ids.
     */
    private Map<Object, DynamicObject> user = Maps.newHashMap();

    protected Map<Object, DynamicObject> getUser() {
        return user;
    }

    /**
     * 查询其他数据
     */
    protected void queryExtData(List<Map<String, Object>> result) {
    }

    /**
     * 查询用户数据
     */
    protected void queryUser(List<Map<String, Object>> result) {

        if (CollectionUtils.isEmpty(result)) {
            return;
        }

        // The linked set drops duplicate ids and keeps first-seen order; the base getUserId adds
        // nothing, so the query below only runs when a subclass adds ids.
        Set<Long> userIds = Sets.newLinkedHashSet();
        result.forEach(obj -> getUserId(obj, userIds));

        if (CollectionUtils.isNotEmpty(userIds)) {
            user = BusinessDataServiceHelper.loadFromCache("bos_user",
                    "id,number,name", new QFilter("id", "in", userIds).toArray());
        }
    }

    /**
     * 获取用户编码，默认没有用户字段
     *
     * @param obj 数据
     */
    protected void getUserId(@NotNull Map<String, Object> obj, @NotNull Set<Long> userIds) {
    }

    /**
     * With an active view the rows come from the view member entity, otherwise from the entity
     * named by memberKey.
     */
    protected String getQueryMemberModel() {
        if (hasView()) {
            return "eb_viewmember";
        }
        return getMemberKey();
    }

    protected String getQueryFields() {
        // The parent id is aliased to "parent", which buildTree uses to link rows; "parent.number"
        // is filled in later by buildTree, not by the query.
        String fields = "id,number,name,aggoprt,dseq,disable,parent.id as parent,membersource";
        if (!getModel().isModelByEB()) {
            fields = fields + ",shownumber";
        }
        if(Dimension.hasSimpleName(getMemberKey())){
            fields = fields+",simplename";
        }
        return fields;
    }

    protected QFBuilder getQueryBuilder() {
        QFBuilder builder = new QFBuilder();
        // Limits rows to this model and dimension; subclasses add further conditions to this
        // builder.
        builder.add("model", "=", this.getModelId());
        builder.add("dimension", "=", this.getDimensionId());
        return builder;
    }

    /**
     * 权限相关
     */
    private boolean initPermission = false;
    /**
     * A null result means no restriction, logged as admin, so the separate flag is needed to avoid
     * querying again when the cached value is null.
     */
    private Set<Long> permissions = null;

    public Set<Long> getPermissions() {
        if (!initPermission) {
            permissions = DimMembPermHelper.getPermMembIds(getDimensionNumber(),
                    this.getModelId(), 0L,
                    getViewId(), DimMembPermType.MANAGER, true);
            if (permissions == null) {
                log.info("MemberPermValidator-is admin.");
            }
            initPermission = true;
        }
        return permissions;
    }

    protected boolean checkPermission(Long memberId) {
        // A null permission set lets every member through; otherwise the member id must be in the
        // set.
        return getPermissions() == null || getPermissions().contains(memberId);
    }

    /**
     * Serialises the workbook into memory and saves it under fileName plus ".xlsx" with 10000 as
     * the last argument. The input stream is closed in finally and the output stream by
     * try-with-resources.
     */
    public static String writeFile(Workbook wb, String fileName) throws IOException {

        ByteArrayInputStream inStream = null;
        try (ByteArrayOutputStream outStream = new ByteArrayOutputStream()) {
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());

            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", inStream, 10000);
        } finally {
            POIUtils.safeClose(inStream);
        }
    }

    protected Workbook getWorkbook() {
        return FileImportUtils.getInstance(this.getImportEntity()).createImportTemplate();
    }

    protected void setCellValue(Cell cell, String value) {
        cell.setCellValue(value);
    }

    protected String getMemberKey() {
        return memberKey;
    }

    /**
     * A view counts only for non-EB models whose view id IDUtils reports as not null.
     */
    protected boolean hasView() {
        return !getModel().isModelByEB() && IDUtils.isNotNull(this.getViewId());
    }

    protected long getModelId() {
        return modelId;
    }

    protected long getDimensionId() {
        return dimensionId;
    }

    protected long getViewId() {
        return viewId;
    }

    /**
     * 获取导出模板数据
     */
    protected ImportEntity getImportEntity() {
        // Builds the template by reflection. It loads the import context class by name and creates
        // it with a null page cache, the model cache, the dimension number and name, and the
        // member key. It passes the context to the header class's get method and then calls
        // getTemplateData(false). An InvocationTargetException is unwrapped to its cause, and the
        // failure is rethrown as a KDBizException carrying that cause's message.
        if (importData == null) {
            try {
                Class<?> contextClass = Class.forName("kd.epm.eb.formplugin.importplugin.ImportContext");
                Constructor<?> constructor = contextClass.getDeclaredConstructor(IPageCache.class, IModelCacheHelper.class, String.class, String.class, String.class);
                Object context = constructor.newInstance(null, getModelCache(), getDimensionNumber(), getDimension().getName(), getMemberKey());

                Class<?> headerClass = Class.forName("kd.epm.eb.formplugin.importplugin.ImportTemplateHeader");
                Method method = headerClass.getMethod("get", contextClass);
                Object header = method.invoke(contextClass, context);

                method = header.getClass().getMethod("getTemplateData", boolean.class);

                importData = (ImportEntity) method.invoke(header, false);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
                throw (KDBizException) new KDBizException(cause.getMessage()).initCause(cause);
            }
        }

        return importData;
    }

    protected Map<String, Header> getHeaderData() {
        return getImportEntity().getSheetHeaderMap();
    }

    private Map<String, CustomProperty> customProperties = null;

    protected Map<String, CustomProperty> getCustomProperties() {
        // Other model types get an empty map, so exportCustomProperty writes nothing for them.
        if (!getModel().isModelByBGMD() && !getModel().isModelByNewEB()) {
            return Collections.emptyMap();
        }
        if (customProperties == null) {
            customProperties = DimensionPropertyServiceHelper.getInstance().queryDimCustomProperties(this.getModelId(), this.getDimensionId());
        }
        return customProperties;
    }

    /**
     * 组装树形结构数据
     */
    private MemberTreeNode buildTree(List<Map<String, Object>> datas) {
        // The map is keyed by member id and keeps query order, so orphan members are collected in
        // that order.
        Map<Long, MemberTreeNode> dataMap = new LinkedHashMap<>(datas.size());
        for (Map<String, Object> data : datas) {
            dataMap.put(IDUtils.toLong(data.get("id")), new MemberTreeNode(data));
        }

        MemberTreeNode root = null;
        // 当前视图成员查询
        Member viewRootMember = null;
        if (IDUtils.isNotNull(this.getViewId())) {
            viewRootMember = getModelCache().getRootMember(getDimensionNumber(), this.getViewId());
        }

        List<MemberTreeNode> noParentMember = new ArrayList<>(dataMap.size());
        for (MemberTreeNode entry : dataMap.values()) {
            // A parent missing from the rows, for example filtered out by the query, makes the row
            // parentless.
            MemberTreeNode parent = dataMap.get(IDUtils.toLong(entry.getSelf().get("parent")));
            if (parent == null) {
                // A parentless row becomes root if its number equals the dimension number or the
                // view root member's number; if several match, the last one wins.
                if (StringUtils.equals(getDimensionNumber(), (String) entry.getSelf().get("number"))) {
                    root = entry;
                    continue;
                }
                // 当前树根换成了视图根成员
                if (viewRootMember != null && StringUtils.equals(viewRootMember.getNumber(), (String) entry.getSelf().get("number"))) {
                    root = entry;
                    continue;
                }
                noParentMember.add(entry);
                continue;
            }
            parent.addChildren(entry);
            // Copies the parent's number into the child row so writeRow can output it as the
            // parent column.
            entry.getSelf().put("parent.number", parent.getSelf().get("number"));
        }
        Comparator<MemberTreeNode> comparator = Comparator.comparingLong(n -> IDUtils.toLong(n.getSelf().get("dseq")));
        comparator = comparator.thenComparing(n -> (String) n.getSelf().get("number"));

        // The whole tree is sorted first, and orphans are appended afterwards, so they follow the
        // root's sorted children. For example, rows R (dimension number), B (parent R) and C
        // (parent absent) give root R with children [B, C].
        if (root != null) {
            root.allSort(comparator);
            if (!noParentMember.isEmpty()) {
                root.addChildren(noParentMember);
            }
        }

        return root;
    }

    /**
     * Wraps one queried row map; the children list is only created when the first child is added,
     * so getChildren returns null for leaves.
     */
    public static class MemberTreeNode implements Comparable<MemberTreeNode> {

        private final Map<String, Object> self;

        private List<MemberTreeNode> children = null;

        private MemberTreeNode(Map<String, Object> self) {
            this.self = self;
        }

        public List<MemberTreeNode> getChildren() {
            return children;
        }

        public void addChildren(MemberTreeNode child) {
            if (child == null) {
                return;
            }
            if (children == null) {
                children = Lists.newArrayList();
            }
            children.add(child);
        }

        public void addChildren(List<MemberTreeNode> children) {
            if (children == null || children.isEmpty()) {
                return;
            }
            if (this.children == null) {
                this.children = Lists.newArrayList();
            }
            this.children.addAll(children);
        }

        public Map<String, Object> getSelf() {
            return self;
        }

        /**
         * Sorts children in place by natural order and returns this, so it can be chained into
         * getChildren.
         */
        public MemberTreeNode sort() {
            if (children != null) {
                Collections.sort(children);
            }
            return this;
        }

        /**
         * Recursively sorts every level below this node with the given comparator; a null
         * comparator or a leaf stops the recursion.
         */
        public void allSort(Comparator<MemberTreeNode> comparator) {
            if (comparator == null || children == null) {
                return;
            }
            children.sort(comparator);

            for (MemberTreeNode child : children) {
                child.allSort(comparator);
            }
        }

        @Override
        public int compareTo(MemberTreeNode o) {
            Object seq1 = this.self.get("dseq");
            Object seq2 = o.getSelf().get("dseq");
            // dseq values are compared as longs through IDUtils, and the member numbers break
            // ties.
            int compare = IDUtils.toLong(seq1).compareTo(IDUtils.toLong(seq2));
            if (compare == 0) {
                compare = ((String) this.self.get("number")).compareTo((String) o.getSelf().get("number"));
            }
            return compare;
        }
    }
}
