/*
 * Base activity for the viewers: it builds the dialogs shown through showDialog by their ids and,
 * on every resume, asks the subclass to update its title through setStartupTitle. Subclasses pick
 * a dialog id, and the Activity dialog machinery calls onCreateDialog the first time that id is
 * shown.
 */
package com.renrera.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This class is the base class for all the viewers(activities) in this application.
 * It creates the common dialogs and refreshes the title on resume.
 */
public abstract class BaseViewer extends Activity
{
    protected static final int ADS_INTERVAL = 20;
    
    /** Dialog id base */
    protected static final int CONFIRM_DIALOG = 1;
    /**
     * Dialog ids 1, 2 and 3; each must stay distinct for onCreateDialog to build the right dialog.
     */
    protected static final int LOADING_DIALOG = CONFIRM_DIALOG + 1;
    protected static final int TUTORIAL_DIALOG = CONFIRM_DIALOG + 2;
    
    /** Initialize dialog */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dlg = null;
        switch (id)
        {
            // Confirm and loading ids both produce the same indeterminate spinner with the loading
            // text.
            case CONFIRM_DIALOG:
            case LOADING_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(getText(R.string.loading));
                pd.setIndeterminate(true);
                dlg = pd;
            break;
            case TUTORIAL_DIALOG:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                // The tutorial text is shown in the readme layout inside an alert with a rate
                // button and an OK button.
                ViewGroup vg = (ViewGroup)factory.inflate(R.layout.readme,null);
                TextView txt = (TextView) vg.findViewById(R.id.readme);
                txt.setText(getText(R.string.tutorial));
                dlg = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(vg)
                    .setTitle(R.string.tutorial_title)
                    .setPositiveButton("Rate App", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Opens this app's own store listing, built from its package name.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    })
                    .setNegativeButton("OK", null).create();
            }    
        }
        // An unknown id returns null.
        return dlg;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the title reflects data loaded while the activity was away.
        setStartupTitle();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * Subclasses set the title shown for their screen, for example the app count in AllAppViewer.
     */
    protected abstract void setStartupTitle();
    
}
