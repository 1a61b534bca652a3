package kd.epm.eb.common.cache;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * The current user's rights on dimension members.
 */
public class DimMembPermHelper {

    /**
     * The ids of the members of the dimension (in the view, 0 for none) on which the current user was
     * granted the right, or null when the user administers the model and so has every right.
     *
     * @param bizModelId     the business model; rights are held for the whole model, so it is not read
     * @param includeInherit whether rights reach the members' children; rights here are granted on
     *                       each member, so it is not read
     */
    public static Set<Long> getPermMembIds(String dimNumber, long modelId, long bizModelId, long viewId,
                                           DimMembPermType permType, boolean includeInherit) {
        long userId = RequestContext.get().getCurrUserId();
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        builder.add("userid", "=", userId);
        try (DataSet ds = QueryServiceHelper.queryDataSet("isModelAdmin", "eb_modeladmin", "id", builder.toArray(), null)) {
            // Any admin row is enough. Null, not an empty set, means the user has every member.
            if (ds.iterator().hasNext()) {
                return null;
            }
        }
        // The builder still holds the model and user filters, so these add to them and the query
        // stays with this user in this model.
        builder.add("dimension", "=", dimNumber);
        builder.add("view", "=", viewId);
        builder.add("permtype", "=", permType.name());
        Set<Long> memberIds = Sets.newHashSet();
        try (DataSet ds = QueryServiceHelper.queryDataSet("getPermMembIds", "eb_memberperm", "member", builder.toArray(), null)) {
            for (Row row : ds) {
                memberIds.add(row.getLong("member"));
            }
        }
        // Empty when the user holds no right of this type. That means no member, unlike null.
        return memberIds;
    }
}
