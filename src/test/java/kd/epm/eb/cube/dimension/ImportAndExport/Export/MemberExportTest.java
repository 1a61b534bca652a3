/*
 * Runs each exporter against an in-memory H2 database and checks the workbook it writes, column by
 * column. The static block points the query service at that database and loads the schema, the
 * field texts and three users once for the class. Each test then adds its own model, dimension and
 * member rows through execute, model and versionDimension, so all tests share one database and
 * only their distinct model ids keep them apart. A test calls exportData, passes the returned URL
 * to read, which turns the sheet into maps keyed by the third header row, and compares chosen
 * columns through values. The current user lives in a single RequestContext, so whichever step set
 * it last decides whose permissions an export sees.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * Each job exports the rows its test makes, under a model id of its own, and reads the file back.
 */
class MemberExportTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes; without
     * it every execute and every query would open an empty new database.
     */
    private static final String URL = "jdbc:h2:mem:export-test;DB_CLOSE_DELAY=-1";

    /**
     * Column order for view member rows; tests append the VALUES tuples, so each tuple must follow
     * this order.
     */
    private static final String VIEW_MEMBER = "INSERT INTO eb_viewmember (id, model, dimension, view, memberid, number, name, "
            + "shownumber, simplename, parent, dseq, aggoprt, disable, membersource) VALUES ";

    /**
     * Column order for entity tree rows; owner, executor, creator and modifier hold bos_user ids,
     * which the export shows as user name and number.
     */
    private static final String ENTITY_MEMBER = "INSERT INTO eb_entitymembertree (id, model, dimension, number, name, parent, "
            + "dseq, aggoprt, isoffsetentry, owner, executor, creator, createtime, modifier, modifytime, description) VALUES ";

    static {
        // Must be set before any query runs, because the query service reads this property on each
        // call and otherwise falls back to a different database.
        System.setProperty(QueryServiceHelper.DB_URL_PROPERTY, URL);
        // The eb_memberfieldtext rows are what exports show in place of codes, e.g. aggoprt '1'
        // becomes '-'; bos_user rows are (id, number, name), as the expected u2 for owner.number
        // and owner for owner.name of id 2 show.
        execute("RUNSCRIPT FROM 'classpath:/eb-schema.sql'",
                "INSERT INTO eb_memberfieldtext VALUES ('disable', '0', '否'), ('disable', '1', '是'), ('aggoprt', '0', '+'),"
                        + " ('aggoprt', '1', '-'), ('accounttype', '1', '资产'), ('drcrdirect', '1', '借')",
                "INSERT INTO bos_user VALUES (1, 'u1', 'admin'), (2, 'u2', 'owner'), (3, 'u3', 'executor')");
    }

    /**
     * Runs the statements in order on one connection, and a failing statement stops the rest;
     * SQLException is rethrown unchecked so the static block can use this helper.
     */
    private static void execute(String... statements) {
        try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A model of the type with its dimension; user 1 administers it and is the current user.
     */
    private static void model(long modelId, String modelType, String dimension, int dimNum, boolean preset) {
        // The dimension id is the model id with a 0 appended (201 gives 2010), the id the tests
        // later pass to the exporters; preset is written as the SQL literal true or false.
        execute("INSERT INTO eb_model VALUES (" + modelId + ", 'M', 'M', '" + modelType + "')",
                "INSERT INTO eb_modeladmin (model, userid) VALUES (" + modelId + ", 1)",
                "INSERT INTO eb_dimension VALUES (" + modelId + "0, " + modelId + ", '" + dimension + "', 'D', " + dimNum + ", " + preset + ")");
        // Resets the shared current user to the administrator, so a test that switched users
        // cannot affect a later one, whatever order the tests run in.
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * The data rows of the exported file, each as column key (the third header row) to cell text.
     */
    private static List<Map<String, String>> read(String url) throws Exception {
        assertTrue(url.endsWith(".xlsx"), url);
        List<Map<String, String>> rows = Lists.newArrayList();
        try (InputStream in = new URL(url).openStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Rows 0 and 1 are not read; row 2 holds the keys, and data starts at row 3.
            Row keys = sheet.getRow(2);
            for (int r = 3; r <= sheet.getLastRowNum(); r++) {
                Map<String, String> row = new LinkedHashMap<>();
                // getLastCellNum is one past the last cell index, so c covers every key column; an
                // empty cell formats to an empty string, which is why missing values are expected
                // as "".
                for (int c = 0; c < keys.getLastCellNum(); c++) {
                    row.put(keys.getCell(c).getStringCellValue(), new DataFormatter().formatCellValue(sheet.getRow(r).getCell(c)));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The values of the columns of each row.
     */
    private static List<List<String>> values(List<Map<String, String>> rows, String... keys) {
        List<List<String>> values = Lists.newArrayList();
        // Lists.transform gives a view that maps each key through row::get, so a key absent from
        // the header yields null instead of failing; List.equals then compares it element by
        // element with the expected lists.
        rows.forEach(row -> values.add(Lists.transform(asList(keys), row::get)));
        return values;
    }

    /**
     * A preset Version dimension: its root, two levels under it, and a preset member with a child.
     */
    private static void versionDimension(long modelId) {
        model(modelId, "BGMD", "Version", 4, true);
        // m completes each id and adds model and dimension, so an id is a digit followed by the
        // model id: for 201 the root is 1201, V1 is 3201 and V11 is 5201, and parents are written
        // the same way.
        String m = modelId + ", " + modelId + ", " + modelId + "0, ";
        // The root Version and P have membersource '1'; V11 and V12 share dseq 1 under V1, and PC
        // is an ordinary child of P.
        execute("INSERT INTO eb_versionmembertree (id, model, dimension, number, name, shownumber, simplename, parent, dseq, "
                + "membersource) VALUES (1" + m + "'Version', 'n', 's', 'a', 0, 0, '1'), (2" + m + "'V2', 'n2', 's2', 'a2', 1" + modelId
                + ", 2, null), (3" + m + "'V1', 'n1', 's1', 'a1', 1" + modelId + ", 1, null), (4" + m + "'V12', 'n12', 's12', 'a12', 3"
                + modelId + ", 1, null), (5" + m + "'V11', 'n11', 's11', 'a11', 3" + modelId + ", 1, null), (6" + m
                + "'P', 'np', 'sp', 'ap', 1" + modelId + ", 3, '1'), (7" + m + "'PC', 'npc', 'spc', 'apc', 6" + modelId + ", 1, null)");
    }

    @Test
    void exportsMembersInTreeOrder() throws Exception {
        versionDimension(201);

        // View 0 here; the expected rows leave out the root and P, whose membersource is '1', but
        // keep PC with P as its parent, and list members depth first by dseq: V1 (dseq 1) with its
        // children before V2 (dseq 2).
        List<Map<String, String>> rows = read(new DimMemberExportBasePlugin("eb_versionmembertree", 201, 2010, 0).exportData());

        assertEquals(asList("number", "shownumber", "name", "simplename", "parent.number"), Lists.newArrayList(rows.get(0).keySet()));
        // V11 (id 5201) and V12 (id 4201) tie on dseq 1 and V11 comes first, so ties are expected
        // in number order, not id order.
        assertEquals(asList(asList("V1", "s1", "n1", "a1", "Version"), asList("V11", "s11", "n11", "a11", "V1"),
                asList("V12", "s12", "n12", "a12", "V1"), asList("V2", "s2", "n2", "a2", "Version"), asList("PC", "spc", "npc", "apc", "P")),
                values(rows, "number", "shownumber", "name", "simplename", "parent.number"));
    }

    @Test
    void userWhoIsNotAdministratorGetsOnlyTheMembersItManages() throws Exception {
        versionDimension(202);
        // Permissions are per member: user 2 manages V1 (3202) and V11 (5202) only, and user 3's
        // grant on V2 must not reach user 2.
        execute("INSERT INTO eb_memberperm (model, dimension, userid, member, permtype) VALUES "
                + "(202, 'Version', 2, 3202, 'MANAGER'), (202, 'Version', 2, 5202, 'MANAGER'), (202, 'Version', 3, 2202, 'MANAGER')");
        // Set after versionDimension, which made user 1 current; user 2 has no eb_modeladmin row
        // for model 202.
        RequestContext.get().setCurrUserId(2L);

        List<Map<String, String>> rows = read(new DimMemberExportBasePlugin("eb_versionmembertree", 202, 2020, 0).exportData());

        // V12 (4202) is left out although its parent V1 is managed, so managing a member does not
        // extend to its children.
        assertEquals(asList(asList("V1"), asList("V11")), values(rows, "number"));
    }

    @Test
    void dimensionWithoutMembersFails() {
        // Model and dimension exist, but no member rows are inserted for model 203.
        model(203, "BGMD", "Version", 4, true);

        KDBizException ex = assertThrows(KDBizException.class,
                () -> new DimMemberExportBasePlugin("eb_versionmembertree", 203, 2030, 0).exportData());
        // The text is compared exactly, so any change to its wording must change this test too.
        assertEquals("没有可导出的数据或者没有当前维度的管理权限。", ex.getMessage());

        // A dimension whose model row is gone: the template fails, and its reason reaches the user.
        execute("INSERT INTO eb_dimension VALUES (2040, 204, 'Version', 'D', 4, true)");
        // Dimension 2040 is inserted by hand without model(), so model 204 has no eb_model or
        // eb_modeladmin row; the current user is still 1 from model(203).
        ex = assertThrows(KDBizException.class, () -> new DimMemberExportBasePlugin("eb_versionmembertree", 204, 2040, 0).exportData());
        assertTrue(ex.getCause() instanceof NullPointerException && StringUtils.isNotEmpty(ex.getMessage()), ex.getMessage());
    }

    @Test
    void exportsAccountsOfTheDatasetWithMetricsAndProperties() throws Exception {
        // An Account dimension of a NEWEB model, where account rows carry a dataset.
        model(301, "NEWEB", "Account", 2, true);
        // A1 is in dataset 7, A2 in dataset 0 and A3 in dataset 8; no disable value is inserted
        // for any account.
        execute("INSERT INTO eb_accountmembertree (id, model, dimension, dataset, number, name, parent, dseq, aggoprt, accounttype, "
                        + "drcrdirect) VALUES (3011, 301, 3010, 0, 'Account', 'n', 0, 0, '0', null, null), (3012, 301, 3010, 7, 'A1', 'n1', 3011, 1, "
                        + "'0', '1', '1'), (3013, 301, 3010, 0, 'A2', 'n2', 3011, 2, '1', '1', '1'), (3014, 301, 3010, 8, 'A3', 'n3', 3011, 3, '0', '1', '1')",
                "INSERT INTO eb_accountmetric (model, account, metricnumber) VALUES (301, 3012, 'M1'), (301, 3012, 'M2')",
                "INSERT INTO eb_customproperty VALUES (3011, 301, 3010, 'Color', 'c', 1)",
                "INSERT INTO eb_memberpropvalue (model, dimnumber, propnumber, membernumber, valuenumber) VALUES (301, 'Account', 'Color', 'A1', 'Red')");

        // The last argument 7 is A1's dataset; the expected rows are A1 and A2, so rows of dataset
        // 0 are kept with it, while A3 (dataset 8) and the root are not.
        List<Map<String, String>> rows = read(new AccountMemberExport("eb_accountmembertree", 301, 3010, 7).exportData());

        // metric follows the fixed columns, and each custom property (here Color) gets a column
        // keyed by its number, before disable.
        assertEquals(asList("number", "shownumber", "name", "simplename", "parent.number", "aggoprt", "accounttype", "drcrdirect",
                "metric", "Color", "disable"), Lists.newArrayList(rows.get(0).keySet()));
        // A1's two metrics join as M1,M2 with no space; A2 has neither metric nor property value,
        // so those cells are empty; disable shows the text of '0' though none was inserted.
        assertEquals(asList(asList("A1", "+", "资产", "借", "M1,M2", "Red", "否"), asList("A2", "-", "资产", "借", "", "", "否")),
                values(rows, "number", "aggoprt", "accounttype", "drcrdirect", "metric", "Color", "disable"));
    }

    @Test
    void exportsEntitiesWithoutViewOnEbModel() throws Exception {
        // An EB model exported with view 99, which has no eb_viewmember rows, so the expected
        // members come straight from eb_entitymembertree.
        model(401, "EB", "Entity", 1, true);
        // OFF is an offset entry (isoffsetentry '1'); E1 has owner 2, executor 3, creator 1,
        // modifier 2, both times and a description, while E2 has none of these.
        execute(ENTITY_MEMBER + "(4011, 401, 4010, 'Entity', 'n', 0, 0, '0', '0', null, null, null, null, null, null, null),"
                + "(4012, 401, 4010, 'E1', 'n1', 4011, 1, '0', '0', 2, 3, 1, '2026-01-02 03:04:05', 2, '2026-02-03 04:05:06', 'hq'),"
                + "(4013, 401, 4010, 'E2', 'n2', 4011, 2, '1', '0', null, null, null, null, null, null, null),"
                + "(4014, 401, 4010, 'OFF', 'n3', 4011, 3, '0', '1', null, null, null, null, null, null, null)");

        List<Map<String, String>> rows = read(new EntityMemberExport("eb_entitymembertree", 401, 4010, 99).exportData());

        // Entities have no shownumber column but keep simplename; owner and executor give name and
        // number, creator and modifier only a name.
        assertEquals(asList("number", "name", "simplename", "parent.number", "aggoprt", "owner.name", "owner.number", "executor.name",
                "executor.number", "creator.name", "createtime", "modifier.name", "modifytime", "description", "disable"),
                Lists.newArrayList(rows.get(0).keySet()));
        // Whole rows in header order: simplename is empty because the entity table has none, OFF
        // is not exported, the root Entity appears only as a parent, creator 1 shows admin and
        // modifier 2 shows owner.
        assertEquals(asList(asList("E1", "n1", "", "Entity", "+", "owner", "u2", "executor", "u3", "admin", "2026-01-02 03:04:05", "owner",
                "2026-02-03 04:05:06", "hq", "否"), asList("E2", "n2", "", "Entity", "-", "", "", "", "", "", "", "", "", "", "否")),
                Lists.transform(rows, row -> Lists.newArrayList(row.values())));
    }

    @Test
    void exportsEntitiesOfTheView() throws Exception {
        model(402, "NEWEB", "Entity", 1, true);
        // E1 and E2 sit under root 0 in the entity table; the view rows place them: EV
        // (membersource '1') as view root, E1 with memberid 4022, VP as a preset node, E2 with
        // view id 4024 but memberid 4023, and X in view 41. The UPDATE gives E1's view row its own
        // modifier and modify date.
        execute(ENTITY_MEMBER + "(4022, 402, 4020, 'E1', 'n1', 0, 1, '0', '0', 2, 3, 1, '2026-01-02 03:04:05', 2, null, 'hq'),"
                        + "(4023, 402, 4020, 'E2', 'n2', 0, 2, '0', '0', 3, 2, 2, null, 3, null, 'branch')",
                VIEW_MEMBER + "(4021, 402, 4020, 40, 0, 'EV', 'n', 's', null, 0, 0, '0', '0', '1'),"
                        + "(4022, 402, 4020, 40, 4022, 'E1', 'n1', 's1', null, 4021, 1, '0', '0', null),"
                        + "(4023, 402, 4020, 40, 0, 'VP', 'n2', 's2', null, 4021, 2, '0', '0', '1'),"
                        + "(4024, 402, 4020, 40, 4023, 'E2', 'n3', 's3', null, 4021, 3, '0', '0', '2'),"
                        + "(4025, 402, 4020, 41, 4023, 'X', 'n4', 's4', null, 4021, 4, '0', '0', null)",
                "UPDATE eb_viewmember SET modifier = 3, modifydate = '2026-03-04 05:06:07' WHERE id = 4022");

        List<Map<String, String>> rows = read(new EntityMemberExport("eb_entitymembertree", 402, 4020, 40).exportData());

        // Both rows have EV as parent, and E2's owner and description come from entity 4023, so
        // view rows are linked by memberid, not id; EV, VP and X are not exported. Modifier and
        // modifytime come from the view row: E1 shows executor (user 3) and the updated date, and
        // E2 shows empty cells although its entity has modifier 3.
        assertEquals(asList(asList("E1", "EV", "owner", "u2", "executor", "u3", "admin", "2026-01-02 03:04:05", "executor",
                "2026-03-04 05:06:07", "hq"), asList("E2", "EV", "executor", "u3", "owner", "u2", "owner", "", "", "", "branch")),
                values(rows, "number", "parent.number", "owner.name", "owner.number", "executor.name", "executor.number", "creator.name",
                        "createtime", "modifier.name", "modifytime", "description"));
    }

    @Test
    void exportsInternalCompaniesOfTheView() throws Exception {
        model(501, "BGMD", "InternalCompany", 5, true);
        // Only view members are inserted, none in eb_icmembertree; C1 is in view 50 and has
        // disable '1', C2 is in view 51.
        execute(VIEW_MEMBER + "(5011, 501, 5010, 50, 0, 'ICV', 'n', 's', null, 0, 0, '0', '0', '1'),"
                + "(5012, 501, 5010, 50, 1, 'C1', 'n1', 's1', null, 5011, 1, '0', '1', null),"
                + "(5013, 501, 5010, 51, 2, 'C2', 'n2', 's2', null, 5011, 2, '0', '0', null)");

        List<Map<String, String>> rows = read(new InternalCompanyMemberExport("eb_icmembertree", 501, 5010, 50).exportData());

        // C1 is exported although disabled, C2 is not because it belongs to view 51, and the view
        // root ICV shows as the parent.
        assertEquals(asList(asList("C1", "s1", "n1", "ICV")), values(rows, "number", "shownumber", "name", "parent.number"));
        // Four columns in all: internal companies get no simplename, aggoprt or disable column.
        assertEquals(4, rows.get(0).size());
    }

    @Test
    void exportsUserDefinedMembersOfTheViewWithPropertiesAndDisable() throws Exception {
        model(601, "NEWEB", "Project", 0, false);
        // Level is a custom property valued High for P1 only; P2 has aggoprt and disable '1', and
        // P3 lies in view 61.
        execute("INSERT INTO eb_customproperty VALUES (6011, 601, 6010, 'Level', 'l', 1)",
                "INSERT INTO eb_memberpropvalue (model, dimnumber, propnumber, membernumber, valuenumber) VALUES (601, 'Project', 'Level', 'P1', 'High')",
                VIEW_MEMBER + "(6011, 601, 6010, 60, 0, 'PV', 'n', 's', null, 0, 0, '0', '0', '1'),"
                        + "(6012, 601, 6010, 60, 1, 'P1', 'n1', 's1', 'a1', 6011, 1, '0', '0', null),"
                        + "(6013, 601, 6010, 60, 2, 'P2', 'n2', 's2', 'a2', 6011, 2, '1', '1', null),"
                        + "(6014, 601, 6010, 61, 3, 'P3', 'n3', 's3', 'a3', 6011, 3, '0', '0', null)");

        List<Map<String, String>> rows = read(new UserDefinedMemberExport("eb_userdefinedmembertree", 601, 6010, 60).exportData());

        // The property column sits between aggoprt and disable.
        assertEquals(asList("number", "shownumber", "name", "simplename", "parent.number", "aggoprt", "Level", "disable"),
                Lists.newArrayList(rows.get(0).keySet()));
        // P2 is disabled yet exported, showing '是' for disable and '-' for aggoprt, with an empty
        // Level; P3 is absent.
        assertEquals(asList(asList("P1", "s1", "n1", "a1", "PV", "+", "High", "否"), asList("P2", "s2", "n2", "a2", "PV", "-", "", "是")),
                Lists.transform(rows, row -> Lists.newArrayList(row.values())));
    }
}
