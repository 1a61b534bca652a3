/*
 * Fills an in-memory H2 database from the schema script and example/sample.sql, sets the current
 * user, then builds the member exporter that the first argument picks and prints what its
 * exportData returns. The six arguments are read by position, so fewer than six fail with an index
 * error, and an id that is not a number fails in Long.parseLong.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.AccountMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.DimMemberExportBasePlugin;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.EntityMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.InternalCompanyMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.UserDefinedMemberExport;

/**
 * Does a form's part: exports the members of one dimension of example/sample.sql and prints the URL.
 * Arguments: exporter (base, account, entity, ic or userdefined), member key, model id, dimension id,
 * view id (a dataset id for accounts), current user id.
 */
public class ExportExample {

    public static void main(String[] args) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection below is
        // closed, so the loaded rows are still there when the exporter queries.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        System.setProperty(QueryServiceHelper.DB_URL_PROPERTY, url);
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/eb-schema.sql'");
            // The schema script must run first, since the sample rows go into its tables.
            statement.execute("RUNSCRIPT FROM 'example/sample.sql'");
        }
        // Set before exporting, because DimMembPermHelper reads the current user from
        // RequestContext to look up rights.
        RequestContext.get().setCurrUserId(Long.parseLong(args[5]));
        String memberKey = args[1];
        long modelId = Long.parseLong(args[2]);
        long dimensionId = Long.parseLong(args[3]);
        long id = Long.parseLong(args[4]);
        DimMemberExportBasePlugin exporter;
        switch (args[0]) {
            case "account":
                exporter = new AccountMemberExport(memberKey, modelId, dimensionId, id);
                break;
            case "entity":
                exporter = new EntityMemberExport(memberKey, modelId, dimensionId, id);
                break;
            case "ic":
                exporter = new InternalCompanyMemberExport(memberKey, modelId, dimensionId, id);
                break;
            case "userdefined":
                exporter = new UserDefinedMemberExport(memberKey, modelId, dimensionId, id);
                break;
            // Any first argument not listed above, such as base, falls back to the base exporter.
            default:
                exporter = new DimMemberExportBasePlugin(memberKey, modelId, dimensionId, id);
        }
        System.out.println(exporter.exportData());
    }
}
