/*
 * Shows one modal dialog at a time from static helpers. Each show method first dismisses any
 * dialog held in the shared static field. It then builds a new untitled dialog with a transparent
 * window background that ignores outside touches. Finally it fills the layout from the arguments,
 * wires the close button to dismiss it, and shows it.
 */
package com.talvara.balance.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvara.balance.R;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.events.Events;

import org.greenrobot.eventbus.EventBus;

public class DialogCaller
{
    public static final String TAG = "DialogCaller";

    /**
     * This is the only dialog the helpers track. Each show call replaces it, and dismissDialog
     * acts on whichever dialog was shown last.
     */
    static Dialog mDialog;

    public static void showParameterDialog(Context context, EvaluatedParameter parameter)
    {
        // Closing the previous dialog before replacing the reference keeps an older one from
        // staying on screen untracked.
        dismissDialog();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.dialog_parameter);

        TextView definitionTV = (TextView)mDialog.findViewById(R.id.id_details_dialog_definition);
        TextView descriptionTV = (TextView)mDialog.findViewById(R.id.id_details_dialog_description);
        definitionTV.setText(parameter.definition);
        descriptionTV.setText(parameter.description);

        Button close = (Button)mDialog.findViewById(R.id.id_btn_close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only this dialog's close button asks EventBus subscribers to refresh the grid;
                // the clinical risks dialog just dismisses.
                EventBus.getDefault().post(new Events.NewUpdateGridEvent());
                dismissDialog();
            }
        });

        // Any exception from show is logged and swallowed, and mDialog still references the
        // unshown dialog.
        try{
            mDialog.show();
        }
        catch(Exception e){
            Log.e(TAG, "Error showing dialog");
        }
    }

    public static void showClinicalRisksDialog(Context context, String name, String description,
                                               String fallsEstimateName, int icon,
                        int color)
    {
        dismissDialog();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.dialog_clinical_risks);

        TextView nameTV = (TextView)mDialog.findViewById(R.id.id_dialog_name);
        TextView descriptionTV = (TextView)mDialog.findViewById(R.id.id_dialog_description);
        ImageView iconIV = (ImageView)mDialog.findViewById(R.id.id_dialog_icon);
        // The icon's background in the layout must be a GradientDrawable, since it is cast and
        // then recoloured with the given color.
        GradientDrawable bgShape = (GradientDrawable) iconIV.getBackground();

        nameTV.setText(name);
        descriptionTV.setText(description);
        iconIV.setImageResource(icon);
        bgShape.setColor(color);


        Button close = (Button)mDialog.findViewById(R.id.id_btn_close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissDialog();
            }
        });

        try{
            mDialog.show();
        }
        catch(Exception e){
            Log.e(TAG, "Error showing dialog");
        }
    }

    /**
     * Does nothing when no dialog has been created; the field is not cleared after dismissing.
     */
    public static void dismissDialog(){
        if(mDialog!=null)mDialog.dismiss();
    }
}
