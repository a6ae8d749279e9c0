package com.talvara.balance.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.datastore.FtssMeanDataModel;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.interfaces.IDataPasser;
import com.talvara.balance.interfaces.IFallsHistoryInterface;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.PreviousTestItem;
import com.talvara.balance.participant.Report;
import com.talvara.balance.utils.ClinicalRiskFactorItem;
import com.talvara.balance.utils.DialogCaller;
import com.talvara.balance.utils.ExcelCreator;
import com.talvara.balance.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Report screen for an FTSS assessment. It shows the FTSS score, the falls risk estimate (FRE),
 * the advice for both, and the clinical risk factors taken from the falls history questionnaire.
 * The host activity must implement both IFallsHistoryInterface and IDataPasser, because onAttach
 * casts the context to each of them.
 */
public class FtssAdviceReportFragment extends Fragment {
    public static final String TAG = "FTSS:AdviceFragment";
    /** Navigation Controller */
    NavController navController;
    /** Context used for accessing SQL DB */
    Context context;

    /** Back button */
    Button backBtn;
    /**Navigation Drawer Menu items */
    NavigationView navDrawer;
    /** Navigation Drawer layout */
    DrawerLayout navDrawerLayout;
    /**Button used to open the Nav Drawer */
    Button openMenuBtn;
    /**Button use to navigate to the Home Screen from the Nav Drawer */
    ImageView navHomeBtn;

    Participant participant;
    Report report;
    FtssParameters ftssParams;
    private boolean fallshistoryquestionnairecompleted;
    ArrayList<Float> ftssScores = new ArrayList<>();
    ArrayList<Float> freScores = new ArrayList<>();
    ArrayList<String> datesResultsData = new ArrayList<>();
    ArrayList<PreviousTestItem> previousTestList = new ArrayList<>();
    private FtssMeanDataModel meanDataModel;
    FtssParamsDataModel paramDataModel;
    private Context activity;
    /**
     * NaN means no report was loaded. getReportAdvice then picks the grey color, and
     * populateRiskScoresSection shows "-".
     */
    double fallsRiskEstimate = Double.NaN;
    double ftssScore = Double.NaN;
    @SuppressWarnings("unused")
    private final int currentfallshistoryid = -999;
    private IDataPasser datapasser = null;
    private IFallsHistoryInterface activityListeningforFallsHistoryEvents; // Used to pass data to the Activity Listening for falls history events
    /**
     * These advice, color, score and URL values are static, so they are shared by every instance
     * of this fragment. getReportAdvice and populateRiskScoresSection overwrite them on each
     * resume, and a band that matches nothing keeps the previous value.
     */
    public static String ftssAdvice = "";
    public static int ftssColor = 0;
    public static String freAdvice = "";
    public static int freColor = 0;
    public static String ftssStr = "";
    public static String freStr = "";
    public static String adviceURL = "";

    //Handles passing arguments to the Fragment
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Constructor
     * @see Fragment
     */
    public FtssAdviceReportFragment() {
        // Required empty public constructor
    }
    /**
     * Occurs when an activity creates view for a fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        navController = Navigation.findNavController(view);
    }
    @Override
    public void onAttach(Context activity) {
        // All report data is loaded here, before any view exists. So getReportData must only fill
        // fields and never touch the view.
        super.onAttach(activity);
        if (activity instanceof Activity) {
            this.activity = activity;
        }
        // The cast reads the field, not the parameter. If the context is not an Activity, the
        // field stays null and the casts below see null.
        Context context = this.activity;
        activityListeningforFallsHistoryEvents = (IFallsHistoryInterface) context;
        try {
            // datapasser must be assigned before getReportData, because getReportData reads the
            // participant ID through it. The mean and parameter models are fetched afterwards, and
            // populateRiskScoresSection relies on them.
            datapasser = (IDataPasser) context;
            //Populate the Report  Data Items from the Parent Activity
            getReportData();
            meanDataModel = datapasser.getFtssMeanDataModel();
            paramDataModel = datapasser.getFtssParamsDataModel();
        } catch (ClassCastException e) {
            // This rethrow only covers the IDataPasser cast and the calls after it. A failing
            // IFallsHistoryInterface cast above is thrown as is.
            throw new ClassCastException(this.activity.toString() + " must implement OnAssessmentSelectedListener");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Order matters here. getReportAdvice sets the static colors and strings that
        // populateRiskScoresSection then draws. Any exception stops the remaining steps and is
        // only logged.
        try {
            //Sets the ADVICE display colors and text strings, based on values calculated for this Assessment
            getReportAdvice();
            //Sets up the display of the RISK SCORES section of the Screen
            populateRiskScoresSection();
            //Sets up the display of the CLINICAL RISK FACTORS section of the Screen
            populateClinicalAdvice();
            //Sets up the Nav Drawer
            setUpNavDrawer();
            //Sets up the Back button
            backBtn = getView().findViewById(R.id.id_advice_back__btn);
            // Going back goes through the activity rather than navController.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Using activity for NAvigating back as the Nav Controller does NOT behave as expected in the view
                    //noinspection ConstantConditions
                    getActivity().onBackPressed();
                }
            });
        }
        catch (Exception e) {
            Log.e(TAG,"Exception: "+ Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Populates the View for the Risk Scores section with calculated data
     */
    private void populateRiskScoresSection(){
        EvaluatedParameter freEvalParam;
        EvaluatedParameter ftssScoreEvalParam;
        //Used by the Risk Scores Text Views
        TextView freAdviceText,ftssAdviceText;
        //Used by the Risk Scores Icons
        TextView freIcon,ftssIcon;
        //Used by the Outer Layouts of Risk Scores which will be made Visible if data is available
        ConstraintLayout freLayout,ftssLayout;
        //Used for Exercise Text which launches a URL based on Advice
        TextView exerciseText;
        String ftssScoreBracketString;
        //Used by the Row where the Reason for No Reports is displayed
        TextView noRiskFactorsText;
        try {
            /*
             * Declaring click handler for handling the onClick of the FRE Label
             * And setting up properties for the click handler
             */
            freEvalParam = new EvaluatedParameter();
            // The keys "combinedfallsestimate" and "ftss_score" must match entries in
            // paramDataModel. They supply the text of the pop-up shown when a score row is tapped.
            freEvalParam.definition = paramDataModel.getParameterDefinition("combinedfallsestimate");
            freEvalParam.description = paramDataModel.getParameterDescription("combinedfallsestimate");
            //STEP Set up the FTSS SCORE Explanation Pop up
            ftssScoreEvalParam = new EvaluatedParameter();
            ftssScoreEvalParam.definition = paramDataModel.getParameterDefinition("ftss_score");
            ftssScoreEvalParam.description = paramDataModel.getParameterDescription("ftss_score");

            freLayout = getView().findViewById(R.id.id_ll_fre_horizontal);
            freLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCaller.showParameterDialog(getView().getContext(), freEvalParam);
                }
            });

            ftssLayout = getView().findViewById(R.id.id_ll_balance_horizontal_scores);
            /*
             * Declaring click handler for handling the onClick of the FTSS Score Label
             * And setting up properties for the click handler
             */
            TextView tvAdviceTitle = getView().findViewById(R.id.textview_advice_title);
            ftssLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCaller.showParameterDialog(getView().getContext(), ftssScoreEvalParam);
                }
            });

            noRiskFactorsText = getView().findViewById(R.id.id_no_risk_factors);
            //Assign the Assessment Report Title
            tvAdviceTitle.setText(R.string.str_report_advice_ftss_fre_assessment_title);

            //Assign the Balance Report Title where ALL the balance scores are reported on
            TextView tvBalanceAdviceTitle = getView().findViewById(R.id.id_balance_advice_title);
            tvBalanceAdviceTitle.setText(R.string.str_report_ftss_score_title);

            if (participant!=null) {
                //Show the FRE and FTSS score rows
                freLayout.setVisibility(View.VISIBLE);
                ftssLayout.setVisibility(View.VISIBLE);

                //Assign FRE icon related items
                freIcon = getView().findViewById(R.id.id_tvFreIcon);
                // This cast only works while the icon's background in the layout is a shape
                // drawable.
                GradientDrawable gradientDrawable = (GradientDrawable) freIcon.getBackground();
                gradientDrawable.setColor(freColor);
                freAdviceText = getView().findViewById(R.id.id_fre_advice_text);

                //Assign FTSS score icon related items
                ftssIcon = getView().findViewById(R.id.id_tvBalanceIcon);
                GradientDrawable BalanceGradientDrawable = (GradientDrawable) ftssIcon.getBackground();
                BalanceGradientDrawable.setColor(ftssColor);
                ftssAdviceText = getView().findViewById(R.id.id_balance_advice_text);
                //Set the FRE item text (shown ONLY if the participant age is not below the Minimum Age set)
                if (participant.age >= Constants.MINFREAGE || participant.age == -999) {
                    noRiskFactorsText.setVisibility(View.GONE);
                    if (!Double.isNaN(fallsRiskEstimate)) {
                        // The value is rounded to whole numbers. For example, 49.6 becomes " 50%",
                        // with the leading space coming from the format string.
                        freStr= String.format(" %.0f", fallsRiskEstimate)+"%";
                    } else {
                        freStr="-";
                    }
                } else {
                    noRiskFactorsText.setVisibility(View.VISIBLE);
                    noRiskFactorsText.setText(R.string.str_report_no_fre);
                    freStr="-";
                }
                //Set the FTSS Score
                if (!Double.isNaN(ftssScore)) {
                    // Uses the same whole-number format as the FRE. For example, 62.4 becomes "
                    // 62%".
                    ftssScoreBracketString = String.format(" %.0f", ftssScore)+"%";
                    ftssStr=ftssScoreBracketString;
                } else {
                    ftssStr="-";
                }
                freIcon.setText(freStr);
                ftssIcon.setText(ftssStr);
                // Assign the advice text
                freAdviceText.setText(freAdvice);
                ftssAdviceText.setText(ftssAdvice);

                // Set up the exercise Text and Click Listener
                exerciseText = getView().findViewById(R.id.id_advice_exercise_title);
                exerciseText.setText(R.string.str_report_advice_exercise_text);
                exerciseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Launch a browser with the URL based on the risks Advice
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adviceURL));
                        context.startActivity(Intent.createChooser(browserIntent, "Choose browser"));
                    }
                });
            } else {
                freLayout.setVisibility(View.GONE);
                ftssLayout.setVisibility(View.GONE);
                noRiskFactorsText.setVisibility(View.VISIBLE);//Show the Reason for no scores
            }
        } catch (Exception e) {
            Log.e(TAG,"Exception populating risk scores "+e.toString());
            Utils.appendErrorLog(TAG,"Exception populating risk scores");
        }
    }

    /**
     * Generates the Clinical Risk Factors panel items, according to the answers provided via the Questionnaire
     */
    private void populateClinicalAdvice(){
        try {
            // Define an array to add the clinical RISK FACTORS to advice, Only shown for a User
            int anyadvice = 0;
            ArrayList<Object> riskAdvice = new ArrayList<>();
            ArrayList<Object> noriskAdvice = new ArrayList<>();
            LinearLayout container = getView().findViewById(R.id.id_advice_text);
            container.removeAllViews();
            TextView tvNoClincalReskfactors = getView().findViewById(R.id.id_no_clinical_risk_factors);

            if (participant != null) {
                if (fallshistoryquestionnairecompleted) {
                    //Obtains the participant's LAST Falls Assessment from the Database table
                    List<FallsHistory> fallsHistories = DB.getAllFallsHistoryReportsParticipant(context, participant.id);
                    FallsHistory fallsHistory = fallsHistories.isEmpty() ? null : fallsHistories.get(0);
                    LayoutInflater cloneInpromisInflater = LayoutInflater.from(context);
                    cloneInpromisInflater = cloneInpromisInflater.cloneInContext(context);
                    if (fallsHistory!=null) { //Only add items if a falls history record was found

                        // Start adding individual advice items based on the individual items
                        //Fall History Risks
                        ClinicalRiskFactorItem fallAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_falls_history),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_falls_history_advice_risk),
                                R.drawable.ic_crf_falls_large);
                        // The comparison is exact and case-sensitive, so only "Y" counts as a
                        // risk. A null field throws, and the catch below then ends the whole
                        // panel.
                        if (fallsHistory.falls_yn.equals("Y")) {  // A previous fall is flagged as a risk
                            fallAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(fallAdvice);
                            anyadvice++;
                        } else {
                            fallAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            fallAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_falls_history_advice_no_risk));
                            noriskAdvice.add(fallAdvice);
                        }

                        //Mobility Risks
                        ClinicalRiskFactorItem mobilityAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_mobility),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_mobility_advice_risk),
                                R.drawable.ic_crf_mobility_large);
                        if (fallsHistory.probsMoving.equals("Y")) {
                            mobilityAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(mobilityAdvice);
                            anyadvice++;
                        } else {
                            mobilityAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            mobilityAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_mobility_advice_no_risk));
                            noriskAdvice.add(mobilityAdvice);
                        }

                        //Medication Risks / Aspects of polypharmacy
                        ClinicalRiskFactorItem polypharmacyAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy_advice_risk),
                                R.drawable.ic_crf_polypharmacy_large);
                        if (fallsHistory.polypharmacy.equals("Y")) {
                            polypharmacyAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(polypharmacyAdvice);
                            anyadvice++;
                        } else {
                            polypharmacyAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            polypharmacyAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy_advice_no_risk));
                            noriskAdvice.add(polypharmacyAdvice);
                        }

                        //Foot Conditions Risks
                        ClinicalRiskFactorItem footAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_foot),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_foot_advice_risk),
                                R.drawable.ic_crf_foot_large);
                        if (fallsHistory.probsFeet.equals("Y")) {
                            footAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(footAdvice);
                            anyadvice++;
                        } else {
                            footAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            footAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_foot_advice_no_risk));
                            noriskAdvice.add(footAdvice);
                        }

                        //Signs & Symptoms of Orthostatic Hypotension
                        ClinicalRiskFactorItem hypotensionAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension_advice_risk),
                                R.drawable.ic_crf_bp_large);
                        // Orthostatic hypotension counts as one risk if either the blood pressure
                        // flag or the dizziness flag is "Y".
                        String probsbp = fallsHistory.probsBP;
                        String dizzy = fallsHistory.dizzy;
                        if (probsbp.equals("Y") || dizzy.equals("Y")) {
                            hypotensionAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(hypotensionAdvice);
                            anyadvice++;
                        } else {
                            hypotensionAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            hypotensionAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension_advice_no_risk));
                            noriskAdvice.add(hypotensionAdvice);
                        }

                        //Problems with Vision
                        ClinicalRiskFactorItem visionAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_vision),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_vision_advice_risk),
                                R.drawable.ic_crf_vision_large);
                        if (fallsHistory.probsVision.equals("Y")) {
                            visionAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(visionAdvice);
                            anyadvice++;
                        } else {
                            visionAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            visionAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_vision_advice_no_risk));
                            noriskAdvice.add(visionAdvice);
                        }

                        //Independent living Risks (Routine Change)
                        ClinicalRiskFactorItem livingAdvice = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_independent_living),
                                context.getResources().getString(R.string.str_report_clinical_risk_factors_independent_living_advice_risk),
                                R.drawable.ic_crf_living_large);
                        if (fallsHistory.routineChange.equals("Y")) {
                            livingAdvice.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdvice.add(livingAdvice);
                            anyadvice++;
                        } else {
                            livingAdvice.setColor(context.getResources().getColor(R.color.color_grey));
                            livingAdvice.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_independent_living_advice_no_risk));
                            noriskAdvice.add(livingAdvice);
                        }

                        //Add all the Clinical Risk factors answered YES to the Clinical Panel
                        for (Object item : riskAdvice) {
                            ClinicalRiskFactorItem advice = (ClinicalRiskFactorItem)item;
                            addClinicalToLayout(container, cloneInpromisInflater, advice.getTitle(), advice.getAdvice(), advice.getIcon(), advice.getColor());
                        }

                        //Add all the Clinical Risk factors answered NO to the Clinical Panel
                        for (Object item : noriskAdvice) {
                            ClinicalRiskFactorItem advice = (ClinicalRiskFactorItem)item;
                            addClinicalToLayout(container, cloneInpromisInflater, advice.getTitle(), advice.getAdvice(), advice.getIcon(), advice.getColor());
                        }

                        //If no clinical risks exist then
                        if (anyadvice == 0) {
                            //Show the  Reason for not showing any advice
                            tvNoClincalReskfactors.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //Show the  Reason for not showing any advice
                        tvNoClincalReskfactors.setVisibility(View.VISIBLE);
                    }
                } else {
                    //Show the Reason for no risk factors
                    tvNoClincalReskfactors.setVisibility(View.VISIBLE);
                }
            } else {
                //Show the Reason for no risk factors
                tvNoClincalReskfactors.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG,"Exception populating clinical risk factors "+e.toString());
            Utils.appendErrorLog(TAG,"Exception populating clinical risk factors");
        }
    }
    // Method to add each advice box with icon
    private static void addClinicalToLayout(LinearLayout container, LayoutInflater cloneInpromisInflater, String title, String advice, final Integer icon, Integer color) {
        LinearLayout v = (LinearLayout) cloneInpromisInflater.inflate(R.layout.report_fragment_advice_item, null);
        ImageView imageView = v.findViewById(R.id.id_advice_icon);
        imageView.setImageResource(icon);
        // This cast needs report_fragment_advice_item's icon background to be a shape drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) imageView.getBackground();
        gradientDrawable.setColor(color);
        TextView nameView = v.findViewById(R.id.id_advice_name);
        TextView descView = v.findViewById(R.id.id_advice_text);
        nameView.setText(title);
        descView.setText(advice);
        container.addView(v);
    }

    /**
     * Occurs when the Fragment is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onAttach has already run, so the context field is set before the dialog below uses it.
        super.onCreate(savedInstanceState);
        // Request the PERMISSION to access EXTERNAL storage
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //Show an explanation why the permissions need to be set
            // Inflate the custom layout for the permissions explanation
            View permissionView = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null);

            // Create an AlertDialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog alertDialog = builder.create();

            // Set the custom view
            alertDialog.setView(permissionView);

            // Apply Button
            permissionView.findViewById(R.id.id_btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is used on both paths, so whoever handles the result cannot
                    // tell them apart.
                    ActivityCompat.requestPermissions(requireActivity(),  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    alertDialog.dismiss();
                }
            });
            // Cancel Button
            permissionView.findViewById(R.id.id_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // Show the  dialog
            alertDialog.show();
        } else {
            // No explanation needed; request the permission
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(),  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Creates the View that will be used to display content by the Fragment
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_fragment_advice, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gets a new instance of a FtssAdviceReportFragment
     * @return a new FtssAdviceReportFragment
     */
    public static Fragment newInstance() {
        return new FtssAdviceReportFragment();
    }

    /**
     * Gets the DATA for the FTSS reports (ftss_complete) linked to the current participant
     */
    void getReportData() {
        int displaycount = 0;
        //Set the decimal places to be displayed
        DecimalFormat numberformat = new DecimalFormat("#.#");

        // The questionnaire is assumed completed: a participant without a falls history record of
        // their own gets no risk factors.
        fallshistoryquestionnairecompleted = true;

        String profile = datapasser.getParticipantID();
        context = activity;
        participant = DB.getUniqueParticipant(context, profile);

        SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy");
        List<Report> ftssfreReportsArray = new ArrayList<Report>();
        for (Report report : DB.getReports(context, profile)) {
            if (report.ftss_complete) ftssfreReportsArray.add(report);
        }

        // The lists are cleared first so that a repeated attach does not append duplicates.
        ftssScores.clear();
        freScores.clear();
        datesResultsData.clear();

        //Populate the data arrays with the Report Data from the Database
        for (int i = 0; i < ftssfreReportsArray.size(); i++) {
            freScores.add((float) ftssfreReportsArray.get(i).ftssParams.combinedfallsestimate);
            ftssScores.add((float) ftssfreReportsArray.get(i).ftssParams.ftss_score);
            datesResultsData.add(DateFormat.format(ftssfreReportsArray.get(i).timestamp));
        }

        //Build the list of previous tests, in reverse order of the reports
        previousTestList.clear();
        // Walks the lists from the last index down to 0, so the last report gets display number
        // "0". "#.#" keeps at most one decimal and drops a trailing zero. For example, 37.56
        // becomes "37.6%" and 42.0 becomes "42%".
        for (int k=ftssScores.size()-1; k>=0; k--){
            previousTestList.add(new PreviousTestItem(String.valueOf(displaycount), datesResultsData.get(k),
                    numberformat.format(ftssScores.get(k)) +"%",
                    numberformat.format(freScores.get(k)) +"%"));
            displaycount++;
        }

        // With no reports, ftssParams stays null and both scores stay NaN, which gives "-" and
        // grey on screen.
        if (ftssfreReportsArray.size()>0){
            //Set up the input parameters and all the derived parameter values - which are used repeatedly by the various parts of the App
            ftssParams = ftssfreReportsArray.get(0).ftssParams;
            // Shares report 0's parameters with the activity so that other screens reuse the same
            // derived values.
            datapasser.setFtssData(context, participant, ftssParams);
            fallsRiskEstimate = freScores.get(0);
            ftssScore = ftssScores.get(0);
        }
    }

    /**
     * Supports the setting of the Advice Colors and strings for the FRE and the FTSS score
     **/
    void getReportAdvice(){
        //Set the BACKGROUNDS
        int colorgrey = getResources().getColor(R.color.color_light_grey);
        int colorgreen = getResources().getColor(R.color.color_progress_green);
        int colororange = getResources().getColor(R.color.color_progress_orange);
        int colordarkorange = getResources().getColor(R.color.color_progress_darkorange);
        int colorred = getResources().getColor(R.color.color_progress_red);
        int colordarkred = getResources().getColor(R.color.color_progress_darkred);
        //Grey => Green => Orange => Red

        if (Double.isNaN(fallsRiskEstimate)){
            freColor=colorgrey;
            freAdvice = context.getString(R.string.str_report_advice_fre_nan);
            // For a NaN FRE, the exercise link still points to the low-risk URL.
            adviceURL = Constants.adviceLowRiskUrl;
        } else if (Math.round(fallsRiskEstimate) < 50) {
            freColor = colorgreen;
            freAdvice = context.getString(R.string.str_report_advice_fre_low);
            adviceURL = Constants.adviceLowRiskUrl;
        } else if (Math.round(fallsRiskEstimate) >=50 && Math.round(fallsRiskEstimate) < 60) {
            freColor = colororange;
            freAdvice = context.getString(R.string.str_report_advice_fre_medium);
            adviceURL = Constants.adviceMedRiskUrl;
        } else if (Math.round(fallsRiskEstimate) >=60 && Math.round(fallsRiskEstimate) < 70) {
            freColor = colordarkorange;
            freAdvice = context.getString(R.string.str_report_advice_fre_medium);
            adviceURL = Constants.adviceMedRiskUrl;
        } else if (Math.round(fallsRiskEstimate) >= 70 && Math.round(fallsRiskEstimate) < 90) {
            freColor = colorred;
            freAdvice = context.getString(R.string.str_report_advice_fre_high);
            adviceURL = Constants.adviceHighRiskUrl;
        } else if (Math.round(fallsRiskEstimate) >= 90 && Math.round(fallsRiskEstimate) <= 100) {
            freColor = colordarkred;
            freAdvice = context.getString(R.string.str_report_advice_fre_veryhigh);
            adviceURL = Constants.adviceHighRiskUrl;
        }

        //Set up the FTSS SCORE VALUES and the advice text color based on where within banding the score lies

        if (Double.isNaN(ftssScore)){
            ftssColor=colorgrey;
            // A NaN FTSS score gets grey, but uses the same advice text as the low band.
            ftssAdvice = context.getString(R.string.str_report_advice_ftss_score_low);
        //STEP LOW 0=< Score < 50 => GREEN
        } else if (Math.round(ftssScore) < 50) {
            ftssColor = colorgreen;
            ftssAdvice = context.getString(R.string.str_report_advice_ftss_score_low);
        //STEP MID 50 =< Score < 60 => ORANGE
        }else if (Math.round(ftssScore) >=50 && Math.round(ftssScore) < 60) {
            ftssColor = colororange;
            ftssAdvice = context.getString(R.string.str_report_advice_ftss_score_medium);
        //STEP MID 60 =< Score < 70 => DARKORANGE
        }else if (Math.round(ftssScore) >=60 && Math.round(ftssScore) < 70) {
                ftssColor = colordarkorange;
                ftssAdvice = context.getString(R.string.str_report_advice_ftss_score_medium);
        //STEP HIGH 70 =< Score => RED
        } else if (Math.round(ftssScore) >= 70) {
            ftssColor = colorred;
            ftssAdvice = context.getString(R.string.str_report_advice_ftss_score_high);
        }
    }
    /**
     * Sets up the NAV Drawer used in the App and acts as the listener for events
     * NOTE: That the Actions within the Drawer are purposeful so they can only be acted upon
     * WHEN the relevant information is available, EG do NOT allow a test to be started unless
     * the PARTICIPANT INFO is available
     */
    private void setUpNavDrawer() {
        navDrawerLayout = getView().findViewById(R.id.id_nav_drawer_layout);
        navDrawer = getView().findViewById(R.id.id_nav_view);
        // The participant ID is only shown in the drawer header when ENTERUSERID is set.
        if (Constants.ENTERUSERID) {
            //Get the DATA that is to be displayed in the header
            TextView tvUser = navDrawer.getHeaderView(0).findViewById(R.id.tvCurrentUser);
            tvUser.setText(datapasser.getParticipantID());
        }
        //Uncheck ALL menu options until one of them is created
        Utils.unCheckAllMenuItems(navDrawer.getMenu());

        //Handle the menu item selections
        navDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                performMenuAction(menuItem);
                return true;
            }
        });

        openMenuBtn = getView().findViewById(R.id.btn_open_menu);
        navHomeBtn  = getView().findViewById(R.id.btn_go_to_home);
        openMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All menu items are unchecked each time the drawer opens, so no item stays
                // highlighted from an earlier selection.
                Utils.unCheckAllMenuItems(navDrawer.getMenu());
                navDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        //Listener for the HOME button which returns the user to the Home Screen
        navHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_homeFragment);
            }
        });
        //Initialise the Nav Drawer header buttons
        Utils.initialiseNavDrawerHeaderButtons(navDrawer, navDrawerLayout);
    }

    //Single utility method to switch action based on Menu Item chosen by user
    private void performMenuAction(MenuItem menuItem){
        // Each action ID must exist on this fragment's node in the navigation graph, or navigate
        // throws.
        switch (menuItem.getItemId()) {
            case R.id.nav_user_info:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_demographicsFragment);
                break;
            case R.id.nav_home_screen:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_homeFragment);
                break;
            case R.id.nav_add_user:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_enterUserFragment);
                break;
            case R.id.nav_about:
                Utils.toastMessage(context, Utils.getSoftwareManufacturerString(context));
                break;
            case R.id.nav_privacy_policy:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL));
                startActivity(browserIntent);
                break;
            case R.id.test_options:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_testOptionsDialogFragment);
                navDrawerLayout.closeDrawers();
                break;
            case R.id.ftss_module:
                // A test can only be started when the activity holds a participant. Otherwise a
                // message is shown and the drawer is closed.
                if (datapasser.getParticipant()!=null) {
                    //Navigate directly to the FTSS test Fragment
                    navController.navigate(R.id.action_ftssAdviceReportFragment_to_ftssTestFragment);
                    // The assessment type is set after navigate is called.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS);
                    navDrawerLayout.closeDrawers();
                } else {
                    navDrawerLayout.closeDrawers();
                    Utils.toastMessage(context, getString(R.string.str_no_user_ftss));
                }
                break;
            case R.id.balance_module:
                if (datapasser.getParticipant()!=null) {
                    //Navigate directly to the Balance test Fragment
                    navController.navigate(R.id.action_ftssAdviceReportFragment_to_balanceTestFragment);
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE);
                    navDrawerLayout.closeDrawers();
                } else {
                    navDrawerLayout.closeDrawers();
                    Utils.toastMessage(context, getString(R.string.str_no_user_balance));
                }
                break;
            case R.id.add_sensor:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_sensorDialogFragment);
                navDrawerLayout.closeDrawers();
                break;
            case R.id.notification_frequency:
                navController.navigate(R.id.action_ftssAdviceReportFragment_to_notificationOptionsDialogFragment);
                navDrawerLayout.closeDrawers();
                break;
            case R.id.export_excel:
                String FolderPath = Constants.EXPORTFOLDER;
                File file = new File(FolderPath);
                // mkdirs returns false if the folder already exists, so the folder is checked with
                // exists instead. If the check fails, a warning is shown, but the export is still
                // attempted, and any error from it is only logged.
                try {
                    file.mkdirs();
                    if (!file.exists()) {
                        Toast.makeText(activity, getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show();
                    }
                    ExcelCreator.createReport(context, FolderPath);
                } catch (Exception e) {
                    Log.e(TAG,"Error creating excel report");
                    Utils.appendErrorLog(TAG,"Error creating excel report " + Log.getStackTraceString(e));
                }
                navDrawerLayout.closeDrawers();
                break;
        }
    }
}
