package kd.epm.eb.olap.service.view.bean.utils;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Turns the stored codes of member fields into their display texts, as listed in
 * eb_memberfieldtext.
 */
public class MemberVOAssistUtils {

    /**
     * Display text by field and code, read on first use.
     */
    private Table<String, String, String> texts = null;

    /**
     * A new helper, which reads the texts once.
     */
    public static MemberVOAssistUtils get() {
        return new MemberVOAssistUtils();
    }

    /**
     * The display text of the field's code, or null when there is none.
     */
    private String getText(String field, Object code) {
        // Each instance reads the table at most once, but get() makes a new instance on every
        // call, so each new helper reads it again.
        if (texts == null) {
            Table<String, String, String> result = HashBasedTable.create();
            try (DataSet ds = QueryServiceHelper.queryDataSet("queryMemberFieldText", "eb_memberfieldtext", "field,code,text", null, null)) {
                for (Row row : ds) {
                    // A repeated field and code pair keeps the text of the last row read.
                    result.put(row.getString("field"), row.getString("code"), row.getString("text"));
                }
            }
            // Set only after the whole read, so a failing query leaves texts null and the next
            // call reads again.
            texts = result;
        }
        // Codes match by toString, so the number 1 and the string "1" find the same text. A code
        // with no row gives null.
        return code == null ? null : texts.get(field, code.toString());
    }

    /**
     * The text of a disable flag.
     */
    public String getDisable(Object disable) {
        return getText("disable", disable);
    }

    /**
     * The text of an aggregation operator.
     */
    public String getAggOprt(Object aggOprt) {
        return getText("aggoprt", aggOprt);
    }

    /**
     * The text of an account type.
     */
    public String transAccountType(Object accountType) {
        return getText("accounttype", accountType);
    }

    /**
     * The text of a debit/credit direction.
     */
    public String transDebitCreDit(Object drcrDirect) {
        return getText("drcrdirect", drcrDirect);
    }
}
