/*
 * Exports entity dimension members to a spreadsheet row by row, adding owner, executor, creator
 * and modifier users, create and modify times and a description to the base member fields. When
 * hasView() is true, the main query is filtered by view and returns modifydate and memberid only.
 * queryExtData then runs a second query without the view filter and copies the audit and
 * description fields onto each result map, matching member id to memberid. getUserId gathers the
 * four user ids, queryUser turns them into name and number keys, and setSelfDataToBook writes
 * those keys into cells.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.DateTimeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;

import org.jetbrains.annotations.NotNull;

public class EntityMemberExport extends DimMemberExportBasePlugin {

    public EntityMemberExport(String memberKey, long modelId, long dimensionId, long viewId){
        super(memberKey, modelId, dimensionId, viewId);
    }

    @Override
    protected String getQueryFields() {
        // With a view, modifydate is aliased as modifytime so setSelfDataToBook reads one key in
        // both modes. memberid is selected so that queryExtData can match each view row to its
        // member.
        String queryFields = super.getQueryFields();
        queryFields += ", modifier";
        if (hasView()) {
            queryFields += ", modifydate as modifytime, memberid";
        }else {
            queryFields += ", modifytime, creator.id as creator, owner.id as owner, executor.id as executor, createtime, description";
        }
        return queryFields;
    }

    @Override
    protected QFBuilder getQueryBuilder() {
        if (hasView()) {
            return getQueryViewBuilder();
        }
        // 不带视图
        return getQueryDefaultBuilder();
    }

    /**
     * Also used by queryExtData, which needs the member filter without the view condition. Offset
     * entries (isoffsetentry = 0 test) are left out in both modes.
     */
    private QFBuilder getQueryDefaultBuilder() {
        QFBuilder builder = super.getQueryBuilder();
        // 非偏差
        builder.add("isoffsetentry", "=", "0");
        return builder;
    }

    private QFBuilder getQueryViewBuilder() {
        QFBuilder builder = super.getQueryBuilder();
        // 视图下，应用范围 包含 被选中的视图
        builder.add("view", "=", getViewId());
        // 非偏差
        builder.add("isoffsetentry", "=", "0");
        return builder;
    }

    @Override
    protected void queryExtData(List<Map<String, Object>> result) {
        // 除基础属性外特有属性的查询
        super.queryExtData(result);
        // Without a view, the main query already returned these fields, so no second query is
        // needed.
        if(hasView()) {
            Map<Long, Map<String, Object>> memberMap = Maps.newLinkedHashMap();
            // Keyed by memberid, so the value must be a Long or null. If two results share a
            // memberid, the later map replaces the earlier one and only that map gets the extra
            // fields.
            result.forEach(m -> memberMap.put((Long) m.get("memberid"), m));
            String fields = "id,modifytime,creator.id as creator,owner.id as owner,executor.id as executor,createtime,description";
            // The try-with-resources block closes the DataSet even if copying a row fails.
            try(DataSet ds = QueryServiceHelper.queryDataSet("queryMember", getMemberKey(), fields, getQueryDefaultBuilder().toArray(),null)){
                if(ds!=null){
                    for(Row row : ds){
                        Map<String,Object> object = memberMap.get(row.getLong("id"));
                        // Rows that have no matching view result are skipped.
                        if(object!=null){
                            object.put("creator",row.getLong("creator"));
                            object.put("owner",row.getLong("owner"));
                            object.put("executor",row.getLong("executor"));
                            object.put("createtime",row.getDate("createtime"));
                            object.put("description",row.getString("description"));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void queryUser(List<Map<String, Object>> result) {
        super.queryUser(result);
        // A member whose user id is not found in getUser() gets no name or number key.
        // setSelfDataToBook then reads null for those cells.
        for(Map<String, Object> member : result){
            DynamicObject user = getUser().get(member.get("owner"));
            if(user != null){
                member.put("owner.name",user.getString("name"));
                member.put("owner.number",user.getString("number"));
            }
            user = getUser().get(member.get("executor"));
            if(user != null){
                member.put("executor.name",user.getString("name"));
                member.put("executor.number",user.getString("number"));
            }
            user = getUser().get(member.get("creator"));
            if(user != null){
                member.put("creator.name",user.getString("name"));
                member.put("creator.number",user.getString("number"));
            }
            user = getUser().get(member.get("modifier"));
            if(user != null){
                member.put("modifier.name",user.getString("name"));
                member.put("modifier.number",user.getString("number"));
            }
        }
    }

    @Override
    protected void getUserId(@NotNull Map<String, Object> obj, @NotNull Set<Long> userIds) {
        // Ids go into a set, so a user who is both owner and creator is collected once.
        userIds.add(IDUtils.toLong(obj.get("owner")));
        userIds.add(IDUtils.toLong(obj.get("executor")));
        userIds.add(IDUtils.toLong(obj.get("creator")));
        userIds.add(IDUtils.toLong(obj.get("modifier")));
    }

    @Override
    protected void setSelfDataToBook(org.apache.poi.ss.usermodel.Row row, int cellNum, Map<String, Object> object, Map<String, Integer> numberRowHeadMap) {
        // 操作类型
        setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));
        setCellValue(row.createCell(cellNum++), (String) object.get("owner.name"));
        setCellValue(row.createCell(cellNum++), (String) object.get("owner.number"));
        setCellValue(row.createCell(cellNum++), (String) object.get("executor.name"));
        setCellValue(row.createCell(cellNum++), (String) object.get("executor.number"));
        exportCustomProperty(row, cellNum, object);
        Integer creatorColumn = numberRowHeadMap.get("creator.name");
        if (creatorColumn != null) {
            // Example: creatorColumn 10 writes creator name at 10, create time at 11, modifier name
            // at 12, modify time at 13.
            int columnIndex = creatorColumn;
            setCellValue(row.createCell(columnIndex++), (String) object.get("creator.name"));//创建人
            setCellValue(row.createCell(columnIndex++), DateTimeUtils.format(DateTimeUtils.parse((Date) object.get("createtime")), DateTimeUtils.DEFAULT_FORMAT));//创建时间
            setCellValue(row.createCell(columnIndex++), (String) object.get("modifier.name"));//最后修改人
            setCellValue(row.createCell(columnIndex), DateTimeUtils.format(DateTimeUtils.parse((Date) object.get("modifytime")), DateTimeUtils.DEFAULT_FORMAT));//最近修改时间
        }
        // Written only when the header has a description column.
        Integer descriptionColumn = numberRowHeadMap.get("description");
        if(descriptionColumn != null){
            setCellValue(row.createCell(descriptionColumn), (String) object.get("description"));//描述
        }
    }

}
