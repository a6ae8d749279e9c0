/*
 * Shows a participant's balance advice report: the falls risk estimate and balance score tiles,
 * clinical risk factor advice rows, and a navigation drawer. onAttach reads the participant and
 * their non-FTSS reports from DB through the host activity, which must implement IDataPasser. It
 * keeps the first report's falls risk estimate and balance score in fields. On every onResume,
 * getReportAdvice turns those numbers into colours, advice strings and an exercise URL held in
 * static fields. populateRiskScoresSection then reads those statics, so the two calls must stay in
 * that order. populateClinicalAdvice builds one row per risk factor from the first falls history
 * record, and setUpNavDrawer routes menu choices through the NavController found in onViewCreated.
 */
package com.talvara.balance.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.datastore.BalanceMeanDataModel;
import com.talvara.balance.datastore.BalanceParamsDataModel;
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

public class BalanceAdviceReportFragment extends Fragment {

    /**
     * Log tag used by onResume and the Excel export; the two populate methods write the same text
     * literally instead.
     */
    public static final String TAG = "Balance:AdviceFragment";
    /**
     * Holds the attached context only when it is an Activity, and stays null otherwise;
     * getReportData copies it into context.
     */
    private Context activity;
    private final int currentfallshistoryid=-999;

    /**
     * The host activity, cast in onAttach; it supplies the participant ID and data models and
     * receives the newest report's parameters through setBalanceData.
     */
    private IDataPasser datapasser=null;
    private IFallsHistoryInterface activityListeningforFallsHistoryEvents;

    /**
     * Null until getReportData looks the participant up; a null value hides both score tiles and
     * shows the "no risk factors" texts.
     */
    Participant participant=null;
    Report report=null;
    BalanceParameters balanceParams=null;
    BalanceParamsDataModel paramDataModel;
    private BalanceMeanDataModel meanDataModel ;

    /**
     * getReportData sets this to true on every call, so the questionnaire check in
     * populateClinicalAdvice passes once onAttach has run.
     */
    private boolean fallshistoryquestionnairecompleted=false;

    /**
     * These three lists run in parallel: index i of each belongs to the same report, in the order
     * DB.getReports returned the kept reports.
     */
    ArrayList<Float> balanceScores = new ArrayList<Float>();
    ArrayList<Float> freScores = new ArrayList<Float>();
    ArrayList<String> datesResultsData = new ArrayList<String>();

    /**
     * Filled in reverse of the three score lists, so its first entry comes from their last index.
     */
    ArrayList<PreviousTestItem> previousTestList= new ArrayList<>();

    /**
     * NaN means no report was loaded; getReportAdvice then picks grey and the "nan" advice, and
     * populateRiskScoresSection shows "-".
     */
    double fallsRiskEstimate = Double.NaN;
    double balanceScore = Double.NaN;
    /**
     * These statics are shared by every instance of the fragment. getReportAdvice writes them,
     * populateRiskScoresSection and the exercise link read them, and the last writer wins.
     */
    public static int freColor;
    public static int balanceColor;
    public static String freAdvice = "";
    public static String freStr = "";
    public static String balanceAdvice = "";
    public static String balanceStr = "";
    public static String adviceURL = "";

    /**
     * Set from activity inside getReportData during onAttach; onCreate, the DB calls, the inflater
     * and startActivity all depend on it being assigned first.
     */
    Context context;

    Button backBtn =null;
    NavigationView navDrawer = null;
    DrawerLayout navDrawerLayout = null;
    Button openMenuBtn = null;
    ImageView navHomeBtn = null;

    /**
     * Assigned in onViewCreated; the home button and every navigating menu action need it, so they
     * only work once the view exists.
     */
    NavController navController = null;


    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public BalanceAdviceReportFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is looked up from the created view, because a view is needed before
        // findNavController can resolve it.
        navController = Navigation.findNavController(view);
    }

    @Override
    public void onAttach(Context activity) {
        // Data loading happens here rather than in onCreate, so the fields are ready before
        // onCreate shows dialogs with context and before onResume reads the scores.
        super.onAttach(activity);
        if (activity instanceof Activity){
            this.activity = activity;
        }
        // This cast sits outside the try, so a host lacking IFallsHistoryInterface surfaces as the
        // plain ClassCastException instead of the rethrown one.
        activityListeningforFallsHistoryEvents=(IFallsHistoryInterface)this.activity;
        try {
            datapasser = (IDataPasser) this.activity;
            // getReportData reads the participant ID from datapasser, so the assignment above must
            // come first.
            getReportData();

            // The data models are fetched after getReportData, which calls setBalanceData on the
            // same host.
            meanDataModel= datapasser.getBalanceMeanDataModel();
            paramDataModel = datapasser.getBalanceParamsDataModel();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.activity.toString() + " must implement OnAssessmentSelectedListener");
        }
    }//onAttach

    @Override
    public void onResume() {
        // Everything below reruns on each resume, recomputing advice from the fields loaded at
        // attach time. Any exception is logged rather than crashing, and the steps after the
        // failing one are skipped.
        super.onResume();
        try{
            // Must run before populateRiskScoresSection, which reads the colours and advice
            // strings this call sets.
            getReportAdvice();
            populateRiskScoresSection();
            populateClinicalAdvice();
            setUpNavDrawer();
            //setup back button
            backBtn = getView().findViewById(R.id.id_advice_back__btn);
            backBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Delegates to the activity's own back handling rather than popping the
                    // NavController directly.
                    getActivity().onBackPressed();
                }
            });
        }catch (Exception e){
            Log.e(TAG, "Exception: "+Log.getStackTraceString(e));
            Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
        }



    }

    /**
     * Fills the two score tiles from the statics set by getReportAdvice and makes each tile open a
     * dialog explaining its parameter. With no participant, both tiles are hidden instead.
     */
    private void populateRiskScoresSection() {
        try {
            //set up falls risk dialog pop up
            EvaluatedParameter freEvalParam = new EvaluatedParameter();
            // The keys "combinedfallsestimate" and "balancescore" are looked up in paramDataModel,
            // which onAttach obtained from the host.
            freEvalParam.definition = paramDataModel.getParameterDefinition("combinedfallsestimate");
            freEvalParam.description = paramDataModel.getParameterDescription("combinedfallsestimate");
            // Final copies let the anonymous click listeners below capture the parameter objects.
            final EvaluatedParameter referenceToFreEvalParam = freEvalParam;

            EvaluatedParameter balanceScoreEvalParam = new EvaluatedParameter();
            balanceScoreEvalParam.definition = paramDataModel.getParameterDefinition("balancescore");
            balanceScoreEvalParam.description = paramDataModel.getParameterDescription("balancescore");

            final EvaluatedParameter referenceToBalanceEvalParam = balanceScoreEvalParam;



            final ConstraintLayout freRiskScoresLayout = getView().findViewById(R.id.id_ll_fre_horizontal);
            freRiskScoresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built at click time from the definition and description set
                    // above.
                    DialogCaller.showParameterDialog(getView().getContext(), referenceToFreEvalParam);
                }
            });

            final ConstraintLayout balanceScoresLayout = getView().findViewById(R.id.id_ll_balance_horizontal_scores);
            balanceScoresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCaller.showParameterDialog(getView().getContext(), referenceToBalanceEvalParam);
                }
            });


            TextView noRiskFactorsTV = getView().findViewById(R.id.id_no_risk_factors);

            if (participant != null) {

                freRiskScoresLayout.setVisibility(View.VISIBLE);
                balanceScoresLayout.setVisibility(View.VISIBLE);

                TextView tvRiskLevel = getView().findViewById(R.id.id_tvFreIcon);
                Drawable riskLevelBackground = tvRiskLevel.getBackground();
                ((GradientDrawable) riskLevelBackground).setColor(freColor);

                TextView tvAdviceFRE = getView().findViewById(R.id.id_fre_advice_text);

                TextView tvBalanceScoreLevel = getView().findViewById(R.id.id_tvBalanceIcon);
                Drawable balanceLevelBackground = tvBalanceScoreLevel.getBackground();
                ((GradientDrawable) balanceLevelBackground).setColor(balanceColor);

                TextView tvAdviceBalance = getView().findViewById(R.id.id_balance_advice_text);

                // Ages below Constants.MINFREAGE get no FRE. An age of exactly -999 is excluded
                // from this check, so it takes the normal path and shows the estimate if one
                // exists.
                if ((participant.age < Constants.MINFREAGE)&&(participant.age!=-999)){
                    //Less than minimum Age. FRE not valid
                    noRiskFactorsTV.setVisibility(View.VISIBLE);
                    noRiskFactorsTV.setText(R.string.str_report_no_fre);
                    freStr = "-";
                } else{
                    //Valid FRE calculation - hide 'No Falls Risk' text box
                    noRiskFactorsTV.setVisibility(View.GONE);
                    if (Double.isNaN(fallsRiskEstimate)) {
                        //FRE is not a number
                        freStr = "-";
                    } else {
                        // "%.0f" rounds half up with the default locale; for example, 57.5 becomes
                        // " 58%" and 57.4 becomes " 57%", so the band and the shown number agree
                        // with Math.round in getReportAdvice.
                        freStr = String.format(" %.0f", fallsRiskEstimate)+"%";
                    }
                }
                if (Double.isNaN(balanceScore)) {
                    //BS is not a number
                    balanceStr = "-";
                } else {
                    balanceStr = String.format(" %.0f", balanceScore)+"%";
                }
                // The advice texts come from the statics getReportAdvice just set; in the
                // under-age case, freAdvice still holds the advice for the computed estimate.
                tvRiskLevel.setText(freStr);
                tvBalanceScoreLevel.setText(balanceStr);
                tvAdviceFRE.setText(freAdvice);
                tvAdviceBalance.setText(balanceAdvice);

                //Set up the clickable exercise link
                TextView tvExercise = getView().findViewById(R.id.id_advice_exercise_title);
                tvExercise.setText(R.string.str_report_advice_exercise_text);
                tvExercise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Launch browser with exercise link
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adviceURL));
                        // Wrapping the intent in a chooser lets the user pick a browser each time,
                        // rather than using a default handler.
                        context.startActivity(Intent.createChooser(i, "Choose browser"));
                    }
                });

            }else{
                // Without a participant, only the "no risk factors" text stays, showing whatever
                // text the layout gives it.
                freRiskScoresLayout.setVisibility(View.GONE);
                balanceScoresLayout.setVisibility(View.GONE);
                //set textbox visible - no risk factors
                noRiskFactorsTV.setVisibility(View.VISIBLE);
            }
        }  catch (Exception e) {
        // The failure is logged both to Logcat and to the app's error log; any view set before the
        // failure keeps its new state.
        Log.e("Balance:AdviceFragment", "Exception populating risk scores " + e.toString());
        Utils.appendErrorLog("Balance:AdviceFragment", "Exception populating risk scores");
    }

    }

    /**
     * Builds one row per clinical risk factor from the participant's most recent falls history record. Factors
     * answered "Y" are drawn in red with risk advice and listed first. All other factors are drawn
     * in grey with no-risk advice and listed after them. The "no clinical risk factors" text is
     * shown when no factor is at risk, when no record is found, or when no participant is set.
     */
    private void populateClinicalAdvice() {
        try {
            ArrayList<ClinicalRiskFactorItem> riskAdviceList = new ArrayList<ClinicalRiskFactorItem>();
            ArrayList<ClinicalRiskFactorItem> noRiskAdviceList = new ArrayList<ClinicalRiskFactorItem>();
            LinearLayout reportAdviceTextLayout = getView().findViewById(R.id.id_advice_text);
            // Clearing first stops rows from piling up, since this method runs on every onResume
            // against the same layout.
            reportAdviceTextLayout.removeAllViews();
            // Despite its name, this flag becomes true when any factor is answered "Y" (at risk);
            // it decides whether the "no clinical risk factors" text is shown.
            boolean incorrectAnswerGiven = false;

            TextView noClinicalRiskFactorsTV = getView().findViewById(R.id.id_no_clinical_risk_factors);

            if (participant != null) {
                if (fallshistoryquestionnairecompleted) {
                    // This participant's falls history records come newest first.
                    List<FallsHistory> fallsHistories = DB.getAllFallsHistoryReportsParticipant(context, participant.id);
                    // An empty list gives null, which takes the branch that only shows the "no
                    // clinical risk factors" text.
                    FallsHistory fallsHistory = fallsHistories.isEmpty() ? null : fallsHistories.get(0);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The inflater is cloned for the same context.
                    inflater = inflater.cloneInContext(context);

                    if (fallsHistory != null) {
                        // Each item starts with its at-risk advice; the grey branch replaces it
                        // with the no-risk advice, while the red branch keeps it.
                        ClinicalRiskFactorItem fall = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_falls_history), context.getResources().getString(R.string.str_report_clinical_risk_factors_falls_history_advice_risk), R.drawable.ic_crf_falls_large);
                        // Only the exact string "Y" counts as at risk; "N", "y" or an empty string
                        // all give the grey row. A null field throws, and the catch below logs it
                        // before any row is added.
                        if (fallsHistory.falls_yn.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            fall.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(fall);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            fall.setColor(context.getResources().getColor(R.color.color_grey));
                            fall.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_falls_history_advice_no_risk));
                            noRiskAdviceList.add(fall);
                        }

                        ClinicalRiskFactorItem mobility = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_mobility), context.getResources().getString(R.string.str_report_clinical_risk_factors_mobility_advice_risk), R.drawable.ic_crf_mobility_large);
                        if (fallsHistory.probsMoving.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            mobility.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(mobility);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            mobility.setColor(context.getResources().getColor(R.color.color_grey));
                            mobility.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_mobility_advice_no_risk));
                            noRiskAdviceList.add(mobility);
                        }

                        ClinicalRiskFactorItem polypharmacy = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy), context.getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy_advice_risk), R.drawable.ic_crf_polypharmacy_large);
                        if (fallsHistory.polypharmacy.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            polypharmacy.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(polypharmacy);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            polypharmacy.setColor(context.getResources().getColor(R.color.color_grey));
                            polypharmacy.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_polypharmacy_advice_no_risk));
                            noRiskAdviceList.add(polypharmacy);
                        }

                        ClinicalRiskFactorItem foot = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_foot), context.getResources().getString(R.string.str_report_clinical_risk_factors_foot_advice_risk), R.drawable.ic_crf_foot_large);
                        if (fallsHistory.probsFeet.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            foot.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(foot);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            foot.setColor(context.getResources().getColor(R.color.color_grey));
                            foot.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_foot_advice_no_risk));
                            noRiskAdviceList.add(foot);
                        }

                        ClinicalRiskFactorItem orthostatichypotension = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension), context.getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension_advice_risk), R.drawable.ic_crf_bp_large);
                        String bp = fallsHistory.probsBP;
                        String dizzyorlight = fallsHistory.dizzy;
                        // Orthostatic hypotension merges two answers: a "Y" to either blood
                        // pressure problems or dizziness marks it at risk.
                        if (bp.equals("Y") || dizzyorlight.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            orthostatichypotension.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(orthostatichypotension);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            orthostatichypotension.setColor(context.getResources().getColor(R.color.color_grey));
                            orthostatichypotension.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_orthostatic_hypotension_advice_no_risk));
                            noRiskAdviceList.add(orthostatichypotension);
                        }

                        ClinicalRiskFactorItem vision = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_vision), context.getResources().getString(R.string.str_report_clinical_risk_factors_vision_advice_risk), R.drawable.ic_crf_vision_large);
                        if (fallsHistory.probsVision.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            vision.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(vision);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            vision.setColor(context.getResources().getColor(R.color.color_grey));
                            vision.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_vision_advice_no_risk));
                            noRiskAdviceList.add(vision);
                        }

                        ClinicalRiskFactorItem independentliving = new ClinicalRiskFactorItem(getResources().getString(R.string.str_report_clinical_risk_factors_independent_living), context.getResources().getString(R.string.str_report_clinical_risk_factors_independent_living_advice_risk), R.drawable.ic_crf_living_large);
                        if (fallsHistory.routineChange.equals("Y")) {
                            incorrectAnswerGiven = true;
                            //set colour to red
                            independentliving.setColor(context.getResources().getColor(R.color.color_progress_red));
                            riskAdviceList.add(independentliving);
                        } else {
                            //set colour to grey, set NO_RISK advice
                            independentliving.setColor(context.getResources().getColor(R.color.color_grey));
                            independentliving.setAdvice(context.getResources().getString(R.string.str_report_clinical_risk_factors_independent_living_advice_no_risk));
                            noRiskAdviceList.add(independentliving);
                        }


                        //populate risk advice in the text box component in layout XML file
                        for (ClinicalRiskFactorItem i : riskAdviceList) {
                            addClinicalToLayout(reportAdviceTextLayout, inflater, i.getTitle(), i.getAdvice(), i.getIcon(), i.getColor());
                        }
                        //populate no risk advice in the text box component in layout XML file
                        for (ClinicalRiskFactorItem i : noRiskAdviceList) {
                            addClinicalToLayout(reportAdviceTextLayout, inflater, i.getTitle(), i.getAdvice(), i.getIcon(), i.getColor());
                        }

                        // The text is shown together with the seven grey rows. This method only
                        // ever makes it visible and never hides it, so its hidden state comes from
                        // the layout.
                        if (incorrectAnswerGiven == false) {//all correct answers have been given
                            //show the no clinical risk factors text
                            noClinicalRiskFactorsTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //fallshistory is null
                        //show the no clinical risk factors text
                        noClinicalRiskFactorsTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    //fallshistory questionnaire is not completed
                    noClinicalRiskFactorsTV.setVisibility(View.VISIBLE);
                }
            } else {
                //no user has been set
                noClinicalRiskFactorsTV.setVisibility(View.VISIBLE);
            }
        }   catch (Exception e) {
        // The exception is logged and the layout keeps whatever rows were already added, which is
        // none if the failure came before the two loops.
        Log.e("Balance:AdviceFragment", "Exception populating clinical risk factors " + e.toString());
        Utils.appendErrorLog("Balance:AdviceFragment", "Exception populating clinical risk factors");
    }
    }


    /**
     * Inflates one advice row, sets its icon, icon background colour, name and text, and appends
     * it to ll. Rows therefore appear in the order of the calls.
     */
    private static void addClinicalToLayout(LinearLayout ll, LayoutInflater inflater, String advice_name, String advice_text, Integer icon, Integer icon_color) {

        // Inflating with a null parent means any layout parameters on the root of the row XML are
        // not applied; ll assigns default parameters when the view is added.
        LinearLayout ll1 = (LinearLayout) inflater.inflate(R.layout.report_fragment_advice_item, null);
        ImageView advice_iv = (ImageView) ll1.findViewById(R.id.id_advice_icon);
        advice_iv.setImageResource(icon);
        Drawable icon_background = advice_iv.getBackground();
        ((GradientDrawable) icon_background).setColor(icon_color);
        TextView name = (TextView) ll1.findViewById(R.id.id_advice_name);
        name.setText(advice_name);
        TextView text = (TextView) ll1.findViewById(R.id.id_advice_text);
        text.setText(advice_text);

        ll.addView(ll1);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for WRITE_EXTERNAL_STORAGE, which the Excel export writes with. This runs after
        // onAttach, so context has already been set by getReportData.
        super.onCreate(savedInstanceState);


        // Android returns true here when the user has denied the permission before and may be
        // asked again; an explanation dialog is then shown before the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            view.findViewById(R.id.id_btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Request code 1 is used both here and in the direct request below. The dialog
                    // is dismissed right after the system request is started.
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.id_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without requesting, so the export runs without the
                    // permission.
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {

            // If the permission is already granted, nothing happens; otherwise the request is made
            // at once, with no explanation dialog.
            if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.report_fragment_advice, container, false);
        return view;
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
     * Returns a new instance of this fragment.
     */
    public static Fragment newInstance() {

        // No arguments bundle is set, so the fragment takes all its data from the host in
        // onAttach.
        BalanceAdviceReportFragment fragment = new BalanceAdviceReportFragment();

        return fragment;
    }

    /**
     * Loads the participant and their Balance reports (ftss_complete false). It fills the score
     * history lists and takes the values for the report from reports.get(0), the latest. If there
     * are no reports, fallsRiskEstimate and balanceScore stay NaN and balanceParams stays null.
     */
    void getReportData() {
        // Dates are formatted day/month/year with the default time zone, for the history list.
        SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy");
        // "#.#" keeps at most one decimal and drops a trailing zero; for example, 57.0f gives "57"
        // and 57.3f gives "57.3".
        DecimalFormat valueFormat = new DecimalFormat("#.#");

        // Set before any lookup and regardless of the outcome.
        fallshistoryquestionnairecompleted = true;
        String participantid = datapasser.getParticipantID();
        // Every later use of context in this fragment relies on this assignment, which happens
        // during onAttach.
        context = activity;
        participant = DB.getUniqueParticipant(context, participantid);

        List<Report> reports = new ArrayList<Report>();
        for (Report report : DB.getReports(context, participantid)) {
            // Reports with ftss_complete set are skipped, so only Balance tests feed the scores
            // and history below.
            if (!report.ftss_complete) reports.add(report);
        }

        // Clearing makes a repeat call replace the lists instead of appending to them.
        balanceScores.clear();
        freScores.clear();
        datesResultsData.clear();

        for (int i = 0; i < reports.size(); i++) {
            // Both scores are narrowed to float here and widened back to double further down, so
            // the report values pass through float precision.
            freScores.add((float) reports.get(i).balanceParams.combinedfallsestimate);
            balanceScores.add((float) reports.get(i).balanceParams.balancescore);

            datesResultsData.add(date_format.format(reports.get(i).timestamp));
        }

        previousTestList.clear();
        int count = 0;
        // The walk runs from the last index down and numbers entries from "0"; with three reports,
        // indices 2, 1 and 0 become items "0", "1" and "2".
        for (int i = balanceScores.size()-1; i >=0 ; i--) {
            previousTestList.add(new PreviousTestItem(String.valueOf(count),datesResultsData.get(i), valueFormat.format(balanceScores.get(i))+"%", valueFormat.format(freScores.get(i))+"%"));
            count++;
        }

        // With no reports, the NaN defaults and the null balanceParams stay as they are, and
        // setBalanceData is not called.
        if (reports.size() > 0) {
            balanceParams = reports.get(0).balanceParams;
            // Hands the newest parameters to the host together with the participant, so other
            // screens can read them.
            datapasser.setBalanceData(context, participant,balanceParams);

            fallsRiskEstimate = freScores.get(0).floatValue();
            balanceScore = balanceScores.get(0).floatValue();
        }
    }

    /**
     * Maps the rounded falls risk estimate and balance score to colours, advice strings and, for
     * the falls risk, the exercise URL, storing them in the static fields. Math.round rounds half
     * up, so 49.5 counts as 50 (medium, orange) and 69.4 as 69 (medium, dark orange).
     */
    void getReportAdvice() {
        //Obtain system colour resources
        int color_grey = getResources().getColor(R.color.color_light_grey);
        int color_green = getResources().getColor(R.color.color_progress_green);
        int color_orange = getResources().getColor(R.color.color_progress_orange);
        int color_dark_orange = getResources().getColor(R.color.color_progress_darkorange);
        int color_red = getResources().getColor(R.color.color_progress_red);
        int color_dark_red = getResources().getColor(R.color.color_progress_darkred);
        //Generate FREString for each band
        if (Double.isNaN(fallsRiskEstimate)) {
            //dont display any risk analysis
            freColor = color_grey;
            // A NaN estimate still gets the low-risk exercise link.
            freAdvice = context.getString(R.string.str_report_advice_fre_nan);


            adviceURL = Constants.adviceLowRiskUrl;
        } else {
            // The falls risk bands are: below 50 is low (green), 50 to 59 is medium (orange), 60
            // to 69 is medium (dark orange), 70 to 89 is high (red) and 90 to 100 is very high
            // (dark red). A rounded value above 100 matches no branch, so freColor, freAdvice and
            // adviceURL keep the values they last held.
            if (Math.round(fallsRiskEstimate) < 50) {
                //Low Risk
                freColor = color_green;
                freAdvice = context.getString(R.string.str_report_advice_fre_low);


                adviceURL = Constants.adviceLowRiskUrl;

            } else if ((Math.round(fallsRiskEstimate) >= 50) && (Math.round(fallsRiskEstimate)<60)) {
                //Medium risk
                freColor = color_orange;
                freAdvice = context.getString(R.string.str_report_advice_fre_medium);


                adviceURL = Constants.adviceMedRiskUrl;
            } else if ((Math.round(fallsRiskEstimate) >=60) && (Math.round(fallsRiskEstimate)<70)) {
                //Medium risk
                freColor = color_dark_orange;
                freAdvice = context.getString(R.string.str_report_advice_fre_medium);


                adviceURL = Constants.adviceMedRiskUrl;
            } else if ((Math.round(fallsRiskEstimate) >= 70) && (Math.round(fallsRiskEstimate)<90)) {
                //High Risk
                freColor = color_red;
                freAdvice = context.getString(R.string.str_report_advice_fre_high);


                adviceURL = Constants.adviceHighRiskUrl;
            } else if ((Math.round(fallsRiskEstimate) >= 90) && (Math.round(fallsRiskEstimate)<=100)) {
                //High Risk
                freColor =color_dark_red;
                freAdvice = context.getString(R.string.str_report_advice_fre_veryhigh);


                adviceURL = Constants.adviceHighRiskUrl;
            }
        }

        //Generate Balance score descriptor
        if (Double.isNaN(balanceScore)) {
            // A NaN balance score is shown grey but gets the same advice text as a low score.
            balanceColor = color_grey;
            //dont display any risk analysis
            balanceAdvice = context.getString(R.string.str_report_advice_balance_score_low);


        } else {
            // The balance bands match the falls risk bands up to 69, but everything from 70 up,
            // with no upper limit, is high (red); the balance score sets no URL.
            if (Math.round(balanceScore) < 50) {
                balanceColor = color_green;
                balanceAdvice = context.getString(R.string.str_report_advice_balance_score_low);


            } else if ((Math.round(balanceScore) >= 50) && (Math.round(balanceScore) < 60)){
                balanceColor =color_orange;
                balanceAdvice = context.getString(R.string.str_report_advice_balance_score_medium);


            } else if ((Math.round(balanceScore) >= 60) && (Math.round(balanceScore) < 70)){
                balanceColor =color_dark_orange;
                balanceAdvice = context.getString(R.string.str_report_advice_balance_score_medium);


            } else if (Math.round(balanceScore) >= 70){
                balanceColor = color_red;
                balanceAdvice = context.getString(R.string.str_report_advice_balance_score_high);


            }


        }

    }


    /**
     * Wires the drawer inside this fragment's own layout: it sets the optional user ID header,
     * clears checked items, routes selections to performMenuAction, and sets up the menu and home
     * buttons.
     */
    private void setUpNavDrawer(){

        this.navDrawerLayout = (DrawerLayout)getView().findViewById(R.id.id_nav_drawer_layout);
        this.navDrawer = (NavigationView)getView().findViewById(R.id.id_nav_view);

        // The participant ID is shown in the header only when Constants.ENTERUSERID is set;
        // otherwise the header text keeps its layout value.
        if (Constants.ENTERUSERID == true){
            //Set the menu header to show user id.
            View headerView = this.navDrawer.getHeaderView(0);
            TextView userIDTV = (TextView) headerView.findViewById(R.id.tvCurrentUser);

            userIDTV.setText(datapasser.getParticipantID());
        }

        //uncheck all menu items
        Utils.unCheckAllMenuItems(this.navDrawer.getMenu());

        this.navDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                performMenuAction(item);
                // Returning true marks the selection as handled; items are unchecked again each
                // time the drawer is opened, so no highlight stays.
                return true;

            }
        });

        //initialise menu buttons
        this.openMenuBtn = (Button) getView().findViewById(R.id.btn_open_menu);
        this.navHomeBtn = (ImageView) getView().findViewById(R.id.btn_go_to_home);

        this.openMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //uncheck all menu items
                Utils.unCheckAllMenuItems(navDrawer.getMenu());

                navDrawerLayout.openDrawer(Gravity.START);
            }
        });

        this.navHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //navigate to the home fragment
                navController.navigate(R.id.action_adviceReportFragment_to_homeFragment);
            }
        });

        //init header buttons
        Utils.initialiseNavDrawerHeaderButtons(this.navDrawer, this.navDrawerLayout);
    }

    /**
     * Runs the chosen drawer item. Each navigation uses an action whose source is this fragment.
     * Only some cases close the drawer: the add user, user info, about, home and privacy policy
     * items leave it as it is.
     */
    private void performMenuAction(MenuItem item){
        switch (item.getItemId()){

            case R.id.nav_add_user:
                //navigate to user enter ID frag
                this.navController.navigate(R.id.action_adviceReportFragment_to_enterUserFragment);
                break;

            case R.id.nav_user_info:
                //navigate to user demographics frag
                this.navController.navigate(R.id.action_adviceReportFragment_to_demographicsFragment);
                break;
            case R.id.test_options:
                //show test options dialog
                this.navController.navigate(R.id.action_adviceReportFragment_to_testOptionsDialogFragment);
                this.navDrawerLayout.closeDrawers();
                break;
            case R.id.notification_frequency:
                //show test notification options dialog
                this.navController.navigate(R.id.action_adviceReportFragment_to_notificationOptionsDialogFragment);
                this.navDrawerLayout.closeDrawers();
                break;
            case R.id.export_excel:
                //export the Excel report
                final String filename = Constants.EXPORTFOLDER;
                File file = new File(filename);
                try {
                    // Make sure the directory exists.
                    file.mkdirs();

                    // If the folder does not exist then show a warning
                    if (!file.exists())
                        Toast.makeText(activity, this.getString(R.string.str_export_folder_warning), Toast.LENGTH_SHORT).show();

                    //Create the Excel report
                    ExcelCreator.createReport(this.context, filename);

                } catch (Exception e) {
                    Log.e(TAG, "Error creating excel report");
                    // A failed export is only logged, with its stack trace in the error log; the
                    // user sees no message, and the drawer is closed either way.
                    Utils.appendErrorLog(TAG, "Error creating excel report " + Log.getStackTraceString(e));
                }

                this.navDrawerLayout.closeDrawers();
                break;

            case R.id.add_sensor:
                //show sensor search fragment
                this.navController.navigate(R.id.action_adviceReportFragment_to_sensorDialogFragment);
                this.navDrawerLayout.closeDrawers();
                break;
            case R.id.balance_module:
                //navigate to the balance test dialog

                if (this.datapasser.getParticipant() != null) {
                    this.navController.navigate(R.id.action_adviceReportFragment_to_balanceTestFragment);
                    // The assessment type is set right after the navigate call, to BALANCE here
                    // and to FTSS in the next case.
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.BALANCE);
                    this.navDrawerLayout.closeDrawers();
                } else {
                    this.navDrawerLayout.closeDrawers();
                    Utils.toastMessage(this.context, this.getString(R.string.str_no_user_balance));
                }
                break;

            case R.id.ftss_module:
                //navigate to the ftss test dialog
                if (this.datapasser.getParticipant() != null) {
                    this.navController.navigate(R.id.action_adviceReportFragment_to_ftssTestFragment);
                    Constants.setAssessmentType(Constants.ASSESSMENT_TYPE.FTSS);
                    this.navDrawerLayout.closeDrawers();
                } else {
                    this.navDrawerLayout.closeDrawers();
                    Utils.toastMessage(this.context, this.getString(R.string.str_no_user_ftss));
                }
                break;

            case R.id.nav_about:
                //show about message
                Utils.toastMessage(this.context, Utils.getSoftwareManufacturerString(this.context));
                break;

            case R.id.nav_home_screen:
                //navigate to home fragment
                this.navController.navigate(R.id.action_adviceReportFragment_to_homeFragment);
                break;

            case R.id.nav_privacy_policy:

                //open a new browser window with the privacy policy

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.privacyPolicyURL));
                // The privacy policy opens through ACTION_VIEW directly, with no chooser, unlike
                // the exercise link.
                startActivity(browserIntent);

                break;

        }//switch
    }//performMenuAction
}//class
