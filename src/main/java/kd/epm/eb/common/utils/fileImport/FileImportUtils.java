package kd.epm.eb.common.utils.fileImport;

import java.util.Map;

import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds the workbook of an import template.
 */
public class FileImportUtils {

    private final ImportEntity importEntity;

    private FileImportUtils(ImportEntity importEntity) {
        this.importEntity = importEntity;
    }

    public static FileImportUtils getInstance(ImportEntity importEntity) {
        return new FileImportUtils(importEntity);
    }

    /**
     * An .xlsx workbook of one sheet with three header rows: the template name, the column titles
     * and the column keys. Data rows start at row 3.
     */
    public Workbook createImportTemplate() {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        // Row 0 holds only the name, in the first cell.
        sheet.createRow(0).createCell(0).setCellValue(importEntity.getTemplateName());
        Row titleRow = sheet.createRow(1);
        Row keyRow = sheet.createRow(2);
        for (Map.Entry<String, Header> entry : importEntity.getSheetHeaderMap().entrySet()) {
            // The key is the column index, so "0" fills column A, and a non-numeric key throws
            // NumberFormatException. Map order does not move columns.
            int column = Integer.parseInt(entry.getKey());
            titleRow.createCell(column).setCellValue(entry.getValue().getName());
            // Row 2 repeats each column's key, e.g. disable, under its title.
            keyRow.createCell(column).setCellValue(entry.getValue().getColumnNum());
        }
        return workbook;
    }
}
