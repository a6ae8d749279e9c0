package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * This is the class that is responsible for the provision of coefficients for use in the
 * FRE calculation from FTSS features.
 */
public class BalanceFreCoefficientStore implements BalanceFreCoefficientData {
    public static final String TAG = "Balance:BalanceFreCoefficientStore";
    /**
     * This field is never assigned, so getInstance builds a new store, and re-reads the workbook,
     * on every call.
     */
    private static final BalanceFreCoefficientStore cfStore = null;
    private final Map<String, double[][]> doubleMap;
    private final Map<FreModel, String[]> stringMap;
    private HSSFWorkbook wb = null;

    private BalanceFreCoefficientStore(final Context context) {
        this.doubleMap = new HashMap<>();
        this.stringMap = new HashMap<>();
        initialize(context);
    }

    /**
     * @param context Android context
     * @return instance of BalanceFreCoefficientData
     */
    public static BalanceFreCoefficientData getInstance(final Context context) {
        // Each call yields a fresh instance because cfStore stays null; callers that want one
        // shared copy must keep the result themselves.
        return (cfStore == null) ? new BalanceFreCoefficientStore(context) : cfStore;
    }

    /**
     * This reads an Excel 2003 file (i.e. .xls) into memory.
     *
     * @param context Android context
     * @throws RuntimeException if the context is null
     */
    private synchronized void initialize(final Context context) {
        // Guards against reloading within one instance; a new instance always starts with wb null.
        if (wb != null)
            return;
        try {
            if (context == null) {
                throw new RuntimeException("BalanceFreCoefficientData: Context is null");
            }
            // An IOException here is logged and swallowed, leaving wb null and both maps empty, so
            // get returns null for every type afterwards.
            wb = AndroidExcelReader
                    .readFile(context.getResources()
                            .openRawResource(R.raw.prod_balance_coefficients));
            // The condition mode picks the sheet: EO reads sheet 0, EC sheet 1, any other mode
            // sheet 2.
            final int offset;
            if (Constants.condition == Constants.CONDITIONMODE.EO)
                offset = 0;
            else if (Constants.condition == Constants.CONDITIONMODE.EC)
                offset = 1;
            else
                offset = 2;

            // Now must load all of the stuff from the file to the datastructure
            loadStrings(offset, 1, FreModel.ALL);
            // Parameter-name columns sit four apart: 1 for ALL, 5 for MALE, 9 for FEMALE.
            loadStrings(offset, 5, FreModel.MALE);
            loadStrings(offset, 9, FreModel.FEMALE);

            // Columns 0, 2, 3 hold beta, mean and std for ALL; each gender block is shifted by
            // four columns, and columns 1, 5 and 9 are the names loaded above.
            wbLoad(0, 1, Type.BETA, offset);
            wbLoad(2, 1, Type.MEAN_VECTOR, offset);
            wbLoad(3, 1, Type.STD_VECTOR, offset);

            wbLoad(4, 1, Type.BETA_M, offset);
            wbLoad(6, 1, Type.MEAN_VECTOR_M, offset);
            wbLoad(7, 1, Type.STD_VECTOR_M, offset);

            wbLoad(8, 1, Type.BETA_F, offset);
            wbLoad(10, 1, Type.MEAN_VECTOR_F, offset);
            wbLoad(11, 1, Type.STD_VECTOR_F, offset);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Balance:Constants", "Problem reading FTSS FRE coefficients");
            Utils.appendErrorLog("Balance:Constants", "Problem reading FTSS FRE coefficients");
            Utils.appendErrorLog("Balance:Constants", Log
                    .getStackTraceString(e));
        }
    }

    private void wbLoad(final int i, final int j, Type t, final int offset) {
        load(offset, i, j, t);
    }

    /**
     * Load a coefficients into memory
     *
     * @param offset Condition offset; EO: 0, EC: 1, R:2
     */
    private void load(final int offset, final int col, final int row, Type t) {
        final double[][] result = getDataForMatrix(offset, col, row);

        // Keys are lowercased enum names, so get must build the same key for a lookup to hit.
        doubleMap.put(t.toString().toLowerCase(Constants.APPLOCALE), result);
    }

    @Override
    public double[][] get(Type type) {
        return doubleMap.get(String.format("%s", type).toLowerCase(Constants.APPLOCALE));
    }

    /**
     * Fills values from Excel file to data[][]
     *
     * @return value double[][] stored in excel file
     */
    private double[][] getDataForMatrix(final int offset, int col, int row) {
        return AndroidExcelReader.getDataForMatrix(wb, offset, col, row, 0);
    }

    @Override
    public double[][] getVariables(final FreModel key, final BalanceParameters p,
                                   IParticipant participant) {
        // A model whose names failed to load gives null to getParameters.
        return new BalanceParameterMapper(p, participant).getParameters(stringMap.get(key));
    }

    /**
     * This loads the parameter names from the coefficients file into memory to be used in the
     * loading of the coefficients.
     *
     * @param offset Condition offset; EO: 0, EC: 1, R:2
     */
    private int loadStrings(int offset, int col, final FreModel key) {
        // Empty cells are dropped, so the name count can be shorter than the column length.
        String[] source = AndroidExcelReader.getStringColumnNoEmptyStrings(wb, offset, col, 1);
        String[] dest = new String[source.length];

        for (int i = 0; i < source.length; i++) {
            String prefix = "";

            if (Constants.condition == Constants.CONDITIONMODE.EO) {
                prefix = "eo_";
            } else if (Constants.condition == Constants.CONDITIONMODE.EC) {
                prefix = "ec_";
            } else if (Constants.condition == Constants.CONDITIONMODE.R) {
                prefix = "r_";
            }

            String tmp = source[i].toLowerCase();
            // As many leading characters as the prefix holds are cut whenever the prefix appears
            // anywhere in the name.
            if (tmp.contains(prefix))
                tmp = tmp.substring(prefix.length());
            dest[i] = tmp;
        }
        stringMap.put(key, dest);
        // Returns the count of names read, including any unprefixed ones.
        return source.length;
    }
}
