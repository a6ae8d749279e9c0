package com.talvara.balance.utils;

import android.content.Context;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bundled Excel 97 (.xls) model workbooks column by column, and writes the .xls exports.
 * Rows are counted from 0, so row 0 is the header row and data start at row 1.
 */
public class AndroidExcelReader {

    /**
     * Reads a whole .xls workbook from the stream and closes the stream.
     */
    public static HSSFWorkbook readFile(InputStream inputStream) throws IOException {
        try {
            return new HSSFWorkbook(inputStream);
        } finally {
            // The stream is closed even when the workbook cannot be parsed.
            inputStream.close();
        }
    }

    /**
     * Numbers of a sheet by column: row i of the result holds column (col + i), for i = 0 to
     * extraColumns, from firstRow down to the sheet's last row. A cell without a number reads as 0.
     */
    public static double[][] getDataForMatrix(HSSFWorkbook wb, int sheet, int col, int firstRow,
                                              int extraColumns) {
        HSSFSheet s = wb.getSheetAt(sheet);
        // getLastRowNum is a 0-based index, e.g. last row 10 and firstRow 1 give 10 rows; a sheet
        // shorter than firstRow gives 0.
        int n = Math.max(0, s.getLastRowNum() - firstRow + 1);
        double[][] data = new double[extraColumns + 1][n];
        for (int c = 0; c <= extraColumns; c++) {
            for (int r = 0; r < n; r++) {
                HSSFCell cell = getCell(s, firstRow + r, col + c);
                // A formula cell is not NUMERIC, so it reads as 0 even when its result is a
                // number.
                if (cell != null && cell.getCellType() == CellType.NUMERIC)
                    data[c][r] = cell.getNumericCellValue();
            }
        }
        return data;
    }

    /**
     * Text of one column from firstRow down to the sheet's last row; a missing cell gives "".
     */
    public static String[] getStringColumn(HSSFWorkbook wb, int sheet, int col, int firstRow) {
        HSSFSheet s = wb.getSheetAt(sheet);
        DataFormatter formatter = new DataFormatter();
        int n = Math.max(0, s.getLastRowNum() - firstRow + 1);
        String[] column = new String[n];
        for (int r = 0; r < n; r++)
            column[r] = formatter.formatCellValue(getCell(s, firstRow + r, col));
        return column;
    }

    /**
     * As getStringColumn, without the empty and blank cells.
     */
    public static String[] getStringColumnNoEmptyStrings(HSSFWorkbook wb, int sheet, int col,
                                                         int firstRow) {
        List<String> names = new ArrayList<>();
        for (String str : getStringColumn(wb, sheet, col, firstRow)) {
            if (str.trim().length() > 0)
                names.add(str);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Text of one column of a sheet under its header row.
     */
    public static String[] loadStringsSheet(HSSFWorkbook wb, int sheet, int col) {
        return getStringColumn(wb, sheet, col, 1);
    }

    /**
     * Writes a new .xls file at path with one sheet, placed at sheetIndex when the workbook has
     * that position (a new workbook has only 0): the headers in row 0, then one row per data row
     * (rows that are null or hold no cell are left out; a null cell stays blank), then, after an
     * empty row, the notes. Null headers or data write nothing for them.
     */
    public static void createSheet(int sheetIndex, String path, String sheetName, String[] headers,
                                   String[][] notes, UniCell[][] data, Context context)
            throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        if (sheetIndex < wb.getNumberOfSheets())
            wb.setSheetOrder(sheetName, sheetIndex);
        int rowIndex = 0;
        if (headers != null) {
            HSSFRow row = sheet.createRow(rowIndex);
            for (int c = 0; c < headers.length; c++)
                row.createCell(c).setCellValue(headers[c]);
        }
        // Advanced even without headers, so data always start at row 1 and row 0 stays empty.
        rowIndex++;
        if (data != null) {
            for (UniCell[] cells : data) {
                // Skipped rows do not advance rowIndex, so the written data rows have no gaps.
                if (cells == null || isEmpty(cells))
                    continue;
                HSSFRow row = sheet.createRow(rowIndex++);
                for (int c = 0; c < cells.length; c++) {
                    UniCell cell = cells[c];
                    if (cell == null)
                        continue;
                    // A value takes precedence over the field string; a cell with neither stays
                    // blank.
                    if (cell.getValue() != null)
                        row.createCell(c).setCellValue(cell.getValue());
                    else if (cell.getFieldString() != null)
                        row.createCell(c).setCellValue(cell.getFieldString());
                }
            }
        }
        if (notes != null) {
            // Leaves one empty row between the data and the notes.
            rowIndex++;
            for (String[] note : notes) {
                // The row is made before the null check, so a null note still takes an empty row.
                HSSFRow row = sheet.createRow(rowIndex++);
                if (note == null)
                    continue;
                for (int c = 0; c < note.length; c++)
                    row.createCell(c).setCellValue(note[c]);
            }
        }
        File file = new File(path);
        // Overwrites any file at path; the workbook is closed even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        } finally {
            wb.close();
        }
    }

    private static HSSFCell getCell(HSSFSheet sheet, int row, int col) {
        HSSFRow r = sheet.getRow(row);
        return r == null ? null : r.getCell(col);
    }

    private static boolean isEmpty(UniCell[] cells) {
        for (UniCell cell : cells) {
            if (cell != null)
                return false;
        }
        return true;
    }
}
