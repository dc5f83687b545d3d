/*
 * Login screen that signs a user in with a username and password, or with the device's own ID, and
 * then routes to the next screen. login checks the fields with validate, calls service.login, and
 * stores the returned user and the password in Config. When the push registration ID differs from
 * the one on the user record, it sends the ID with updateOpenId before moving on; devicelogin does
 * the same through autoRegisterOrLoginFromDeviceId. A signed-in user with no type goes to
 * MustCompleteActivity, otherwise to MainDrawer or MainDrawerAppStrore as AppContext.afterCheck()
 * decides, and this activity then finishes. Transport failures run a probe request to choose
 * between a retry dialog and a settings dialog.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.quariro.mooding.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solnelix.android.AppContext;
import com.solnelix.android.Config;
import com.solnelix.android.entity.ErrorCode;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.Loger;
import com.umeng.fb.FeedbackAgent;

import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Extends BaseGoogleAd, so the closable ad panel is inserted the first time this screen starts.
 */
public class AcountLogin extends BaseGoogleAd {

    /**
     * The two input fields and the register link, all looked up in onCreate.
     */
    private TextView tvUsername, tvPassword, tvCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acountlogin);

        // These lookups need the layout set just above; before setContentView, findViewById finds
        // none of these views.
        tvUsername = (TextView) findViewById(R.id.username);
        tvPassword = (TextView) findViewById(R.id.password);
        tvCreate = (TextView) findViewById(R.id.register);

        // A stored user with both an id and a vip value is sent to Register for a result with
        // request code 0, which onActivityResult handles. Any other user is signed in by device ID
        // instead.
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Config.getAppConfig(AcountLogin.this).getUser();
                if (user.getId() != null && user.getVip() != null) {
                    startActivityForResult(new Intent(AcountLogin.this, Register.class), 0);
                } else {
                    devicelogin(null);
                }

            }
        });


        // Shows the register link and its divider only for a stored user with both id and vip, the
        // same test the click handler above uses.
        User user = Config.getAppConfig(this).getUser();
        if (user.getId() != null && user.getVip() != null) {
            tvCreate.setVisibility(View.VISIBLE);
            findViewById(R.id.divide).setVisibility(View.VISIBLE);
        } else {
            tvCreate.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }


    /**
     * Checks the trimmed username and then the trimmed password, and stops at the first that
     * fails. The failing field gets an error message and a shake animation, and the method returns
     * false. It returns true only when both pass.
     */
    private boolean validate() {
        boolean result = false;
        if (!Pattern.matches("[a-zA-Z0-9_@.-]{6,100}", tvUsername.getText().toString().trim())) {
            tvUsername.setError(getResources().getString(R.string.username_validate));
            Animation shake = AnimationUtils.loadAnimation(AcountLogin.this, R.anim.shake);
            tvUsername.startAnimation(shake);
        } else if (!Pattern.matches("[a-zA-Z0-9_-]{6,20}", tvPassword.getText().toString().trim())) {
            // Reached only after the username passed. The password must be 6 to 20 letters,
            // digits, underscores or hyphens, so "pass word1" fails on its inner space, which
            // trimming does not remove.
            tvPassword.setError(getResources().getString(R.string.password_validate));
            Animation shake = AnimationUtils.loadAnimation(AcountLogin.this, R.anim.shake);
            tvPassword.startAnimation(shake);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing when validate fails. The View argument is never read, which lets the retry
     * dialog call login(null).
     */
    public void login(View view) {
        if (validate()) {
            // Sends the trimmed text that validate checked.
            service.login(tvUsername.getText().toString().trim(),
                    tvPassword.getText().toString().trim(), new ServiceFinished<UserResult>(this, true) {
                        @Override
                        public void onSuccess(UserResult object) {
                            super.onSuccess(object);
                            // A response that is not isSuccess() ends here with nothing shown.
                            // Only a successful one stores the user and the password as typed.
                            if (object.isSuccess()) {
                                Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                                Config.getAppConfig(AcountLogin.this)
                                        .savePassword(tvPassword.getText().toString().trim());
                                // With a new push id the main screen opens in updateOpenId's
                                // callback, otherwise at once.
                                final String regId = JPushInterface
                                        .getRegistrationID(AcountLogin.this);
                                // A null regId skips the update, and so does a regId equal to the
                                // deviceid on the returned user. Either case falls to the else
                                // branch below.
                                if (regId != null
                                        && !regId.equals(object.getResults().getDeviceid())) {
                                    // Sends the stored user ID with the new regId. The callback
                                    // replaces the stored user with whatever updateOpenId returns.
                                    AppService.getInstance(AcountLogin.this)
                                            .updateOpenId(
                                                    Config.getAppConfig(AcountLogin.this)
                                                            .getUserId(), regId,
                                                    new ServiceFinished<UserResult>() {
                                                        @Override
                                                        public void onSuccess(UserResult object) {
                                                            super.onSuccess(object);
                                                            Config.getAppConfig(AcountLogin.this)
                                                                    .setUser(object.getResults());
                                                            // Routing here uses the user returned by
                                                            // updateOpenId, not the login result. A non-null
                                                            // user with no type must complete its profile first;
                                                            // a null result falls through to a main screen.
                                                            if (object.getResults() != null
                                                                    && object.getResults()
                                                                    .getType() == null) {

                                                                startActivity(new Intent(
                                                                        AcountLogin.this,
                                                                        MustCompleteActivity.class));
                                                                AcountLogin.this.finish();
                                                            } else {
                                                                Intent intent = null;
                                                                // afterCheck() picks between the two main screens.
                                                                // Every route to a main screen in this class makes
                                                                // the same choice.
                                                                if (AppContext.afterCheck())
                                                                    intent = new Intent(
                                                                            AcountLogin.this,
                                                                            MainDrawer.class);
                                                                else
                                                                    intent = new Intent(
                                                                            AcountLogin.this,
                                                                            MainDrawerAppStrore.class);
                                                                startActivity(intent);
                                                                AcountLogin.this.finish();
                                                            }
                                                            // Push is resumed after the next screen starts, on
                                                            // both routes.
                                                            JPushInterface
                                                                    .resumePush(AcountLogin.this);
                                                        }
                                                    });
                                } else {
                                    // Reached when regId is null or already matches. It routes on
                                    // the login result itself, with the same rules as the callback
                                    // above.
                                    Loger.i("regId获取失败");
                                    if (object.getResults() != null && object.getResults().getType() == null)
                                        startActivity(new Intent(AcountLogin.this, MustCompleteActivity.class));
                                    else
                                        startActivity(new Intent(AcountLogin.this, AppContext.afterCheck() ? MainDrawer.class : MainDrawerAppStrore.class));
                                    AcountLogin.this.finish();
                                    JPushInterface.resumePush(AcountLogin.this);
                                }
                            }
                        }

                        // Server-side refusals: each listed code in result.getResults() maps to a
                        // toast or a field error. A code not listed gets no message here.
                        @Override
                        public void onNotSuccess(StringResult result) {
                            super.onFinished();
                            if (ErrorCode.shebeisuoding.equals(result.getResults()))
                                Toast.makeText(AcountLogin.this, R.string.device_locked,
                                        Toast.LENGTH_SHORT).show();
                            else if (ErrorCode.zhanghusuoding.equals(result.getResults()))
                                Toast.makeText(AcountLogin.this, R.string.acount_locked,
                                        Toast.LENGTH_SHORT).show();
                            else if (ErrorCode.mimacuowu.equals(result.getResults())) {
                                // The wrong-password and not-registered codes mark the matching
                                // field instead of showing a toast, so the user sees which input
                                // to change.
                                tvPassword.setError(getResources().getString(R.string.mimacuowu));
                                Animation shake = AnimationUtils.loadAnimation(AcountLogin.this, R.anim.shake);
                                tvPassword.startAnimation(shake);
                            } else if (ErrorCode.weizhuce.equals(result.getResults())) {
                                tvUsername.setError(getResources().getString(R.string.yonghuweizhuce));
                                Animation shake = AnimationUtils.loadAnimation(AcountLogin.this, R.anim.shake);
                                tvUsername.startAnimation(shake);
                            }
                        }

                        // Transport failure. A GET to a fixed public web address first tells a
                        // working connection from none, and the dialog is chosen from that probe's
                        // outcome.
                        @Override
                        public void onFailed(Result result) {
                            super.onFinished();
                            AsyncHttpClient asy = new AsyncHttpClient();
                            asy.get("http://www.baidu.com", new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    super.onSuccess(i, headers, bytes);
                                    new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom)).setMessage(R.string.net_tip)
                                            .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    login(null);
                                                }
                                            })
                                            .setPositiveButton(R.string.advise, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                                    agent.startFeedbackActivity();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    super.onFailure(i, headers, bytes, throwable);
                                    new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom))
                                            .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // This action string is the value of
                                                    // Settings.ACTION_WIFI_SETTINGS.
                                                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                                    startActivity(wifiSettingsIntent);
                                                }
                                            }).setNegativeButton(R.string.advise, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                            agent.startFeedbackActivity();
                                        }
                                    }).setMessage(R.string.e_failed_fetch_operation)
                                            .show();
                                }
                            });
                        }
                    }, this);
        }
    }


    /**
     * Opens Forget without finishing, so pressing back returns to this screen.
     */
    public void forget(View view) {
        startActivity(new Intent(this, Forget.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // Reads the stored user from Config rather than from the returned Intent. A
                    // null user is routed to a main screen, not to MustCompleteActivity.
                    User user = Config.getAppConfig(AcountLogin.this).getUser();
                    if (user != null && user.getType() == null) {

                        startActivity(new Intent(AcountLogin.this, MustCompleteActivity.class));
                        AcountLogin.this.finish();
                    } else {
                        Intent intent = null;
                        if (AppContext.afterCheck())
                            intent = new Intent(AcountLogin.this, MainDrawer.class);
                        else
                            intent = new Intent(AcountLogin.this, MainDrawerAppStrore.class);
                        startActivity(intent);
                        AcountLogin.this.finish();
                    }
                    JPushInterface.resumePush(AcountLogin.this);
                }
                break;
            }
        }
        // super is called whether or not the result was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the device ID from AndroidUtil.getDeviceId to autoRegisterOrLoginFromDeviceId. No
     * fields are validated, and server refusals have no handler of their own here.
     */
    public void devicelogin(View view) {
        String uuid = AndroidUtil.getDeviceId(this);
        AppService.getInstance(this).autoRegisterOrLoginFromDeviceId(uuid,
                new ServiceFinished<UserResult>(this, true) {

                    @Override
                    public void onSuccess(UserResult object) {
                        // Unlike login, this path does not test isSuccess(). It clears the saved
                        // password with savePassword(null), because no password was typed.
                        super.onSuccess(object);

                        Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                        Config.getAppConfig(AcountLogin.this).savePassword(null);
                        // A user without a type goes straight to MustCompleteActivity, skipping
                        // both the push update and resumePush.
                        if (object.getResults().getType() == null) {

                            startActivity(new Intent(AcountLogin.this, MustCompleteActivity.class));
                            AcountLogin.this.finish();
                        } else {
                            final String regId = JPushInterface.getRegistrationID(AcountLogin.this);
                            // Here the regId is compared with the stored user's openid, not with
                            // the deviceid that login compares against.
                            if (regId != null
                                    && !regId.equals(Config.getAppConfig(AcountLogin.this)
                                    .getUser().getOpenid())) {
                                AppService.getInstance(AcountLogin.this).updateOpenId(
                                        Config.getAppConfig(AcountLogin.this).getUserId(), regId,
                                        new ServiceFinished<UserResult>(AcountLogin.this, true) {
                                            @Override
                                            public void onSuccess(UserResult object) {
                                                super.onSuccess(object);
                                                // Stores the returned user, then always opens a main
                                                // screen, because the type was non-null to reach
                                                // this branch.
                                                Config.getAppConfig(AcountLogin.this).setUser(object.getResults());
                                                Intent intent = null;
                                                if (AppContext.afterCheck())
                                                    intent = new Intent(AcountLogin.this,
                                                            MainDrawer.class);
                                                else
                                                    intent = new Intent(AcountLogin.this,
                                                            MainDrawerAppStrore.class);
                                                startActivity(intent);
                                                AcountLogin.this.finish();
                                                JPushInterface.resumePush(AcountLogin.this);
                                            }
                                        });
                            } else {
                                // regId is null or unchanged: routing follows the same rules as
                                // above, and push is resumed afterwards.
                                Loger.i("regId获取失败");
                                if (object.getResults() != null && object.getResults().getType() == null) {

                                    startActivity(new Intent(AcountLogin.this, MustCompleteActivity.class));
                                    AcountLogin.this.finish();
                                } else {
                                    Intent intent = null;
                                    if (AppContext.afterCheck())
                                        intent = new Intent(AcountLogin.this, MainDrawer.class);
                                    else
                                        intent = new Intent(AcountLogin.this, MainDrawerAppStrore.class);
                                    startActivity(intent);
                                    AcountLogin.this.finish();
                                }
                                JPushInterface.resumePush(AcountLogin.this);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Result result) {
                        // Same probe and dialogs as in login, except that retry calls
                        // devicelogin(null).
                        super.onFinished();
                        AsyncHttpClient asy = new AsyncHttpClient();
                        asy.get("http://www.baidu.com", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                super.onSuccess(i, headers, bytes);
                                new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom)).setMessage(R.string.net_tip)
                                        .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                devicelogin(null);
                                            }
                                        })
                                        .setPositiveButton(R.string.advise, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                                agent.startFeedbackActivity();
                                            }
                                        })
                                        .show();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                super.onFailure(i, headers, bytes, throwable);
                                new AlertDialog.Builder(new ContextThemeWrapper(AcountLogin.this, R.style.AlertDialogCustom))
                                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                                                // Opens the system Wi-Fi settings screen on top of
                                                // this one.
                                                startActivity(wifiSettingsIntent);
                                            }
                                        }).setNegativeButton(R.string.advise, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        FeedbackAgent agent = new FeedbackAgent(AcountLogin.this);
                                        agent.startFeedbackActivity();
                                    }
                                }).setMessage(R.string.e_failed_fetch_operation)
                                        .show();
                            }
                        });
                    }
                }, this);
    }
}
