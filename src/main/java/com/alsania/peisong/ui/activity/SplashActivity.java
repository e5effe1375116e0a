/*
 * Shows the splash layout fading from 0.1 to full opacity over 1000 ms, then decides where to go.
 * On later launches it opens MainActivity and finishes. On the first launch it shows a consent
 * dialog: accepting stores isFirstStart as false and continues to MainActivity, and declining
 * closes the splash. If an existing task was brought to the front, it finishes at once without
 * animating.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alsania.peisong.R;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil2;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

public class SplashActivity extends AppCompatActivity {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Defaults to true, so a fresh install shows the dialog. The value is read once here and
        // captured as final for the animation callback.
        final boolean isFirstStart = SharedPreferencesUtil2.getInstance(this).getBoolean("isFirstStart",true);

        setContentView(R.layout.activity_splash);
        Utils.makeStatusBarTransparent(this);

        // an existing task was brought to the front: don't show the splash again
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        RelativeLayout splahsLayout = findViewById(R.id.activity_splash);
        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(1000);

        splahsLayout.startAnimation(anim);

        // The listener is attached after startAnimation, and onAnimationEnd still reaches it
        // because the animation ends 1000 ms later.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (!isFirstStart) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }else{

                    AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
                    alertDialogUtils.showFirstStartYinSiDialog(SplashActivity.this);
                    alertDialogUtils.setOnButtonClickListenerExtends(new AlertDialogUtils.OnButtonClickListenerExtends() {
                        @Override
                        public void onPositiveButtonClick(AlertDialog dialog, String input) {
                            // The flag is written before MainActivity starts, so the next launch
                            // skips the dialog.
                            SharedPreferencesUtil2.getInstance(SplashActivity.this).putBoolean("isFirstStart",false);
                            dialog.dismiss();
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClick(AlertDialog dialog) {
                            // Declining does not write the flag, so the dialog is shown again on
                            // the next launch.
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onXieYiClick() {
                            WebViewActivity.start(activity, Urls.XIEYI, "用户协议");
                        }

                        @Override
                        public void onYinSiClick() {
                            WebViewActivity.start(activity, Urls.YINSI, "隐私政策");
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
    }

    /**
     * With an empty body, the back key cannot leave the splash, so the user has to answer the
     * consent dialog to get past it.
     */
    @Override
    public void onBackPressed() {
        // 不执行父类点击事件
    }

}
