package kd.epm.eb.common.cache.impl;

/**
 * A budget model, of one of the types EB, BGMD or NEWEB.
 */
public class Model {

    private final long id;
    private final String modelType;

    /**
     * modelType is the raw modeltype value of the model row.
     */
    public Model(long id, String modelType) {
        this.id = id;
        this.modelType = modelType;
    }

    public long getId() {
        return id;
    }

    /**
     * True for a model of the classic EB type.
     */
    public boolean isModelByEB() {
        // Types match exactly and are case-sensitive. A null or unknown type makes all three
        // checks false.
        return "EB".equals(modelType);
    }

    /**
     * True for a budget-management (BGMD) model.
     */
    public boolean isModelByBGMD() {
        return "BGMD".equals(modelType);
    }

    /**
     * True for a model of the new EB type.
     */
    public boolean isModelByNewEB() {
        return "NEWEB".equals(modelType);
    }
}
