/*
 * Shows a push message as a modal dialog inside a transparent, animation-free activity, so it can
 * appear over any screen. The static showPushDialog packs a title, a message and a push flag into
 * an intent, onCreate reads them back and builds the dialog, and onResume closes the activity when
 * no dialog is showing. The positive button hands off to PGCompositeSDKApi.startNextActivity and
 * then opens the store, while any other dismissal finishes the activity. mIsSuccess is the shared
 * state that tells the dismiss listener which of these two paths is under way.
 */
package us.renbenix.mix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;

/**
 * 全局Dialog Acitivity
 */
public class GlobalDialogActivity extends AppCompatActivity {

    private static String PUSH_TITLE = "push_title";
    private static String PUSH_MESSAGE = "push_message";

    private static String FLAG_PUSH = "flag_push";

    private static String FLAG = "flag";

    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解除默认动画
        overridePendingTransition(0, 0);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.progress_dialog);
        // The content root becomes the progress view handed to PGCompositeSDKApi. It starts hidden
        // so that only the dialog is visible.
        mProgressView = findViewById(android.R.id.content);
        mProgressView.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String flag = intent.getStringExtra(FLAG);
        // Any other flag shows nothing, and onResume then finishes the activity.
        if (FLAG_PUSH.equals(flag)) {
            showPushDialog(this);
        }

    }

    @Override
    protected void onResume() {
        // onCreate shows the dialog synchronously, so on the first resume this only finishes when
        // no push flag was given. Later resumes close the activity once the dialog has gone.
        if (mDialog == null || !mDialog.isShowing()) {
            finish();
        }
        super.onResume();
    }

    private boolean mIsSuccess;

    public static void showPushDialog(String title, String message) {
        Context context = MainApplication.getAppContext();
        Intent intent = new Intent(context, GlobalDialogActivity.class);
        intent.putExtra(FLAG, FLAG_PUSH);
        intent.putExtra(PUSH_TITLE, title);
        intent.putExtra(PUSH_MESSAGE, message);
        // The application context is not an activity, so the new-task flag is needed to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View mProgressView;

    private void showPushDialog(Activity activity) {
        Intent intent = getIntent();
        CompositeSDKDialog dialog = new CompositeSDKDialog.Builder(this)
                .setTitle(intent.getStringExtra(PUSH_TITLE))
                .setMessage(intent.getStringExtra(PUSH_MESSAGE))
                .create();
        final CompositeSDKDialog finalDialog = dialog;
        dialog.setPositiveBtn(R.string.push_positive_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before dismiss so that the dismiss listener does not finish the
                // activity while the next step is still running.
                GlobalDialogActivity.this.mIsSuccess = true;
                finalDialog.dismiss();
                PGCompositeSDKApi.startNextActivity(activity, mProgressView, new PGCompositeSDKApi.CallBack() {
                    @Override
                    public void callBack() {
                        if (!isFinishing()) {
                            StoreActivity.toEffectShopActivity(activity, null);
                            finish();
                        }
                    }
                });
            }
        });
        dialog.setNegativeBtn(R.string.push_negative_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!GlobalDialogActivity.this.mIsSuccess) {
                    finish();
                }
            }
        });
        // The back key and outside touches cannot cancel the dialog, so only its two buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDialog = dialog;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
