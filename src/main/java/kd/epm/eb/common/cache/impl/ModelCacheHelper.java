/*
 * Serves a model's cached structure and reads each part from the database only when it is first
 * asked for: the model type from eb_model, all dimensions from eb_dimension, and one root member
 * per view from eb_viewmember. Both getDimension overloads go through the same lazily filled id
 * map, and getRootMember uses that map to turn a dimension number into an id.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * The cache of one model: the model, its dimensions and the root members of its views, each read
 * from the database on first use.
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final long modelId;

    private Model model = null;
    private Map<Long, Dimension> dimensions = null;
    private final Map<Long, Member> viewRootMembers = Maps.newConcurrentMap();

    public ModelCacheHelper(long modelId) {
        this.modelId = modelId;
    }

    @Override
    public Model getModelobj() {
        if (model == null) {
            QFBuilder builder = new QFBuilder();
            builder.add("id", "=", modelId);
            try (DataSet ds = QueryServiceHelper.queryDataSet("getModel", "eb_model", "modeltype", builder.toArray(), null)) {
                for (Row row : ds) {
                    model = new Model(modelId, row.getString("modeltype"));
                }
            }
        }
        // Stays null when eb_model has no row for the id; when there are several rows, the last
        // one read wins.
        return model;
    }

    @Override
    public Dimension getDimension(long id) {
        return getDimensions().get(id);
    }

    @Override
    public Dimension getDimension(String number) {
        // A linear scan in the order the dimensions were read; the first dimension with an equal
        // number wins, and null is returned when none matches.
        return getDimensions().values().stream().filter(d -> d.getNumber().equals(number)).findFirst().orElse(null);
    }

    /**
     * All dimensions of the model, by id.
     */
    private Map<Long, Dimension> getDimensions() {
        if (dimensions == null) {
            Map<Long, Dimension> result = Maps.newLinkedHashMap();
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", modelId);
            try (DataSet ds = QueryServiceHelper.queryDataSet("getDimensions", "eb_dimension",
                    "id,number,name,dimnum,ispreset", builder.toArray(), null)) {
                for (Row row : ds) {
                    result.put(row.getLong("id"), new Dimension(row.getLong("id"), row.getString("number"),
                            row.getString("name"), row.getLong("dimnum").intValue(), Boolean.TRUE.equals(row.get("ispreset"))));
                }
            }
            // Assigned only after the whole query has been read, so a failing query leaves the
            // field null and the next call queries again.
            dimensions = result;
        }
        return dimensions;
    }

    /**
     * The view's member that has no parent.
     */
    @Override
    public Member getRootMember(String dimNumber, long viewId) {
        // Entries are keyed by view id alone, so the dimNumber of the first call for a view
        // decides the cached member. When no root row exists the function returns null, which
        // computeIfAbsent does not store, so later calls query again.
        return viewRootMembers.computeIfAbsent(viewId, v -> {
            QFBuilder builder = new QFBuilder();
            builder.add("model", "=", modelId);
            builder.add("dimension", "=", getDimension(dimNumber).getId());
            builder.add("view", "=", viewId);
            // A parent of 0 marks the member that has no parent.
            builder.add("parent", "=", 0L);
            try (DataSet ds = QueryServiceHelper.queryDataSet("getViewRootMember", "eb_viewmember", "number", builder.toArray(), null)) {
                for (Row row : ds) {
                    return new Member(row.getString("number"));
                }
            }
            return null;
        });
    }
}
